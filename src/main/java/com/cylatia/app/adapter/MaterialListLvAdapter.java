/*
 * Shows MaterialListInfo titles in major_lv_item rows; content is not displayed. getView inflates
 * a row only when the ListView offers no recycled view and tags it with a ViewHolder. On reuse it
 * pulls the holder back from the tag before setting the title.
 */
package com.cylatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylatia.app.R;
import com.cylatia.app.bean.MaterialListInfo;

import java.util.List;

public class MaterialListLvAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference. getCount calls size() without a null check, so pass an empty list rather
	 * than null.
	 */
	private List<MaterialListInfo> list;

	public MaterialListLvAdapter(Context context, List<MaterialListInfo> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.major_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_major_name_tv = (TextView) convertView.findViewById(R.id.item_major_name_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.item_major_name_tv.setText(list.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		TextView item_major_name_tv;
	}
}
