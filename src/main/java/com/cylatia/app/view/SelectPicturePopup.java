/*
 * Bottom popup with camera, gallery and cancel buttons. The class listens to all three itself:
 * camera and gallery send 0 or 1 to the listener and leave the popup open for the caller to
 * dismiss, while cancel just closes it.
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
 * 底部弹出的“拍照 / 从相册选择 / 取消”：选了哪项告诉监听者（0拍照，1相册），由调用者关闭。
 */
public class SelectPicturePopup implements View.OnClickListener {
	private PopupWindow mPopupWindow;
	private OnClickFlagDialogListener listener;

	public SelectPicturePopup(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.select_picture_popup, null);
		view.findViewById(R.id.camera_btn).setOnClickListener(this);
		view.findViewById(R.id.picture_btn).setOnClickListener(this);
		view.findViewById(R.id.cancle_btn).setOnClickListener(this);
		// Focusable, so the popup gets key events, including back.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点弹窗外面或返回键才能关闭
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
	}

	/** 显示在parent所在窗口的底部 */
	public void showPopup(View parent) {
		// parent only supplies the window; the popup sits at the bottom with no offset.
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setOnClickFlagDialogListener(OnClickFlagDialogListener listener) {
		this.listener = listener;
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_btn:
			// The listener must be set before camera or gallery is clicked; the popup stays
			// showing.
			listener.getFlag(0);
			break;
		case R.id.picture_btn:
			listener.getFlag(1);
			break;
		case R.id.cancle_btn:
			// Cancel closes the popup without telling the listener.
			dismiss();
			break;
		}
	}

	public interface OnClickFlagDialogListener {
		/** flag：0拍照，1从相册选择 */
		void getFlag(int flag);
	}
}
