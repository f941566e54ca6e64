/*
 * Logs a user in with phone number and password. loginRequest checks that both fields are
 * non-empty, shows a progress dialog and posts them. On return code 1 it stores the login flag,
 * replaces the shared user list with the returned user, persists the list, saves the token and
 * closes. Detail screens read these stored values for tokens, login checks and author checks.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.bean.UserInfoResponseResult;
import com.cylatia.app.manager.GlobalValueManager;

import java.util.List;

import org.apache.http.Header;

/**
 * 登录：手机号和密码，成功后像注册一样记下登录状态、令牌和用户，然后关闭
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phone_number_et, pwd_et;
	/**
	 * Holds GlobalValueManager's shared list, which is cleared and refilled in place and then
	 * persisted.
	 */
	private List<UserInfo> mUserInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phone_number_et = (EditText) findViewById(R.id.phone_number_et);
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_tv).setOnClickListener(this);
		findViewById(R.id.forget_pwd_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			loginRequest();
			break;
		case R.id.register_tv:
			// 注册成功后会打开新的主页面，登录页不再留着
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		case R.id.forget_pwd_tv:
			// 找回密码后回到这里（CLEAR_TOP）
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		default:
			break;
		}
	}

	private void loginRequest() {
		String phoneNum = phone_number_et.getText().toString().trim();
		// The password is not trimmed, so any surrounding spaces are sent as typed; the phone
		// number is trimmed.
		String pwd = pwd_et.getText().toString();
		// Only emptiness is checked here; the server decides whether the values are valid.
		if (phoneNum.length() == 0) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.length() == 0) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求，请稍等……");
		pd.show();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("tel", phoneNum);
		params.put("password", pwd);
		client.post("https://api.app-backend.example/login/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pd.cancel();
				// The body is parsed directly into UserInfoResponseResult, and its returnCode
				// decides success.
				UserInfoResponseResult rs = new Gson().fromJson(new String(responseBody), UserInfoResponseResult.class);
				if (rs.getReturnCode() == 1) {
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					// 和注册成功时一样：登录状态、只含这个用户的用户列表、令牌
					GlobalValueManager.getInstance(LoginActivity.this).putBoolean(LoginActivity.this, "key_is_login", true);
					mUserInfoList = GlobalValueManager.getInstance(LoginActivity.this).getUserInfoList();
					// Clearing first leaves exactly one user in the list, which
					// AuditExperienceDetailActivity reads as index 0.
					mUserInfoList.clear();
					mUserInfoList.add(rs.getData().getUser());
					// Called after the list is refilled so that the new user is what gets stored.
					GlobalValueManager.getInstance(LoginActivity.this).setUserInfoList(LoginActivity.this);
					GlobalValueManager.getInstance(LoginActivity.this).putString(LoginActivity.this, "key_app_token", rs.getData().getToken());
					// Closing returns to whichever screen opened login, such as a detail screen
					// after a collect attempt.
					finish();
				} else {
					Toast.makeText(LoginActivity.this, rs.getError(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pd.cancel();
				if (responseBody != null && responseBody.length > 0) {
					Toast.makeText(LoginActivity.this, new String(responseBody), Toast.LENGTH_SHORT).show();
				} else if (statusCode == 0) {
					Toast.makeText(LoginActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
