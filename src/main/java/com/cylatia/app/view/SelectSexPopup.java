/*
 * Bottom popup with man, woman and cancel buttons. Man sends 1 and woman sends 2 to the listener.
 * Every button, cancel included, then closes the popup.
 */
package com.cylatia.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cylatia.app.R;

/**
 * 底部弹出的“男 / 女 / 取消”：选了哪项告诉监听者（1男，2女），然后自己关闭。
 */
public class SelectSexPopup implements View.OnClickListener {
	private PopupWindow mPopupWindow;
	private OnClickSexDialogListener listener;

	public SelectSexPopup(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.select_sex_popup, null);
		view.findViewById(R.id.man_btn).setOnClickListener(this);
		view.findViewById(R.id.woman_btn).setOnClickListener(this);
		view.findViewById(R.id.cancle_btn).setOnClickListener(this);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点弹窗外面或返回键才能关闭
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
	}

	/** 显示在parent所在窗口的底部 */
	public void showPopup(View parent) {
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setOnClickSexDialogListener(OnClickSexDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.man_btn:
			// The listener must be set before either sex button is clicked.
			listener.getFlag(1);
			break;
		case R.id.woman_btn:
			listener.getFlag(2);
			break;
		}
		// Runs after the listener call for every button; cancel has no case and only reaches this
		// line.
		mPopupWindow.dismiss();
	}

	public interface OnClickSexDialogListener {
		/** flag：1男，2女 */
		void getFlag(int flag);
	}
}
