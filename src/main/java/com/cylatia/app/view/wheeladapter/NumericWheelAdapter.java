/*
 * Wheel items for the integers minValue to maxValue inclusive, each formatted with an optional
 * format string and followed by the label.
 */
package com.cylatia.app.view.wheeladapter;

import android.content.Context;

import com.cylatia.app.view.WheelAdapter;

/**
 * 滚轮的数字项：min到max，可按format格式化（如"%02d"），后面接上label（如"年"）。
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue, maxValue;
	private String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// Inclusive: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		// With min 1, format "%02d" and label "月", index 0 gives "01月"; without a format,
		// Integer.toString is used.
		return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
	}

	@Override
	public int getMaximumLength() {
		// Only the first and last items are compared: -5 to 10 gives "-5" and "10", both length 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
