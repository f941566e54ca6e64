/*
 * Shows a paged grid of exams from a remote search endpoint, filtered by a type id and sorted by
 * an order id picked from two drop-down popups. onCreate first fills the grid from a list kept by
 * GlobalValueManager, if there is one, and then requests page 1. Pull-to-refresh resets page to 1
 * and load-more advances it; both call getExamListRequest, which reads the shared page, type_id
 * and order fields when it is called. The type choices come from a separate request, so the type
 * popup lists only what has arrived by the time it opens. Tapping an exam opens
 * ExamDetailsActivity with that Exam as an extra.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.cylatia.app.adapter.CommonTypeLvAdapter;
import com.cylatia.app.adapter.ExamListGvAdapter;
import com.cylatia.app.bean.CommonTypeInfo;
import com.cylatia.app.bean.Exam;
import com.cylatia.app.bean.ExamResponseResult;
import com.cylatia.app.bean.ExamTypeResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.PullToRefreshLayout;
import com.cylatia.app.view.PullableGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ExamActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener{
	private PopupWindow popupWindow;
	private View popupWindowView;
	private LinearLayout type_layout;
	private TextView category_tv,order_tv;
	private List<CommonTypeInfo> orderList = new ArrayList<CommonTypeInfo>();
	private List<CommonTypeInfo> typeList = new ArrayList<CommonTypeInfo>();
	private TextView no_content_tips;
	/**
	 * Page numbers start at 1. Load-more advances page before sending, and page is stepped back
	 * when that page comes back empty or fails, so it ends on the last page that held results.
	 */
	private int page = 1;
	/**
	 * 0 means no type filter, the same id given to the appended "全部" entry; only page-1 results
	 * fetched with 0 reach the global setExamList call.
	 */
	private int type_id = 0;
	/**
	 * Holds an id from setOrderList; it starts at 1, the first entry.
	 */
	private int order = 1;
	private PullableGridView exam_gv;
	private PullToRefreshLayout refreshLayout;
    private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
		token = GlobalValueManager.getInstance(this).getString(this, "key_app_token");
		exam_gv = (PullableGridView) findViewById(R.id.exam_gv);
		refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		refreshLayout.setOnRefreshListener(this);
		order_tv = (TextView) findViewById(R.id.order_tv);
		category_tv = (TextView) findViewById(R.id.type_tv);
		order_tv.setOnClickListener(this);
		category_tv.setOnClickListener(this);
		no_content_tips  = (TextView) findViewById(R.id.no_content_tips);
		// With a cached list the grid shows at once and refreshes without a dialog; otherwise an
		// empty list is made so the response handler can clear and fill it, and the dialog is
		// shown.
		allList = GlobalValueManager.getInstance(this).getExamList();
		if(allList != null && allList.size() > 0){
			adapter = new ExamListGvAdapter(this,allList);
			exam_gv.setAdapter(adapter);
			getExamListRequest(false);
		}else{
			if(allList == null){
				allList = new ArrayList<Exam>();
			}
			getExamListRequest(true);
		}
		type_layout = (LinearLayout) findViewById(R.id.type_layout);
		setOrderList();
		// Types are fetched here so typeList can fill before the type popup is first opened.
		getTopTypeRequest(true);
		exam_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Exam exam = (Exam) parent.getItemAtPosition(position);
				Intent intent = new Intent(ExamActivity.this,ExamDetailsActivity.class);
				intent.putExtra("exam", exam);
				startActivity(intent);
			}
		});
	}
	/**
	 * Builds the two fixed sort choices, whose ids are sent as the order parameter; onCreate calls
	 * it once, and a second call would duplicate both entries.
	 */
	private void setOrderList() {
		CommonTypeInfo ci = new CommonTypeInfo();
		ci.setId(1);
		ci.setName("最近");
		orderList.add(ci);
		ci = new CommonTypeInfo();
		ci.setId(2);
		ci.setName("最早");
		orderList.add(ci);
	}
	private ExamListGvAdapter adapter = null;
	/**
	 * The adapter holds this same list object, so the handler changes it in place and calls
	 * notifyDataSetChanged; assigning a new list would leave the grid showing the old one.
	 */
	private List<Exam> allList = null;
	public void finish(View view) {
		finish();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		getExamListRequest(false);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Example: from page 2, load-more requests page 3; if page 3 returns nothing or fails,
		// page drops back to 2.
		page += 1;
		getExamListRequest(false);
	}
	/**
	 * flag 1 lists typeList and updates the type filter; flag 2 lists orderList and updates the
	 * order.
	 */
	private void selectTopType(final int flag) {
		popupWindowView = LayoutInflater.from(this).inflate(R.layout.select_school_category_popup_window, null);
		ListView category_lv = (ListView) popupWindowView.findViewById(R.id.item_popup_window_lv);
		List<CommonTypeInfo> list = null;
		if(flag == 1){
			list = this.typeList;
		}else if(flag == 2){
			list = this.orderList;
		}
		CommonTypeLvAdapter adapter = new CommonTypeLvAdapter(this,list);
		category_lv.setAdapter(adapter);
		// The popup takes the width of type_layout and drops down directly below it.
		popupWindow = new PopupWindow(popupWindowView, type_layout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,false);
		popupWindow.setOutsideTouchable(true);//设置外部可以点击
		popupWindow.showAsDropDown(type_layout, 0,0);
		popupWindow.setFocusable(true);
		popupWindow.update();
		category_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonTypeInfo ci = (CommonTypeInfo) parent.getItemAtPosition(position);
				if(flag == 1){
					// Picking "全部" puts the default label back instead of showing that name.
					if(ci.getName().equals("全部")){
						category_tv.setText("级别");
					}else{
						category_tv.setText(ci.getName());
					}
					// Resetting page to 1 makes the next response replace allList rather than
					// append to it.
					page = 1;
					type_id = ci.getId();
					getExamListRequest(true);
				}else if(flag == 2){
					order_tv.setText(ci.getName());
					page = 1;
					order = ci.getId();
					getExamListRequest(true);
				}
				popupWindow.dismiss();
			}
		});
		// A touch that reaches the popup's root view is consumed and closes the popup.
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
	 * 获取考试类型
	 */
	private void getTopTypeRequest(final boolean flag) {
		// flag only decides whether the dialog is shown; it is cancelled on both success and
		// failure.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求，请稍等……");
		if(flag){
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", "");
		client.post("https://api.service.example/exam/type/",params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pd.cancel();
				if(responseBody!= null && responseBody.length > 0){
					Gson g = new Gson();
					ExamTypeResponseResult cir = g.fromJson(new String(responseBody), ExamTypeResponseResult.class);
					if(cir.getReturnCode() == 1){
						// The server list replaces typeList, and a "全部" entry with id 0 is
						// appended last, so choosing it clears the type filter.
						typeList = cir.getData().getExam_type_list();
						CommonTypeInfo cti = new CommonTypeInfo();
						cti.setId(0);
						cti.setName("全部");
						typeList.add(cti);
					}else{
						Toast.makeText(ExamActivity.this, cir.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.cancel();
				// A non-empty response body is shown as is; with no body, status 0 is reported as
				// no network connection, and any other status shows the error's message.
				if(responseBody != null&&responseBody.length>0){
        			String failString = new String(responseBody);
        			if(failString != null && failString.length() > 0){
                    	Toast.makeText(ExamActivity.this, failString, Toast.LENGTH_SHORT).show();
        			}
        		}else{
        			if(statusCode == 0){
        				Toast.makeText(ExamActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
        			}else{
                    	Toast.makeText(ExamActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        			}
        		}
			}

			
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.type_tv:
			selectTopType(1);
			break;
		case R.id.order_tv:
			selectTopType(2);
			break;
		}
		
	}
	/**
	 * 获取考试列表
	 */
	private void getExamListRequest(final boolean flag) {
		// Sends the current page, a fixed count of 10, type_id and order, so its results depend on
		// those fields at the moment of the call.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求，请稍等……");
		if(flag){
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("count", 10);
		params.put("type_id", type_id);
		params.put("order",order);
		client.post("https://api.service.example/exam/search/",params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pd.cancel();
				// Both the refresh and the load-more indicators are finished, whichever gesture
				// started the request.
				refreshLayout.refreshFinish(5);
				refreshLayout.loadmoreFinish(5);
				if(responseBody!= null && responseBody.length > 0){
					Gson g = new Gson();
					ExamResponseResult lcrr = g.fromJson(new String(responseBody), ExamResponseResult.class);
					if(lcrr.getReturnCode() == 1){
						List<Exam> list = lcrr.getData().getExam_list();
						if(list != null && list.size() > 0){
							no_content_tips.setVisibility(View.GONE);
							refreshLayout.setVisibility(View.VISIBLE);
							// Page 1 replaces the shown list and, when no type filter is set,
							// triggers the global cache call; later pages append to the end.
							if(page == 1){
								allList.clear();
								allList.addAll(list);
								if(type_id == 0){
									GlobalValueManager.getInstance(ExamActivity.this).setExamList(ExamActivity.this);
								}
							}else{
								allList.addAll(list);
							}
							// The adapter is made here only when onCreate found no cached list.
							if(adapter == null){
								adapter = new ExamListGvAdapter(ExamActivity.this, allList);
								exam_gv.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}else if(page == 1){
							no_content_tips.setVisibility(View.VISIBLE);
							refreshLayout.setVisibility(View.GONE);
						}else{
							page -= 1;
						}
					}else{
						Toast.makeText(ExamActivity.this, lcrr.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.cancel();
				refreshLayout.refreshFinish(5);
				refreshLayout.loadmoreFinish(5);
				// Only a failed later page is rolled back; page 1 stays 1.
				if(page > 1){
					page -= 1;
				}
				if(responseBody != null&&responseBody.length>0){
        			String failString = new String(responseBody);
        			if(failString != null && failString.length() > 0){
                    	Toast.makeText(ExamActivity.this, failString, Toast.LENGTH_SHORT).show();
        			}
        		}else{
        			if(statusCode == 0){
        				Toast.makeText(ExamActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
        			}else{
                    	Toast.makeText(ExamActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        			}
        		}
			}

			
		});
	}
	
}
