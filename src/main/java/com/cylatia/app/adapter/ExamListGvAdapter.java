/*
 * Supplies grid cells for a list of Exam items. Each cell shows a cover sized from the screen
 * width, a title, a date and a collect toggle. Tapping the toggle reads the item's collected flag
 * and sends either a collect or a cancel-collect POST with the stored token and exam id. On a
 * success code the handler swaps the icon and writes the new flag back into the shared list, so
 * the next tap sends the opposite request. Both requests check the stored login flag first and
 * open LoginActivity instead of sending when it is false.
 */
package com.cylatia.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.LoginActivity;
import com.cylatia.app.R;
import com.cylatia.app.bean.CommonResponseResult;
import com.cylatia.app.bean.Exam;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.DisplayUtil;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.util.TimeUtil;

import java.util.List;

import org.apache.http.Header;

public class ExamListGvAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list, changed in place when an item's collected state changes.
	 */
	private List<Exam> list;

	public ExamListGvAdapter(Context context, List<Exam> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both yield zero cells.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh cell is inflated on every call and convertView is ignored, so no view state
		// carries over from one cell to another.
		View view = LayoutInflater.from(context).inflate(
				R.layout.exam_list_gv_item, null);
		final ImageView gv_item_iv = (ImageView) view.findViewById(R.id.gv_item_iv);
		ViewGroup.LayoutParams params = gv_item_iv.getLayoutParams();
		// Height is a third of (screen width minus 30) and width is half of it, using integer
		// division. On a 1080-wide screen that gives (1080-30)/3 = 350 high and (1080-30)/2 = 525
		// wide.
		params.height = (DisplayUtil.getScreenWidth(context) - 30) / 3;
		params.width = (DisplayUtil.getScreenWidth(context) - 30) / 2;
		gv_item_iv.setLayoutParams(params);
		
		TextView gv_item_product_name_tv = (TextView) view.findViewById(R.id.gv_item_product_name_tv);
		LinearLayout collect_layout = (LinearLayout) view.findViewById(R.id.collect_layout);
		final ImageView collect_iv = (ImageView) view.findViewById(R.id.collect_iv);
		TextView date_tv = (TextView) view.findViewById(R.id.date_tv);
		date_tv.setText(TimeUtil.getMMD_DTime(list.get(position).getCreate_time()));
		gv_item_product_name_tv.setText(list.get(position).getTitle());
		LoadImageUtil.displayImage(list.get(position).getCover(),gv_item_iv,context,R.drawable.ad_demo);
		
		// A collected value of 0 shows the normal icon; any other value shows the pressed icon.
		if(list.get(position).getCollected() == 0){
			collect_iv.setBackgroundResource(R.drawable.collect_ib_normal);		
		}else {
			collect_iv.setBackgroundResource(R.drawable.collect_ib_pressed);
		}
		
		collect_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read when the user taps, not when the cell is bound. A change
				// written by an earlier response therefore decides which request goes out.
				if(list.get(position).getCollected() == 0){
					collectRequest(list.get(position).getId(),collect_iv,list,position);
				}else {
					cancelCollectRequest(list.get(position).getId(), collect_iv, list, position);
				}
			}
		});
		
		
		return view;
	}
	
	/**
	 * Sends a collect request for exam_id. The icon, list and position are carried into the
	 * callback so that the icon and the list entry can be updated when the server answers.
	 */
	private void collectRequest(int exam_id,final ImageView iv, final List<Exam> list, final int position) {
		String token = GlobalValueManager.getInstance(context).getString(
				context, "key_app_token");
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(
				context, "key_is_login");

		// Without the login flag no request is sent: a toast is shown and LoginActivity is
		// started.
		if (!isLogin) {
			Toast.makeText(context, "尚未登录，不能收藏", Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(context, LoginActivity.class));
		} else {
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("正在发送请求，请稍等……");
			// The dialog stays up until one of the two callbacks cancels it.
			pd.show();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("exam_id",exam_id);
			client.post("https://api.examhub.example/exam/collect/", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							pd.cancel();
							// A successful response with an empty body is ignored without any
							// message. Otherwise the body is parsed as a CommonResponseResult.
							if (responseBody != null && responseBody.length > 0) {
								System.out.println("------collect------->"+new String(responseBody));
								Gson g = new Gson();
								CommonResponseResult crr = g.fromJson(new String(responseBody),CommonResponseResult.class);
								// Return code 1 is treated as success. The icon and the list flag
								// change together, so the display and the next tap agree.
								if (crr.getReturnCode() == 1) {
									Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
									iv.setBackgroundResource(R.drawable.collect_ib_pressed);
									list.get(position).setCollected(1);
								}else if(crr.getReturnCode() == 10006 || crr.getReturnCode() == 10007){
									// token no longer valid: log in again
									context.startActivity(new Intent(context,LoginActivity.class));
								} else {
									// Any other code shows the error text from the response.
									Toast.makeText(context, crr.getError(), Toast.LENGTH_SHORT).show();
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// The dialog is cancelled before anything else, so it never stays on
							// screen after a failure.
							pd.cancel();
							// A non-empty failure body is shown as it is. With no body, status 0
							// is reported as a connection problem and any other status shows the
							// message of the thrown error.
							if (responseBody != null && responseBody.length > 0) {
								String failString = new String(responseBody);
								if (failString != null && failString.length() > 0) {
									Toast.makeText(context, failString, Toast.LENGTH_SHORT).show();
								}
							} else {
								if(statusCode == 0){
									Toast.makeText(context, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
	}
	
	/**
	 * Mirrors collectRequest, with the same login check, dialog and failure handling, but posts to
	 * the cancel endpoint. On return code 1 it resets the flag to 0 and restores the normal icon.
	 */
	private void cancelCollectRequest(int exam_id,final ImageView iv, final List<Exam> list, final int position) {
		String token = GlobalValueManager.getInstance(context).getString(
				context, "key_app_token");
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(
				context, "key_is_login");

		if (!isLogin) {
			Toast.makeText(context, "尚未登录，不能收藏", Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(context, LoginActivity.class));
		} else {
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("正在发送请求，请稍等……");
			pd.show();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("exam_id",exam_id);
			client.post("https://api.examhub.example/exam/cancelCollect/", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							pd.cancel();
							if (responseBody != null && responseBody.length > 0) {
								Gson g = new Gson();
								CommonResponseResult crr = g.fromJson(new String(responseBody),CommonResponseResult.class);
								if (crr.getReturnCode() == 1) {
									// The flag is cleared here, so the next tap on this cell goes
									// to collectRequest.
									list.get(position).setCollected(0);
									Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
									iv.setBackgroundResource(R.drawable.collect_ib_normal);
								}else if(crr.getReturnCode() == 10006 || crr.getReturnCode() == 10007){
									// token no longer valid: log in again
									context.startActivity(new Intent(context,LoginActivity.class));
								} else {
									Toast.makeText(context, crr.getError(), Toast.LENGTH_SHORT).show();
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
									Toast.makeText(context, failString, Toast.LENGTH_SHORT).show();
								}
							} else {
								if(statusCode == 0){
									Toast.makeText(context, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
	}

}
