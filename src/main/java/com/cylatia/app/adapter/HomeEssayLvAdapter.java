/*
 * Binds article rows into a ListView and sends an uncollect request when a row's delete button is
 * pressed. getView fills each row from the shared list and wires the button to
 * cancelCollectRequest, which checks login, posts the article id with the stored token, and on a
 * success reply removes that article from the caller's list before refreshing. The isDelete flag
 * is shared by both paths: it decides whether the button shows and whether a success removes the
 * row.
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
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.bean.CommonResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.util.TimeUtil;

import java.util.List;

import org.apache.http.Header;

public class HomeEssayLvAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list itself, not a copy, so removals made after a reply change the
	 * caller's data in place.
	 */
	private List<ArticleInfo> list;
	/**
	 * Read on every bind and again when a reply arrives, so changing it affects rows bound
	 * afterwards and replies still in flight.
	 */
	private boolean isDelete = false;

	public HomeEssayLvAdapter(Context context, List<ArticleInfo> list) {
		this.context = context;
		this.list = list;
	}
	
	public void isDelete (boolean flag){
		this.isDelete = flag;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for rows.
		if (list == null || list.size() <= 0) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift down by one for every row after a removed
		// item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_essay_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.essay_iv = (ImageView) convertView
					.findViewById(R.id.essay_iv);
			viewHolder.essay_lv_item_title = (TextView) convertView
					.findViewById(R.id.essay_lv_item_title);
			viewHolder.essay_lv_item_summary = (TextView) convertView
					.findViewById(R.id.essay_lv_item_summary);
			viewHolder.essay_lv_item_date = (TextView) convertView
					.findViewById(R.id.essay_lv_item_date);
			viewHolder.delete_btn = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.essay_lv_item_title.setText(list.get(position).getTitle());
		viewHolder.essay_lv_item_summary.setText(list.get(position).getIntro());
		viewHolder.essay_lv_item_date.setText(TimeUtil.getYearMonthDayTime(list.get(position).getCreate_time()));
		LoadImageUtil.displayImage(list.get(position).getImage(),
				viewHolder.essay_iv, context, R.drawable.ad_demo);
		// Both branches are needed because a recycled row may still carry the other visibility.
		if(isDelete){
			viewHolder.delete_btn.setVisibility(View.VISIBLE);
		}else{
			viewHolder.delete_btn.setVisibility(View.GONE);
		}
		// The listener is replaced on each bind, so a recycled row's button always acts on the
		// position it now shows.
		viewHolder.delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelCollectRequest(list.get(position).getId(), list, position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView essay_iv;
		TextView essay_lv_item_title;
		TextView essay_lv_item_summary;
		TextView essay_lv_item_date;
		Button delete_btn;
	}
	
	/**
	 * The list and position are passed so the reply handler can find the row's item. The
	 * ProgressDialog is opened before the post and closed first in both callbacks.
	 */
	private void cancelCollectRequest(int article_id, final List<ArticleInfo> list, final int position) {
		String token = GlobalValueManager.getInstance(context).getString(
				context, "key_app_token");
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(
				context, "key_is_login");
		// With no login the user is sent to the login screen and no request is made.
		if (!isLogin) {
			context.startActivity(new Intent(context, LoginActivity.class));
			Toast.makeText(context, "尚未登录，不能收藏", Toast.LENGTH_SHORT).show();
		} else {
			// The row's item, removed by itself: a reply may come after other rows went.
			final ArticleInfo item = list.get(position);
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("正在发送请求，请稍等……");
			pd.show();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("article_id", article_id);

			client.post("https://api.app.example/article/cancelCollect/", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							pd.cancel();
							// An empty success body closes the dialog and changes nothing.
							if (responseBody != null
									&& responseBody.length > 0) {
								Gson g = new Gson();
								CommonResponseResult crr = g.fromJson(
										new String(responseBody),
										CommonResponseResult.class);
								// Return code 1 is success. The row is dropped only in delete
								// mode; otherwise nothing visible changes.
								if (crr.getReturnCode() == 1) {
									if(isDelete){
										list.remove(item);
										notifyDataSetChanged();
									}
								} else if(crr.getReturnCode() == 10006 || crr.getReturnCode() == 10007){
									// Return codes 10006 and 10007 open the login screen without a
									// toast.
									context.startActivity(new Intent(context, LoginActivity.class));
								}else{
									// Any other code shows the server's error text.
									Toast.makeText(context, crr.getError(), Toast.LENGTH_SHORT)
									.show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							pd.cancel();
							if (responseBody != null && responseBody.length > 0) {
								String failString = new String(responseBody);
								if (failString != null
										&& failString.length() > 0) {
									Toast.makeText(context, failString,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// With no body, status 0 is reported as a network problem, and any
								// other status shows the throwable's message.
								if (statusCode == 0) {
									Toast.makeText(context, "未连接网络或者网络连接不正确",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											error.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
	}
}
