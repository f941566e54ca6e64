/*
 * Converts amounts between two edit fields, rmb_et and euro_et, using a rate held as a string. The
 * screen starts with the rate saved in GlobalValueManager, then posts a request at once; a
 * successful reply replaces the rate and saves it again. Typing in euro_et multiplies by the rate
 * and typing in rmb_et divides by it. Each watcher acts only while its own field has focus, so the
 * text it writes into the other field does not start a conversion back.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.RateResponseResult;
import com.cylatia.app.manager.GlobalValueManager;

import java.text.DecimalFormat;

import org.apache.http.Header;

/**
 * 汇率计算
 */
public class ExchangeRateActivity extends BaseActivity
{
	private EditText rmb_et, euro_et;
	/**
	 * Null or empty means no rate is known yet. Both watchers then show a toast instead of
	 * converting. It is replaced only by a successful reply in getRateRequest.
	 */
	private String rate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_rate);
		rmb_et = (EditText) findViewById(R.id.rmb_et);
		euro_et = (EditText) findViewById(R.id.euro_et);

		// Uses the last saved rate, so conversion works before the network reply arrives or when
		// it fails.
		rate = GlobalValueManager.getInstance(this).getString(this, "key_exchange_rate");

		euro_et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				// The other watcher's setText also fires this listener, but that field lacks focus
				// then. Without this check the two watchers would keep rewriting each other.
				if (euro_et.hasFocus())
				{
					// Clearing this field clears the other one instead of parsing an empty string.
					if (arg0.length() > 0)
					{
						if (rate != null && rate.length() > 0)
						{
							try
							{
								Double d = Double.parseDouble(arg0.toString());
								// The rate is parsed on every keystroke. A saved rate that is not
								// a number also ends in the catch below and clears the other
								// field.
								Double dd = Double.parseDouble(rate);
								// Example: with rate "7.5", typing 10 gives 75.0, which "#.00"
								// formats as "75.00". A result under 1, such as 0.5, comes out as
								// ".50" because "#" prints no leading zero.
								Double ddd = d * dd;
								DecimalFormat df = new DecimalFormat("#.00");
								rmb_et.setText(df.format(ddd));
							}
							catch (NumberFormatException e)
							{
								// "." or "-" alone is no number yet
								rmb_et.setText("");
							}

						}
						else
						{
							Toast.makeText(ExchangeRateActivity.this, "未获得相关汇率", Toast.LENGTH_SHORT).show();
						}

					}
					else
					{
						rmb_et.setText("");
					}
				}
			}
		});

		rmb_et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				if (rmb_et.hasFocus())
				{
					if (arg0.length() > 0)
					{
						if (rate != null && rate.length() > 0)
						{
							try
							{
								Double d = Double.parseDouble(arg0.toString());
								Double dd = Double.parseDouble(rate);
								// Reverse direction: with rate "7.5", typing 75 gives 10.0, shown
								// as "10.00" in euro_et.
								Double ddd = d / dd;
								DecimalFormat df = new DecimalFormat("#.00");
								euro_et.setText(df.format(ddd));
							}
							catch (NumberFormatException e)
							{
								// "." or "-" alone is no number yet
								euro_et.setText("");
							}

						}
						else
						{
							Toast.makeText(ExchangeRateActivity.this, "未获得相关汇率", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						euro_et.setText("");
					}
				}
			}
		});

		// Runs after both watchers are attached, so the refreshed rate is picked up on the next
		// keystroke without any re-binding.
		getRateRequest(true);

	}

	/**
	 * Posts with no parameters. showProgress only decides whether the dialog is shown; both
	 * callbacks cancel it either way.
	 */
	private void getRateRequest(boolean showProgress)
	{
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求，请稍等……");
		if (showProgress)
			pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		client.post("http://api.travelhub.example/exchangeRate/", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				pd.cancel();
				if (responseBody != null && responseBody.length > 0)
				{
					Gson g = new Gson();

					System.out.println("---majordetails-->" + new String(responseBody));
					RateResponseResult mdd = g.fromJson(new String(responseBody), RateResponseResult.class);

					// A return code of 1 counts as success. The rate is updated in memory and
					// saved, so the next launch starts with it.
					if (mdd.getReturnCode() == 1)
					{
						rate = mdd.getData().getRate();
						GlobalValueManager.getInstance(ExchangeRateActivity.this).putString(ExchangeRateActivity.this, "key_exchange_rate", rate);
					}
					else
					{
						Toast.makeText(ExchangeRateActivity.this, mdd.getError(), Toast.LENGTH_SHORT).show();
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
						Toast.makeText(ExchangeRateActivity.this, failString, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// With no body, status 0 is read as no connection; any other status shows the
					// Throwable's message.
					if (statusCode == 0)
						Toast.makeText(ExchangeRateActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ExchangeRateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void finish(View v)
	{
		finish();
	}
}
