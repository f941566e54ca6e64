/*
 * A ListView with a pull-down header in row 0 and a push-up footer in the last row. Dragging
 * changes the header content's height or the footer content's bottom margin. Releasing past
 * mHeaderHeight or mFooterPullHeight sets the refreshing or loading flag and calls the listener,
 * as does clicking the footer. stopRefresh and stopLoadMore put each end back. A listener must be
 * set before either can fire. Loading is off until setPullLoadEnable(true).
 */
package com.cylatia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatia.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView。头部是第0行，所以列表项请用parent.getItemAtPosition(position)取。
 */
public class XListView extends ListView {
	// 手指移动距离与头部/底部拉出距离之比
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;

	private ViewGroup mHeaderContent;// 高度即头部拉出的高度
	private View mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * Fixed layout height of the header content's first child; it is both the release threshold
	 * and the height held while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mRefreshing = false;

	private View mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	private int mFooterPullHeight;// 底部上拉超过这个距离松手就加载更多
	private boolean mEnablePullLoad = false;
	private boolean mLoading = false;

	/**
	 * Screen Y of the previous event.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		View headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = (ViewGroup) headerView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = headerView.findViewById(R.id.xlistview_mouse_pull_refresh);
		mHeaderHeight = mHeaderContent.getChildAt(0).getLayoutParams().height;
		updateTime();
		// Not selectable and without data, so it takes a list position but gives no item.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterPullHeight = mFooterContent.getLayoutParams().height;
		// The footer stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		// 点“查看更多”也加载
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Hidden but still in the row; with the flag off, the pull-down branch never runs.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			// Disabling also drops a load in progress, so a later stopLoadMore does nothing.
			mLoading = false;
			setFooterState(false);
		}
	}

	/** 刷新结束，头部收起 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderState(false);
			// The time label is updated only when a refresh ends.
			setHeaderHeight(0);
			updateTime();
		}
	}

	/** 加载更多结束，底部恢复“查看更多” */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterState(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A 90px finger move changes the header or margin by 50px.
			float dy = (ev.getRawY() - mLastY) / PULL_RATIO;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderContent.getLayoutParams().height;
			int footerMargin = footerMargin();
			// Only at the top row, not while refreshing; it continues while the header is open or
			// starts on a downward move.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || dy > 0)) {
				// Clamped at zero: height 20 with dy -30 gives 0.
				setHeaderHeight(Math.max(0, (int) (headerHeight + dy)));
				mHeaderHint.setText(mHeaderContent.getLayoutParams().height > mHeaderHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
				return true;
			}
			// getCount includes the header and footer rows, so this checks that the footer row is
			// visible.
			if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerMargin > 0 || dy < 0)) {
				// Upward movement has a negative dy, so the margin grows.
				setFooterMargin(Math.max(0, (int) (footerMargin - dy)));
				mFooterHint.setText(footerMargin() > mFooterPullHeight
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
				setSelection(getCount() - 1);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			boolean pulled = false;
			// An open header past full height starts a refresh and is held at mHeaderHeight;
			// anything less closes it.
			if (mHeaderContent.getLayoutParams().height > 0 && !mRefreshing) {
				pulled = true;
				if (mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					mRefreshing = true;
					setHeaderState(true);
					setHeaderHeight(mHeaderHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (footerMargin() > 0) {
				pulled = true;
				// Decided before the margin is reset, because the reset changes footerMargin().
				boolean load = footerMargin() > mFooterPullHeight;
				setFooterMargin(0);
				if (load) {
					startLoadMore();
				} else {
					setFooterState(false);
				}
			}
			// After a pull, the list gets a cancel instead of the up, so the row under the finger
			// is not clicked.
			if (pulled) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Shared by release and footer click: no second load while one runs, and none when
		// disabled.
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			setFooterState(true);
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Changes the existing layout params in place; requestLayout applies them.
		mHeaderContent.getLayoutParams().height = height;
		mHeaderContent.requestLayout();
	}

	private void setHeaderState(boolean loading) {
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(loading ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		// While loading, only the progress view shows; the hint is hidden.
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int footerMargin() {
		// The footer content's params must be LinearLayout params, set by its parent in the footer
		// layout, or the cast fails.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin = margin;
		mFooterContent.requestLayout();
	}

	private void updateTime() {
		// Month-day hour:minute; Locale.CHINA fixes the formatting locale.
		mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
