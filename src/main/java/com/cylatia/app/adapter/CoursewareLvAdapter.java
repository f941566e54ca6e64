/*
 * Lists courseware names, each with a collect icon that toggles the item's collected state on the
 * server, and in delete mode a button that cancels the collection and removes the row. A tap on
 * the icon picks collectRequest when getCollected is 0 and cancelCollectRequest otherwise; each
 * success writes the new flag into the list item and swaps the icon, so the next tap and the next
 * redraw agree with the server. Both requests share the login check, progress dialog, token
 * parameter and error handling: 10006 and 10007 open login, and other codes toast the server's
 * error.
 */
package com.cylatia.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.cylatia.app.bean.Courseware;
import com.cylatia.app.manager.GlobalValueManager;

import java.util.List;

import org.apache.http.Header;

public class CoursewareLvAdapter extends BaseAdapter {

	private boolean isDelete = false;
	private Context context ;
	private List<Courseware> list;
	public CoursewareLvAdapter(Context context ,List<Courseware> list){
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Only stores the flag; getView applies it to rows built afterwards.
	 */
	public void isDelete(boolean flag){
		isDelete = flag;
	}
	
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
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
		
		// A new row is inflated per call, so each view and its listeners belong to this position
		// alone.
		View view = LayoutInflater.from(context).inflate(R.layout.courseware_lv_item, null);
		TextView name_tv = (TextView) view.findViewById(R.id.courseware_name_tv);
		
		LinearLayout collect_layout = (LinearLayout) view.findViewById(R.id.collect_layout);
		final ImageView collect_iv = (ImageView) view.findViewById(R.id.collect_iv);
		
		name_tv.setText(list.get(position).getName());
		
		Button delete_btn = (Button) view.findViewById(R.id.delete_btn);
		// Delete mode hides the whole collect area and shows the button, so only cancelling can be
		// reached; normal mode hides the button.
		if(isDelete){
			delete_btn.setVisibility(View.VISIBLE);
			collect_layout.setVisibility(View.GONE);
		}else{
			delete_btn.setVisibility(View.GONE);
		}
		
		collect_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read at tap time, not bind time, so a success that flipped it sends
				// the next tap down the other path. Example: flag 0, a tap collects, success sets
				// 1, and the next tap cancels.
				if(list.get(position).getCollected() == 0){
					collectRequest(list.get(position).getId(),collect_iv,list,position);
				}else{
					cancelCollectRequest(list.get(position).getId(),collect_iv,list,position);
				}
			}
		});
		// Any nonzero flag counts as collected and shows the pressed icon.
		if(list.get(position).getCollected() == 0){
			collect_iv.setBackgroundResource(R.drawable.collect_ib_normal);
		}else{
			collect_iv.setBackgroundResource(R.drawable.collect_ib_pressed);
		}
		
		delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delete mode always cancels, whatever the flag says.
				cancelCollectRequest(list.get(position).getId(),collect_iv,list,position);
			}
		});

		return view;
	}
	
	/**
	 * Posts token and courseware_id to the collect endpoint after the login check; on code 1 it
	 * toasts, sets the pressed icon and stores 1 in the item.
	 */
	private void collectRequest(int courseware_id,final ImageView iv, final List<Courseware> list,final int position) {
		String token = GlobalValueManager.getInstance(context).getString(
				context, "key_app_token");
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(
				context, "key_is_login");
		
		// Without a login, opens LoginActivity with a toast and sends nothing.
		if (!isLogin) {
			context.startActivity(new Intent(context,
					LoginActivity.class));
			Toast.makeText(context, "尚未登录，不能收藏", Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在发送请求，请稍等……");
		pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("courseware_id", courseware_id);
		
		client.post("https://api.campus.example/learn/courseware/collect/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						pd.cancel();
						if (responseBody != null && responseBody.length > 0) {
							// Echoes the raw reply to standard output before parsing it.
							System.out.println("------collect------->"+new String(responseBody));
							CommonResponseResult crr;
							Gson g = new Gson();
							crr = g.fromJson(new String(responseBody),
									CommonResponseResult.class);
							if (crr.getReturnCode() == 1) {
								Toast.makeText(context, "收藏成功",
										Toast.LENGTH_SHORT).show();
								iv.setBackgroundResource(R.drawable.collect_ib_pressed);
								// Writing the flag into the item keeps the next tap on the cancel
								// path and the next getView on the pressed icon.
								list.get(position).setCollected(1);
							} else {
								if (crr.getReturnCode() == 10006
										|| crr.getReturnCode() == 10007) {
									context.startActivity(new Intent(context,
											LoginActivity.class));
								} else {
									Toast.makeText(context, crr.getError(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pd.cancel();
						// A failure body is shown as raw text; with none, status 0 gets the
						// no-network message and any other status the exception's message.
						if (responseBody != null && responseBody.length > 0) {
							String failString = new String(responseBody);
							if (failString != null && failString.length() > 0) {
								Toast.makeText(context, failString,
										Toast.LENGTH_SHORT).show();
							}
						} else if (statusCode == 0) { // 未连接网络或者网络连接不正确
							Toast.makeText(context, "未连接网络或者网络连接不正确",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, error.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Same request shape as collectRequest, sent to the cancel endpoint; what a success does
	 * depends on isDelete when the reply arrives, not when the user tapped.
	 */
	private void cancelCollectRequest(int courseware_id, final ImageView iv, final List<Courseware> list, final int position) {
		String token = GlobalValueManager.getInstance(context).getString(
				context, "key_app_token");
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(
				context, "key_is_login");
		
		// Without a login, opens LoginActivity with a toast and sends nothing.
		if (!isLogin) {
			context.startActivity(new Intent(context,
					LoginActivity.class));
			Toast.makeText(context, "尚未登录，不能收藏", Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在发送请求，请稍等……");
		pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("courseware_id", courseware_id);
		// Taken before posting, while position still points at the tapped item.
		final Courseware item = list.get(position);
		
		client.post("https://api.campus.example/learn/courseware/cancelCollect/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						pd.cancel();
						
						if (responseBody != null && responseBody.length > 0) {
							CommonResponseResult crr;
							Gson g = new Gson();
							crr = g.fromJson(new String(responseBody),
									CommonResponseResult.class);
							// In delete mode, the row's item is dropped, wherever earlier deletes
							// have moved it. Otherwise the flag returns to 0 and the icon to normal, so
							// the next tap collects again.
							if (crr.getReturnCode() == 1) {
								if(isDelete){
									list.remove(item);
									CoursewareLvAdapter.this.notifyDataSetChanged();
								} else{
									list.get(position).setCollected(0);
									Toast.makeText(context, "取消收藏成功",
											Toast.LENGTH_SHORT).show();
									iv.setBackgroundResource(R.drawable.collect_ib_normal);
								}
							} else {
								if (crr.getReturnCode() == 10006
										|| crr.getReturnCode() == 10007) {
									context.startActivity(new Intent(context,
											LoginActivity.class));
								} else {
									Toast.makeText(context, crr.getError(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Same failure handling as collectRequest: raw body text, else the
						// no-network message for status 0, else the exception's message.
						pd.cancel();
						if (responseBody != null && responseBody.length > 0) {
							String failString = new String(responseBody);
							if (failString != null && failString.length() > 0) {
								Toast.makeText(context, failString,
										Toast.LENGTH_SHORT).show();
							}
						} else if (statusCode == 0) { // 未连接网络或者网络连接不正确
							Toast.makeText(context, "未连接网络或者网络连接不正确",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, error.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
