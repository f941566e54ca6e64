/*
 * Shows the materials for one application, which arrives as the serializable extra "mai", and
 * opens MaterialDetailActivity when an entry is tapped. onCreate sets the title from that
 * application, turns off both pull gestures on the XListView, and sends one list request keyed by
 * the application's id. A successful response installs a new adapter over the returned material
 * list, and errors are reported as toasts.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.adapter.MaterialListLvAdapter;
import com.cylatia.app.bean.MaterialApplicationInfo;
import com.cylatia.app.bean.MaterialListInfo;
import com.cylatia.app.bean.MaterialListInfoResponseResult;
import com.cylatia.app.view.XListView;

import java.util.List;

import org.apache.http.Header;

/**
 * 材料列表详情页面
 * 
 */
public class MaterialListDetailActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private MaterialApplicationInfo mai = null;
	private TextView title_tv;
	private XListView list_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_list_detail);
		// The extra must be present: its title and id are read without a null check, both here and
		// in getListRequest.
		mai = (MaterialApplicationInfo)getIntent().getSerializableExtra("mai");
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(mai.getTitle());
		
		list_lv = (XListView)findViewById(R.id.m_list_lv);
		list_lv.setXListViewListener(this);
		// The list is filled only by the single request at the end of onCreate, which is why the
		// two listener methods below are empty.
		list_lv.setPullLoadEnable(false);
		list_lv.setPullRefreshEnable(false);
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped item comes from the adapter and is passed on as extra "mli".
				MaterialListInfo mli = (MaterialListInfo)parent.getItemAtPosition(position);
				Intent intent = new Intent(MaterialListDetailActivity.this, MaterialDetailActivity.class);
				intent.putExtra("mli", mli);
				startActivity(intent);
			}
		});
		
		getListRequest(true);
	}
	
	/**
	 * This has the public View-taking signature of a click handler, and it closes this screen.
	 */
	public void finish(View view) {
		MaterialListDetailActivity.this.finish();
	}

	@Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }
    
    /**
     * flag true shows a progress dialog while the request runs; false sends it without one. Both
     * handlers cancel the dialog and stop the list's loading indicators before anything else.
     */
    private void getListRequest(boolean flag) {
    	final ProgressDialog pd = new ProgressDialog(MaterialListDetailActivity.this); 
    	pd.setMessage("正在发送请求，请稍等……");
    	if (flag) {
    		pd.show();
    	}
    	
    	AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", "");
        params.put("applicant_id", mai.getId());
      	client.post("https://api.appservice.example/aps/material/list/", params, new AsyncHttpResponseHandler() {

	    	@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    		pd.cancel();
	    		list_lv.stopLoadMore();
	    		list_lv.stopRefresh();
	    		// An empty success body leaves the list unchanged. With return code 1, a non-empty
	    		// list gets a new adapter, while an empty or null list leaves what was shown
	    		// before. Any other code shows the server's error text.
	    		if (responseBody != null && responseBody.length > 0) {
	    			Gson g = new Gson();
		    		MaterialListInfoResponseResult lcrr = g.fromJson(new String(responseBody), MaterialListInfoResponseResult.class);
					if (lcrr.getReturnCode() ==  1) {
						List<MaterialListInfo> list = lcrr.getData().getMaterial_list();
						if (list != null && list.size() > 0) {
							list_lv.setAdapter(new MaterialListLvAdapter(MaterialListDetailActivity.this, list));
						}
					} else {
						Toast.makeText(MaterialListDetailActivity.this, lcrr.getError(), Toast.LENGTH_SHORT).show();
					}
		    	}
			}

		      @Override
		      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	  	pd.cancel();
		    	  	list_lv.stopLoadMore();
		    	  	list_lv.stopRefresh();
				    // Error body text is shown first. With no body, status code 0 is reported as
				    // no network connection; otherwise the throwable's message is shown.
				    if (responseBody != null && responseBody.length > 0) {
					  	String failString = new String(responseBody);
					  	if (failString != null && failString.length() > 0) {
						    Toast.makeText(MaterialListDetailActivity.this, failString, Toast.LENGTH_SHORT).show();
						}
				    } else {
				    	if (statusCode == 0) {
				    		Toast.makeText(MaterialListDetailActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
				    	} else {
				    		Toast.makeText(MaterialListDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				    	}
				    }
		      }
        });
    }
}
