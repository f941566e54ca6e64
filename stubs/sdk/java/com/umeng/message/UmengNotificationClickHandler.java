/*
 * Stand-in for the push SDK's notification click handler: launchApp opens the app's launcher screen,
 * as the push service does; the other actions do nothing.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void openActivity(Context context, UMessage msg) {
	}

	/**
	 * The real handler opens the message's URL here, and its named activity in openActivity.
	 */
	public void openUrl(Context context, UMessage msg) {
	}
}
