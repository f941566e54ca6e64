/*
 * A vertical picker whose position is currentItem plus a pixel scrollOffset inside one item.
 * Drags, and Scroller animations driven from computeScroll, all pass pixel deltas to doScroll.
 * doScroll turns whole item heights into item changes and keeps the rest as the offset. justify
 * then animates the leftover offset to the nearest item. Every change of currentItem goes through
 * changeCurrentItem, which notifies the listeners. An adapter with at least one item must be set
 * before setCurrentItem or dragging.
 */
package com.cylatia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.cylatia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直显示适配器的若干项，中间一项为当前项；可拖动、快速滑动，停下时对齐到某一项。
 * 当前项每次改变都通知OnWheelChangedListener。
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem = 0;
	/**
	 * Sets the measured height only; onDraw also draws one item beyond each end.
	 */
	private int visibleItems = 5;
	private boolean cyclic = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int currentTextColor;
	private final int textColor;
	/**
	 * 2.2 times the text size: 17sp at density 2 is 34px, so each item is 74px.
	 */
	private final int itemHeight;
	// 内容相对当前项居中位置的偏移（像素，向下为正），绝对值小于一项的高度
	private int scrollOffset = 0;

	private final Scroller scroller;
	/**
	 * Scroller positions are absolute from 0, so this keeps the previous one to turn them into
	 * deltas; it is reset to 0 before each startScroll or fling.
	 */
	private int lastScrollerY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private final int minFlingVelocity;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(getResources().getColor(R.color.main_yellow));
		currentTextColor = getResources().getColor(R.color.black_21);
		textColor = getResources().getColor(R.color.main_light_grey);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		itemHeight = (int) (textPaint.getTextSize() * 2.2f);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设当前项；超出范围时循环的取模，不循环的取最近的一端 */
	public void setCurrentItem(int index) {
		// Stops a running fling or snap, which would otherwise move the wheel away from the new
		// item.
		scroller.forceFinished(true);
		scrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		int count = adapter.getItemsCount();
		// With 12 items and cyclic, -1 becomes 11 and 13 becomes 1; without cyclic they become 0
		// and 11. A cyclic wheel with 0 items divides by zero.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners are called only on a real change, with the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/** 内容移动delta像素（向下为正，即往前面的项滚） */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		int total = scrollOffset + delta;
		// Integer division truncates toward zero. Example with itemHeight 74: offset 30 plus delta
		// 100 gives 130, one step, the item before, and offset 56; -130 gives the next item and
		// offset -56.
		int steps = total / itemHeight;
		int target = currentItem - steps;
		if (!cyclic) {
			// At an end, steps is recomputed from the clamped target, so the unused distance stays
			// in the offset and is cleared just below.
			target = Math.max(0, Math.min(target, count - 1));
			steps = currentItem - target;
		}
		scrollOffset = total - steps * itemHeight;
		// 不循环时两端不能再往外拉
		if (!cyclic && ((target == 0 && scrollOffset > 0) || (target == count - 1 && scrollOffset < 0))) {
			scrollOffset = 0;
		}
		changeCurrentItem(target);
		invalidate();
	}

	/** 停下后对齐到最近的一项 */
	private void justify() {
		// With itemHeight 74: offset 50 moves 24 to reach 74, which doScroll turns into one step;
		// offset 20 moves -20; offset -50 moves -24.
		int distance = scrollOffset > itemHeight / 2 ? itemHeight - scrollOffset
				: scrollOffset < -itemHeight / 2 ? -itemHeight - scrollOffset : -scrollOffset;
		if (distance != 0) {
			lastScrollerY = 0;
			// A 200ms snap, played frame by frame through computeScroll.
			scroller.startScroll(0, 0, 0, distance, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the movement since the last frame is applied.
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			// After a fling, a snap is started; after a snap the offset is 0, so justify starts
			// nothing more.
			if (scroller.isFinished()) {
				justify();
			}
			// Keeps computeScroll running on the next frame while the Scroller is active.
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even with no adapter.
		if (adapter == null) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			// Keeps the parent, such as a scroll container, from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				// Only the whole-pixel part is consumed, so fractions carry over to the next move.
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				lastScrollerY = 0;
				// The bounds are wide enough never to stop the fling; non-cyclic ends are held by
				// the clamp in doScroll.
				scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		if (adapter != null) {
			// One digit width per character plus two spare: 10px digits and a longest item of 4
			// characters give 60px plus padding.
			width += (int) textPaint.measureText("0") * (adapter.getMaximumLength() + 2);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The two lines framing the centre slot are drawn even with no adapter.
		int centerY = getHeight() / 2;
		int top = centerY - itemHeight / 2, bottom = centerY + itemHeight / 2;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// 文字基线相对项中心的位置
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		// With 5 visible, i runs from -3 to 3, so the items partly scrolled in at the edges are
		// drawn too.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// The current colour is used only when the wheel is settled exactly on the item.
			textPaint.setColor(i == 0 && scrollOffset == 0 ? currentTextColor : textColor);
			// ascent is negative, so the baseline shift puts the text's vertical middle on the
			// item centre.
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, centerY + i * itemHeight + scrollOffset + baseline, textPaint);
		}
	}
}
