/*
 * Binds a list of SchoolInfo items to freshly inflated rows that show the name, the first image,
 * comma-separated hot labels and a collect toggle, and sends a collect or cancel-collect POST when
 * a row is tapped. Each row's icon is chosen from the item's collected flag. The network callbacks
 * change that flag only after the server answers with return code 1, so a rebuilt row shows the
 * confirmed state. isDelete switches every row to a delete button that reuses the cancel request
 * and, on success, removes the item from the caller's list and refreshes the adapter.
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
import com.cylatia.app.bean.SchoolInfo;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;

import java.util.List;

import org.apache.http.Header;

public class SelectSchoolLvAdapter extends BaseAdapter {

	private Context context;
	private List<SchoolInfo> list;
	/**
	 * When true, rows show the delete button instead of the collect control. It is read both in
	 * getView and in the cancel callback, so changing it between a tap and the server's answer
	 * changes what that answer does.
	 */
	private boolean isDelete = false;
	public SelectSchoolLvAdapter(Context context, List<SchoolInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Only stores the flag. Rows already on screen keep their old layout until the list view calls
	 * getView again, so callers need to refresh the adapter to see the switch.
	 */
	public void isDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an item is removed in delete mode.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so the label loop below
		// always fills an empty layout and never adds labels twice.
		View view = LayoutInflater.from(context).inflate(R.layout.select_school_lv_item, null);
		LinearLayout labelLayout = (LinearLayout)view.findViewById(R.id.label_layout);
		final LinearLayout collect_layout = (LinearLayout)view.findViewById(R.id.collect_layout);
		final ImageView collect_iv = (ImageView)view.findViewById(R.id.collect_iv);
		ImageView school_iv = (ImageView)view.findViewById(R.id.school_iv);
		TextView school_name_tv = (TextView)view.findViewById(R.id.school_name_tv);
		TextView collect_tv = (TextView)view.findViewById(R.id.collect_tv);
		Button delete_btn = (Button)view.findViewById(R.id.delete_btn);
		school_name_tv.setText(list.get(position).getName());
		String[] imageUrls =  list.get(position).getImages();
		// In delete mode the collect control is hidden, so a tap can reach the server only through
		// the delete button, which always cancels.
		if (isDelete) {
			delete_btn.setVisibility(View.VISIBLE);
			collect_layout.setVisibility(View.GONE);
		} else {
			delete_btn.setVisibility(View.GONE);
		}
		
		// With no image URLs, school_iv keeps whatever the layout gives it. Otherwise only the
		// first URL is loaded, with ad_demo as the placeholder.
		if (imageUrls.length > 0) {
			LoadImageUtil.displayImage(list.get(position).getImages()[0],school_iv, context, R.drawable.ad_demo);
		}
		// A collected value of 0 means not collected; any other value shows the pressed icon.
		if (list.get(position).getCollected() == 0) {
			collect_iv.setBackgroundResource(R.drawable.collect_ib_normal);
		} else {
			collect_iv.setBackgroundResource(R.drawable.collect_ib_pressed);
		}
		// String.split never returns null and always returns at least one element. An empty hot
		// string therefore gives [""], whose trimmed first entry is empty and leads to the
		// INVISIBLE branch. "a,b" gives two label TextViews.
		String[] categorys = list.get(position).getHot().split(",");
		if (categorys != null  && categorys.length > 0) {
			if (categorys[0].trim().length() > 0) {
				labelLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < categorys.length; i++) {
					TextView tv = new TextView(context);
					tv.setBackgroundResource(R.drawable.rectangle_transparent_bg);
					tv.setTextSize(14.0f);
					tv.setTextColor(context.getResources().getColor(R.color.grey_72));
					tv.setPadding(8, 6, 8, 6);
					tv.setText(categorys[i]);
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
					p.setMargins(8, 0, 0, 0);
					tv.setLayoutParams(p);
					labelLayout.addView(tv);
				}
			} else {
				// INVISIBLE rather than GONE keeps the label row's space, so rows with and without
				// labels keep the same height.
				labelLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			labelLayout.setVisibility(View.INVISIBLE);
		}
		// Collect or cancel is chosen at tap time from the item's current flag, which only the
		// success callbacks change.
		collect_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.get(position).getCollected() == 0) {
					collectRequest(list.get(position).getId(), collect_iv, list, position);
				} else {
					cancelCollectRequest(list.get(position).getId(), collect_iv, list, position);
				}
				
			}
		});
		delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting is a cancel-collect request. The row is removed only in its success
				// callback, and only if isDelete is still true then.
				cancelCollectRequest(list.get(position).getId(), collect_iv, list, position);
				
			}
		});
		return view;
	}

	/**
	 * Reads the token and login flag from GlobalValueManager. When not logged in, it opens
	 * LoginActivity and shows a toast without sending anything. Otherwise it shows a progress
	 * dialog and posts the token and school_id; iv, list and position are captured so the callback
	 * can update this row.
	 */
	private void collectRequest(int school_id, final ImageView iv, final List<SchoolInfo> list, final int position) {
		final AsyncHttpClient client;
		String token = GlobalValueManager.getInstance(context).getString(context, "key_app_token");
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context, "key_is_login");
		if (!isLogin) {
			context.startActivity(new Intent(context, LoginActivity.class));
			Toast.makeText(context, "尚未登录，不能收藏", Toast.LENGTH_SHORT).show();
		} else {
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("正在发送请求，请稍等……");
			pd.show();
			client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("school_id", school_id);
			client.post("https://api.campus.example/school/collect/", params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The dialog is cancelled first so it closes on every outcome. An empty body
					// then does nothing more.
					pd.cancel();
					if (responseBody != null && responseBody.length > 0) {
			    		Gson g = new Gson();
			    		CommonResponseResult crr = g.fromJson((new String(responseBody)), CommonResponseResult.class);
			    		 // Only return code 1 switches the icon and sets collected to 1. Codes
			    		 // other than 1 and the login codes show the server's error text.
			    		 if (crr.getReturnCode() == 1) {
		    				Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
		    				iv.setBackgroundResource(R.drawable.collect_ib_pressed);
		    				list.get(position).setCollected(1);
		    			} else if (crr.getReturnCode() == 10006 || crr.getReturnCode() == 10007) {
		    				// the server asks for a new login
				    		context.startActivity(new Intent(context, LoginActivity.class));
				    		
				    	} else {
				    		Toast.makeText(context, crr.getError(), Toast.LENGTH_SHORT).show();
				    	}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					pd.cancel();
					if(responseBody != null && responseBody.length > 0){
			    		String failString = new String(responseBody);
			    		if (failString != null && failString.length() > 0) {
			    			Toast.makeText(context, failString, Toast.LENGTH_SHORT).show();
			    		}
			    	} else if(statusCode == 0){
			    		Toast.makeText(context, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
			    	} else {
			    		Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			    	}
				}
			});
	
		}
	}
	
	/**
	 * Uses the same login check and parameters as collectRequest. The item is read from the list
	 * before sending, so in delete mode the callback removes that exact object even if positions
	 * have shifted by then.
	 */
	private void cancelCollectRequest(int school_id, final ImageView iv, final List<SchoolInfo> list, final int position) {
		final AsyncHttpClient client;
		String token = GlobalValueManager.getInstance(context).getString(context, "key_app_token");
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context, "key_is_login");
		if (!isLogin) {
			context.startActivity(new Intent(context, LoginActivity.class));
			Toast.makeText(context, "尚未登录，不能收藏", Toast.LENGTH_SHORT).show();
		} else {
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("正在发送请求，请稍等……");
			pd.show();
			client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("school_id", school_id);
			final SchoolInfo item = list.get(position);
			client.post("https://api.campus.example/school/cancelCollect/", params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					pd.cancel();
					if (responseBody != null && responseBody.length > 0) {
			    		Gson g = new Gson();
			    		CommonResponseResult crr = g.fromJson((new String(responseBody)), CommonResponseResult.class);
			    		 if (crr.getReturnCode() == 1) {
			    			 // isDelete is read when the answer arrives. In delete mode the item
			    			 // leaves the shared list and notifyDataSetChanged rebuilds the rows.
			    			 // Otherwise the item stays, its flag is reset to 0 and this row's
			    			 // icon goes back to normal.
			    			 if (isDelete) {
			    				list.remove(item);
			    				notifyDataSetChanged();
			    			 } else {
			    				list.get(position).setCollected(0);
			    				Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
			    				iv.setBackgroundResource(R.drawable.collect_ib_normal);
			    			 }
		    				
		    			} else if (crr.getReturnCode() == 10006 || crr.getReturnCode() == 10007) {
		    				// the server asks for a new login
				    		context.startActivity(new Intent(context, LoginActivity.class));
				    		
				    	} else {
				    		Toast.makeText(context, crr.getError(), Toast.LENGTH_SHORT).show();
				    	}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					pd.cancel();
					// Failure handling matches collectRequest: body text first, then the
					// no-network message for status 0, then the Throwable's message.
					if(responseBody != null && responseBody.length > 0){
			    		String failString = new String(responseBody);
			    		if (failString != null && failString.length() > 0) {
			    			Toast.makeText(context, failString, Toast.LENGTH_SHORT).show();
			    		}
			    	} else if(statusCode == 0){
			    		Toast.makeText(context, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
			    	} else {
			    		Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			    	}
				}
			});
	
		}
	}
}
