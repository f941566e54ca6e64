/*
 * Runs a paged keyword search against the remote search endpoint and shows the HelpInfo results in
 * a pull-to-refresh XListView, where tapping an entry opens AuditExperienceDetailActivity. search
 * stores the term and asks for page 1. The list's refresh and load-more callbacks reset or advance
 * page before calling searchRequest. Each request posts the token, page, a page size of 10, the
 * type and the key. The response either replaces allList (page 1) or extends it, and one adapter
 * built on that list is only notified afterwards.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchApsFragment extends Fragment implements
		XListView.IXListViewListener {

	private XListView audit_lv;
	private Context mContext;
	private AuditExperienceLvAdapter adapter;
	/**
	 * Page sent with every request; starts at 1, reset by search and onRefresh, raised by
	 * onLoadMore and lowered again when a later page fails.
	 */
	private int page = 1;
	/**
	 * Stays null until search is first called with a non-empty term.
	 */
	private String key;
	private String token = "";
	private TextView no_content_tips;
	/**
	 * Cleared and refilled in place, never replaced, because the adapter keeps a reference to this
	 * exact list.
	 */
	private List<HelpInfo> allList = new ArrayList<HelpInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_search_aps, container, false);
		// Must be set before initView, which uses it for the token lookup and the click intents.
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {

		// Read only once, when the view is created; the same token is reused for all later
		// requests from this view.
		token = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_app_token");
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);
		audit_lv = (XListView) view.findViewById(R.id.search_aps_lv);

		audit_lv.setXListViewListener(this);
		audit_lv.setPullLoadEnable(true);
		audit_lv.setPullRefreshEnable(true);

		audit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The entry is sent under the extra "hi"; Intent.putExtra with an object requires
				// HelpInfo to be Serializable or Parcelable.
				HelpInfo hi = (HelpInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext,
						AuditExperienceDetailActivity.class);
				intent.putExtra("hi", hi);
				startActivity(intent);

			}
		});

	}

	/**
	 * key must be non-null because its length is read first. An empty term clears the results and
	 * turns off both pull gestures. A non-empty term turns refresh back on and fetches page 1 with
	 * the dialog shown.
	 */
	public void search(String key) {

		if (key.length() > 0) {
			this.key = key;
			audit_lv.setPullRefreshEnable(true);
			page = 1;
			searchRequest(true);
		} else {
			if (allList != null) {
				allList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				audit_lv.setPullLoadEnable(false);
				audit_lv.setPullRefreshEnable(false);
			}
		}

	}

	@Override
	public void onRefresh() {
		page = 1;
		searchRequest(false);

	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; for example, a failed page 3 load puts page back to 2 in
		// onFailure.
		page++;
		searchRequest(false);

	}

	private void searchRequest(boolean flag) {

		// A dialog is built for every request but shown only for a new search; both callbacks
		// cancel it either way.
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
		// aps
		params.put("type", 3);
		params.put("key", key);
		client.post("https://api.sample.example/search/", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both indicators are stopped, since either gesture may have started this request.
				pd.cancel();
				audit_lv.stopLoadMore();
				audit_lv.stopRefresh();
				if (responseBody != null && responseBody.length > 0) {

					Gson g = new Gson();
					HelpInfoListResponseResult lcrr = g.fromJson(new String(
							responseBody), HelpInfoListResponseResult.class);
					// Only return code 1 is handled as success; any other code shows the server's
					// error text.
					if (lcrr.getReturnCode() == 1) {
						List<HelpInfo> list = lcrr.getData().getHelp_list();
						if (list != null && list.size() > 0) {

							no_content_tips.setVisibility(View.GONE);

							audit_lv.setVisibility(View.VISIBLE);
							// A full page of 10 keeps load-more on; a short page, e.g. 7 items,
							// turns it off because no further page is expected.
							if (list.size() >= 10) {
								audit_lv.setPullLoadEnable(true);
							} else {
								audit_lv.setPullLoadEnable(false);
							}

							if (page == 1) {
								allList.clear();
								allList.addAll(list);
							} else {
								allList.addAll(list);
							}
							// The adapter is created on the first non-empty result and afterwards
							// only notified.
							if (adapter == null) {
								adapter = new AuditExperienceLvAdapter(mContext,
										allList);
								audit_lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

						} else {
							// An empty first page swaps the list for the no-content tip; an empty
							// later page keeps the rows already shown.
							if (page == 1) {
								no_content_tips.setVisibility(View.VISIBLE);

								audit_lv.setVisibility(View.GONE);
							}

						}
					} else {
						Toast.makeText(mContext, lcrr.getError(),
								Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				pd.cancel();
				audit_lv.stopLoadMore();
				audit_lv.stopRefresh();
				if (page > 1) {
					page--;
				}
				if (responseBody != null && responseBody.length > 0) {

					String failString = new String(responseBody);
					if (failString != null && failString.length() > 0) {
						Toast.makeText(mContext, failString, Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					// With no body, status 0 means no HTTP response arrived, so the fixed network
					// message is shown; otherwise the exception's message is shown.
					if (statusCode == 0) {
						Toast.makeText(mContext, "未连接网络或者网络连接不正确",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

	}

}
