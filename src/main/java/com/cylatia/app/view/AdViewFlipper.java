/*
 * A ViewFlipper that calls one optional listener after every move to the previous or next child,
 * so the listener can keep its own position counter and indicator dots in step. Manual and
 * automatic flips both go through the two overridden methods, so the listener sees every change.
 */
package com.cylatia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 广告轮播：每次翻页（手动的和自动的）都告诉监听者，监听者据此更新当前位置和小点。
 */
public class AdViewFlipper extends ViewFlipper {
	private OnViewFlipperChangeState mListener;

	public AdViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewFlipperChangeState(OnViewFlipperChangeState listener) {
		mListener = listener;
	}

	// 自动翻页也走showNext
	@Override
	public void showNext() {
		// The flipper has already switched child before the listener runs, so the listener reads
		// the new state.
		super.showNext();
		if (mListener != null) {
			mListener.changeNext();
		}
	}

	@Override
	public void showPrevious() {
		// Same order as showNext: move first, then report.
		super.showPrevious();
		if (mListener != null) {
			mListener.changePre();
		}
	}

	public interface OnViewFlipperChangeState {
		/** 翻到了上一张 */
		void changePre();

		/** 翻到了下一张 */
		void changeNext();
	}
}
