/*
 * Lists collected courseware page by page from the shared collect-list endpoint with type 9, and
 * opens CoursewareDetailsActivity with the tapped item. onRefresh resets page to 1 and onLoadMore
 * raises it, and both call getCoursewareListRequest. Its handler clears or appends allList by
 * page, toggles the no-content tip, enables load-more only after a full page, and on failure steps
 * page back.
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
import com.cylatia.app.CoursewareDetailsActivity;
import com.cylatia.app.R;
import com.cylatia.app.adapter.CoursewareLvAdapter;
import com.cylatia.app.bean.Courseware;
import com.cylatia.app.bean.CoursewareResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CollectCoursewareFragment extends Fragment implements XListView.IXListViewListener {

	private Context mContext;
	private XListView courseware_lv;
	private TextView no_content_tips;
	/**
	 * Page number sent with each request; onRefresh sets it to 1, onLoadMore raises it by one, and
	 * onFailure lowers it again when it is above 1.
	 */
	private int page = 1;
	private String token = "";
	/**
	 * Backing list for the adapter the handler creates; it is kept across pages and cleared only
	 * when page 1 comes back with rows.
	 */
	private List<Courseware> allList = new ArrayList<Courseware>();
	/**
	 * Stays null until the first non-empty successful response; notifyEdit checks for that.
	 */
	private CoursewareLvAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect_courseware, container,false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		token = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);
		courseware_lv = (XListView) view.findViewById(R.id.collect_courseware_lv);
		
		courseware_lv.setXListViewListener(this);
		courseware_lv.setPullLoadEnable(true);
		courseware_lv.setPullRefreshEnable(true);
		
		// This adapter is a local variable, so the field above stays null. The list shows this
		// empty adapter until the first non-empty successful load, which builds a new adapter
		// around allList and sets it in place.
		CoursewareLvAdapter adapter = new CoursewareLvAdapter(mContext, null);
		courseware_lv.setAdapter(adapter);
		
		courseware_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Courseware courseware = (Courseware)parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, CoursewareDetailsActivity.class);
				intent.putExtra("courseware", courseware);
				startActivity(intent);
			}
		});
		
		getCoursewareListRequest(false);
	}
	
	/**
	 * Forwards the delete flag and redraws; calls made before the field adapter exists have no
	 * effect.
	 */
	public void notifyEdit(boolean flag) {
		if (adapter != null) {
			adapter.isDelete(flag);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Every call in this class passes false, so the progress dialog is created but not shown.
	 */
	private void getCoursewareListRequest(boolean flag) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		
		if (flag) {
			pd.show();
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("count", 10);
		// Same endpoint, token, page and count as the other collect lists; only this type value
		// differs.
		params.put("type", 9);
		
		client.post("https://api.collect-service.example/collectList/", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Indicators are stopped before parsing, so they end even when the body is empty.
				pd.cancel();
				courseware_lv.stopLoadMore();
				courseware_lv.stopRefresh();
				if (responseBody != null && responseBody.length > 0) {
					Gson g = new Gson();
					CoursewareResponseResult lcrr = g.fromJson(new String(responseBody), CoursewareResponseResult.class);
					if (lcrr.getReturnCode() == 1) {
						List<Courseware> list = lcrr.getData().getCourseware_list();
						if (list != null && list.size() > 0) {
							no_content_tips.setVisibility(View.GONE);
							courseware_lv.setVisibility(View.VISIBLE);
							// With count fixed at 10, a reply of exactly 10 rows keeps load-more
							// on and one of 9 turns it off.
							if (list.size() >= 10) {
								courseware_lv.setPullLoadEnable(true);
							} else {
								courseware_lv.setPullLoadEnable(false);
							}
							
							// page 1 replaces the list contents.
							if (page == 1) {
								allList.clear();
								allList.addAll(list);
							} else {
								allList.addAll(list);
							}
							
							if (adapter == null) {
								adapter = new CoursewareLvAdapter(mContext, allList);
								courseware_lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty page after the first keeps the rows already shown.
							if (page == 1) {
								no_content_tips.setVisibility(View.VISIBLE);
								courseware_lv.setVisibility(View.GONE);
							}
						}
					} else {
						// Any return code other than 1 shows the server's error text and leaves
						// the list unchanged.
						Toast.makeText(mContext, lcrr.getError(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pd.cancel();
				courseware_lv.stopLoadMore();
				courseware_lv.stopRefresh();
				// Undoes the load-more step, so a failed page 3 leaves page at 2 and the next pull
				// asks for 3 again.
				if (page > 1) {
					page --;
				}
				// A non-empty body is shown as text; with no body, status 0 gets the fixed
				// no-network message, and any other status shows the throwable's message.
				if (responseBody != null && responseBody.length > 0) {
					String failString = new String(responseBody);
					if (failString != null && failString.length() > 0) {
						Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
					}
				} else if (statusCode == 0) {
					Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		getCoursewareListRequest(false);
	}

	@Override
	public void onLoadMore() {
		page ++;
		getCoursewareListRequest(false);
	}
}
