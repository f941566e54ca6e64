/*
 * Lists help entries with avatar, user name, major and creation date, and in delete mode gives
 * each row a button that asks the server to cancel the collection. The list given to the
 * constructor is held, not copied, and a successful cancel in delete mode removes the entry from
 * it and redraws. Login state and token come from GlobalValueManager, and without a login no
 * request is sent.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.LoginActivity;
import com.cylatia.app.R;
import com.cylatia.app.bean.CommonResponseResult;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.view.RoundImageView;

import java.util.List;

import org.apache.http.Header;

public class AuditExperienceLvAdapter extends BaseAdapter {

	private boolean isDelete = false;
	private Context context ;
	private List<HelpInfo> list;
	public AuditExperienceLvAdapter(Context context ,List<HelpInfo> list){
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Only sets the flag; rows show or hide the delete button the next time getView runs, so the
	 * list must be redrawn for the change to appear.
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
		
		// A new row is inflated on every call rather than reusing convertView, so the visibility
		// choices below always start from the layout's defaults.
		View view = LayoutInflater.from(context).inflate(R.layout.audit_experience_lv_item, null);
		RoundImageView head_iv = (RoundImageView) view.findViewById(R.id.head_iv);
		TextView name_tv = (TextView) view.findViewById(R.id.major_tv_name);
		TextView aps_name_tv = (TextView) view.findViewById(R.id.aps_name_tv);
		TextView date_tv = (TextView) view.findViewById(R.id.date_tv);
		Button delete_btn = (Button) view.findViewById(R.id.delete_btn);
		
		// Delete mode swaps the date for the button; normal mode only hides the button and leaves
		// the date as the layout sets it.
		if(isDelete){
			delete_btn.setVisibility(View.VISIBLE);
			date_tv.setVisibility(View.GONE);
		}else{
			delete_btn.setVisibility(View.GONE);
		}
		aps_name_tv.setText(list.get(position).getUser_name());
		name_tv.setText(list.get(position).getMajor());
		date_tv.setText(list.get(position).getCreate_time());
		LoadImageUtil.displayImage(list.get(position).getAvatar(), head_iv, context, R.drawable.default_head_iv);
		delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the index this row was bound at, fixed when getView ran.
				cancelCollectRequest(list.get(position).getId(),list,position);
			}
		});
		
		return view;
	}
	private void cancelCollectRequest(int help_id, final List<HelpInfo> list, final int position) {
		// Token and login flag are read fresh on each tap.
		String token = GlobalValueManager.getInstance(context).getString(
				context, "key_app_token");
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(
				context, "key_is_login");
		
		// Not logged in: opens LoginActivity, shows a toast and returns before any dialog or
		// request.
		if (!isLogin) {
			context.startActivity(new Intent(context,
					LoginActivity.class));
			Toast.makeText(context, "尚未登录，不能收藏", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog stays up until either callback cancels it.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在发送请求，请稍等……");
		pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("help_id", help_id);
		
		client.post("https://api.campus.example/aps/help/cancelCollect/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						pd.cancel();
						
						// An empty success body only closes the dialog.
						if (responseBody != null && responseBody.length > 0) {
							CommonResponseResult crr;
							Gson g = new Gson();
							crr = g.fromJson(new String(responseBody),
									CommonResponseResult.class);
							// Code 1 is success; 10006 and 10007 send the user to log in, and any
							// other code shows the server's error text.
							if (crr.getReturnCode() == 1) {
								if(isDelete){
									// Drops the entry at the row's bound index and redraws.
									list.remove(position);
									AuditExperienceLvAdapter.this.notifyDataSetChanged();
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
						pd.cancel();
						// A failure body is shown as raw text; with no body, status 0 gets the
						// fixed no-network message and any other status the exception's message.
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
