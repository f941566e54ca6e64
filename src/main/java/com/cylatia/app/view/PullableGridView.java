/*
 * A GridView that tells PullToRefreshLayout when it is scrolled fully to its start or end, which
 * are the only points where a pull may begin.
 */
package com.cylatia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在PullToRefreshLayout里的GridView：滚到顶部时可下拉，最后一项完全显示时可上拉。
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// An empty grid can be pulled both ways; otherwise the first item must be visible with its
		// top not above the top padding.
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean canPullUp() {
		// The last item must be visible with its bottom not below the bottom padding.
		return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
	}
}
