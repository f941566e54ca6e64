/*
 * Shows a paged, pull-to-refresh list of language classes that can be filtered by an area picked
 * from one of two drop-down lists. On creation it shows any cached list at once and refreshes it
 * without a progress dialog, or else loads page 1 with one; it also fetches the two area lists.
 * The fields page and area_id are shared state. The list request reads them, the area picker and
 * refresh reset page to 1, load-more increments it, and the response handlers roll page back when
 * a later page fails or comes back empty. allList is the one list the adapter wraps, so responses
 * change it in place and then notify the adapter.
 */
package com.cylatia.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.LanguageClassDetailActivity;
import com.cylatia.app.R;
import com.cylatia.app.adapter.CountryTypeLvAdapter;
import com.cylatia.app.adapter.LanguageClassLvAdapter;
import com.cylatia.app.bean.CountryInfo;
import com.cylatia.app.bean.CountryInfoResponseResult;
import com.cylatia.app.bean.LanguageClass;
import com.cylatia.app.bean.LanguageClassResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves as the click listener for the two area labels and as the XListView listener that drives
 * refresh and load-more.
 */
public class LanguageClassFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{

	private Context mContext;
	private LinearLayout type_layout;
	private TextView germany_type_tv,china_type_tv,no_content_tips;
	private XListView language_class_lv;
	private View popupWindowView;
	private PopupWindow popupWindow;
	/**
	 * Assigned only in initView and afterwards only cleared and appended to, so the adapter built
	 * on it keeps seeing every change.
	 */
	private List<LanguageClass> allList;
	private LanguageClassLvAdapter adapter;
	/**
	 * Starts empty so the picker can open before the area request answers; a successful area
	 * response replaces it outright.
	 */
	private List<CountryInfo> germanyList = new ArrayList<CountryInfo>();
	private List<CountryInfo> chinaList = new ArrayList<CountryInfo>();
	/**
	 * One-based page number sent with each list request; page 1 replaces allList and any higher
	 * page appends to it.
	 */
	private int page = 1;
	private String token = "";
	/**
	 * Sent as the area filter; 0 is the id given to both "all" entries and is the only value for
	 * which a first page is saved to the cache.
	 */
	private int area_id = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.language_class_fragment_layout, container, false);
		mContext = this.getActivity();
		initView(view);
		return view;
	}
	private void initView(View view){
		// The stored token is read once here and sent with every list request.
		token = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		type_layout = (LinearLayout)view.findViewById(R.id.type_layout);
		germany_type_tv = (TextView)view.findViewById(R.id.germany_type_tv);
		germany_type_tv.setOnClickListener(this);
		china_type_tv = (TextView)view.findViewById(R.id.china_type_tv);
		china_type_tv.setOnClickListener(this);
		no_content_tips = (TextView)view.findViewById(R.id.no_content_tips);
		language_class_lv = (XListView)view.findViewById(R.id.language_class_lv);
		language_class_lv.setXListViewListener(this);
		language_class_lv.setPullLoadEnable(true);
		language_class_lv.setPullRefreshEnable(true);
		
		// Show the cached list first and refresh it quietly; otherwise load with a progress dialog
		allList = GlobalValueManager.getInstance(mContext).getLanguageClassList();
		if(allList!=null && allList.size()>0){
			adapter = new LanguageClassLvAdapter(mContext, allList);
			language_class_lv.setAdapter(adapter);
			// Passing false skips the progress dialog so the cached rows stay usable while fresh
			// data loads.
			getLanguageClassListRequest(false);
		}else{
			// allList must be non-null before any response arrives, because the success handler
			// clears and appends to it.
			if(allList==null){
				allList = new ArrayList<LanguageClass>();
			}
			getLanguageClassListRequest(true);
		}
		
		// Runs at the same time as the list request, each with its own dialog, so the picker lists
		// are ready by the time a label is tapped.
		getTopTypeRequest(true);
		
		language_class_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LanguageClass lc = (LanguageClass)parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext,LanguageClassDetailActivity.class);
				// putExtra only accepts an object that is Serializable or Parcelable, so
				// LanguageClass must stay one of these for this call to compile.
				intent.putExtra("lc", lc);
				intent.putExtra("flag", 0);
				startActivity(intent);
			}
		});
	}
	// flag: 1 = Germany areas, 2 = China areas
	private void selectTopType(final int flag){
		// A fresh popup view, adapter and window are built on every tap, so each opening shows the
		// current area lists.
		popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.select_school_category_popup_window, null);
		ListView categoryLv = (ListView)popupWindowView.findViewById(R.id.item_popup_window_lv);
		// Stays null for any flag other than 1 or 2; onClick only ever passes those two values.
		List<CountryInfo> list = null;
		if(flag==1){
			list = germanyList;
		}else if(flag==2){
			list = chinaList;
		}
		CountryTypeLvAdapter adapter = new CountryTypeLvAdapter(mContext, list);
		categoryLv.setAdapter(adapter);
		
		// Matching type_layout's width makes the drop-down span the label row; the window is
		// created unfocusable, and focus is switched on after it is shown, with update() applying
		// the change.
		popupWindow = new PopupWindow(popupWindowView,type_layout.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(type_layout, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.update();
        
        categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CountryInfo ci = (CountryInfo)parent.getItemAtPosition(position);
				if(flag==1){
					// Picking the "all" entry puts the country's default text back on the label;
					// only one area filter applies at a time, so the other country's label is
					// always reset.
					if(ci.getName().equals("全部")){
						germany_type_tv.setText("德国");
					}else{
						germany_type_tv.setText(ci.getName());
					}
					china_type_tv.setText("中国");
					// A new area makes the loaded pages stale, so page returns to 1 and the first
					// page reloads with a dialog; that response then clears allList.
					area_id = ci.getId();
					page = 1;
					getLanguageClassListRequest(true);
				}else if(flag==2){
					if(ci.getName().equals("全部")){
						china_type_tv.setText("中国");
					}else{
						china_type_tv.setText(ci.getName());
					}
					germany_type_tv.setText("德国");
					area_id = ci.getId();
					page = 1;
					getLanguageClassListRequest(true);
				}
				popupWindow.dismiss();
			}
		});
        // Touches handled by the popup's root view dismiss it; returning true consumes the event.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
                popupWindow.dismiss();
				return true;
			}
		});
	}
	/**
	 * flag only decides whether the dialog is shown; both callbacks cancel it either way.
	 */
	private void getTopTypeRequest(boolean flag){
		final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("正在发送请求，请稍等……");
        if(flag){
        	pd.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", "");
        client.post("https://api.app.example/learn/areaList/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                pd.cancel();
                if (responseBody != null && responseBody.length > 0) {
                    Gson g = new Gson();
                    CountryInfoResponseResult cir = g.fromJson(new String(responseBody), CountryInfoResponseResult.class);
                    // A return code of 1 means success; any other code shows the server's error
                    // text.
                    if (cir.getReturnCode() == 1) {
                    	// Each area list starts with an "all" entry (id 0)
                    	germanyList = cir.getData().getGermany();
                    	CountryInfo ci = new CountryInfo();
                    	ci.setId(0);
                    	ci.setName("全部");
                    	// Inserting at index 0 changes the list Gson just built; each response
                    	// replaces both lists first, so repeated calls never stack extra "all"
                    	// entries.
                    	germanyList.add(0, ci);
                    	chinaList = cir.getData().getChina();
                    	CountryInfo cci = new CountryInfo();
                    	cci.setId(0);
                    	cci.setName("全部");
                    	chinaList.add(0, cci);
                    } else {
                        Toast.makeText(mContext, cir.getError(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                pd.cancel();
                if (responseBody != null && responseBody.length > 0) {
                    String failString = new String(responseBody);
                    if (failString != null && failString.length() > 0) {
                        Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
                    }
                } else if (statusCode == 0) {
                    Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, error.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
	}
	/**
	 * Posts the token, the current page, a page size of 10 and area_id, and merges the returned
	 * page into allList.
	 */
	private void getLanguageClassListRequest(boolean flag){
		final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("正在发送请求，请稍等……");
        if(flag){
        	pd.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("page", page);
        params.put("count", 10);
        params.put("area_id", area_id);
        client.post("https://api.app.example/learn/search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                pd.cancel();
                // Both indicators are stopped whichever gesture started the request, since the
                // handler cannot tell which one did.
                language_class_lv.stopLoadMore();
                language_class_lv.stopRefresh();
                if (responseBody != null && responseBody.length > 0) {
                    Gson g = new Gson();
                    LanguageClassResponseResult lcrr = g.fromJson(new String(responseBody), LanguageClassResponseResult.class);
                    if (lcrr.getReturnCode() == 1) {
                    	List<LanguageClass> list = lcrr.getData().getLanguage_class_list();
                    	if(list!=null && list.size()>0){
                    		no_content_tips.setVisibility(View.GONE);
                    		language_class_lv.setVisibility(View.VISIBLE);
                    		// A full page means there may be more to load
                    		if(list.size()>=10){
                    			// For example, a page of 10 rows leaves load-more on, while a page
                    			// of 7 rows turns it off.
                    			language_class_lv.setPullLoadEnable(true);
                    		}else{
                    			language_class_lv.setPullLoadEnable(false);
                    		}
                    		if(page==1){
                    			allList.clear();
                    			allList.addAll(list);
                    			if(area_id==0){
                    				// Only the unfiltered first page is written to the cache that
                    				// initView reads, so a filtered list never replaces it.
                    				GlobalValueManager.getInstance(mContext).setLanguageClassList(mContext);
                    			}
                    		}else{
                        		allList.addAll(list);
                        	}
                    		// adapter is still null when initView found no cached rows, so the
                    		// first non-empty response creates it.
                    		if(adapter==null){
                    			adapter = new LanguageClassLvAdapter(mContext, allList);
                    			language_class_lv.setAdapter(adapter);
                    		}else{
                    			adapter.notifyDataSetChanged();
                    		}
                    	}else{
                    		if(page==1){
                        		no_content_tips.setVisibility(View.VISIBLE);
                        		language_class_lv.setVisibility(View.GONE);
                        	}else{
                        		// Undoes the increment made by onLoadMore; for example, if page 3
                        		// comes back empty, page returns to 2, so the next load-more asks
                        		// for page 3 again.
                        		page--;
                        	}
                    	}
                    } else {
                        Toast.makeText(mContext, lcrr.getError(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                pd.cancel();
                language_class_lv.stopLoadMore();
                language_class_lv.stopRefresh();
                // A failed later page is rolled back the same way, while page 1 stays at 1.
                if (page > 1) {
                    page--;
                }
                if (responseBody != null && responseBody.length > 0) {
                    String failString = new String(responseBody);
                    if (failString != null && failString.length() > 0) {
                        Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
                    }
                } else if (statusCode == 0) {
                    Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, error.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.germany_type_tv:
			selectTopType(1);
			break;
		case R.id.china_type_tv:
			selectTopType(2);
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// area_id is kept, so a refresh reloads the first page of the area currently selected.
		page = 1;
		getLanguageClassListRequest(false);
	}
	
	@Override
	public void onLoadMore() {
		// The page is raised before the request is sent; the response handlers lower it again if
		// that page fails or is empty.
		page++;
		getLanguageClassListRequest(false);
	}
}
