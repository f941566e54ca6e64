/*
 * Fetches collected articles from the collect-list endpoint with type 4 and lists them, opening
 * EssayDetailsActivity with the tapped ArticleInfo. initView loads page 1 once; onRefresh and
 * onLoadMore reset or raise page and call loadArticleRequest again. The handler keeps allList and
 * the adapter in step: page 1 replaces the rows, later pages are appended, and a failure lowers
 * page.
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
import com.cylatia.app.adapter.HomeEssayLvAdapter;
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.bean.ArticleInfoResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CollectDiscoverFragment extends Fragment implements XListView.IXListViewListener {

	private Context mContext;
	private String token = "";
	/**
	 * Page number for loadArticleRequest; onRefresh sets it to 1, onLoadMore raises it by one, and
	 * onFailure lowers it again when it is above 1.
	 */
	private int page = 1;
	private XListView essay_lv;
	/**
	 * Every article loaded so far; the adapter wraps this same list, so appending and then calling
	 * notifyDataSetChanged shows new pages.
	 */
	private List<ArticleInfo> allList = new ArrayList<ArticleInfo>();
	private HomeEssayLvAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect_discover, container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The token is read once when the view is built and sent with every request.
		token = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		
		essay_lv = (XListView) view.findViewById(R.id.collect_discover_lv);
		
		essay_lv.setXListViewListener(this);
		// Unlike the other collect fragments, both pull gestures are turned off here, and the
		// success handler never turns load-more back on.
		essay_lv.setPullLoadEnable(false);
		essay_lv.setPullRefreshEnable(false);
		
		essay_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArticleInfo ai = (ArticleInfo)parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, EssayDetailsActivity.class);
				intent.putExtra("ai", ai);
				startActivity(intent);
			}
		});
		
		loadArticleRequest(false);
	}
	
	/**
	 * Has no effect until the first non-empty page has created the adapter.
	 */
	public void notifyEdit(boolean flag) {
		if (adapter != null) {
			adapter.isDelete(flag);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every call in this class passes false for isShow, so the progress dialog stays hidden.
	 */
	private void loadArticleRequest(boolean isShow) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		
		if (isShow) {
			pd.show();
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("count", 10);
		params.put("type", 4);
		
		client.post("https://api.collect-service.example/collectList/", params,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						pd.cancel();
						essay_lv.stopLoadMore();
						essay_lv.stopRefresh();
						if (responseBody != null && responseBody.length > 0) {
							Gson g = new Gson();
							ArticleInfoResponseResult arr = g.fromJson(new String(responseBody), ArticleInfoResponseResult.class);
							if (arr.getReturnCode() == 1) {
								List<ArticleInfo> list = arr.getData().getArticle_list();
								// An empty or missing list changes nothing; there is no no-content
								// tip here, so an empty first page just leaves the list blank.
								if (list != null && list.size() > 0) {
									// Page 1 clears earlier rows first; any other page is
									// appended.
									if (page == 1) {
										allList.clear();
										allList.addAll(list);
									} else {
										allList.addAll(list);
									}
								
									// The adapter is created once, around allList, and later pages
									// only trigger a redraw.
									if (adapter == null) {
										adapter = new HomeEssayLvAdapter(mContext, allList);
										essay_lv.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								// A return code other than 1 shows the server's error text and
								// keeps the current rows.
								Toast.makeText(mContext, arr.getError(), Toast.LENGTH_SHORT).show();
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						pd.cancel();
						essay_lv.stopLoadMore();
						essay_lv.stopRefresh();
						// Lowers page after a failed load-more, e.g. a failed page 2 returns page
						// to 1.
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
		loadArticleRequest(false);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; if it fails, onFailure steps it back.
		page ++;
		loadArticleRequest(false);
	}
}
