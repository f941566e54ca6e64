/*
 * Shows a paged, filterable list of videos, drawing a cached list at once when one exists and then
 * refreshing it from the server. Two header labels open a drop-down popup of level or type
 * options. Picking an option stores its id, resets to page 1 and fetches again. Pull-to-refresh
 * sets page to 1 and load-more increments it before the same request runs. That request reads the
 * shared page, type_id and level_id fields and rolls page back when a later page fails or comes
 * back empty. Tapping a row opens VideoActivity with the chosen VideoInfo.
 */
package com.cylatia.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.R;
import com.cylatia.app.VideoActivity;
import com.cylatia.app.adapter.CommonTypeLvAdapter;
import com.cylatia.app.adapter.VideoLvAdapter;
import com.cylatia.app.bean.CommonTypeInfo;
import com.cylatia.app.bean.CoursewareTypeResponseResult;
import com.cylatia.app.bean.VideoInfo;
import com.cylatia.app.bean.VideoInfoResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class VideoFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener{

	private Context mContext;

	private TextView category_tv, level_grade_tv, no_content_tips;

	private LinearLayout type_layout;

	private XListView video_lv;

	private View popupWindowView;

	private PopupWindow popupWindow;

	/**
	 * Options for the two popups. They stay empty until getTopTypeRequest succeeds, which replaces
	 * each one with the server list plus a leading id-0 "全部" entry.
	 */
	private List<CommonTypeInfo> levelList = new ArrayList<CommonTypeInfo>(), typeList = new ArrayList<CommonTypeInfo>();

	/**
	 * Backing list shared with the adapter: page 1 replaces its contents in place and later pages
	 * append, so notifyDataSetChanged is enough to redraw.
	 */
	private List<VideoInfo> allList;

	private VideoLvAdapter adapter;

	/**
	 * One-based page number sent with each list request, at ten items per page.
	 */
	private int page = 1;

	private String token = "";

	/**
	 * Both filter ids start at 0, the same id the prepended "全部" entries carry.
	 */
	private int type_id = 0;

	private int level_id = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_fragment_layout, container,
				false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The token is read once when the view is created. Only the video-list request sends it;
		// the filter request sends an empty string.
		token = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);
		type_layout = (LinearLayout) view.findViewById(R.id.type_layout);
		level_grade_tv = (TextView) view.findViewById(R.id.level_grade_tv);
		level_grade_tv.setOnClickListener(this);
		category_tv = (TextView) view.findViewById(R.id.category_tv);
		category_tv.setOnClickListener(this);
		video_lv = (XListView) view.findViewById(R.id.video_lv);
		video_lv.setXListViewListener(this);
		video_lv.setPullLoadEnable(true);
		video_lv.setPullRefreshEnable(true);
		// The filter request shows its own dialog and runs at the same time as the list request
		// below, so the two responses may arrive in either order.
		getTopTypeRequest(true);
		allList = GlobalValueManager.getInstance(mContext).getVideoInfoList();
		// With a cached list the rows appear immediately and the refresh runs without a dialog;
		// otherwise a dialog covers the first load.
		if(allList != null && allList.size() > 0){
			adapter = new VideoLvAdapter(mContext, allList);
			video_lv.setAdapter(adapter);
			getVideoListRequest(false);
		}else{
			getVideoListRequest(true);
		}
		video_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoInfo vi = (VideoInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, VideoActivity.class);
				intent.putExtra("vi", vi);
				startActivity(intent);
			}
		});
	}

	/**
	 * 选择类别
	 * */
	private void selectTopType(final int flag) {
		// A new popup is built on every call, and its width is taken from type_layout so it drops
		// down flush under the filter bar.
		popupWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.select_school_category_popup_window, null);
		ListView categoryLv = (ListView) popupWindowView
				.findViewById(R.id.item_popup_window_lv);
		List<CommonTypeInfo> list = null;
		if(flag == 1){
			list = levelList;
		}else if(flag == 2){
			list = typeList;
		}
		CommonTypeLvAdapter adapter = new CommonTypeLvAdapter(mContext, list);
		categoryLv.setAdapter(adapter);
		popupWindow = new PopupWindow(popupWindowView, type_layout.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(type_layout, 0, 0);
		// Focusability is changed after the popup is shown, and update() then applies it to the
		// visible window.
		popupWindow.setFocusable(true);
		popupWindow.update();
		categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonTypeInfo ci = (CommonTypeInfo) parent.getItemAtPosition(position);
				if(flag == 1){
					// Choosing the "全部" entry restores the header's default caption, while its id
					// 0 still goes into level_id.
					if(ci.getName().equals("全部")){
						level_grade_tv.setText("系列");
					}else{
						level_grade_tv.setText(ci.getName());
					}
					// Page is reset before the request so the filtered results replace the list
					// instead of being appended.
					page = 1;
					level_id = ci.getId();
					getVideoListRequest(false);
				}else if(flag == 2){
					if(ci.getName().equals("全部")){
						category_tv.setText("类别");
					}else{
						category_tv.setText(ci.getName());
					}
					type_id = ci.getId();
					page = 1;
					getVideoListRequest(false);
				}
				popupWindow.dismiss();
			}
		});
		// Touches that reach the content view itself, rather than being taken by the list, dismiss
		// the popup and are consumed.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

	        @Override
			public boolean onTouch(View v, MotionEvent event) {

	        	popupWindow.setFocusable(false);
	        	popupWindow.dismiss();
	            return true;
	        }
	    });
	}

	/**
	 * 获取筛选条件
	 */
	private void getTopTypeRequest(final boolean flag) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		// The flag only decides whether the dialog is shown; both handlers cancel it either way.
		if(flag){
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", "");
		params.put("type", 2);
		client.post("https://api.learnapp.example/learn/searchOptions/", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.cancel();
						// Failure message priority: the server's body text if there is any, else a
						// network message when statusCode is 0 (no response), else the exception's
						// message.
						if(responseBody != null && responseBody.length > 0){
							String failString = new String(responseBody);
							if(failString != null && failString.length() > 0){
								Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
							}
						}else{
							if (statusCode == 0) {
								Toast.makeText(mContext, "未连接网络或者网络连接不正确",Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, error.getMessage(),Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						pd.cancel();
						if(responseBody != null && responseBody.length > 0){
							Gson g = new Gson();
							CoursewareTypeResponseResult cir = g.fromJson(new String(
									responseBody), CoursewareTypeResponseResult.class);
							// A returnCode of 1 means success; any other value shows the server's
							// error text.
							if (cir.getReturnCode() == 1) {
								levelList = cir.getData().getLevel_list();
								CommonTypeInfo levelCti = new CommonTypeInfo();
								levelCti.setId(0);
								levelCti.setName("全部");
								// Index 0 puts the "全部" entry first in the popup, and selecting it
								// sends filter value 0.
								levelList.add(0, levelCti);
								typeList = cir.getData().getType_list();
								CommonTypeInfo typeCti = new CommonTypeInfo();
								typeCti.setId(0);
								typeCti.setName("全部");
								typeList.add(0, typeCti);
							} else{
								Toast.makeText(mContext,cir.getError(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * 获取视频列表
	 */
	private void getVideoListRequest(final boolean flag) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if(flag){
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Page, count and both filter ids come from the fields, so callers must set them before
		// calling.
		params.put("token", token);
		params.put("page", page);
		params.put("count", 10);
		params.put("type_id", type_id);
		params.put("level_id", level_id);
		client.post("https://api.learnapp.example/learn/media/search/", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.cancel();
						// Both indicators are stopped whichever gesture started the request.
						video_lv.stopLoadMore();
						video_lv.stopRefresh();
						// Undoes the load-more increment so the next attempt asks for the same
						// page again; page never drops below 1 here.
						if(page > 1){
							--page;
						}
						if(responseBody != null && responseBody.length > 0){
							String failString = new String(responseBody);
							if(failString != null && failString.length() > 0){
								Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
							}
						}else{
							if (statusCode == 0) {
								Toast.makeText(mContext, "未连接网络或者网络连接不正确",Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, error.getMessage(),Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						pd.cancel();
						video_lv.stopLoadMore();
						video_lv.stopRefresh();
						if(responseBody != null && responseBody.length > 0){
							Gson g = new Gson();
							VideoInfoResponseResult lcrr = g.fromJson(new String(
									responseBody), VideoInfoResponseResult.class);
							if (lcrr.getReturnCode() == 1) {
								List<VideoInfo> list = lcrr.getData().getMedia_list();
								if(list != null && list.size() > 0){
									no_content_tips.setVisibility(View.GONE);
									video_lv.setVisibility(View.VISIBLE);
									// A full page of 10 keeps load-more on. For example, 7 items
									// turns it off.
									if(list.size() >= 10){
										video_lv.setPullLoadEnable(true);
									}else{
										video_lv.setPullLoadEnable(false);
									}
									if (page == 1) {
										allList.clear();
										allList.addAll(list);
										// Only an unfiltered first page is written to the global
										// cache, so the list shown on the next creation is not a
										// filtered subset.
										if(level_id == 0 && type_id == 0){
											GlobalValueManager.getInstance(mContext).setVideoInfoList(mContext);
										}
									} else {
										allList.addAll(list);
									}
									// The adapter is created on the first successful load when no
									// cached list was shown.
									if (adapter == null) {
										adapter = new VideoLvAdapter(mContext, allList);
										video_lv.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								}else{
									// An empty first page shows the no-content tip. An empty later
									// page rolls back the increment, so an empty page 3 returns
									// page to 2.
									if (page == 1) {
										no_content_tips.setVisibility(View.VISIBLE);
										video_lv.setVisibility(View.GONE);
									} else {
										--page;
									}
								}
							} else{
								Toast.makeText(mContext,lcrr.getError(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		page = 1;
		getVideoListRequest(false);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Page is incremented before the request, and the handlers decrement it again on failure
		// or an empty result.
		++page;
		getVideoListRequest(false);
	}

	/**
	 * 点击筛选条件弹出popupWindow
	 * */
	@Override
	public void onClick(View v) {
		// The level label opens the popup with flag 1 and the category label with flag 2.
		switch (v.getId()) {
		case R.id.level_grade_tv:
			selectTopType(1);
			break;

		case R.id.category_tv:
			selectTopType(2);
			break;

		default:
			break;
		}
	}
}
