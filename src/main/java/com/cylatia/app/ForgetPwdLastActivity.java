/*
 * Finishes a password reset. It takes tel and code from the intent that started it, sends them
 * with the password typed here, and on success returns to LoginActivity. Results and errors are
 * shown as toasts.
 */
package com.cylatia.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ForgetPwdLastActivity extends Activity implements View.OnClickListener
{
	private Button commit_btn;
	private ImageButton back_ib;
	private EditText pwd_et;
	/**
	 * Taken from the starting intent's extras. They are null if the screen is opened without them,
	 * and they are sent unchanged in commitRequest.
	 */
	private String tel, code;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_last);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);

		tel = getIntent().getStringExtra("tel");
		code = getIntent().getStringExtra("code");

		pwd_et = (EditText) findViewById(R.id.pwd_et);

		commit_btn = (Button) findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_ib:
				finish();
				break;
			case R.id.commit_btn:
				commitRequest();
				break;
		}
	}

	/**
	 * Only checks that the password is non-empty; it applies no length or format rule before
	 * posting.
	 */
	private void commitRequest()
	{
		String pwdStr = pwd_et.getText().toString();
		if (pwdStr != null && pwdStr.length() > 0)
		{
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("正在发送请求，请稍等……");
			pd.show();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("tel", tel);
			params.put("code", code);
			params.put("password", pwdStr);

			client.post("https://api.travelhub.example/editPasswordWithCode/", params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					pd.cancel();
					if (responseBody != null && responseBody.length > 0)
					{
						String bodyStr = new String(responseBody);
						// Checked in order: "success" first, then "10000" for an unknown user,
						// then "10004" for a wrong code. Other bodies produce no message.
						if (bodyStr.contains("success"))
						{
							Toast.makeText(ForgetPwdLastActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ForgetPwdLastActivity.this,LoginActivity.class);
							// If LoginActivity is already in the task, CLEAR_TOP finishes
							// everything above it, including both reset screens, and brings it
							// back to the front.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						else if (bodyStr.contains("10000"))
						{
							Toast.makeText(ForgetPwdLastActivity.this, "用户未注册", Toast.LENGTH_SHORT).show();
						}
						else if (bodyStr.contains("10004"))
						{
							Toast.makeText(ForgetPwdLastActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					pd.cancel();
					if (responseBody != null && responseBody.length > 0)
					{
						String failString = new String(responseBody);
						if (failString != null && failString.length() > 0)
						{
							Toast.makeText(ForgetPwdLastActivity.this, failString, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						// Status 0 with no body means no connection. Otherwise the Throwable's
						// message is shown.
						if (statusCode == 0)
							Toast.makeText(ForgetPwdLastActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(ForgetPwdLastActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		else
		{

			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}
}
