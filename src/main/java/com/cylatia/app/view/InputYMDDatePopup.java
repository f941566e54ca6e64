/*
 * Bottom-anchored popup with three wheels for year (1900 to 2100), month and day. Pressing the
 * confirm button passes the chosen date to the listener set through setOnInputDatePopupListener,
 * with month and day zero-padded to two digits. Changing the year or month rebuilds the day wheel
 * with 28 to 31 entries through updateDays. A touch received by the popup's root view dismisses
 * it.
 */
package com.cylatia.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cylatia.app.R;
import com.cylatia.app.view.wheeladapter.NumericWheelAdapter;

import java.util.Arrays;
import java.util.List;

public class InputYMDDatePopup implements View.OnClickListener {
	private Button bt_sure;
	public WheelView year_show, month_show, day_show;

	private RelativeLayout all_layout;
	
	private InputDatePopupOnClickListener listener;

	/**
	 * day_show_adapter stays null until the first updateDays call, which tells updateDays whether
	 * it is the initial build or a rebuild.
	 */
	private NumericWheelAdapter year_show_adapter = null, month_show_adapter = null, day_show_adapter = null;

	public PopupWindow mPopupWindow;
	private Context mContext;
	/**
	 * Month and day are 1-based while the wheels hold 0-based indices, so index = value - 1 for
	 * them and year - 1900 for the year.
	 */
	private int curYear = 0, curMonth = 0, curDay = 0;
	/**
	 * flag 1 makes the layout background transparent; other values leave it as inflated.
	 */
	private int flag;
	private boolean scrolling = false;

	public InputYMDDatePopup(Context context,int currentyear,int currentmonth,int currentday,int flag) {
		mContext = context;
		this.flag=flag;

		curYear = currentyear;
		curMonth = currentmonth;
		curDay = currentday;
		mPopupWindow = new PopupWindow(context);
		// A background drawable is set so that the PopupWindow reacts to outside touches and the
		// back key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setContentView(initViews());
		// The content fills the screen, so touches outside the wheel panel land on this root view
		// and close the popup; returning true consumes them.
		mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mPopupWindow.setFocusable(false);
				mPopupWindow.dismiss();
				return true;
			}
		});
	}

	public PopupWindow getmPopupWindow() {
		return mPopupWindow;
	}


	public View initViews() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.input_ymd_date_popup, null);
		
		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		
		year_show = (WheelView) view.findViewById(R.id.edit_year_show);
		month_show = (WheelView) view.findViewById(R.id.edit_month_show);
		day_show = (WheelView) view.findViewById(R.id.edit_day_show);

		all_layout = (RelativeLayout) view.findViewById(R.id.all_layout);
		if (flag == 1) {
			all_layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		}
		// 添加change事件
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			// Listens to both month and year, because February's length depends on the year.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateDays(year_show, month_show, day_show);
				}
			}
		};
		// 添加change事件
		month_show.addChangingListener(listener);
		year_show.addChangingListener(listener);

		year_show_adapter = new NumericWheelAdapter(mContext, 1900, 2100);
		year_show_adapter.setLabel("年");
		year_show.setViewAdapter(year_show_adapter);
		// The index is the year minus 1900, for example 2024 gives item 124.
		year_show.setCurrentItem(curYear - 1900);
		year_show.setVisibleItems(7);

		month_show_adapter = new NumericWheelAdapter(mContext, 1, 12, "%02d");
		month_show_adapter.setLabel("月");
		month_show.setViewAdapter(month_show_adapter);
		month_show.setCurrentItem(curMonth - 1);
		month_show.setCyclic(true);
		month_show.setVisibleItems(7);
		// Must come after both wheels' setCurrentItem calls, because updateDays reads their
		// positions to size the day wheel and then places curDay.
		updateDays(year_show, month_show, day_show);

		day_show.setCyclic(false);
		day_show.setVisibleItems(7);

		return view;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bt_sure:
			
			// Adds 1900 and 1 back to the wheel indices and pads month and day below 10 with a
			// zero, for example item 2 becomes "03". The listener must be set first, or this line
			// throws.
			this.listener.obtainMessage(
					year_show.getCurrentItem() + 1900 + "",
					(month_show.getCurrentItem() + 1) < 10 ? "0" + (month_show.getCurrentItem() + 1) : (month_show.getCurrentItem() + 1) + "",
					(day_show.getCurrentItem() + 1) < 10 ? "0"+(day_show.getCurrentItem() + 1) : (day_show.getCurrentItem() + 1)+ ""
					);
			break;
		default:
			break;
		}
	}

	public void setOnInputDatePopupListener(InputDatePopupOnClickListener l) {	
		this.listener = l;
	}
	
	public static interface InputDatePopupOnClickListener {
		public abstract void obtainMessage(String year, String month, String day);
	}
	
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * rootView only identifies the window; the popup sits at the bottom of it with no offset.
	 */
	public void showPopup(View rootView) {
		mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	// 滚动结束更新天
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		// Months are matched as decimal strings of the wheel index plus one, and any month in
		// neither list is February.
		String[] months_big = new String[] { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = new String[] { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// a rebuild keeps the day the user had picked (the constructor's curDay the first time)
		if (day_show_adapter != null) {
			curDay = day.getCurrentItem() + 1;
		}
		int year_num = year.getCurrentItem() + 1900;
		// 大月31天，小月30天，二月按是否闰年取29或28天
		if (list_big.contains(String.valueOf(month.getCurrentItem() + 1))) {
			day_show_adapter = new NumericWheelAdapter(mContext, 1, 31, "%02d");

		} else if (list_little.contains(String.valueOf(month.getCurrentItem() + 1))) {
			day_show_adapter = new NumericWheelAdapter(mContext, 1, 30, "%02d");

		} else {
			// Gregorian leap rule: 2024 and 2000 get 29 days, while 1900 and 2023 get 28.
			if (((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0))
				day_show_adapter = new NumericWheelAdapter(mContext, 1, 29, "%02d");

			else
				day_show_adapter = new NumericWheelAdapter(mContext, 1, 28, "%02d");

		}

		day_show_adapter.setLabel("日");
		day_show.setViewAdapter(day_show_adapter);
		// A day past the month's end falls to its last day (the wheel takes the nearest end).
		day_show.setCurrentItem(curDay - 1);

	}
}
