/*
 * Shows a paged list of material entries in a pull-to-refresh XListView. The list is first filled
 * from the copy held by GlobalValueManager, then reloaded from the server ten items per page.
 * initView wires the list and sends the first request. onRefresh and onLoadMore only move the page
 * counter and reuse getListRequest, whose callback replaces or extends allList and steps page back
 * when a request brings nothing. Tapping an entry opens OpenAccountMaterialDetailActivity with
 * that entry.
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
import com.cylatia.app.OpenAccountMaterialDetailActivity;
import com.cylatia.app.R;
import com.cylatia.app.adapter.OpenAccountMaterialLvAdapter;
import com.cylatia.app.bean.MaterialInfo;
import com.cylatia.app.bean.OpenAccountResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OpMaterialFragment extends Fragment implements
		XListView.IXListViewListener {

	private Context mContext;
	
	private XListView list_lv;
	
	private OpenAccountMaterialLvAdapter adapter;
	
	/**
	 * Backing list for the adapter. Once it exists it is cleared and refilled in place rather than
	 * reassigned, so notifyDataSetChanged acts on the same instance that was handed to the adapter
	 * constructor.
	 */
	private List<MaterialInfo> allList;
	
	/**
	 * One-based page of the latest request. It is raised before a load-more request and lowered
	 * again when that page comes back empty or fails.
	 */
	private int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_op_material, container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		list_lv = (XListView) view.findViewById(R.id.list_lv);
		list_lv.setXListViewListener(this);
		list_lv.setPullLoadEnable(false);
		list_lv.setPullRefreshEnable(true);

		allList = GlobalValueManager.getInstance(mContext).getOaMaterialInfoList();
		// With cached entries the list shows at once and is refreshed without a dialog. With none,
		// the first request shows the progress dialog so the empty screen reads as loading.
		if (allList != null && allList.size() > 0) {
			adapter = new OpenAccountMaterialLvAdapter(mContext, allList);
			list_lv.setAdapter(adapter);
			getListRequest(false);
		} else {
			getListRequest(true);
		}
		
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked MaterialInfo goes to the detail screen as the extra "mi".
				MaterialInfo mi = (MaterialInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, OpenAccountMaterialDetailActivity.class);
				intent.putExtra("mi", mi);
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		getListRequest(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		getListRequest(false);
	}
	
	/**
	 * flag only decides whether the progress dialog appears. page, a count of 10 and type 1 are
	 * sent as form parameters.
	 */
	private void getListRequest(boolean flag) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if (flag) {
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("count", 10);
		params.put("type", 1);
		params.put("token", "");// 没有登录也可以
		client.post("https://api.app.example/abroad/material/", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						pd.cancel();
						// Both list indicators are stopped on every response, because the callback
						// cannot tell whether a refresh or a load-more started it.
						list_lv.stopLoadMore();
						list_lv.stopRefresh();
						if (responseBody != null && responseBody.length > 0) {
							Gson gson = new Gson();
							OpenAccountResponseResult result = gson.fromJson(new String(responseBody), OpenAccountResponseResult.class);
							// Return code 1 means success; any other code shows the server's error
							// text in a toast.
							if (result.getReturnCode() == 1) {
								List<MaterialInfo> list = result.getData().getMaterial_list();
								if (list != null && list.size() > 0) {
									if (allList == null) {
										allList = new ArrayList<MaterialInfo>();
									}
									// Page 1 replaces the contents, so a refresh drops pages
									// loaded earlier; later pages are appended.
									if (page == 1) {
										allList.clear();
										allList.addAll(list);
										GlobalValueManager.getInstance(mContext).setOaMaterialInfoList(mContext);
									} else {
										allList.addAll(list);
									}
									// The adapter is built here only when nothing was cached when
									// the view was created.
									if (adapter == null) {
										adapter = new OpenAccountMaterialLvAdapter(
												mContext, allList);
										list_lv.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								} else if (page > 1) {
									// An empty later page means the end was passed. For example,
									// if page 3 returns nothing, page goes back to 2, so the next
									// load-more asks for page 3 again.
									page--;
								}
							} else {
								Toast.makeText(mContext, result.getError(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.cancel();
						list_lv.stopLoadMore();
						list_lv.stopRefresh();
						// A failed load-more is undone the same way, so page keeps naming the last
						// page that actually loaded.
						if (page > 1) {
							page--;
						}
						if (responseBody != null && responseBody.length > 0) {
							String failString = new String(responseBody);
							if (failString != null
									&& failString.length() > 0) {
								Toast.makeText(mContext, failString, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							// With no body, status 0 is treated as no network connection; any
							// other status shows the Throwable's message.
							if (statusCode == 0) {
								Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}

				});
	}

}
