/*
 * Sends the text typed into feedback_et, together with the stored app token, to the feedback
 * endpoint. Results and errors are shown as toasts. The request is made only when the text is
 * non-empty. A progress dialog stays up until either callback cancels it.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.CommonResponseResult;
import com.cylatia.app.manager.GlobalValueManager;

import org.apache.http.Header;

/**
 * 提交建议
 */
public class FeedbackActivity extends BaseActivity
{
	private EditText feedback_et;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		feedback_et = (EditText) findViewById(R.id.feedback_et);
	}

	/**
	 * The toString of an EditText's text is not null here, so in practice only the length check
	 * decides. Whitespace-only text still counts as non-empty and is sent.
	 */
	public void sendMsg(View v)
	{
		String feedbackStr = feedback_et.getText().toString();
		if (feedbackStr != null && feedbackStr.length() > 0)
		{
			feedbackRequest(feedbackStr);
		}
		else
		{
			Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	public void finish(View v)
	{
		finish();
	}

	/**
	 * The token is read from GlobalValueManager under "key_app_token" at send time, so a token
	 * stored after the screen opened is still used.
	 */
	private void feedbackRequest(final String content)
	{
		String token = GlobalValueManager.getInstance(this).getString(this, "key_app_token");
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求，请稍等……");
		pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("content", content);

		client.post("https://api.travelhub.example/conf/feedback/", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				pd.cancel();
				if (responseBody != null && responseBody.length > 0)
				{
					Gson g = new Gson();

					CommonResponseResult crr = g.fromJson(new String(responseBody), CommonResponseResult.class);

					// Return code 1 is success; any other code shows the server's error text from
					// the parsed result.
					if (crr.getReturnCode() == 1)
					{
						Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(FeedbackActivity.this, crr.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				pd.cancel();
				// A non-empty error body is shown as-is. Only when there is no body does the code
				// fall back to the status and Throwable below.
				if (responseBody != null && responseBody.length > 0)
				{
					String failString = new String(responseBody);
					if (failString != null && failString.length() > 0)
					{
						Toast.makeText(FeedbackActivity.this, failString, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// Status 0 with no body is treated as having no network connection.
					if (statusCode == 0)
						Toast.makeText(FeedbackActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(FeedbackActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

}
