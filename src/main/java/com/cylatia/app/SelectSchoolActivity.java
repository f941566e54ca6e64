/*
 * Shows a paged list of schools that can be filtered by region, category and label, and opens a
 * school's details when a row is tapped. It first shows the list cached in GlobalValueManager, if
 * there is one, and then reloads page 1 from the server. getSchoolTypeRequest runs once to fill
 * the three filter option lists. Picking an option in the drop-down from selectRegionType stores
 * its id, resets page to 1 and calls getSchoolListRequest. Every list request reads the shared
 * page and filter-id fields, so they must be set before the call. Page 1 replaces the contents of
 * allList, later pages append to it, and a failed request steps page back.
 */
package com.cylatia.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.adapter.CommonTypeLvAdapter;
import com.cylatia.app.adapter.SelectSchoolLvAdapter;
import com.cylatia.app.bean.CommonTypeInfo;
import com.cylatia.app.bean.SchoolInfo;
import com.cylatia.app.bean.SchoolInfoResponseResult;
import com.cylatia.app.bean.SchoolTypeResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @Description 选择学校主Activity
 */
public class SelectSchoolActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
		
	private ImageButton back_ib;
	
	private ImageButton search_ib;

	private TextView region_tv;
	
	private TextView category_tv;
	
	private TextView label_tv;
	
	private View popupWindowView;

	private PopupWindow popupWindow;

	/**
	 * The filter option lists start empty, so a popup opened before the options arrive shows no
	 * rows. A successful getSchoolTypeRequest replaces each one with an "all" entry of id 0
	 * followed by the server's options.
	 */
	private List<CommonTypeInfo> regionList = new ArrayList<CommonTypeInfo>();
	
	private List<CommonTypeInfo> categoryList = new ArrayList<CommonTypeInfo>();
	
	private List<CommonTypeInfo> labelList = new ArrayList<CommonTypeInfo>();
	
	private LinearLayout type_layout;

	private XListView select_school_lv;
	
	private SelectSchoolLvAdapter adapter;
	
	/**
	 * The adapter is built on this same list reference, so responses clear and refill it in place
	 * instead of assigning a new list.
	 */
	private List<SchoolInfo> allList;

	private TextView no_content_tips;
	
	/**
	 * The token is read once in onCreate and sent with both the options request and the list
	 * request.
	 */
	private String token = "";
	
	/**
	 * Each filter id stays 0 until an option is picked, and 0 is also the id of the synthetic
	 * "all" entry.
	 */
	private int region_id = 0;
	
	private int category_id = 0;
	
	private int label_id = 0;
	
	/**
	 * The page number starts at 1. onLoadMore adds one, onRefresh and any filter pick reset it to
	 * 1, and a failed request on a page above 1 steps it back.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		
		back_ib = (ImageButton)findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		
		search_ib = (ImageButton)findViewById(R.id.search_ib);
		search_ib.setOnClickListener(this);
		
		region_tv = (TextView)findViewById(R.id.region_tv);
		category_tv = (TextView)findViewById(R.id.category_tv);
		label_tv = (TextView)findViewById(R.id.label_tv);
		label_tv.setOnClickListener(this);
		category_tv.setOnClickListener(this);
		region_tv.setOnClickListener(this);
		
		type_layout = (LinearLayout)findViewById(R.id.type_layout);
		
		select_school_lv = (XListView)findViewById(R.id.select_school_lv);
		select_school_lv.setXListViewListener(this);
		select_school_lv.setPullLoadEnable(true);
		select_school_lv.setPullRefreshEnable(true);
		
		no_content_tips = (TextView)findViewById(R.id.no_content_tips);
		
		select_school_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				SchoolInfo si = (SchoolInfo)parent.getItemAtPosition(position);
				
				Intent intent = new Intent(SelectSchoolActivity.this, SchoolInfoActivity.class);
				// The tapped SchoolInfo is passed to SchoolInfoActivity as the "si" extra,
				// together with type "all" and flag 0.
				intent.putExtra("si", si);
				intent.putExtra("type", "all");
				intent.putExtra("flag", 0);
				startActivity(intent);
			}
		});
		
		token = GlobalValueManager.getInstance(this).getString(this, "key_app_token");
		
		allList = GlobalValueManager.getInstance(this).getSchoolInfoList();
		
		// With a cached list the rows appear at once and the reload runs without a progress
		// dialog. With no cached list the dialog is shown and the adapter is created when the
		// response arrives.
		if(allList != null && allList.size() > 0){
			
			adapter = new SelectSchoolLvAdapter(this, allList);
			select_school_lv.setAdapter(adapter);
			
			getSchoolListRequest(false);
			
		}else{
			getSchoolListRequest(true);
		}
		
		// The options request runs alongside the list request, and each shows and cancels its own
		// dialog.
		getSchoolTypeRequest(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.search_ib:
			startActivity(new Intent(SelectSchoolActivity.this, SearchActivity.class));
			break;
		case R.id.region_tv:
			selectRegionType(1);
			break;
		case R.id.category_tv:
			selectRegionType(2);
			break;
		case R.id.label_tv:
			selectRegionType(3);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * 1:地区
	 * 2:分类
	 * 3:标签
	 */
	private void selectRegionType(final int flag){
		
		// Every tap inflates a new view and builds a new PopupWindow, which replaces the one held
		// in the field. The flag picks the list: 1 is region, 2 is category and 3 is label.
		popupWindowView = LayoutInflater.from(this).inflate(R.layout.select_school_category_popup_window, null);
		ListView categoryLv = (ListView)popupWindowView.findViewById(R.id.item_popup_window_lv);
		
		List<CommonTypeInfo> list = null;
		
		if(flag == 1){
			
			list = regionList;
		}else if(flag == 2){
			
			list = categoryList;
		}else if(flag == 3){
			
			list = labelList;
		}
		
		CommonTypeLvAdapter adapter = new CommonTypeLvAdapter(this, list);
		categoryLv.setAdapter(adapter);
		
		// The popup is as wide as type_layout so it spans the filter bar. It is made focusable and
		// updated only after it is shown.
		popupWindow = new PopupWindow(popupWindowView, 
				type_layout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(type_layout, 0, 0);
	    popupWindow.setFocusable(true);
	    popupWindow.update();
	    
	    categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				CommonTypeInfo sti = (CommonTypeInfo)parent.getItemAtPosition(position);
				// Picking the "all" entry puts back the header's placeholder text. Whatever is
				// picked, its id is stored and page is reset to 1, so the response replaces the
				// list instead of appending to it.
				if(flag == 1){
					if(sti.getName().equals("全部")){
						region_tv.setText("地区");
					}else{
						region_tv.setText(sti.getName());
					}
					region_id = sti.getId();
					page = 1;
					getSchoolListRequest(true);
					
					
				}else if(flag == 2){
					if(sti.getName().equals("全部")){
						category_tv.setText("类别");
					}else{
						category_tv.setText(sti.getName());
					}
					category_id = sti.getId();
					page = 1;
					getSchoolListRequest(true);
				}else if(flag == 3){
					if(sti.getName().equals("全部")){
						label_tv.setText("标签");
					}else{
						label_tv.setText(sti.getName());
					}
					label_id = sti.getId();
					page = 1;
					getSchoolListRequest(true);
				}
			
				popupWindow.dismiss();
				
			}
	    });
	    
	    // A touch that reaches the content view itself, and is not taken by the list rows, closes
	    // the popup and is consumed.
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
	 * 获取学校列表地区、标签、分类
	 */
	private void getSchoolTypeRequest(boolean flag){
		
		// The dialog is created even when it is not shown, so both callbacks can cancel it without
		// checking the flag.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求，请稍等……");
		if(flag){
			pd.show();
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		client.post("https://api.school-portal.example/school/searchOptions/", params,
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						pd.cancel();
						
						if(responseBody != null && responseBody.length > 0){
							Gson g = new Gson();
							SchoolTypeResponseResult strr = g.fromJson(new String(responseBody), SchoolTypeResponseResult.class);
							// A returnCode of 1 means success. Any other code shows the server's
							// error text as a toast and keeps the old option lists.
							if(strr.getReturnCode() == 1){
								// Each returned list gets an "all" entry with id 0 at index 0. For
								// example, three areas from the server become four rows, and
								// picking the first one sends area_id 0.
								regionList = strr.getData().getArea_list();
								
								CommonTypeInfo regionAll = new CommonTypeInfo();
								regionAll.setId(0);
								regionAll.setName("全部");
								regionList.add(0, regionAll);
								
								labelList = strr.getData().getHot_list();
								
								CommonTypeInfo labelAll = new CommonTypeInfo();
								labelAll.setId(0);
								labelAll.setName("全部");
								labelList.add(0, labelAll);
								
								categoryList = strr.getData().getCategory();
								
								CommonTypeInfo categoryAll = new CommonTypeInfo();
								categoryAll.setId(0);
								categoryAll.setName("全部");
								categoryList.add(0, categoryAll);
							
							}else{
								Toast.makeText(SelectSchoolActivity.this, strr.getError(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.cancel();
						// Failures are reported in this order: the response body text if there is
						// any, then a no-network message when statusCode is 0, then the
						// Throwable's message.
						if (responseBody != null && responseBody.length > 0) {
							String failString = new String(responseBody);
							if (failString != null && failString.length() > 0) {
								Toast.makeText(SelectSchoolActivity.this, failString,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (statusCode == 0) {
								Toast.makeText(SelectSchoolActivity.this, "未连接网络或者网络连接不正确",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SelectSchoolActivity.this, error.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
			
		});
		
	}
	
	/**
	 * 获取学校列表
	 */
	private void getSchoolListRequest(boolean flag){
		
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求，请稍等……");
		if(flag){
			pd.show();
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		// Each page holds 10 rows, and the three filter ids are always sent, 0 included.
		params.put("count", 10);
		params.put("area_id", region_id);
		params.put("hot_id", label_id);
		params.put("category_id", category_id);
		client.post("https://api.school-portal.example/school/search/", params,
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						pd.cancel();
						// Both pull indicators are stopped whatever started the request, because
						// refresh and load-more share this one callback.
						select_school_lv.stopLoadMore();
						select_school_lv.stopRefresh();
						if(responseBody != null && responseBody.length > 0){
							Gson g = new Gson();
							SchoolInfoResponseResult sirr = g.fromJson(new String(responseBody), SchoolInfoResponseResult.class);
							if(sirr.getReturnCode() == 1){
								List<SchoolInfo> list = sirr.getData().getSchool_list();
								if(list != null && list.size() > 0){
									no_content_tips.setVisibility(View.GONE);
									select_school_lv.setVisibility(View.VISIBLE);
									// Only a full page of 10 leaves pull-up loading on. For
									// example, a response of 7 rows turns it off, because no later
									// page is expected.
									if(list.size() >= 10){
										select_school_lv.setPullLoadEnable(true);
									}else{
										select_school_lv.setPullLoadEnable(false);
									}
									// Page 1 replaces the contents of the list. When no filter is
									// set, the first page is also saved through setSchoolInfoList,
									// so the next onCreate can show it straight away.
									if(page == 1){
					
										allList.clear();
										allList.addAll(list);
										
									    if(region_id == 0 && category_id == 0 && label_id == 0){
											GlobalValueManager.getInstance(SelectSchoolActivity.this).setSchoolInfoList(SelectSchoolActivity.this);
									    }
										
									}else{
										allList.addAll(list);
									}
									
									// The adapter is created lazily only when onCreate found no
									// cached list. Otherwise the shared list was changed in place
									// and only needs a notify.
									if(adapter == null){
										adapter = new SelectSchoolLvAdapter(SelectSchoolActivity.this, allList);
										select_school_lv.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
									
								}else{
									// An empty page 1 swaps the list for the no-content tip. An
									// empty later page leaves the rows already shown untouched.
									if(page == 1){
										no_content_tips.setVisibility(View.VISIBLE);
										select_school_lv.setVisibility(View.GONE);
									}
								}
							}else{
								Toast.makeText(SelectSchoolActivity.this, sirr.getError(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.cancel();
						select_school_lv.stopLoadMore();
						select_school_lv.stopRefresh();
						// Stepping page back makes the next load-more ask for the same page again.
						// For example, a load-more to 3 that fails returns page to 2, and the next
						// pull asks for 3 again.
						if (page > 1) {
							page--;
						}
						if (responseBody != null && responseBody.length > 0) {
							String failString = new String(responseBody);
							if (failString != null && failString.length() > 0) {
								Toast.makeText(SelectSchoolActivity.this, failString,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (statusCode == 0) {
								Toast.makeText(SelectSchoolActivity.this, "未连接网络或者网络连接不正确",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SelectSchoolActivity.this, error.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
			
		});
		
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh reloads from page 1 without a dialog, and the response replaces the
		// list.
		page = 1;
		getSchoolListRequest(false);
	}

	@Override
	public void onLoadMore() {
		// Page is raised before the request so the request sends the next page number. A failure
		// undoes the increase.
		page++ ;
		getSchoolListRequest(false);
	}
	
	
}
