/*
 * Lists articles fetched from the remote list endpoint with request type 3, ten per page, with
 * pull-down refresh and pull-up paging. If GlobalValueManager holds a non-empty study list at
 * creation, that list is shown; otherwise page 1 is requested. onRefresh and onLoadMore change the
 * page counter before calling loadArticleRequest. Its handler merges results into allList and then
 * creates or notifies the adapter. A row tap forwards that row's ArticleInfo to
 * EssayDetailsActivity.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.EssayDetailsActivity;
import com.cylatia.app.R;
import com.cylatia.app.adapter.DiscoverLvAdapter;
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.bean.ArticleInfoResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DiscoverStudyFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * Taken from getActivity() and used for dialogs, toasts, the adapter and intents.
	 */
	private Context mContext;

	private XListView discover_study_lv;

	private DiscoverLvAdapter adapter;

	/**
	 * The list shared with the adapter; it is always changed in place rather than swapped, except
	 * when it is first created.
	 */
	private List<ArticleInfo> allList;

	/**
	 * The next page to fetch, starting at 1; decreased after a failed or empty load-more so the
	 * same page can be retried.
	 */
	private int page = 1;

	/**
	 * Loaded in initView and attached to every request.
	 */
	private String token = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discover_study_fragment_layout,
				container, false);
		// Assigned before initView because initView uses it.
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {

		token = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_app_token");

		discover_study_lv = (XListView) view
				.findViewById(R.id.discover_study_lv);
		discover_study_lv.setXListViewListener(this);
		discover_study_lv.setPullLoadEnable(true);
		discover_study_lv.setPullRefreshEnable(true);

		// The cached study list avoids a network call when it is non-empty; a null or empty cache
		// leads to a fetch of page 1.
		allList = GlobalValueManager.getInstance(mContext)
				.getStudyArticleInfoList();
		if (allList != null && allList.size() > 0) {
			adapter = new DiscoverLvAdapter(mContext, allList);
			discover_study_lv.setAdapter(adapter);
		} else {
			loadArticleRequest(false);
		}

		discover_study_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The item at the tapped position is cast to ArticleInfo and sent under
						// the "ai" key.
						ArticleInfo ai = (ArticleInfo) parent
								.getItemAtPosition(position);
						Intent intent = new Intent(mContext,
								EssayDetailsActivity.class);
						intent.putExtra("ai", ai);
						startActivity(intent);
					}
				});
	}

	/**
	 * isShow only controls showing the dialog; both handlers cancel it whether or not it was
	 * shown.
	 */
	private void loadArticleRequest(boolean isShow) {

		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if (isShow)
			pd.show();

		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("count", 10);
		params.put("type", 3);
		params.put("token", token);

		client.post("https://api.articles.example/article/list/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Stops the dialog and both pull indicators first, so they end even if the
						// body is empty or the return code is not 1.
						pd.cancel();
						discover_study_lv.stopLoadMore();
						discover_study_lv.stopRefresh();

						if (responseBody != null && responseBody.length > 0) {
							Gson g = new Gson();
							ArticleInfoResponseResult arr = g.fromJson(
									new String(responseBody),
									ArticleInfoResponseResult.class);

							// Return code 1 is success; any other code shows arr.getError() as a
							// toast.
							if (arr.getReturnCode() == 1) {
								List<ArticleInfo> list = arr.getData()
										.getArticle_list();
								if (list != null && list.size() > 0) {

									if (allList == null) {
										allList = new ArrayList<ArticleInfo>();
									}

									// A page-1 result clears and refills the existing list; later
									// pages append. For example, page 2 adds items 11 to 20 after
									// the first 10.
									if (page == 1) {
										allList.clear();
										allList.addAll(list);
										GlobalValueManager.getInstance(mContext)
												.setStudyArticleInfoList(mContext);
									} else {
										allList.addAll(list);
									}

									// Reached with a null adapter only when the start-up cache was
									// empty.
									if (adapter == null) {
										adapter = new DiscoverLvAdapter(mContext,
												allList);
										discover_study_lv.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}

								} else if (page > 1) {
									// No articles on a later page steps the counter back (for
									// example 3 to 2), so the next pull-up requests 3 again.
									page--;
								}
							} else {
								Toast.makeText(mContext, arr.getError(), Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.cancel();
						discover_study_lv.stopLoadMore();
						discover_study_lv.stopRefresh();
						// Cancels the increment from onLoadMore; page 1 is never lowered below 1.
						if (page > 1) {
							page--;
						}

						// Chooses the toast text: the body if present, else the fixed message when
						// the status is 0, else error.getMessage().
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
					};
				});
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 1, which the handler uses to replace the list.
		page = 1;
		loadArticleRequest(false);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; failure or an empty page undoes it.
		page++;
		loadArticleRequest(false);
	}

}
