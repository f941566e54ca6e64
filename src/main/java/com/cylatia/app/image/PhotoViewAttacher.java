/*
 * Installs itself as the ImageView's touch listener and passes every event first to a scale
 * detector, then to a tap detector. Pinch scaling changes the view's own scaleX and scaleY around
 * the gesture focus, not an image matrix. onTouch always returns true, so no other touch handling
 * on the view receives events.
 */
package com.cylatia.app.image;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上点击和双指缩放：单击图片告诉OnPhotoTapListener（x、y是点击处占View宽高的比例），
 * 双指缩放在1到3倍之间。cleanup()后不再响应。
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private static final float MAX_SCALE = 3f;

	private ImageView imageView;
	private OnPhotoTapListener photoTapListener;
	private GestureDetector tapDetector;
	private ScaleGestureDetector scaleDetector;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (photoTapListener != null) {
					View v = PhotoViewAttacher.this.imageView;
					// Coordinates are divided by the view size. For example, a tap at x 150 on a
					// view 300 wide gives 0.5.
					photoTapListener.onPhotoTap(v, e.getX() / v.getWidth(), e.getY() / v.getHeight());
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				View v = PhotoViewAttacher.this.imageView;
				// The new scale is the current scale times this step, clamped to 1 through 3. For
				// example, 2.5 times 1.4 gives 3.5, which is held at 3.
				float scale = Math.max(1f, Math.min(MAX_SCALE, v.getScaleX() * detector.getScaleFactor()));
				v.setPivotX(detector.getFocusX());
				v.setPivotY(detector.getFocusY());
				v.setScaleX(scale);
				v.setScaleY(scale);
				return true;
			}
		});
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** 解除对ImageView的触摸监听并还原缩放 */
	public void cleanup() {
		imageView.setOnTouchListener(null);
		imageView.setScaleX(1f);
		imageView.setScaleY(1f);
		photoTapListener = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		return true;
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
