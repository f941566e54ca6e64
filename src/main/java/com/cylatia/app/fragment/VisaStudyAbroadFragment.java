/*
 * Shows a pull-to-refresh, paged list of material entries. The list is first filled from a cache
 * held by GlobalValueManager and then refreshed from a remote endpoint. initView wires up the list
 * view and starts the first request. onRefresh and onLoadMore move the page counter and call
 * getListRequest again. Each response is parsed with Gson, and its items either replace allList
 * (page 1) or extend it (later pages). allList is the same list object the manager holds, so a
 * fresh page 1 is written back to persistent storage. Tapping a row opens a detail screen for that
 * entry.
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

import java.util.List;

import org.apache.http.Header;

/** 材料说明界面 */
public class VisaStudyAbroadFragment extends Fragment implements XListView.IXListViewListener{
	private Context mContext;
	/**
	 * Same instance as the manager's study material list, so clearing or adding here changes the
	 * cached copy as well.
	 */
	private List<MaterialInfo> allList;
	private OpenAccountMaterialLvAdapter adapter;
	private XListView list_lv;
	/**
	 * One-based page number sent with each request. Load-more raises it, and the callbacks roll it
	 * back when that page brings nothing or fails.
	 */
	private int page=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_op_material,
				container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}
	
	//初始化界面
	private void initView(View view) {
		list_lv = (XListView) view.findViewById(R.id.list_lv);
		list_lv.setXListViewListener(this);
		list_lv.setPullLoadEnable(false);
		list_lv.setPullRefreshEnable(true);
		allList = GlobalValueManager.getInstance(mContext)
				.getStudyMaterialInfoList();
		// With cached entries the list is shown at once and refreshed without a dialog. With none,
		// the progress dialog is shown while the first page loads, and the adapter is created
		// later in the callback.
		if(allList!=null&&allList.size()>0){
			adapter=new OpenAccountMaterialLvAdapter(mContext,	allList);
			list_lv.setAdapter(adapter);
			getListRequest(false);
		}else{
			getListRequest(true);
		}
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Asking the parent for the item, rather than indexing allList, keeps the position
				// right if the list view adds header rows.
				MaterialInfo mi=(MaterialInfo) parent.getItemAtPosition(position);
				Intent intent=new Intent(mContext, OpenAccountMaterialDetailActivity.class);
				// The entry is passed in the extra "mi", so MaterialInfo has to remain
				// Serializable or Parcelable for this call.
				intent.putExtra("mi", mi);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		page=1;
		getListRequest(false);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request goes out. For example, page 2 becomes 3, and an empty or
		// failed reply puts it back to 2, so the next pull asks for page 3 again.
		page+=1;
		getListRequest(false);
	}
	
	/** listview请求 */
	private void getListRequest(boolean flag) {
		final ProgressDialog pd=new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if(flag){
			pd.show();
		}
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("page", page);
		// Pages hold 10 items, which is why a reply with at least 10 items turns load-more on
		// below.
		params.put("count", 10);
		params.put("type", 2);
		params.put("token","");
		client.post("https://api.studyportal.example/abroad/material/", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				//关闭进度条
	    		pd.cancel();
	    		//停止加载更多
	    		list_lv.stopLoadMore();
	    		//停止刷新
	    		list_lv.stopRefresh();
				if(responseBody!=null&&responseBody.length>0){
					Gson g=new Gson();
					OpenAccountResponseResult lcrr=g.fromJson(new String(responseBody), OpenAccountResponseResult.class);
					if(lcrr.getReturnCode()==1){
						List<MaterialInfo> list=lcrr.getData().getMaterial_list();
						if(list!=null&&list.size()>0){
							if(page==1){
								allList.clear();
								allList.addAll(list);
								// The list is persisted only after a fresh first page, so the
								// stored cache holds just page 1 between launches.
								GlobalValueManager.getInstance(mContext).setStudyMaterialInfoList(mContext);
								//可继续加载
								if(list.size()>=10){
									list_lv.setPullLoadEnable(true);
								}
							}else{
								allList.addAll(list);
								if(list.size()>=10){
									list_lv.setPullLoadEnable(true);
								}else{
									list_lv.setPullLoadEnable(false);
								}
							}
							if(adapter==null){
								adapter=new OpenAccountMaterialLvAdapter(mContext,
										allList);
								list_lv.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}else if(page>1){
							page-=1;
						}
					}else{
						Toast.makeText(mContext, lcrr.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				//关闭进度条
				pd.cancel();
				//停止加载更多
				list_lv.stopLoadMore();
				//停止刷新
				list_lv.stopRefresh();
				if(page>1){
					page-=1;
				}
				if (responseBody != null && responseBody.length > 0) {
					String failString = new String(responseBody);
					if (failString != null && failString.length() > 0) {
						Toast.makeText(mContext, failString, Toast.LENGTH_SHORT)
								.show();
					} 
				} else {
					// When there is no response body, a status of 0 is reported as no network
					// connection; any other status shows the exception's message.
					if (statusCode == 0) {
						Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
