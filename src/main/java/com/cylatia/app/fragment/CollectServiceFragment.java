/*
 * Lists the user's collected services as Product rows by posting type 5 to the collect list
 * endpoint, with the same token, page and count-of-10 request the other collect fragments send.
 * initView loads page 1 once without a dialog. The response handler replaces or extends allList,
 * creates the ServiceListLvAdapter on the first non-empty reply and afterwards only notifies it.
 * Because pull gestures are disabled, only the first page is fetched unless something calls
 * onRefresh or onLoadMore. A tapped row opens ServiceDetailActivity with the Product.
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

public class CollectServiceFragment extends Fragment implements XListView.IXListViewListener {

	private XListView service_lv;
	private List<Product> allList = new ArrayList<Product>();
	private ServiceListLvAdapter adapter;
	private int page = 1;
	private Context mContext;
	/**
	 * Replaced in initView by the stored app token before any request is sent.
	 */
	private String token = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect_service,
				container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		token = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_app_token");
		service_lv = (XListView) view.findViewById(R.id.collect_service_lv);
		service_lv.setXListViewListener(this);
		// Pull load and refresh are off here; onRefresh and onLoadMore still reset or advance page
		// if invoked.
		service_lv.setPullLoadEnable(false);
		service_lv.setPullRefreshEnable(false);
		service_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Product product = (Product) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, ServiceDetailActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("flag", 0);
				startActivity(intent);
			}
		});
		// Runs after the click listener is set; false means the progress dialog is created but
		// never shown.
		loadProductListRequest(false);
	}

	/**
	 * Toggles the adapter's delete mode and redraws; does nothing before the first non-empty reply
	 * has created the adapter.
	 */
	public void notifyEdit(boolean flag) {
		if (adapter != null) {
			adapter.isDelete(flag);
			adapter.notifyDataSetChanged();
		}
	}

	private void loadProductListRequest(boolean isShow) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if (isShow)
			pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("count", 10);
		params.put("type", 5);
		client.post("https://api.app.example/collectList/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						pd.cancel();
						service_lv.stopLoadMore();
						service_lv.stopRefresh();
						// A missing or empty body is ignored after the indicators are stopped.
						if (responseBody != null && responseBody.length > 0) {
							Gson g = new Gson();
							ProductListResponseResult arr = g.fromJson(
									new String(responseBody),
									ProductListResponseResult.class);
							// Only return code 1 counts as success, and every other code shows the
							// server's error text. There is no login redirect and no no-content
							// view here, so an empty list leaves the screen unchanged.
							if (arr.getReturnCode() == 1) {
								List<Product> list = arr.getData()
										.getService_list();
								if (list != null && list.size() > 0) {
									// Page 1 replaces the rows; later pages append.
									if (page == 1) {
										allList.clear();
										allList.addAll(list);
									} else {
										allList.addAll(list);
									}
									// The adapter holds allList itself, so after it is first
									// created a change notification is enough.
									if (adapter == null) {
										adapter = new ServiceListLvAdapter(
												mContext, allList);
										service_lv.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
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
						service_lv.stopLoadMore();
						service_lv.stopRefresh();
						// Reverses the increment made by onLoadMore so that a retry requests the
						// same page.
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
							// Status 0 with no body means no HTTP response arrived, so a
							// connectivity message is shown instead of the error's message.
							if (statusCode == 0) {
								Toast.makeText(mContext,
										"未连接网络或者网络连接不正确",
										Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(mContext, error.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadProductListRequest(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		loadProductListRequest(false);
	}
}
