/*
 * Base activity that gives subclasses a back handler for layout onClick attributes and a shared
 * way to open the login screen.
 */
package com.cylatia.app;

import android.app.Activity;
import android.content.Intent;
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

	/**
	 * 未登录或登录失效时去登录
	 */
	public void jumpLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

}
