/*
 * Shows one server-provided insurance text. The text type comes from the fragment arguments set by
 * newInstance, so the same class serves each insurance page. onCreateView sends a single POST with
 * that type and the stored token. It then fills the TextView, or shows a toast on a rejected or
 * failed request.
 */
package com.cylatia.app.fragment;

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

/** 保险说明页：type 是 /abroad/text/ 的类型（5 公立保险，6 私立保险） */
public class InsuranceFragment extends Fragment {
	private Context mContext;
	private TextView insurance_tv;

	/**
	 * Create through newInstance, because getRequest reads the type from getArguments, which a
	 * plain constructor call leaves unset.
	 */
	public static InsuranceFragment newInstance(int type) {
		InsuranceFragment fragment = new InsuranceFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_insurance, container, false);
		mContext = getActivity();
		insurance_tv = (TextView) view.findViewById(R.id.insurance_tv);
		getRequest();
		return view;
	}

	private void getRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The type is read at request time from the arguments Bundle, which Android keeps when it
		// recreates the fragment.
		params.put("type", getArguments().getInt("type"));
		params.put("token", GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token"));
		client.post("https://api.app.example/abroad/text/", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The returned text replaces the TextView content only when returnCode is 1; an
				// empty body changes nothing.
				if (responseBody != null && responseBody.length > 0) {
					TextDataResponseResult result = new Gson().fromJson(new String(responseBody), TextDataResponseResult.class);
					if (result.getReturnCode() == 1) {
						insurance_tv.setText(result.getData().getText());
					} else {
						Toast.makeText(mContext, result.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The toast shows the response body first, then a no-network message when
				// statusCode is 0, and otherwise the exception message.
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
