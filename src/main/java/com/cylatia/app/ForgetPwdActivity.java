/*
 * Runs the first step of a password reset. sendCodeRequest checks the phone number and asks the
 * server to text a code, while the code button counts down 90 seconds on a shared Timer.
 * checkCodeRequest sends the number and the typed code. On success it opens ForgetPwdLastActivity
 * with both values, and that screen sends them again with the new password. Replies are judged by
 * searching the raw body for substrings, not by parsing it. The Timer is cancelled in onDestroy.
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
import com.cylatia.app.util.TelephonyUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class ForgetPwdActivity extends Activity implements View.OnClickListener
{
	private Button next_btn;
	private ImageButton back_ib;
	private Button get_verify_code_btn;
	private EditText phone_number_et;
	private EditText verify_code_et;

	/**
	 * Seconds left before the button works again. It is reset to 90 on each send and decremented
	 * once per tick on the UI thread.
	 */
	private int time1 = 90;
	private TimerTask timeTask1;
	/**
	 * One Timer serves the whole screen. Each send schedules a new task on it, and it is cancelled
	 * only in onDestroy.
	 */
	private Timer timer1 = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		phone_number_et = (EditText) findViewById(R.id.phone_number_et);
		get_verify_code_btn = (Button) findViewById(R.id.get_verify_code_btn);
		get_verify_code_btn.setOnClickListener(this);
		verify_code_et = (EditText) findViewById(R.id.verify_code_et);
	}

	/**
	 * Validates first: non-empty phone, then a valid phone per TelephonyUtil, then a non-empty
	 * code. Only then does it post tel and code.
	 */
	private void checkCodeRequest()
	{
		final String phoneNum = phone_number_et.getText().toString();
		if (phoneNum != null && phoneNum.length() > 0)
		{
			if (!TelephonyUtil.isValidPhone(phoneNum))
			{
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			}
			else
			{
				final String codeStr = verify_code_et.getText().toString();
				if (codeStr != null && codeStr.length() > 0)
				{
					final ProgressDialog pd = new ProgressDialog(this);
					pd.setMessage("正在发送请求，请稍等……");
					pd.show();
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("tel", phoneNum);
					params.put("code", codeStr);

					client.post("https://api.travelhub.example/verifyPwdCode/", params, new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
						{
							pd.cancel();
							if (responseBody != null && responseBody.length > 0)
							{
								String bodyStr = new String(responseBody);
								// Any body containing "success" is taken as verified. A body
								// containing "10004" shows a wrong-code toast. Other bodies are
								// ignored without any message.
								if (bodyStr.contains("success"))
								{
									// Both values travel to the next screen, which posts them with
									// the new password.
									Intent intent = new Intent(ForgetPwdActivity.this,ForgetPwdLastActivity.class);
									intent.putExtra("tel", phoneNum);
									intent.putExtra("code", codeStr);
									startActivity(intent);
								}
								else if (bodyStr.contains("10004"))
								{
									Toast.makeText(ForgetPwdActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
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
									Toast.makeText(ForgetPwdActivity.this, failString, Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								if (statusCode == 0)
									Toast.makeText(ForgetPwdActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(ForgetPwdActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				else
				{
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks the phone like checkCodeRequest, then starts the countdown and posts tel and the
	 * device IMEI. The countdown starts before the request and runs whatever the reply is.
	 */
	private void sendCodeRequest()
	{
		final String phoneNum = phone_number_et.getText().toString();
		if (phoneNum != null && phoneNum.length() > 0)
		{
			if (!TelephonyUtil.isValidPhone(phoneNum))
			{
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Disabling the button keeps a second task from being scheduled while one is
				// counting.
				get_verify_code_btn.setEnabled(false);
				// Countdown on the button until a new code may be requested
				timeTask1 = new TimerTask()
				{
					public void run()
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Trace: the first tick shows "90", then "89" and so on down to
								// "1" at 89 s. The tick at 90 s finds time1 at 0, so it re-enables
								// the button, restores its label and cancels the task; time1 then
								// ends at -1.
								if (time1 <= 0)
								{
									get_verify_code_btn.setEnabled(true);
									get_verify_code_btn.setText(getString(R.string.get_verify_code_string));
									// Cancels only this task; the Timer stays usable for the next
									// send.
									timeTask1.cancel();
								}
								else
								{
									get_verify_code_btn.setText("" + time1);
								}
								time1--;
							}
						});
					}
				};
				// The reset must come before schedule: the first tick has no delay and would
				// otherwise read the value left by a previous countdown.
				time1 = 90;
				// No initial delay and a period of 1000 ms. Each tick hands its work to the UI
				// thread because it touches the button.
				timer1.schedule(timeTask1, 0, 1000);

				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage("正在发送请求，请稍等……");
				pd.show();
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("tel", phoneNum);
				params.put("imei", TelephonyUtil.getIMEI(this));

				client.post("https://api.travelhub.example/sendPwdSms/", params, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						pd.cancel();
						if (responseBody != null && responseBody.length > 0)
						{
							String bodyStr = new String(responseBody);
							// Besides "success", only a body containing "10001" gets a message;
							// any other body is ignored.
							if (bodyStr.contains("success"))
							{
								Toast.makeText(ForgetPwdActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
							}
							else if (bodyStr.contains("10001"))
							{
								Toast.makeText(ForgetPwdActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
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
								Toast.makeText(ForgetPwdActivity.this, failString, Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							if (statusCode == 0)
								Toast.makeText(ForgetPwdActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(ForgetPwdActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
		else
		{

			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		// One listener serves all three controls and dispatches on the clicked view's id.
		switch (v.getId())
		{
			case R.id.next_btn:
				checkCodeRequest();
				break;
			case R.id.back_ib:
				finish();
				break;
			case R.id.get_verify_code_btn:
				sendCodeRequest();
				break;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Ends the countdown and the timer's thread with the screen.
		timer1.cancel();
	}
}
