/*
 * Shows a pull-to-refresh list of material application records and opens a detail screen for a
 * tapped row. initView first fills the list from the list held by GlobalValueManager when it has
 * entries, then always fetches from the server through getListRequest; pull-to-refresh calls the
 * same method. On a successful reply, the handler refills allList in place and then either creates
 * the adapter on it or notifies the existing one, so the adapter and allList share one list
 * object.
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
import com.cylatia.app.MaterialListDetailActivity;
import com.cylatia.app.R;
import com.cylatia.app.adapter.ApsMaterialListLvAdapter;
import com.cylatia.app.bean.MaterialApplicationInfo;
import com.cylatia.app.bean.MaterialApplicationInfoResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ApsMaterialListFragment extends Fragment implements XListView.IXListViewListener {
    private Context mContext;
    private XListView list_lv;
    private ApsMaterialListLvAdapter adapter;
    /**
     * Backing list for the adapter; once the adapter exists, responses only clear and refill it,
     * so the rows stay in step with it.
     */
    private List<MaterialApplicationInfo> allList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aps_material_list, container, false);
        // Set before initView because initView, the click handler and the request callbacks all
        // use it.
        mContext = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        list_lv = (XListView) view.findViewById(R.id.list_lv);
        list_lv.setXListViewListener(this);
        // Load-more is turned off here, matching the empty onLoadMore; only pull-down refresh
        // reaches the server again.
        list_lv.setPullLoadEnable(false);
        list_lv.setPullRefreshEnable(true);

        // Show the cached list right away and refresh it quietly; otherwise load with a progress dialog
        allList = GlobalValueManager.getInstance(mContext).getMaterialApplicationInfoList();
        if (allList != null && allList.size() > 0) {
            adapter = new ApsMaterialListLvAdapter(mContext, allList);
            list_lv.setAdapter(adapter);
            // For example, with 5 cached records the rows appear at once and the request runs with
            // no dialog.
            getListRequest(false);
        } else {
            getListRequest(true);
        }

        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is read through the parent view's adapter for the clicked position
                // rather than by indexing allList.
                MaterialApplicationInfo mai = (MaterialApplicationInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, MaterialListDetailActivity.class);
                // putExtra only accepts this object if MaterialApplicationInfo is Serializable or
                // Parcelable.
                intent.putExtra("mai", mai);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh reuses the request without a dialog; both callbacks stop the refresh header
        // when the reply arrives.
        getListRequest(false);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * @param flag whether to show the progress dialog while the request runs
     */
    private void getListRequest(boolean flag) {
        // The dialog is always created, so both callbacks can cancel it whatever flag was.
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("正在发送请求，请稍等……");
        if (flag) {
            pd.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", "");
        client.post("https://api.app-backend.example/aps/material/applicant/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pd.cancel();
                // The load and refresh indicators are stopped before any parsing, so they reset
                // even for an empty body or a non-success return code.
                list_lv.stopLoadMore();
                list_lv.stopRefresh();
                if (responseBody != null && responseBody.length > 0) {
                    Gson g = new Gson();
                    MaterialApplicationInfoResponseResult lcrr = g.fromJson(new String(responseBody),
                            MaterialApplicationInfoResponseResult.class);
                    // Only a return code of 1 counts as success; any other value shows the
                    // server's error text instead.
                    if (lcrr.getReturnCode() == 1) {
                        List<MaterialApplicationInfo> list = lcrr.getData().getApplicant_list();
                        // An empty or missing list leaves the current rows and the adapter
                        // untouched.
                        if (list != null && list.size() > 0) {
                            if (allList == null) {
                                allList = new ArrayList<MaterialApplicationInfo>();
                            }
                            // Refilled in place rather than reassigned, so an adapter already
                            // built on allList sees the new rows after notifyDataSetChanged.
                            allList.clear();
                            allList.addAll(list);
                            GlobalValueManager.getInstance(mContext).setMaterialApplicationInfoList(mContext);
                            if (adapter == null) {
                                adapter = new ApsMaterialListLvAdapter(mContext, allList);
                                list_lv.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                        }
                    } else {
                        Toast.makeText(mContext, lcrr.getError(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pd.cancel();
                list_lv.stopLoadMore();
                list_lv.stopRefresh();
                if (responseBody != null && responseBody.length > 0) {
                    String failString = new String(responseBody);
                    if (failString != null && failString.length() > 0) {
                        Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no body, status 0 means no HTTP response arrived, so a network message
                    // is shown; otherwise the Throwable's message is used.
                    if (statusCode == 0) {
                        Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
}
