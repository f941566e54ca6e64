/*
 * Lists the current user's own help entries ten per page, with pull-to-refresh and load-more, and
 * opens AuditExperienceDetailActivity when an entry is tapped. The app token and the page counter
 * are shared state. onResume rereads the token and reloads page 1 with a progress dialog,
 * onRefresh reloads page 1 without a dialog, and onLoadMore advances page before requesting. The
 * response handler merges each page into allList and steps page back when a later page is empty or
 * the request fails, so the next load-more asks for the same page again.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.adapter.AuditExperienceLvAdapter;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.HelpInfoListResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的审核列表页面
 * 
 */
public class MyApsActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Created once, with allList, on the first non-empty result; later results change allList and
	 * call notifyDataSetChanged instead of replacing the adapter.
	 */
	private AuditExperienceLvAdapter adapter;
	private XListView audit_lv;
	private Context mContext;
	private TextView no_content_tips;
	/**
	 * 1-based page number sent with each request; onResume and onRefresh reset it to 1.
	 */
	private int page = 1;
	private String token = "";
	/**
	 * Entries from every page loaded since the last page-1 result, in request order.
	 */
	private List<HelpInfo> allList = new ArrayList<HelpInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_aps);
		mContext = this;
		token  = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		
		//空的页面
		no_content_tips = (TextView) findViewById(R.id.no_content_tips);
		//审核经验的列表
		audit_lv = (XListView)findViewById(R.id.my_aps_lv);
		audit_lv.setXListViewListener(this);
		audit_lv.setPullLoadEnable(true);
		audit_lv.setPullRefreshEnable(true);
		audit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HelpInfo hi = (HelpInfo)parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, AuditExperienceDetailActivity.class);
				intent.putExtra("hi", hi);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The token is reread on every resume, so the next request uses whatever token is stored
		// at that moment.
		token  = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		page = 1;
		// The first request is made here, not in onCreate, so every return to this screen restarts
		// the list from page 1.
		getHelpInfoListRequest(true);
	}
	
	public void finish(View view) {
		MyApsActivity.this.finish();
	}

	@Override
    public void onRefresh() {
		page = 1;
		getHelpInfoListRequest(false);
    }

    @Override
    public void onLoadMore() {
    	// Page is advanced before the request, and the handlers step it back if that page turns
    	// out empty or fails. Example: on page 2, load-more requests page 3; an empty page 3 sets
    	// page back to 2.
    	page ++;
    	getHelpInfoListRequest(false);
    }
    
    private void getHelpInfoListRequest(boolean flag) {
    	final ProgressDialog pd = new ProgressDialog(mContext); 
    	pd.setMessage("正在发送请求，请稍等……");
    	if (flag) {
    		pd.show();
    	}
    	
    	AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", token);
        // count 10 matches the size check below: a full page of 10 keeps load-more on, and fewer
        // turns it off.
        params.put("page", page);
        params.put("count", 10);
      	client.post("https://api.appservice.example/aps/help/mine/", params, new AsyncHttpResponseHandler() {

	    	@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    		pd.cancel();
	    		audit_lv.stopLoadMore();
	    		audit_lv.stopRefresh();
	    		if (responseBody != null && responseBody.length > 0) {
	    			Gson g = new Gson();
		    		HelpInfoListResponseResult lcrr = g.fromJson(new String(responseBody), HelpInfoListResponseResult.class);
					if (lcrr.getReturnCode() ==  1) {
						List<HelpInfo> list = lcrr.getData().getHelp_list();
						if (list != null && list.size() > 0) {
							no_content_tips.setVisibility(View.GONE);
							audit_lv.setVisibility(View.VISIBLE);
							if (list.size() >= 10) {
								audit_lv.setPullLoadEnable(true);
							} else {
								audit_lv.setPullLoadEnable(false);
							}
							
							// Page 1 replaces the accumulated entries and later pages append to
							// them. Example: pages of 10 and then 4 entries leave 14 in allList.
							if (page == 1) {
								allList.clear();
								allList.addAll(list);
							} else {
								allList.addAll(list);
							}
							
							if (adapter == null) {
								adapter = new AuditExperienceLvAdapter(mContext, allList);
								audit_lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else if (page == 1) {
							no_content_tips.setVisibility(View.VISIBLE);
							audit_lv.setVisibility(View.GONE);
						} else {
							page --;
						}
					} else {
						Toast.makeText(mContext, lcrr.getError(), Toast.LENGTH_SHORT).show();
					}
		    	}
			}

		      @Override
		      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	  	pd.cancel();
		    	  	audit_lv.stopLoadMore();
		    	  	audit_lv.stopRefresh();
		    	  	// A failed load-more steps page back so the same page is retried; a failed
		    	  	// page-1 request leaves page at 1.
		    	  	if (page > 1) {
		    	  		page --;
		    	  	}
				    // Error body text is shown first. With no body, status code 0 is reported as
				    // no network connection; otherwise the throwable's message is shown.
				    if (responseBody != null && responseBody.length > 0) {
					  	String failString = new String(responseBody);
					  	if (failString != null && failString.length() > 0) {
						    Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
						}
				    } else {
				    	if (statusCode == 0) {
				    		Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
				    	} else {
				    		Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
				    	}
				    }
		      }
        });
    }
}
