/*
 * Lets a scrollable view say whether pulling down or up is allowed.
 */
package com.cylatia.app.view;

public interface Pullable {
	/***
	 * 判断是否能够下拉
	 * 
	 * @return true，如果能够下拉；否则false
	 */
	public boolean canPullDown();

	boolean canPullUp();
}
