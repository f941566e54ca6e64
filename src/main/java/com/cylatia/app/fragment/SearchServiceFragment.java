/*
 * Searches services by keyword and lists the matching products in a paged list that supports
 * pull-to-refresh and load-more, and tapping an item opens its detail screen. A new search resets
 * to page 1, and the list's gesture callbacks reuse the saved key while moving the shared page
 * counter. Each request sends the token, page, page size 10, type 5 and the key. The response
 * handler replaces allList for page 1 and appends to it for later pages. allList is the list the
 * adapter was built with, so it is only cleared and refilled, never reassigned.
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
import com.cylatia.app.ServiceDetailActivity;
import com.cylatia.app.adapter.ServiceListLvAdapter;
import com.cylatia.app.bean.Product;
import com.cylatia.app.bean.ProductListResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchServiceFragment extends Fragment implements XListView.IXListViewListener{
	
	/**
	 * Set to the activity in onCreateView; search relies on views found there, so it must be
	 * called only afterwards.
	 */
	private Context mContext;
	/**
	 * Fetched once when the view is inflated and reused unchanged by every request.
	 */
	private String token;
	
	private XListView service_lv;
	private TextView no_content_tips;
	/**
	 * Saved by search so that refresh and load-more query the same term; null before the first
	 * search.
	 */
	private String key;
	private List<Product> allList = new ArrayList<Product>();
	/**
	 * Current 1-based page, raised by onLoadMore and lowered again when a request fails or the
	 * server rejects it.
	 */
	private int page = 1;
	private ServiceListLvAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_service, container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		token = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_app_token");
		service_lv = (XListView) view.findViewById(R.id.search_service_lv);
		service_lv.setXListViewListener(this);
		service_lv.setPullLoadEnable(true);
		service_lv.setPullRefreshEnable(true);
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);
		service_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Product travels in the intent as an extra, which needs it to be Serializable
				// or Parcelable.
				Product product = (Product) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext, ServiceDetailActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("flag", 0);
				startActivity(intent);
			}

		});
	}
	
	/**
	 * Empty key: clear results and disable load-more and refresh without a request. Otherwise reset to
	 * page 1 and search with the dialog shown.
	 */
	public void search(String key) {
		// A null key would throw here; callers pass an empty string to clear instead.
		if (key.length() > 0) {
			this.key = key;
			service_lv.setPullRefreshEnable(true);
			page = 1;
			searchRequest(true);
		} else {
			if (allList != null) {
				allList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				service_lv.setPullLoadEnable(false);
				// Refresh is disabled too, because key keeps its old value and a refresh would
				// otherwise bring the cleared rows back.
				service_lv.setPullRefreshEnable(false);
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
		// Always created so both callbacks can cancel it; only searches started from search()
		// actually display it.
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
		// Type 5 selects service results from the same endpoint the school search uses with type
		// 1.
		params.put("type", 5);
		params.put("key", key);
		client.post("https://api.searchapp.example/search/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pd.cancel();
				service_lv.stopLoadMore();
				service_lv.stopRefresh();
				// With an empty body nothing is parsed and the current rows stay as they are.
				if (responseBody != null && responseBody.length > 0) {
					Gson g = new Gson();
					ProductListResponseResult sirr = g.fromJson(new String(
							responseBody), ProductListResponseResult.class);
					if (sirr.getReturnCode() == 1) {
						List<Product> list = sirr.getData()
								.getService_list();
						if (list != null && list.size() > 0) {
							no_content_tips.setVisibility(View.GONE);
							service_lv.setVisibility(View.VISIBLE);
							// Returning the full 10 rows leaves load-more on; 7 rows, for example,
							// means no further page and turns it off.
							if (list.size() >= 10) {
								service_lv.setPullLoadEnable(true);
							} else {
								service_lv.setPullLoadEnable(false);
							}
							// A first page replaces everything, so refreshing after two loaded
							// pages goes from 20 rows back to 10.
							if (page == 1) {
								allList.clear();
								allList.addAll(list);
							} else {
								allList.addAll(list);
							}
							if (adapter == null) {
								adapter = new ServiceListLvAdapter(mContext,
										allList);
								service_lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty page 1 shows the no-content tip in place of the list, while
							// an empty later page changes nothing visible.
							if (page == 1) {
								no_content_tips.setVisibility(View.VISIBLE);
								service_lv.setVisibility(View.GONE);
							}
						}
					} else {
						// A rejected load-more rolls page back so the next pull retries the same
						// page.
						if (page > 1) {
							page--;
						}
						Toast.makeText(mContext, sirr.getError(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.cancel();
				service_lv.stopLoadMore();
				service_lv.stopRefresh();
				// Reverses onLoadMore's increment; at page 1 the value stays put.
				if (page > 1) {
					page--;
				}
				// A non-empty body is shown as text; status 0, meaning no HTTP response, shows a
				// fixed message; otherwise the exception's message is used.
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
