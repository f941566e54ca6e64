/*
 * Feeds a list view with one row per ArticleInfo, showing a type label, the title, a month-day
 * date and a remote image. Rows are recycled. A holder for the four child views is built once per
 * inflated row and stored as that view's tag, so later calls only rebind data. The list is kept by
 * reference, not copied, so changes the caller makes show up once the view refreshes.
 */
package com.cylatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatia.app.R;
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.util.TimeUtil;

import java.util.List;

public class DiscoverLvAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Held by reference and read on every call; getCount assumes it is non-null.
	 */
	private List<ArticleInfo> list;
	

	public DiscoverLvAdapter(Context context,List<ArticleInfo> list) {
		this.context = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate the layout and look up the children only when no recycled row is offered.
		// Otherwise the holder saved in the tag is reused, which avoids a findViewById search on
		// every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.discover_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.discover_lv_item_iv = (ImageView) convertView.findViewById(R.id.discover_lv_item_iv);
			viewHolder.left_label_tv = (TextView) convertView.findViewById(R.id.left_label_tv);
			viewHolder.right_label_tv = (TextView) convertView.findViewById(R.id.right_label_tv);
			viewHolder.discover_lv_item_title = (TextView) convertView.findViewById(R.id.discover_lv_item_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ArticleInfo ai = list.get(position);
		
		// Types 1 to 5 each select a fixed text for the left label.
		if (ai.getType() == 1) {
			viewHolder.left_label_tv.setText("活动");
		}else if (ai.getType() == 2) {
			viewHolder.left_label_tv.setText("排名");
		}else if (ai.getType() == 3) {
			viewHolder.left_label_tv.setText("学习");
		}else if (ai.getType() == 4) {
			viewHolder.left_label_tv.setText("新闻");
		}else if (ai.getType() == 5) {
			viewHolder.left_label_tv.setText("生活");
		}
		
		viewHolder.discover_lv_item_title.setText(ai.getTitle());
		// The creation time goes through TimeUtil.getMMDDTime before it is shown on the right
		// label.
		viewHolder.right_label_tv.setText(TimeUtil.getMMDDTime(ai.getCreate_time()));
		LoadImageUtil.displayImage(ai.getImage(), viewHolder.discover_lv_item_iv, context, R.drawable.ad_demo);
		return convertView;
	}

	/**
	 * Caches a row's child views, so a recycled row can be rebound without searching its layout
	 * again.
	 */
	class ViewHolder {
		ImageView discover_lv_item_iv;
		TextView left_label_tv;
		TextView right_label_tv;
		TextView discover_lv_item_title;
	}
}
