/*
 * Searches schools by keyword and shows the results in a paged list with pull-to-refresh, and
 * tapping a row opens that school's details screen. search(key) starts a new query at page 1. The
 * list's refresh and load-more callbacks reuse the stored key and move the shared page counter
 * before calling searchRequest. Each response either replaces or extends allList, which the
 * adapter wraps, so allList must stay the same list instance.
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

public class SearchSchoolFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * The hosting activity, set in onCreateView; search must only run after that, since it also
	 * needs the list view found there.
	 */
	private Context mContext;
	/**
	 * Read once when the view is built; every later request sends this same value.
	 */
	private String token;

	private XListView select_school_lv;
	private TextView no_content_tips;
	/**
	 * Last non-empty key passed to search; refresh and load-more resend it, and it is null until
	 * the first search.
	 */
	private String key;
	private List<SchoolInfo> allList = new ArrayList<SchoolInfo>();
	/**
	 * 1-based page number shared by all requests; load-more raises it before sending and a failed
	 * request steps it back.
	 */
	private int page = 1;
	private SelectSchoolLvAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_school,
				container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		token = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_app_token");
		select_school_lv = (XListView) view.findViewById(R.id.search_school_lv);
		select_school_lv.setXListViewListener(this);
		select_school_lv.setPullLoadEnable(true);
		select_school_lv.setPullRefreshEnable(true);
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);
		select_school_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole SchoolInfo goes into the intent, so the type must be Serializable or
				// Parcelable for putExtra to accept it.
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

	/**
	 * An empty key sends no request: it clears the shown rows and turns off load-more and refresh. A
	 * non-empty key restarts from page 1 and shows the progress dialog.
	 */
	public void search(String key) {
		// key must not be null, since length() is called on it directly.
		if (key.length() > 0) {
			this.key = key;
			select_school_lv.setPullRefreshEnable(true);
			page = 1;
			searchRequest(true);
		} else {
			if (allList != null) {
				allList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The stored key is left unchanged, so refresh is turned off here to keep it from
				// resending the old key.
				select_school_lv.setPullLoadEnable(false);
				select_school_lv.setPullRefreshEnable(false);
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
		page++;
		searchRequest(false);
	}

	// flag: show a progress dialog while the request runs
	private void searchRequest(boolean flag) {
		// Built on every call so the callbacks can always cancel it, but only shown when flag is
		// set.
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if (flag) {
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		// Page size; it is also the threshold below, where a full page of 10 keeps load-more on
		// and a shorter one marks the last page.
		params.put("count", 10);
		params.put("type", 1);
		params.put("key", key);
		client.post("https://api.searchapp.example/search/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Both list animations are stopped whatever gesture started the request.
				pd.cancel();
				select_school_lv.stopLoadMore();
				select_school_lv.stopRefresh();
				// An empty body ends here with the spinners stopped and nothing else changed.
				if (responseBody != null && responseBody.length > 0) {
					Gson g = new Gson();
					SchoolInfoResponseResult sirr = g.fromJson(new String(
							responseBody), SchoolInfoResponseResult.class);
					// Only code 1 counts as success; any other code shows the server's error text
					// and leaves page unchanged.
					if (sirr.getReturnCode() == 1) {
						List<SchoolInfo> list = sirr.getData()
								.getSchool_list();
						if (list != null && list.size() > 0) {
							no_content_tips.setVisibility(View.GONE);
							select_school_lv.setVisibility(View.VISIBLE);
							// For example, page 3 returning 4 rows turns load-more off, while 10
							// rows keeps it on for page 4.
							if (list.size() >= 10) {
								select_school_lv.setPullLoadEnable(true);
							} else {
								select_school_lv.setPullLoadEnable(false);
							}
							// Page 1 replaces the rows and later pages append, so a refresh after
							// three pages drops 30 rows to the first 10.
							if (page == 1) {
								allList.clear();
								allList.addAll(list);
							} else {
								allList.addAll(list);
							}
							if (adapter == null) {
								adapter = new SelectSchoolLvAdapter(mContext,
										allList);
								select_school_lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty later page keeps the rows already shown; only an empty
							// first page swaps the list for the no-content tip.
							if (page == 1) {
								no_content_tips.setVisibility(View.VISIBLE);
								select_school_lv.setVisibility(View.GONE);
							}
						}
					} else {
						Toast.makeText(mContext, sirr.getError(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.cancel();
				select_school_lv.stopLoadMore();
				select_school_lv.stopRefresh();
				// Undoes the increment from onLoadMore so the next pull asks for the same page
				// again; page never drops below 1.
				if (page > 1) {
					page--;
				}
				// A non-empty body is shown as raw text; status 0, where no HTTP response arrived,
				// gets a fixed message; otherwise the exception's message is shown.
				if (responseBody != null && responseBody.length > 0) {
					String failString = new String(responseBody);
					if (failString != null && failString.length() > 0) {
						Toast.makeText(mContext, failString,
								Toast.LENGTH_SHORT).show();
					}
				} else if (statusCode == 0) {
					Toast.makeText(mContext, "未连接网络或者网络连接不正确",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
