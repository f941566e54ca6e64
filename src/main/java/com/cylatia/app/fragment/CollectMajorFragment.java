/*
 * Shows the user's collected majors, fetched from the collect-list endpoint with type 2 in pages
 * of 10. initView reads the stored token, turns on pull-to-refresh and load-more, sets the item
 * click, and sends the first request. The XListView triggers onRefresh and onLoadMore, which set
 * the shared page counter before requesting again. On success each page replaces or extends
 * allList, the list the adapter shows, and load-more is enabled only after a full page. On failure
 * the counter is stepped back so the next load-more retries the same page.
 */
package com.cylatia.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.MajorInfoActivity;
import com.cylatia.app.R;
import com.cylatia.app.adapter.CollectMajorLvAdapter;
import com.cylatia.app.bean.MajorInfo;
import com.cylatia.app.bean.MajorInfoListResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CollectMajorFragment  extends Fragment implements XListView.IXListViewListener{
	
	private XListView major_lv;
	/**
	 * The adapter wraps this very list, so it is updated in place and the adapter is notified
	 * afterwards.
	 */
	private List<MajorInfo> allList = new ArrayList<MajorInfo>();
	/**
	 * One-based page number; 1 means the response replaces allList, and higher values append to
	 * it.
	 */
	private int page = 1;
	private String token = "";
	private Context mContext;
	private TextView no_content_tips;
	private CollectMajorLvAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect_major, container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The token is fetched once per view creation and sent with every page request.
		token = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);
		major_lv = (XListView) view.findViewById(R.id.collect_major_lv);
		major_lv.setXListViewListener(this);
		major_lv.setPullLoadEnable(true);
		major_lv.setPullRefreshEnable(true);
		major_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item goes to MajorInfoActivity under the extra key "mi"; putExtra
				// with an object only compiles if MajorInfo is Serializable or Parcelable.
				MajorInfo mi = (MajorInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, MajorInfoActivity.class);
				intent.putExtra("mi", mi);
				startActivity(intent);
			}
		});
		// The first load passes false, so no progress dialog appears.
		getMajorListRequest(false);
	}

	/**
	 * This is ignored while adapter is still null, that is before any non-empty page has loaded.
	 */
	public void notifyEdit(boolean flag){
		if (adapter != null) {
			adapter.isDelete(flag);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		getMajorListRequest(false);
	}

	@Override
	public void onLoadMore() {
		// The counter advances before the request; onFailure steps it back if the request fails.
		page = page+1;
		getMajorListRequest(false);
	}
	
	private void getMajorListRequest(boolean isShow){
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if (isShow) {
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient(); 
		RequestParams params = new RequestParams();
		params.put("token",token);
		params.put("page", page);
		params.put("count", 10);
		// Type 2 selects majors on the endpoint shared with the exam (7) and language-class (6)
		// lists.
		params.put("type", 2);
		client.post("https://api.collect-service.example/collectList/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pd.cancel();
				major_lv.stopLoadMore();
				// Both loading indicators stop on every success, even when the body turns out to
				// be empty.
				major_lv.stopRefresh();
				if(responseBody != null && responseBody.length > 0){
					Gson g = new Gson();
					// The raw response body is printed to standard output on every non-empty
					// successful load.
					System.out.println("---major-->"+new String(responseBody));
					MajorInfoListResponseResult sirr = g.fromJson(new String(responseBody), MajorInfoListResponseResult.class);
					// A return code of 1 is success; any other code toasts the error text from the
					// response.
					if(sirr.getReturnCode() == 1){
						List<MajorInfo> list = sirr.getData().getMajor_list();
						if(list != null && list.size()>0){
							no_content_tips.setVisibility(View.GONE);
							major_lv.setVisibility(View.VISIBLE);
							// a full page means more entries may follow
							if(list.size()>= 10){
								major_lv.setPullLoadEnable(true);
							}else{
								// For example, 4 items on page 2 disables load-more; exactly 10
								// keeps it enabled, and the following empty page just leaves the
								// list as it is.
								major_lv.setPullLoadEnable(false);
							}
							// A refresh discards previously appended pages, so the list shrinks
							// back to the first 10 results.
							if(page == 1){
								allList.clear();
								allList.addAll(list);
							}else{
								allList.addAll(list);
							}
							if (adapter == null) {
								adapter = new CollectMajorLvAdapter(mContext, allList);
								major_lv.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}else{
							// The no-content tip appears only when the first page is empty, not
							// when a later page is.
							if(page == 1){
								no_content_tips.setVisibility(View.VISIBLE);
								major_lv.setVisibility(View.GONE);
							}
						}
					}else{
						Toast.makeText(mContext, sirr.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pd.cancel();
				major_lv.stopLoadMore();
				major_lv.stopRefresh();
				// This keeps the counter at 1 or above, and it means a failed load-more asks for
				// the same page next time.
				if (page > 1) {
					page = page-1;
				}
				if(responseBody != null && responseBody.length > 0){
					String failString = new String(responseBody);
					if(failString != null && failString.length() > 0){
						Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
					}
				}else{
					// With no body, status 0 is reported as no network connection; any other
					// status shows the exception's message.
					if(statusCode == 0){
						Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
