/*
 * Lays out one Pullable content child with a header above and a footer below, all shifted by the
 * current pull distance. dispatchTouchEvent sees every touch before the child: vertical drags at
 * the top or bottom of the content grow pullDownY or pullUpY and move the state between INIT and
 * the RELEASE states; on release the state becomes REFRESHING or LOADING and the listener is
 * called. The view then stays open at header or footer height until refreshFinish or
 * loadmoreFinish resets it. changeState is the only place that keeps the icons and texts in step
 * with the state.
 */
package com.cylatia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatia.app.R;

/**
 * 下拉刷新、上拉加载更多的布局。布局文件里只放一个实现了Pullable的子View（如PullableGridView），
 * 头部refresh_head和底部load_more由本类加在它的上面和下面。
 */
public class PullToRefreshLayout extends RelativeLayout {
	private static final int INIT = 0;// 未拉动
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	// 手指移动距离与拉出距离之比
	private static final float PULL_RATIO = 2f;

	private OnRefreshListener mListener;
	/**
	 * REFRESHING and LOADING last until refreshFinish or loadmoreFinish; dragging cannot leave
	 * them.
	 */
	private int state = INIT;

	private View pullableView, headView, loadmoreView;
	private View refreshingIcon, loadingIcon;
	private TextView stateTv, loadstateTv;

	private float pullDownY = 0;// 头部拉出的距离
	private float pullUpY = 0;// 底部拉出的距离
	/**
	 * Y of the previous event in this view's coordinates; each move uses only the difference.
	 */
	private float lastY;
	/**
	 * Reset on every ACTION_DOWN; set once per gesture after the child has received a synthetic
	 * cancel.
	 */
	private boolean childCancelled;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 结束刷新，头部收起（result：0成功，其它失败；两者都只是收起） */
	public void refreshFinish(int result) {
		// The result value is not used; a call made while not refreshing changes nothing.
		if (state == REFRESHING) {
			pullDownY = 0;
			changeState(INIT);
		}
	}

	/** 结束加载更多，底部收起（result同refreshFinish） */
	public void loadmoreFinish(int result) {
		if (state == LOADING) {
			pullUpY = 0;
			changeState(INIT);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be child 0 and must implement Pullable, otherwise the cast in
		// dispatchTouchEvent fails; header and footer are added after it as children 1 and 2.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headView = inflater.inflate(R.layout.refresh_head, this, false);
		refreshingIcon = headView.findViewById(R.id.refreshing_icon);
		stateTv = (TextView) headView.findViewById(R.id.state_tv);
		addView(headView);
		loadmoreView = inflater.inflate(R.layout.load_more, this, false);
		loadingIcon = loadmoreView.findViewById(R.id.refreshing_icon);
		loadstateTv = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		addView(loadmoreView);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: pulled down 60px gives offset 60, so the content starts at 60 and the header
		// ends at 60; pulled up 40px gives offset -40, so the content moves up and 40px of the
		// footer shows below it. RelativeLayout rules are not applied.
		int offset = (int) (pullDownY - pullUpY);
		int width = r - l;
		int contentBottom = offset + pullableView.getMeasuredHeight();
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, contentBottom);
		loadmoreView.layout(0, contentBottom, width, contentBottom + loadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			childCancelled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The finger moves twice as far as the content: a 100px drag moves it 50px.
			float dy = (ev.getY() - lastY) / PULL_RATIO;
			lastY = ev.getY();
			Pullable pullable = (Pullable) pullableView;
			// Pull-down continues while the header is partly out, or starts on a downward move
			// when the footer is closed and the content is at its top; it is blocked while
			// loading.
			if (state != LOADING && (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable.canPullDown()))) {
				// Clamped at zero: pullDownY 10 with dy -30 gives 0, not -20.
				pullDownY = Math.max(0, pullDownY + dy);
				// While refreshing, the header can still be dragged, but the state and text stay
				// on REFRESHING.
				if (state != REFRESHING) {
					changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
				}
			} else if (state != REFRESHING && (pullUpY > 0 || (dy < 0 && pullable.canPullUp()))) {
				// An upward move has a negative dy, so subtracting it makes pullUpY larger.
				pullUpY = Math.max(0, pullUpY - dy);
				if (state != LOADING) {
					changeState(pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
				}
			} else {
				// Neither direction applies, so the event goes on to the child unchanged.
				break;
			}
			requestLayout();
			// 拉动时子View不再处理这次触摸，免得松手时当作点击
			if (!childCancelled) {
				childCancelled = true;
				// A copy is sent, so the real event keeps its ACTION_MOVE.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// Pull moves are consumed here and are never passed to the child.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL also triggers on a past-threshold pull; a listener must be set before
			// a pull can be released past the header or footer height.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				mListener.onLoadMore(this);
			}
			// 刷新/加载中停在头部/底部的高度，否则收回
			pullDownY = state == REFRESHING ? headView.getMeasuredHeight() : 0;
			// When loading, the footer stays out by exactly its own height; in every other state
			// it closes.
			pullUpY = state == LOADING ? loadmoreView.getMeasuredHeight() : 0;
			requestLayout();
			// The child has already been cancelled, so the up event is swallowed and cannot turn
			// into a click.
			if (childCancelled) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Every state maps to one header text and one footer text; only the active state's icon is
	 * visible.
	 */
	private void changeState(int to) {
		state = to;
		refreshingIcon.setVisibility(to == REFRESHING ? View.VISIBLE : View.INVISIBLE);
		loadingIcon.setVisibility(to == LOADING ? View.VISIBLE : View.INVISIBLE);
		stateTv.setText(to == RELEASE_TO_REFRESH ? "释放立即刷新" : to == REFRESHING ? "正在刷新..." : "下拉刷新");
		loadstateTv.setText(to == RELEASE_TO_LOAD ? "释放立即加载" : to == LOADING ? "正在加载..." : "上拉加载更多");
		requestLayout();
	}

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
