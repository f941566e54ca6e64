/*
 * Loads the introduction text with one POST, of type 7 and carrying the stored app token, when the
 * view is created. The text is shown in a TextView. A response with returnCode 1 fills the text;
 * any other code, or a failed request, shows a toast instead.
 */
package com.cylatia.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.R;
import com.cylatia.app.bean.TextDataResponseResult;
import com.cylatia.app.manager.GlobalValueManager;

import org.apache.http.Header;

/**
 * APS介绍
 */
public class ApsIntroduceFragment extends Fragment {
	private Context mContext;
	private TextView introduce_tv;
	/**
	 * Read from GlobalValueManager in init before the request is sent, so the request carries the
	 * currently stored token.
	 */
	private String token = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_aps_introduce, container, false);
		mContext = getActivity();
		init(view);
		return view;
	}
	private void init(View view){
		token = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		introduce_tv = (TextView)view.findViewById(R.id.introduce_tv);
		// false means no progress dialog is shown. The dialog is still built, so both handlers can
		// cancel it without a null check.
		getRequest(false);
	}
	private void getRequest(boolean flag){
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if(flag){
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// type 7 selects this text. InsuranceFragment calls the same endpoint with its own type
		// value.
		params.put("type", 7);
		params.put("token", token);
		client.post("https://api.app.example/abroad/text/", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pd.cancel();
				// An empty body on success is ignored, leaving the TextView as it was laid out.
				if (responseBody != null && responseBody.length > 0) {
					Gson g = new Gson();
					TextDataResponseResult scir = g.fromJson(new String(responseBody), TextDataResponseResult.class);
					if (scir.getReturnCode() == 1) {
						introduce_tv.setText(scir.getData().getText());
					} else {
						Toast.makeText(mContext, scir.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.cancel();
				// Failure messages prefer the server's body. Next comes a fixed no-network text
				// when statusCode is 0, meaning no response arrived, and otherwise the exception's
				// message.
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
}
