/*
 * Shows a pull-to-refresh, paged list of help entries, ten per request, and opens a detail screen
 * when one is tapped. It first shows the list cached in GlobalValueManager, then refreshes
 * quietly, or loads behind a progress dialog when the cache is empty. onRefresh, onLoadMore and
 * the response handler all share page, allList and adapter. Page 1 replaces the list and saves it,
 * and later pages append to it. A page that fails or comes back empty is stepped back, so the next
 * pull asks for it again.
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
import com.cylatia.app.AuditExperienceDetailActivity;
import com.cylatia.app.R;
import com.cylatia.app.adapter.AuditExperienceLvAdapter;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.HelpInfoListResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.List;

import org.apache.http.Header;

/**
 * APS审核经验：所有用户发布的经验，新的在前
 */
public class ApsAuditExperienceFragment extends Fragment implements XListView.IXListViewListener {

	private Context mContext;
	private XListView audit_lv;
	private TextView no_content_tips;
	private AuditExperienceLvAdapter adapter;
	/**
	 * This is the same list object the adapter wraps, so results are merged into it in place and
	 * notifyDataSetChanged redraws them.
	 */
	private List<HelpInfo> allList;
	/**
	 * Page number sent with each request, starting at 1. onLoadMore raises it before requesting,
	 * and the handler lowers it again when that page brings nothing.
	 */
	private int page = 1;
	private String token = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_aps_audit_experience, container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		token = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");

		//空的页面
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);
		//审核经验的列表
		audit_lv = (XListView) view.findViewById(R.id.audit_lv);
		audit_lv.setXListViewListener(this);
		audit_lv.setPullLoadEnable(true);
		audit_lv.setPullRefreshEnable(true);

		// 先显示缓存，再悄悄刷新；没有缓存时带进度框加载
		allList = GlobalValueManager.getInstance(mContext).getHelpInfoList();
		// With cached entries, they show at once and the refresh runs without a dialog. With none,
		// the request is the only source, so the dialog is shown.
		if (allList.size() > 0) {
			adapter = new AuditExperienceLvAdapter(mContext, allList);
			audit_lv.setAdapter(adapter);
			getHelpInfoListRequest(false);
		} else {
			getHelpInfoListRequest(true);
		}

		audit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HelpInfo hi = (HelpInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, AuditExperienceDetailActivity.class);
				intent.putExtra("hi", hi);
				startActivity(intent);
			}
		});
	}

	/**
	 * 发布经验后由ApsActivity调用：重新加载第一页
	 */
	public void refreshData() {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getHelpInfoListRequest(false);
	}

	@Override
	public void onLoadMore() {
		page ++;
		getHelpInfoListRequest(false);
	}

	/**
	 * flag only decides whether the dialog is shown. The dialog is always created, so both
	 * handlers can cancel it without checking.
	 */
	private void getHelpInfoListRequest(boolean flag) {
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
		client.post("https://api.appservice.example/aps/help/list/", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pd.cancel();
				audit_lv.stopLoadMore();
				audit_lv.stopRefresh();
				if (responseBody != null && responseBody.length > 0) {
					Gson g = new Gson();
					HelpInfoListResponseResult lcrr = g.fromJson(new String(responseBody), HelpInfoListResponseResult.class);
					if (lcrr.getReturnCode() == 1) {
						List<HelpInfo> list = lcrr.getData().getHelp_list();
						if (list != null && list.size() > 0) {
							no_content_tips.setVisibility(View.GONE);
							audit_lv.setVisibility(View.VISIBLE);
							// A full page of 10 means more may follow, so load-more stays on. For
							// example, 7 items on page 3 turn it off.
							if (list.size() >= 10) {
								audit_lv.setPullLoadEnable(true);
							} else {
								audit_lv.setPullLoadEnable(false);
							}

							// 第一页替换列表并缓存，后面的页追加
							if (page == 1) {
								allList.clear();
								allList.addAll(list);
								GlobalValueManager.getInstance(mContext).setHelpInfoList(mContext);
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
							// An empty later page is undone, for example page 4 goes back to 3, so
							// the next load-more asks for page 4 again.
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
				// A failed load-more is rolled back the same way. Page 1 is never decremented, so
				// page cannot reach 0.
				if (page > 1) {
					page --;
				}
				// The error message comes from the server's response body if there is one.
				// Otherwise it is a no-network text when statusCode is 0, or else the exception's
				// message.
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
}
