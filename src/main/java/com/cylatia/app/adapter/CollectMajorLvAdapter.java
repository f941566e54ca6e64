/*
 * Lists collected majors by name and, in delete mode, gives each row a button that asks the server
 * to cancel that major's collection. The caller switches the mode with isDelete, and getView reads
 * the flag as each row is built. A successful cancel in delete mode removes the major from the
 * list passed to the constructor and redraws; other outcomes end in a toast or a jump to login.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.LoginActivity;
import com.cylatia.app.R;
import com.cylatia.app.bean.CommonResponseResult;
import com.cylatia.app.bean.MajorInfo;
import com.cylatia.app.manager.GlobalValueManager;

import java.util.List;

import org.apache.http.Header;

public class CollectMajorLvAdapter extends BaseAdapter {

	private boolean isDelete = false;
	private Context context ;
	private List<MajorInfo> list;
	public CollectMajorLvAdapter(Context context ,List<MajorInfo> list){
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Sets the flag only; rows change when the list is next redrawn.
	 */
	public void isDelete(boolean flag){
		isDelete = flag;
	}
	
	@Override
	public int getCount() {
		// Row count follows the held list directly, so removing from it and calling
		// notifyDataSetChanged shrinks the view.
		return list.size();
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
		
		// Each call inflates a fresh row, so the visibility below always starts from the layout's
		// defaults.
		View view = LayoutInflater.from(context).inflate(R.layout.collect_major_lv_item, null);
		TextView item_name_tv = (TextView) view.findViewById(R.id.item_major_name_tv);
		ImageView arrow_iv = (ImageView) view.findViewById(R.id.arrow_iv);
		Button delete_btn = (Button) view.findViewById(R.id.delete_btn);
		// Delete mode swaps the arrow for the button; normal mode hides only the button.
		if(isDelete){
			delete_btn.setVisibility(View.VISIBLE);
			arrow_iv.setVisibility(View.GONE);
		}else{
			delete_btn.setVisibility(View.GONE);
		}
		item_name_tv.setText(list.get(position).getName());
		
		delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is read at tap time from the bound position, and the same list and index
				// go along so the reply can remove the item.
				cancelCollectRequest(list.get(position).getId(),list,position);
			}
		});
		
		return view;
	}

	/**
	 * The token read here is posted with major_id, but only when the stored login flag is true.
	 */
	private void cancelCollectRequest(int major_id, final List<MajorInfo> list, final int position) {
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
		// The row's item, removed by itself: a reply may come after other rows went.
		final MajorInfo item = list.get(position);
		// Stays up until onSuccess or onFailure cancels it.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在发送请求，请稍等……");
		pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("major_id", major_id);
		
		client.post("https://api.campus.example/school/cancelMajorCollect/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						pd.cancel();
						
						// An empty success body just closes the dialog.
						if (responseBody != null && responseBody.length > 0) {
							CommonResponseResult crr;
							Gson g = new Gson();
							crr = g.fromJson(new String(responseBody),
									CommonResponseResult.class);
							// 1 is success, and only delete mode removes the row's item. 10006 and
							// 10007 open login; other codes show the server's error.
							if (crr.getReturnCode() == 1) {
								if(isDelete){
									list.remove(item);
									CollectMajorLvAdapter.this.notifyDataSetChanged();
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
						// Shows a failure body as raw text; with none, status 0 gets the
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

}
