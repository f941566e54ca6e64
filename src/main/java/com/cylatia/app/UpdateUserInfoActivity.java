/*
 * Edits the logged-in user's avatar, sex, email and address and posts them to the server. onResume
 * reads the token, login flag and stored user from GlobalValueManager, and setUserInfo refills the
 * fields only when the first stored user is a different object from mUserInfo. An avatar comes
 * from the camera (request 1) writing a fixed file in external storage or from the gallery
 * (request 2); both go to the system crop (request 1001), whose 150x150 bitmap setPicToView writes
 * to headFile. saveRequest needs either an existing avatar URL or a non-empty headFile, and on
 * success replaces the stored user with the server's copy and closes the screen.
 */
package com.cylatia.app;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.bean.UserInfoResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.view.RoundImageView;
import com.cylatia.app.view.SelectPicturePopup;
import com.cylatia.app.view.SelectSexPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener{

	private EditText email_et,email_address_et;
	private RoundImageView head_iv;
	private TextView phone_number_tv,sex_tv;
	private Button save_btn;
	/**
	 * email and address are read from the input fields only when saving.
	 */
	private String email,address,token = "";
	/**
	 * 1 is male and 2 female; any other value shows an empty sex label.
	 */
	private int sex = 0;
	private UserInfo mUserInfo;
	private List<UserInfo> mUserInfoList;
	private LinearLayout all_layout;
	/**
	 * Set only after a crop result arrives; whether it exists and is non-empty decides if an
	 * avatar file is uploaded.
	 */
	private File headFile;
	private boolean isLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_info);
		
		token = GlobalValueManager.getInstance(this).getString(this, "key_app_token");
		isLogin = GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login");
		
		all_layout = (LinearLayout)findViewById(R.id.all_layout);
		head_iv = (RoundImageView)findViewById(R.id.head_iv);
		head_iv.setOnClickListener(this);
		phone_number_tv = (TextView)findViewById(R.id.phone_number_tv);
		sex_tv = (TextView)findViewById(R.id.sex_tv);
		sex_tv.setOnClickListener(this);
		email_et = (EditText)findViewById(R.id.email_et);
		email_address_et = (EditText)findViewById(R.id.email_address_et);
		save_btn = (Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
	}
	
	private void setUserInfo(){
		mUserInfoList = GlobalValueManager.getInstance(this).getUserInfoList();
		// The check compares object references, so the same stored instance is skipped while a new
		// one from the store refills every field.
		if(mUserInfoList!=null&&mUserInfoList.size()>0&&mUserInfoList.get(0)!=mUserInfo){
			mUserInfo = mUserInfoList.get(0);
			LoadImageUtil.displayImage(mUserInfo.getAvatar(), head_iv, this, R.drawable.default_head_iv);
			phone_number_tv.setText(mUserInfo.getTel());
			sex = mUserInfo.getSex();
			sex_tv.setText(sex==1?"男":sex==2?"女":"");
			email_et.setText(mUserInfo.getEmail());
    		email_address_et.setText(mUserInfo.getAddress());
		}
		
	}
	
	public void finish(View view){
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Token and login state are read again on every resume, so a return from the login screen
		// uses the new values. The fields are refilled only when the stored user has changed, so
		// a return from the camera, gallery or crop keeps what was typed and picked.
		token = GlobalValueManager.getInstance(this).getString(this, "key_app_token");
		isLogin = GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login");
		setUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_iv:
			final SelectPicturePopup popup = new SelectPicturePopup(this);
			popup.showPopup(all_layout);
			popup.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
				
				@Override
				public void getFlag(int flag) {
					// Flag 0 takes a photo into headportrait.jpg at the external storage root;
					// flag 1 picks an existing image from the gallery.
					if (flag == 0) {// 照相
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"headportrait.jpg")));
						startActivityForResult(intent, 1);
						popup.dismiss();
					} else if (flag == 1) {// 相册
						Intent intents = new Intent(Intent.ACTION_PICK, null);
						intents.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intents, 2);
						popup.dismiss();
					}
				}
			});
			break;
		case R.id.sex_tv:
			final SelectSexPopup ssp = new SelectSexPopup(this);
			ssp.showPopup(all_layout);
			ssp.setOnClickSexDialogListener(new SelectSexPopup.OnClickSexDialogListener(){

				@Override
				public void getFlag(int flag) {
					// The choice changes only the local field and label; it reaches the server
					// only on save.
					if (flag == 1) {// 男
						sex_tv.setText("男");
						sex = 1;
					} else if (flag == 2) {// 女
						sex_tv.setText("女");
						sex = 2;
					}
				}});
			
			break;
		case R.id.save_btn:
			// The login flag read at the last resume decides between saving and the login screen.
			if(isLogin){
				saveRequest();
			}else{
				jumpLogin();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 camera, 2 gallery, 1001 crop. The camera result is read back from the
		// fixed file path, and only when external storage is mounted.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File temp = new File(
							Environment.getExternalStorageDirectory()
									+ "/headportrait.jpg");
					startPhotoZoom(Uri.fromFile(temp));
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == 1001) {
			// The crop result is checked only for non-null data, not for the result code.
			if (data != null) {
				setPicToView(data);
			}
		}
	}

	/**
	 * Asks the crop activity for a 1:1 selection scaled to 150x150 and returned inline as a bitmap
	 * in the "data" extra, delivered under request code 1001.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1001);
	}

	/**
	 * Writes the returned bitmap as JPEG at quality 60 over the same headportrait.jpg path the
	 * camera uses, then shows it in head_iv.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			headFile = new File(Environment.getExternalStorageDirectory(),
					"headportrait.jpg");
			FileOutputStream out;
			try {
				out = new FileOutputStream(headFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 60, out);
				// 把图片显示在界面上
				head_iv.setImageBitmap(photo);
				if (out != null) {
					try {
						out.close();
						out.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void saveRequest(){
		// An avatar is required: either the stored user already has a non-empty avatar URL or a
		// crop has produced a non-empty headFile. Example: a user with no avatar who has not
		// picked one gets the "头像不能为空" toast and nothing is sent.
		if((mUserInfo.getAvatar()!=null&&mUserInfo.getAvatar().length()>0)||(headFile!=null&&headFile.length()>0)){
			address = email_address_et.getText().toString().trim();
			email = email_et.getText().toString().trim();
			
			final ProgressDialog pd = new ProgressDialog(this);
	        pd.setMessage("正在发送请求，请稍等……");
	        pd.show();
			
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			try {
				params.put("token",token);
				// The avatar part is added only when a cropped file exists; sex, address and email
				// are sent on every save.
				if(headFile!=null&&headFile.length()>0){
					params.put("avatar",headFile);
				}
				params.put("sex", sex);
				params.put("address", address);
				params.put("email", email);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			client.post("https://api.service.example/setUserInfo/",params,new AsyncHttpResponseHandler() {
	            
	            @Override
	            public void onSuccess(int statuscode, Header header[], byte[] responseBody) {
	            	pd.cancel();
	            	Gson g = new Gson();
					UserInfoResponseResult rs = g.fromJson(new String(responseBody),UserInfoResponseResult.class);
						// Code 1 is success; 10006 and 10007 send the user to login; any other
						// code shows the server's error text.
						if(rs.getReturnCode()==1){
							//更新本地的用户信息对象
							Toast.makeText(UpdateUserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							// The stored list is emptied and given the user object the server
							// returned, then setUserInfoList is called before the screen closes.
							mUserInfoList = GlobalValueManager.getInstance(UpdateUserInfoActivity.this).getUserInfoList();
							mUserInfoList.clear();
							mUserInfoList.add(rs.getData().getUser());
							GlobalValueManager.getInstance(UpdateUserInfoActivity.this).setUserInfoList(UpdateUserInfoActivity.this);
							finish();
						}else if(rs.getReturnCode()==10006||rs.getReturnCode()==10007){
							jumpLogin();
						}else{
							Toast.makeText(UpdateUserInfoActivity.this, rs.getError(), Toast.LENGTH_SHORT).show();
						}
	            }
	            
	            @Override
	            public void onFailure(int statusCode, Header[] header, byte[] responseBody, Throwable error) {
	            	pd.cancel();
	            	if(responseBody!=null&&responseBody.length>0){
	            		String failString = new String(responseBody);
	            		if(failString!=null&&failString.length()>0){
	            			Toast.makeText(UpdateUserInfoActivity.this, failString, Toast.LENGTH_SHORT).show();
	            		}
	                } else {
	                    // No body with status 0 is reported as no network connection; other
	                    // statuses show the exception's message.
	                    if (statusCode == 0) {
	                        Toast.makeText(UpdateUserInfoActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
	                    } else {
	                        Toast.makeText(UpdateUserInfoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
	                    }
	                }
	            }
	        });
		}else{
			Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT).show();
		}
	}
}
