/*
 * Shows the user's collected schools as a paged list. The fragment reads the stored app token and
 * posts it with a page number, a count of 10 and type 1 to the collect list endpoint, then parses
 * the JSON reply with Gson into SchoolInfo items. Pull-to-refresh resets page to 1 and load-more
 * advances it, and both call the same request method, whose handler replaces (page 1) or extends
 * the shared allList that the adapter displays. notifyEdit lets the hosting activity toggle the
 * adapter's delete mode, and a tapped row opens SchoolInfoActivity with the selected item.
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
import com.cylatia.app.LoginActivity;
import com.cylatia.app.MyCollectActivity;
import com.cylatia.app.R;
import com.cylatia.app.SchoolInfoActivity;
import com.cylatia.app.adapter.SelectSchoolLvAdapter;
import com.cylatia.app.bean.SchoolInfo;
import com.cylatia.app.bean.SchoolInfoResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CollectSchoolFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * The handlers change this list in place and then call notifyDataSetChanged, so the adapter,
	 * which is given this same list, sees every update.
	 */
	private List<SchoolInfo> allList = new ArrayList<SchoolInfo>();
	private Context mContext;
	private XListView select_school_lv;
	private SelectSchoolLvAdapter adapter;
	/**
	 * 1-based page sent with each request: onRefresh resets it to 1, onLoadMore increments it, and
	 * a failed request steps it back.
	 */
	private int page = 1;
	private String token;
	private TextView no_content_tips;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect_school,
				container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		token = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_app_token");
		select_school_lv = (XListView) view.findViewById(R.id.collect_school_lv);
		select_school_lv.setXListViewListener(this);
		select_school_lv.setPullLoadEnable(true);
		select_school_lv.setPullRefreshEnable(true);
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);
		// Only this first load shows the progress dialog; refresh and load-more pass false and
		// rely on the list's own indicators.
		getSchoolListRequest(true);
		select_school_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SchoolInfo si = (SchoolInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext, SchoolInfoActivity.class);
				intent.putExtra("si", si);
				intent.putExtra("type", "all");
				intent.putExtra("flag", 0);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		getSchoolListRequest(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		getSchoolListRequest(false);
	}

	/**
	 * Does nothing until the first non-empty reply has created the adapter.
	 */
	public void notifyEdit(boolean flag) {
		if (adapter != null) {
			adapter.isDelete(flag);
			adapter.notifyDataSetChanged();
		}
	}

	private void getSchoolListRequest(boolean flag) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if (flag) pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("count", 10);
		params.put("type", 1);
		client.post("https://api.app.example/collectList/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pd.cancel();
				select_school_lv.stopLoadMore();
				select_school_lv.stopRefresh();
				// A missing or empty body is ignored once the indicators are stopped.
				if (responseBody != null && responseBody.length > 0) {
					Gson g = new Gson();
					SchoolInfoResponseResult sirr = g.fromJson(new String(
							responseBody), SchoolInfoResponseResult.class);
					if (sirr.getReturnCode() == 1) {
						List<SchoolInfo> list = sirr.getData()
								.getSchool_list();
						if (list != null && list.size() > 0) {
							no_content_tips.setVisibility(View.GONE);
							select_school_lv.setVisibility(View.VISIBLE);
							// A full page of 10 may mean more remain; for example, 7 items on page
							// 3 turns load-more off.
							if (list.size() >= 10) {
								select_school_lv.setPullLoadEnable(true);
							}else {
								select_school_lv.setPullLoadEnable(false);
							}
							// Page 1 replaces the rows (first load or refresh); later pages append
							// to them.
							if (page == 1) {
								allList.clear();
								allList.addAll(list);
							} else {
								allList.addAll(list);
							}
							if (adapter == null) {
								adapter = new SelectSchoolLvAdapter(mContext, allList);
								select_school_lv.setAdapter(adapter);
							}else {
								adapter.notifyDataSetChanged();
							}
						}else {
							// An empty later page keeps the rows already shown; only an empty
							// first page swaps in the no-content tip.
							if (page == 1) {
								no_content_tips.setVisibility(View.VISIBLE);
								select_school_lv.setVisibility(View.GONE);
							}
						}
					}else if (sirr.getReturnCode() == 10006 || sirr.getReturnCode() == 10007) {
						// Return codes 10006 and 10007 open LoginActivity and finish the host,
						// which is cast to MyCollectActivity, so this fragment has to be hosted
						// there.
						startActivity(new Intent(mContext, LoginActivity.class));
						((MyCollectActivity)mContext).finish();
						Toast.makeText(mContext, sirr.getError(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, sirr.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.cancel();
				select_school_lv.stopLoadMore();
				select_school_lv.stopRefresh();
				// Undoes the increment from onLoadMore so the next pull asks for the same page;
				// page never drops below 1.
				if (page > 1) {
					page--;
				}
				if (responseBody != null && responseBody.length > 0) {
					String failString = new String(responseBody);
					if (failString != null && failString.length() > 0) {
						Toast.makeText(mContext, failString,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Status 0 with no body means no HTTP response arrived, so a fixed
					// connectivity message replaces the error's own message.
					if (statusCode == 0) {
						Toast.makeText(mContext, "未连接网络或者网络连接不正确",
								Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(mContext, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
