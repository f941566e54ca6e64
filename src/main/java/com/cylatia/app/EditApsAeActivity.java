/*
 * Edits an existing help record passed in as the "hi" extra, prefilling the form from it and
 * posting the changed fields to the edit endpoint. An image can come from the gallery or the
 * camera and is pushed through the Qiniu UploadManager with a key and token fetched beforehand.
 * After each upload a new key and token are requested. The key of the last successful upload
 * becomes image_url, which is sent with the form. A successful save returns to ApsActivity on its
 * third page.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.cylatia.app.adapter.CommonTypeLvAdapter;
import com.cylatia.app.bean.CommonTypeInfo;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.UploadFileResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.view.InputYMDDatePopup;
import com.cylatia.app.view.SelectPicturePopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditApsAeActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	/**
	 * The record being edited; onCreate reads it from the Intent, and init and uploadHelpInfo both
	 * need it to be non-null.
	 */
	private HelpInfo hi;
	private TextView date_tv, major_category_tv;
	private LinearLayout all_layout, date_layout, category_layout;
	private Calendar calendar;
	private ImageView iv;
	private Button commit_btn, select_btn;
	private File headFile;
	/**
	 * Filled by getTokenKeyRequest and read by upload; both are null until the first token request
	 * succeeds, and a failed request leaves the old values in place.
	 */
	private String key, token;
	private List<CommonTypeInfo> categoryList = new ArrayList<CommonTypeInfo>();// 所有类别列表
	public static final int REQUEST_CODE_PICTURE = 1;
	public static final int REQUEST_CODE_CAMERA = 2;
	/**
	 * Fixed file the camera writes into; onActivityResult reads the photo from here rather than
	 * from the returned Intent.
	 */
	private File cameraFile;
	private PopupWindow popupWindow;
	private View popupWindowView;
	private EditText major_name_et, teacher_name_et, book_et, pan_address_et,
			write_exam_et, face_exam_et, advice_et;
	/**
	 * App login token from GlobalValueManager, sent as the "token" form field on submit.
	 */
	private String app_token = "";
	/**
	 * type holds the category id (1 to 6) that is submitted; year, month and day hold today's date
	 * and seed the date picker.
	 */
	private int type = 1, year, month, day;
	/**
	 * Stays the record's existing image unless a new upload succeeds, so saving without picking a
	 * picture keeps the old image.
	 */
	private String image_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_aps_ae);
		mContext = this;
		hi = (HelpInfo) getIntent().getSerializableExtra("hi");
		app_token = GlobalValueManager.getInstance(mContext).getString(mContext,
						"key_app_token");
		// The first key and token are fetched right away, so they are normally ready before the
		// user picks a picture.
		getTokenKeyRequest(true);

		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		select_btn = (Button) findViewById(R.id.select_btn);
		select_btn.setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.iv);
		commit_btn = (Button) findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(this);

		date_layout = (LinearLayout) findViewById(R.id.date_layout);
		date_layout.setOnClickListener(this);
		date_tv = (TextView) findViewById(R.id.date_tv);

		category_layout = (LinearLayout) findViewById(R.id.category_layout);
		category_layout.setOnClickListener(this);
		major_category_tv = (TextView) findViewById(R.id.major_category_tv);
		major_name_et = (EditText) findViewById(R.id.major_name_et);
		teacher_name_et = (EditText) findViewById(R.id.teacher_name_et);
		book_et = (EditText) findViewById(R.id.book_et);
		pan_address_et = (EditText) findViewById(R.id.pan_address_et);
		write_exam_et = (EditText) findViewById(R.id.write_exam_et);
		face_exam_et = (EditText) findViewById(R.id.face_exam_et);
		advice_et = (EditText) findViewById(R.id.advice_et);

		// init needs the views bound above, and loadType fills categoryList before the category
		// popup can be opened.
		init();
		loadType();
	}

	private void init() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so March comes back as 2 and is stored as 3.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// The shown date comes from the record, while the picker fields above hold today's date.
		date_tv.setText(hi.getAudit_time());
		type = hi.getType();
		// Ids 1 to 6 match the ones built in loadType; any other type leaves the label blank but
		// is still submitted unchanged.
		if(type==1) {
			major_category_tv.setText("文科，文化及社会科学");
		}else if(type==2) {
			major_category_tv.setText("数学，信息及自然科学");
		}else if(type==3) {
			major_category_tv.setText("工科");
		}else if(type==4) {
			major_category_tv.setText("经济学");
		}else if(type==5) {
			major_category_tv.setText("医学，法律");
		}else if(type==6) {
			major_category_tv.setText("其他");
		}
		major_name_et.setText(hi.getMajor());
		teacher_name_et.setText(hi.getTeacher());
		book_et.setText(hi.getBooks());
		pan_address_et.setText(hi.getPan());
		write_exam_et.setText(hi.getWritten_question());
		face_exam_et.setText(hi.getInterview_question());
		advice_et.setText(hi.getSuggest());
		if(hi.getImage()!=null&&hi.getImage().length()>0) {
			LoadImageUtil.displayImage(hi.getImage(),iv,this,R.drawable.ad_demo);
			image_url = hi.getImage();
		}
	}

	/**
	 * Builds the six fixed categories for the popup; it runs once from onCreate, and calling it
	 * again would append duplicates.
	 */
	private void loadType() {
		CommonTypeInfo cti = new CommonTypeInfo();
		cti.setId(1);
		cti.setName("文科，文化及社会科学");
		categoryList.add(cti);
		CommonTypeInfo cti1 = new CommonTypeInfo();
		cti1.setId(2);
		cti1.setName("数学，信息及自然科学");
		categoryList.add(cti1);
		CommonTypeInfo cti2 = new CommonTypeInfo();
		cti2.setId(3);
		cti2.setName("工科");
		categoryList.add(cti2);
		CommonTypeInfo cti3 = new CommonTypeInfo();
		cti3.setId(4);
		cti3.setName("经济学");
		categoryList.add(cti3);
		CommonTypeInfo cti4 = new CommonTypeInfo();
		cti4.setId(5);
		cti4.setName("医学，法律");
		categoryList.add(cti4);
		CommonTypeInfo cti5 = new CommonTypeInfo();
		cti5.setId(6);
		cti5.setName("其他");
		categoryList.add(cti5);
	}

	/**
	 * 选择大类
	 */
	private void selectTopType() {
		// Each call inflates a new popup whose width matches category_layout, so the list lines up
		// under it.
		popupWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.select_school_category_popup_window, null);
		ListView categoryLv = (ListView) popupWindowView
				.findViewById(R.id.item_popup_window_lv);
		CommonTypeLvAdapter adapter = new CommonTypeLvAdapter(mContext, categoryList);
		categoryLv.setAdapter(adapter);
		popupWindow = new PopupWindow(popupWindowView,
				category_layout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(category_layout, 0, 0);
		// Focus is enabled after the popup is shown, and update() applies that change to the
		// window already on screen.
		popupWindow.setFocusable(true);
		popupWindow.update();
		categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonTypeInfo ci = (CommonTypeInfo) parent
						.getItemAtPosition(position);
				// The chosen item's id becomes the type sent on submit, and its name replaces the
				// label.
				type = ci.getId();
				major_category_tv.setText(ci.getName());
				popupWindow.dismiss();
			}
		});
		// A touch that reaches the popup's content view dismisses the popup and is consumed.
		popupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.setFocusable(false);
						popupWindow.dismiss();
						return true;
					}
				});
	}
	
	//获取七牛上传图片所用的token和key
	private void getTokenKeyRequest(boolean flag) {
		// flag chooses whether the dialog is shown; it is cancelled on both success and failure,
		// so a hidden one is harmless.
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if(flag) {
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The request sends the current time in whole seconds since the epoch as file_name.
		params.put("file_name", System.currentTimeMillis()/1000);
		client.post("http://api.app.example/uploadToken/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, 
							byte[] responseBody) {
						pd.cancel();
						if (responseBody != null && responseBody.length > 0) {
							Gson g = new Gson();
							UploadFileResponseResult lcrr = g.fromJson(new String(responseBody), UploadFileResponseResult.class);
							// A return code of 1 means success; any other code shows the server's
							// error text and keeps the previous key and token.
							if (lcrr.getReturnCode() == 1) {
								key = lcrr.getData().getKey();
								token = lcrr.getData().getToken();
							} else {
								Toast.makeText(mContext, lcrr.getError(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.cancel();
						// Failure text has three sources: the response body if present, a fixed
						// no-network message when the status is 0, or otherwise the exception's
						// message.
						if (responseBody != null && responseBody.length > 0) {
							String failString = new String(responseBody);
							if (failString != null && failString.length() > 0) {
								Toast.makeText(mContext, failString,
										Toast.LENGTH_SHORT).show();
							}
						} else if (statusCode == 0) {
							Toast.makeText(mContext, "未连接网络或者网络连接不正确",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, error.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_layout:
			selectTopType();
			break;
		case R.id.date_layout:
			// The picker opens at today's date each time, because the listener below writes only
			// to date_tv and never updates year, month or day.
			final InputYMDDatePopup datePopup = new InputYMDDatePopup(mContext,
					year, month, day, 1);
			datePopup.showPopup(all_layout);
			datePopup
					.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {
						@Override
						public void obtainMessage(String year, String month,
								String day) {
							date_tv.setText(year + "-" + month + "-" + day);
							datePopup.dismiss();
						}
					});
			break;
		case R.id.select_btn:
			final SelectPicturePopup popup = new SelectPicturePopup(mContext);
			popup.showPopup(all_layout);
			popup.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
				@Override
				public void getFlag(int flag) {
					// Flag 1 opens the gallery and flag 0 opens the camera; for any other flag the
					// popup stays open.
					if (flag == 1) {
						popup.dismiss();
						Intent intent;
						// Before KitKat a generic content chooser is used, and from KitKat on the
						// media store picker is used; both return a URI handled in sendPicByUri.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
						} else {
							intent = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						}
						startActivityForResult(intent, REQUEST_CODE_PICTURE);
					} else if (flag == 0) {
						popup.dismiss();
						// Without mounted external storage the camera has nowhere to write
						// help.jpg, so the request is abandoned.
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Toast.makeText(mContext, "sd卡不存在",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Each capture overwrites the same file, and EXTRA_OUTPUT makes the camera
						// save the full image there.
						cameraFile = new File(Environment
								.getExternalStorageDirectory() + "/help.jpg");
						cameraFile.getParentFile().mkdirs();
						startActivityForResult(
								new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE)
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(cameraFile)),
								REQUEST_CODE_CAMERA);
					}
				}
			});
			break;
		case R.id.commit_btn:
			uploadHelpInfo(true);
			break;
		default:
			break;
		}
	}

	private void uploadHelpInfo(boolean flag) {
		// Only the major name is required, checked after trimming, so input of spaces alone is
		// rejected; every other field may be empty.
		if(major_name_et.getText().toString().trim().length()<=0) {
			Toast.makeText(mContext, "专业名称不能为空", Toast.LENGTH_SHORT).show();
		} else {
			final ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage("正在发送请求，请稍等……");
			if(flag) {
				pd.show();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", app_token);
			// help_id tells the server which record to change; every field is sent, whether it
			// changed or not.
			params.put("help_id", hi.getId());
			params.put("type", type);
			params.put("major", major_name_et.getText().toString());
			params.put("teacher", teacher_name_et.getText().toString());
			params.put("audit_time", date_tv.getText().toString());
			params.put("books", book_et.getText().toString());
			params.put("pan", pan_address_et.getText().toString());
			params.put("written_question", write_exam_et.getText().toString());
			params.put("interview_question", face_exam_et.getText().toString());
			params.put("suggest", advice_et.getText().toString());
			// This is either the record's original image or the key of the last successful upload.
			params.put("image", image_url);
			client.post("https://api.app.example/aps/help/edit/", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, 
								byte[] responseBody) {
							pd.cancel();
							if (responseBody != null && responseBody.length > 0) {
								Gson g = new Gson();
								UploadFileResponseResult lcrr = g.fromJson(new String(responseBody), UploadFileResponseResult.class);
								if (lcrr.getReturnCode() == 1) {
									Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();	
									// The flag value 3 makes ApsActivity open its third page, and
									// CLEAR_TOP removes this screen from the back stack above it.
									Intent intent = new Intent(EditApsAeActivity.this, ApsActivity.class);
									intent.putExtra("flag", 3);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else {
									Toast.makeText(mContext, lcrr.getError(), Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							pd.cancel();
							if (responseBody != null && responseBody.length > 0) {
								String failString = new String(responseBody);
								if (failString != null && failString.length() > 0) {
									Toast.makeText(mContext, failString,
											Toast.LENGTH_SHORT).show();
								}
							} else if (statusCode == 0) {
								Toast.makeText(mContext, "未连接网络或者网络连接不正确",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, error.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks do nothing, so the current image_url and preview are kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				if (cameraFile != null && cameraFile.exists()) {
					upload(cameraFile.getAbsolutePath());
				}
				break;
			case REQUEST_CODE_PICTURE:
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
				break;
			}
		}
	}

	/**
	 * 获取图库图片
	 */
	private void sendPicByUri(Uri selectedImage) {
		// Asks the content provider for the file path behind the URI so UploadManager can read it
		// as a plain file.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(selectedImage, filePathColumn, null, null, null);

		String text = "未能找到任何图片";

		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// A missing column gives a null path, which is handled the same way as an empty
			// result.
			String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();

			// A path stored as the literal text "null" is treated like no path.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(mContext,
						text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			upload(picturePath);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(mContext,
						text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			upload(file.getAbsolutePath());
		}
	}
	
	/**
	 * 上传图片到七牛上面
	 * 
	 * @param path
	 *            图片路径
	 */
	private void upload(final String path) {
		UploadManager uploadManager = new UploadManager();
		System.out.println("key--->" + key);

		// The upload uses whatever key and token are current; if the token request has not
		// succeeded yet, both are null.
		uploadManager.put(path, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject res) {
				System.out.println("---------->"+info.toString());
				// On success image_url becomes the key reported by the callback, and the preview
				// is decoded from the local file rather than downloaded.
				if (info.isOK()) {
					image_url = key;
					iv.setImageBitmap(BitmapFactory.decodeFile(path));
				} else {
					Toast.makeText(mContext, "图片上传失败"	+ info.error, Toast.LENGTH_SHORT).show();
				}
				// 一个key只能上传一次：下一张图片换新的key和token
				getTokenKeyRequest(false);
			}
		}, null);
	}
}
