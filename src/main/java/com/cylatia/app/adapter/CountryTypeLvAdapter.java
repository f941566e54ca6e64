/*
 * Lists CountryInfo names in popup_window_lv_item rows and is built the same way as
 * CommonTypeLvAdapter. A null list yields a count of zero, and because the ListView asks for views
 * only below getCount, getView never touches a null list. Each new row stores a ViewHolder as its
 * tag, and later recycles read it back instead of calling findViewById again.
 */
package com.cylatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylatia.app.R;
import com.cylatia.app.bean.CountryInfo;

import java.util.List;

public class CountryTypeLvAdapter extends BaseAdapter {

	private Context context;
	private List<CountryInfo> list;

	public CountryTypeLvAdapter(Context context, List<CountryInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not CountryInfo ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.popup_window_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.popup_window_tv = (TextView) convertView.findViewById(R.id.popup_window_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.popup_window_tv.setText(list.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView popup_window_tv;
	}
}
