/*
 * Stand-in for the push SDK's PushAgent (the push service can't be had here). It keeps the
 * notification click handler the app registers; nothing is pushed.
 * notificationClicked(UMessage) is how a delivered notification is clicked: it hands the message to
 * the registered handler's launchApp, as the push service does.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {

	private static PushAgent instance;

	private final Context mContext;
	private UmengNotificationClickHandler clickHandler;

	private PushAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	/** One agent per application (a test's new application gets a new one, as a new process would). */
	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void onAppStart() {
	}

	/**
	 * Does nothing here, whereas the real enable registers the device with the push service so
	 * messages can arrive.
	 */
	public void enable() {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/** 用户点了一条已送达的通知 */
	public void notificationClicked(UMessage msg) {
		if (clickHandler != null) {
			clickHandler.launchApp(mContext, msg);
		}
	}
}
