package com.cylatia.app;

import android.app.Activity;
import android.view.View;

/**
 * 页面基类
 */
public class BaseActivity extends Activity {

	/**
	 * 布局中 android:onClick="finish" 的返回按钮
	 */
	public void finish(View v) {
		finish();
	}

}
