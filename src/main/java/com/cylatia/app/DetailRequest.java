/*
 * Wraps one POST for a detail screen and turns the JSON reply into a typed object. A caller
 * subclasses it with onData, constructs it with the activity and data class, then calls post. The
 * dialog shown by post is dismissed by whichever response callback runs. isLogin and collect build
 * a shared login check and collect-button flow on the same class.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.CommonData;
import com.cylatia.app.manager.GlobalValueManager;

import org.apache.http.Header;

/**
 * 详情页的一次请求：新建 AsyncHttpClient，请求时显示进度框；returnCode 为 1 时把 data 交给 onData，
 * 10006/10007（登录失效）去登录，其它返回码提示 error；请求失败时的提示同其它页面。
 */
abstract class DetailRequest<T> extends AsyncHttpResponseHandler {

	private final BaseActivity activity;
	/**
	 * This is the Gson target for the reply's data member, and it must match T so that onData
	 * receives the right type.
	 */
	private final Class<T> dataClass;
	private final ProgressDialog pd;

	DetailRequest(BaseActivity activity, Class<T> dataClass) {
		this.activity = activity;
		this.dataClass = dataClass;
		// Created in the constructor so both response callbacks can cancel it.
		pd = new ProgressDialog(activity);
		pd.setMessage("正在发送请求，请稍等……");
	}

	void post(String url, RequestParams params) {
		pd.show();
		// Each call creates a fresh AsyncHttpClient and passes this object as the response
		// handler.
		new AsyncHttpClient().post(url, params, this);
	}

	/** 已登录时为 true；未登录时去登录并提示 */
	static boolean isLogin(BaseActivity activity) {
		boolean isLogin = GlobalValueManager.getInstance(activity).getBoolean(activity, "key_is_login");
		if (!isLogin) {
			activity.jumpLogin();
			Toast.makeText(activity, "尚未登录，不能收藏", Toast.LENGTH_SHORT).show();
		}
		return isLogin;
	}

	/** 收藏按钮：登录后收藏 id 为 id 的一项，成功时提示并把按钮换成已收藏 */
	static void collect(final BaseActivity activity, String url, String idParam, int id, final View collect_ib) {
		// Returns before building a request when logged out; by then isLogin has already opened
		// the login screen and shown the message.
		if (!isLogin(activity)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("token", GlobalValueManager.getInstance(activity).getString(activity, "key_app_token"));
		params.put(idParam, id);
		new DetailRequest<CommonData>(activity, CommonData.class) {
			@Override
			void onData(CommonData data) {
				Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
				collect_ib.setBackgroundResource(R.drawable.collect_ib_pressed);
			}
		}.post(url, params);
	}

	/** returnCode 为 1 时回复的 data */
	abstract void onData(T data);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		pd.cancel();
		// An empty body gives no toast and no onData call, so the screen stays unchanged.
		if (responseBody != null && responseBody.length > 0) {
			JsonObject result = JsonParser.parseString(new String(responseBody)).getAsJsonObject();
			int code = result.get("returnCode").getAsInt();
			// For example, {"returnCode":1,"data":{...}} converts data into dataClass and passes
			// it to onData.
			if (code == 1) {
				onData(new Gson().fromJson(result.get("data"), dataClass));
			} else if (code == 10006 || code == 10007) {
				activity.jumpLogin();
			} else {
				Toast.makeText(activity, result.get("error").getAsString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		pd.cancel();
		if (responseBody != null && responseBody.length > 0) {
			Toast.makeText(activity, new String(responseBody), Toast.LENGTH_SHORT).show();
		} else if (statusCode == 0) {
			Toast.makeText(activity, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
