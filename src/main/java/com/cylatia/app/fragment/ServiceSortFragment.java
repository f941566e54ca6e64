/*
 * Shows services of type 1 and then type 2 in one grid by chaining requests. Each successful
 * response appends its first page, up to the 10 asked for by count, and then requests the next
 * type. Tapping an item opens the detail screen for that product. A failed or rejected request
 * stops the chain, so the later types are not loaded.
 */
package com.cylatia.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.R;
import com.cylatia.app.ServiceDetailActivity;
import com.cylatia.app.adapter.ServiceListGvAdapter;
import com.cylatia.app.bean.Product;
import com.cylatia.app.bean.ProductListResponseResult;
import com.cylatia.app.manager.GlobalValueManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 服务分类：按类型依次列出服务，先留学服务(1)，后德国周边(2)
 */
public class ServiceSortFragment extends Fragment {

	private Context mContext;
	private GridView sort_gv;
	private List<Product> allList;
	private ServiceListGvAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root view is cast directly, so it must be a GridView; it is also the view
		// onCreateView returns.
		sort_gv = (GridView) inflater.inflate(R.layout.service_sort_fragment_layout, container, false);
		mContext = getActivity();
		allList = new ArrayList<Product>();
		adapter = new ServiceListGvAdapter(mContext, allList);
		sort_gv.setAdapter(adapter);
		sort_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, ServiceDetailActivity.class);
				intent.putExtra("product", (Product) parent.getItemAtPosition(position));
				intent.putExtra("flag", 0);//普通访问
				startActivity(intent);
			}
		});
		getSortListRequest(1);
		return sort_gv;
	}

	/** 取一个类型的服务，取完再取下一个类型 */
	private void getSortListRequest(final int type) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token"));
		params.put("page", 1);
		params.put("count", 10);
		params.put("type", type);
		params.put("order", 0);
		client.post("https://api.studyhub.example/service/index/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null && responseBody.length > 0) {
					ProductListResponseResult rs = new Gson().fromJson(new String(responseBody), ProductListResponseResult.class);
					if (rs.getReturnCode() == 1) {
						// Appending in request order keeps all type 1 items ahead of the type 2
						// items in the grid.
						allList.addAll(rs.getData().getService_list());
						adapter.notifyDataSetChanged();
						// Chain step: type 1 requests type 2, and type 2 stops the chain. Starting
						// at 1 gives exactly two requests when both succeed.
						if (type < 2) {
							getSortListRequest(type + 1);
						}
					} else {
						Toast.makeText(mContext, rs.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Nothing is retried: after any failure the remaining types stay unloaded and only
				// a toast is shown.
				if (responseBody != null && responseBody.length > 0) {
					Toast.makeText(mContext, new String(responseBody), Toast.LENGTH_SHORT).show();
				} else if (statusCode == 0) {
					Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
