/*
 * A ListView that always measures at the full height of all its rows, so an enclosing scroll
 * container does the scrolling.
 */
package com.cylatia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：量出所有行的高度，全部显示，由外面的ScrollView滚动。
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The height is shifted right by two because a MeasureSpec keeps its mode in the top two bits;
	 * a larger size would spill into them.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST一个足够大的高度，ListView就按所有行的总高度来量
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
