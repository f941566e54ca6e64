/*
 * Settings screen that holds the message-notification switch, links to the legal and about-us
 * screens, and logs the user out. The switch and the logout state are read from and written to
 * GlobalValueManager under fixed keys. When the screen opens it fetches the configured URLs and
 * stores the about-us and legal-provisions URLs there as well.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.UrlDataResponseResult;
import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.manager.GlobalValueManager;

import java.util.List;

import org.apache.http.Header;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout clear_cache_layout;
	
	private RelativeLayout about_us_layout;
	
	private RelativeLayout legal_provisions_layout;
	
	private Button exit_btn;
	
	private ToggleButton msg_tb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
	    about_us_layout = (RelativeLayout)findViewById(R.id.about_us_layout);
	    legal_provisions_layout = (RelativeLayout)findViewById(R.id.legal_provisions_layout);
	    legal_provisions_layout.setOnClickListener(this);
	    about_us_layout.setOnClickListener(this);
	    
		clear_cache_layout = (RelativeLayout)findViewById(R.id.clear_cache_layout);
		clear_cache_layout.setOnClickListener(this);
		
		exit_btn = (Button)findViewById(R.id.exit_btn);
		exit_btn.setOnClickListener(this);
		
		// The logout button is shown only when the stored login flag is true.
		if(GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")){
			exit_btn.setVisibility(View.VISIBLE);
		}else{
			exit_btn.setVisibility(View.GONE);
		}
		
		msg_tb = (ToggleButton)findViewById(R.id.msg_tb);
		// The switch is set from the stored preference before its listener is attached, so this
		// initial setChecked does not write the value back.
		if(GlobalValueManager.getInstance(SettingActivity.this).getBoolean(SettingActivity.this, "key_msg_notify")){
			msg_tb.setChecked(true);
		}else{
			msg_tb.setChecked(false);
		}
		
		msg_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Every change of the switch is saved at once under key_msg_notify.
				if(isChecked){
					GlobalValueManager.getInstance(SettingActivity.this).putBoolean(SettingActivity.this, "key_msg_notify", true);
				}else{
					GlobalValueManager.getInstance(SettingActivity.this).putBoolean(SettingActivity.this, "key_msg_notify", false);
				}
				
			}
		});
		
		getUrlRequest(true);
	}
	
	/**
	 * Public with a single View parameter, the shape Android requires for an onClick handler named
	 * in a layout. It closes the screen.
	 */
	public void finish(View v){
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.clear_cache_layout:
			
			Toast.makeText(this, "缓存清除成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.legal_provisions_layout:
			
			startActivity(new Intent(SettingActivity.this, LegalProvisionsActivity.class));
			break;
		case R.id.about_us_layout:
			
			startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
			break;
		case R.id.exit_btn:
			
			// Logout clears the login flag, overwrites the stored token and hides the button. It
			// then empties the user list in place and saves it with setUserInfoList before closing
			// the screen.
			GlobalValueManager.getInstance(this).putBoolean(this, "key_is_login", false);
			GlobalValueManager.getInstance(this).putString(this, "key_app_token", "1");
			exit_btn.setVisibility(View.GONE);
			
			List<UserInfo> userList = GlobalValueManager.getInstance(this).getUserInfoList();
			userList.clear();
			GlobalValueManager.getInstance(this).setUserInfoList(SettingActivity.this);
			
			Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
			finish();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取Url链接列表
	 */
	private void getUrlRequest(boolean flag){
		
		// The dialog is always created, so both callbacks can cancel it whether it was shown or
		// not.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求，请稍等……");
		if(flag){
			pd.show();
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The URL request sends no parameters and no token, so it does not depend on login state.
		client.post("http://api.school-portal.example/conf/urls/", params,
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						pd.cancel();
						if(responseBody != null && responseBody.length > 0){
							Gson g = new Gson();
							UrlDataResponseResult scir = g.fromJson(new String(responseBody), UrlDataResponseResult.class);
							// A returnCode of 1 stores both URLs. Any other code shows the
							// server's error text and leaves the stored values unchanged.
							if(scir.getReturnCode() == 1){
								
								GlobalValueManager.getInstance(SettingActivity.this).putString(SettingActivity.this, "key_about_us_url", scir.getData().getAbout_us());
								GlobalValueManager.getInstance(SettingActivity.this).putString(SettingActivity.this, "key_legal_provisions_url", scir.getData().getLaws());
								
							}else{
								Toast.makeText(SettingActivity.this, scir.getError(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.cancel();
						// Failures are reported in the same order as the other screens: body text
						// first, then a no-network message for status 0, then the Throwable's
						// message.
						if (responseBody != null && responseBody.length > 0) {
							String failString = new String(responseBody);
							if (failString != null && failString.length() > 0) {
								Toast.makeText(SettingActivity.this, failString,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (statusCode == 0) {
								Toast.makeText(SettingActivity.this, "未连接网络或者网络连接不正确",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SettingActivity.this, error.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
			
		});
		
	}
	
}
