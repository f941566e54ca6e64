/*
 * Collects a sign-up form (avatar, nickname, password twice, phone number, verification code) and
 * posts it to a registration endpoint. The code button checks the phone number, posts it with the
 * device IMEI to a code-sending endpoint, and starts a once-a-second countdown that keeps the
 * button disabled. Tapping the avatar opens a popup offering camera or gallery. The picked image
 * then goes to a crop screen, and setPicToView saves the cropped bitmap as a JPEG in headFile. On
 * return code 1, registration stores the login flag, the user and the token in GlobalValueManager,
 * then opens MainActivity.
 */
package com.cylatia.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.bean.UserInfoResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.TelephonyUtil;
import com.cylatia.app.view.RoundImageView;
import com.cylatia.app.view.SelectPicturePopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Countdown task, rebuilt on each code request; it cancels itself from inside its own tick
	 * once the count reaches zero.
	 */
	private TimerTask timeTask1;
	/**
	 * Seconds left, shown on the code button; it is decremented on the UI thread after every tick
	 * and reset to 90 before each new countdown.
	 */
	private int time1=90;
	/**
	 * One timer runs every countdown task; onDestroy cancels it together with its thread.
	 */
	private Timer timer1 = new Timer();
	private ImageButton back_ib;
	private EditText user_name_et,pwd_et,phone_number_et,verify_code_et,confirm_pwd_et;
	private RoundImageView head_iv;
	private Button get_verify_code_btn,register_btn;
	/**
	 * Set from GlobalValueManager's getUserInfoList on a successful registration, then emptied and
	 * refilled with only the new user before setUserInfoList is called.
	 */
	private List<UserInfo> mUserInfoList;
	private LinearLayout all_layout;
	/**
	 * Cropped avatar JPEG written by setPicToView; it stays null until a crop returns data, and
	 * registerRequest stops at once while it is null or zero-length.
	 */
	private File headFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		back_ib=(ImageButton)findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		head_iv=(RoundImageView)findViewById(R.id.head_iv);
		head_iv.setOnClickListener(this);
		all_layout=(LinearLayout)findViewById(R.id.all_layout);
		user_name_et=(EditText)findViewById(R.id.user_name_et);
		confirm_pwd_et=(EditText)findViewById(R.id.confirm_pwd_et);
		pwd_et=(EditText)findViewById(R.id.pwd_et);
		phone_number_et=(EditText)findViewById(R.id.phone_number_et);
		verify_code_et=(EditText)findViewById(R.id.verify_code_et);
		get_verify_code_btn=(Button)findViewById(R.id.get_verify_code_btn);
		get_verify_code_btn.setOnClickListener(this);
		register_btn=(Button)findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);
	}
	
	/**
	 * The countdown starts before the request is sent, so the button stays disabled for the full
	 * count even if the request fails.
	 */
	private void getVerifyCodeRequest(){
		String phoneNum=phone_number_et.getText().toString();
		if(phoneNum!=null&&phoneNum.length()>0){
			if(!TelephonyUtil.isValidPhone(phoneNum)){
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			}else{
				get_verify_code_btn.setEnabled(false);
				// Timer ticks run on the timer's own thread, so each tick moves to the UI thread
				// before it touches the button.
				timeTask1=new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	            				// Trace: the first tick runs at once and shows 90, the next ones
	            				// show 89 down to 1, and the tick that sees 0 re-enables the
	            				// button, restores its label and cancels the task.
	            				if(time1<=0){
	            					get_verify_code_btn.setEnabled(true);
	            					get_verify_code_btn.setText(getString(R.string.get_verify_code_string));
	            					timeTask1.cancel();
	            				}else{
	            					get_verify_code_btn.setText(""+time1);
	            				}
								time1--;
	                        }
	                    });
					}
				};
				// A finished countdown leaves time1 at -1, so it must be reset before the new
				// task's first tick at delay 0.
				time1=90;
				timer1.schedule(timeTask1, 0, 1000);
				
				final ProgressDialog pd=new ProgressDialog(this);
				pd.setMessage("正在发送请求，请稍等……");
				pd.show();
				
				AsyncHttpClient client=new AsyncHttpClient();
				RequestParams params=new RequestParams();
				params.put("tel", phoneNum);
				params.put("imei", TelephonyUtil.getIMEI(this));			
				client.post("https://api.app-backend.example/sendCode/", params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						pd.cancel();
						// The body is matched by substring: one containing success reports the
						// code as sent, one containing 10001 reports the number as already
						// registered, and any other body shows nothing.
						if(responseBody!=null&&responseBody.length>0){
							String bodyStr=new String(responseBody);
							if(bodyStr.contains("success")){
								Toast.makeText(RegisterActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
							}else if(bodyStr.contains("10001")){
								Toast.makeText(RegisterActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
						pd.cancel();
						if(responseBody!=null&&responseBody.length>0){
							String failString=new String(responseBody);
							if(failString!=null&&failString.length()>0){
								Toast.makeText(RegisterActivity.this, failString, Toast.LENGTH_SHORT).show();
							}
						}else{
							if(statusCode==0){
								Toast.makeText(RegisterActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(RegisterActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}					
		}else{
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Checks the fields in a fixed order (avatar file, nickname, password, confirmation, match,
	 * phone presence and format, code) and stops at the first failure with a toast naming it; only
	 * when every check passes is the request sent.
	 */
	private void registerRequest(){
		if(headFile!=null&&headFile.length()>0){
			String name=user_name_et.getText().toString();
			if(name!=null&&name.length()>0){
				String pwd=pwd_et.getText().toString();
				if(pwd!=null&&pwd.length()>0){
					String confirm_pwd=confirm_pwd_et.getText().toString();
					if(confirm_pwd!=null&&confirm_pwd.length()>0){
						if(pwd.equals(confirm_pwd)){
							String phoneNum=phone_number_et.getText().toString();
							if(phoneNum!=null&&phoneNum.length()>0){
								if(!TelephonyUtil.isValidPhone(phoneNum)){
									Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
								}else{
									String code=verify_code_et.getText().toString();
									if(code!=null&&code.length()>0){
										final ProgressDialog pd=new ProgressDialog(this);
										pd.setMessage("正在发送请求，请稍等……");
										pd.show();
										
										AsyncHttpClient client=new AsyncHttpClient();
										RequestParams params=new RequestParams();
										try {
											// Putting a File into RequestParams makes the request
											// multipart, with the avatar sent as a file part.
											params.put("avatar", headFile);
											params.put("name", name);
											params.put("tel", phoneNum);
											params.put("password", pwd);
											params.put("code", code);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}		
										client.post("https://api.app-backend.example/register/", params, new AsyncHttpResponseHandler(){
											@Override
											public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
												pd.cancel();
												Gson g=new Gson();
												// The reply is parsed as JSON. An empty or unreadable
												// body, or any return code other than 1, 10003 or
												// 10004, only closes the dialog.
												UserInfoResponseResult rs=null;
												try {
													rs=g.fromJson(new String(responseBody), UserInfoResponseResult.class);
												} catch (JsonParseException e) {
													e.printStackTrace();
												}
												
												if(rs==null){
													return;
												}else if(rs.getReturnCode()==10003){
													Toast.makeText(RegisterActivity.this, "验证码已失效，请重新获取验证码", Toast.LENGTH_SHORT).show();
												}else if(rs.getReturnCode()==10004){
													Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
												}else if(rs.getReturnCode()==1){
													Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
													 /*记录登录状态*/
									                GlobalValueManager.getInstance(RegisterActivity.this).putBoolean(RegisterActivity.this,"key_is_login", true);
									                // The shared user list ends up holding only the
									                // newly registered user; the token from the reply is
									                // saved after it under key_app_token.
									                mUserInfoList=GlobalValueManager.getInstance(RegisterActivity.this).getUserInfoList();
									                mUserInfoList.clear();
									                mUserInfoList.add(rs.getData().getUser());
									                GlobalValueManager.getInstance(RegisterActivity.this).setUserInfoList(RegisterActivity.this);
									                GlobalValueManager.getInstance(RegisterActivity.this).putString(RegisterActivity.this, "key_app_token", rs.getData().getToken());
													
									                Intent intent=new Intent(RegisterActivity.this,MainActivity.class);
									                // MainActivity receives the extra flag set to
									                // register, and finish then closes this screen so
									                // Back does not return to the form.
									                intent.putExtra("flag", "register");
									                startActivity(intent);
													finish();
												}
											}
											
											@Override
											public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
												// Handled the same way as a failed code request.
												pd.cancel();
												if(responseBody!=null&&responseBody.length>0){
													String failString=new String(responseBody);
													if(failString!=null&&failString.length()>0){
														Toast.makeText(RegisterActivity.this, failString, Toast.LENGTH_SHORT).show();
													}
												}else{
													if(statusCode==0){
														Toast.makeText(RegisterActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
													}else{
														Toast.makeText(RegisterActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
													}
												}
											}
										});
									}else{
										Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
									}
								}					
							}else{
								Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(this, "两次密码输入不统一，请重新输入", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.back_ib:
			finish();
			break;
		case R.id.head_iv:
			final SelectPicturePopup popup=new SelectPicturePopup(this);
			popup.showPopup(all_layout);
			popup.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {	
				@Override
				public void getFlag(int flag) {
					if(flag==0){
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						// 从文件中创建uri
						Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "headportrait.jpg"));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, 1);
						popup.dismiss();
					}else if(flag==1){
						Intent intents = new Intent(Intent.ACTION_PICK, null);
						intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						startActivityForResult(intents, 2);
						popup.dismiss();
					}
				}
			});
			break;
		case R.id.get_verify_code_btn:
			getVerifyCodeRequest();
			break;
		case R.id.register_btn:
			registerRequest();
			break;
		default:
			break;
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown and the timer's thread with the screen.
		timer1.cancel();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// 调用相机照相后，获得照片
			if (resultCode == RESULT_OK) {
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
					File temp = new File(Environment.getExternalStorageDirectory() + "/headportrait.jpg");
					startPhotoZoom(Uri.fromFile(temp)); // 开始裁剪
				}
			}
		} else if (requestCode == 2) {
			// 调用图片库后，获得图片
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				startPhotoZoom(uri);// 开始裁剪
			}
		} else if (requestCode == 1001) {
			// 裁剪后，将剪裁后的图片保存起来。
			if (data != null) {
				setPicToView(data);
			}
		}
	}
	
	/**
	 * Asks a crop activity for a 1:1 region scaled to 150 by 150 pixels and, through return-data,
	 * for the bitmap itself in the result's data extra.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1001);
	}

	/**
	 * Writes the returned bitmap as a JPEG at quality 60 over headportrait.jpg and shows it in the
	 * round avatar view; headFile is assigned before the write, which is why registerRequest
	 * checks its length as well as null.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			FileOutputStream outStr = null;
			headFile = new File(Environment.getExternalStorageDirectory(), "headportrait.jpg");
			try {
				outStr = new FileOutputStream(headFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 60, outStr);
				head_iv.setImageBitmap(photo);
				if (outStr != null) {
					try {
						outStr.close();
						outStr.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}
}
