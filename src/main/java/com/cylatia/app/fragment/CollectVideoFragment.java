/*
 * Shows the user's collected videos by posting type 8 to the collect list endpoint in a paged,
 * pull-to-refresh list. initView reads the stored token and calls getVideoListRequest for page 1
 * without a dialog, and onRefresh and onLoadMore change page and call it again. On return code 1
 * the handler switches between the list and the no-content tip. It enables load-more only after a
 * full page of 10, and it either replaces or appends to allList, which VideoLvAdapter displays. A
 * tapped row opens VideoActivity with the VideoInfo.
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
import com.cylatia.app.VideoActivity;
import com.cylatia.app.adapter.VideoLvAdapter;
import com.cylatia.app.bean.VideoInfo;
import com.cylatia.app.bean.VideoInfoResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CollectVideoFragment extends Fragment implements XListView.IXListViewListener {

	private XListView video_lv;
	private int page = 1;
	private String token = "";
	/**
	 * The adapter is given this list, so the handlers change it in place rather than replacing it.
	 */
	private List<VideoInfo> allList = new ArrayList<VideoInfo>();
	private Context mContext;
	private VideoLvAdapter adapter;
	/**
	 * Shown instead of the list when page 1 comes back empty.
	 */
	private TextView no_content_tips;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect_video, container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		token = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_app_token");
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);
		video_lv = (XListView) view.findViewById(R.id.collect_video_lv);
		video_lv.setXListViewListener(this);
		video_lv.setPullLoadEnable(true);
		video_lv.setPullRefreshEnable(true);
		video_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoInfo vi = (VideoInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext, VideoActivity.class);
				intent.putExtra("vi", vi);
				startActivity(intent);
			}
		});
		// The first load runs after the listeners are set and shows no progress dialog.
		getVideoListRequest(false);
	}

	@Override
	public void onRefresh() {
		// Resets paging so the reply replaces allList rather than appending to it.
		page = 1;
		getVideoListRequest(false);
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; an empty page leaves it advanced, a failed one steps it back.
		page++;
		getVideoListRequest(false);
	}

	/**
	 * Toggles the adapter's delete mode and redraws; does nothing before the adapter exists.
	 */
	public void notifyEdit(boolean flag) {
		if (adapter != null) {
			adapter.isDelete(flag);
			adapter.notifyDataSetChanged();
		}
	}

	private void getVideoListRequest(boolean flag) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if (flag) pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("count", 10);
		params.put("type", 8);
		client.post("https://api.app.example/collectList/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pd.cancel();
				video_lv.stopLoadMore();
				video_lv.stopRefresh();
				// A missing or empty body is ignored after the refresh and load-more indicators
				// are stopped.
				if (responseBody != null && responseBody.length > 0) {
					Gson g = new Gson();
					VideoInfoResponseResult lcrr = g.fromJson(new String(
							responseBody), VideoInfoResponseResult.class);
					if (lcrr.getReturnCode() == 1) {
						List<VideoInfo> list = lcrr.getData().getMedia_list();
						if (list != null && list.size() > 0) {
							no_content_tips.setVisibility(View.GONE);
							video_lv.setVisibility(View.VISIBLE);
							// Fewer than 10 items marks the last page; for example, 4 items on
							// page 2 turns load-more off.
							if (list.size() >= 10) {
								video_lv.setPullLoadEnable(true);
							} else {
								video_lv.setPullLoadEnable(false);
							}
							// Page 1 replaces the rows; later pages append to them.
							if (page == 1) {
								allList.clear();
								allList.addAll(list);
							} else {
								allList.addAll(list);
							}
							if (adapter == null) {
								adapter = new VideoLvAdapter(mContext, allList);
								video_lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty later page keeps the rows already shown.
							if (page == 1) {
								no_content_tips.setVisibility(View.VISIBLE);
								video_lv.setVisibility(View.GONE);
							}
						}
					} else {
						// Any code other than 1 only shows the server's error text, with no
						// redirect.
						Toast.makeText(mContext, lcrr.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.cancel();
				video_lv.stopLoadMore();
				video_lv.stopRefresh();
				// Steps back the page that onLoadMore advanced, but never below 1.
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
					// connectivity message is shown.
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
