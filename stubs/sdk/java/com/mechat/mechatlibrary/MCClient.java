/*
 * Stand-in for the customer-service chat SDK (the chat service can't be had here): init reports
 * success to its callback.
 */
package com.mechat.mechatlibrary;

import android.content.Context;

import com.mechat.mechatlibrary.callback.OnInitCallback;

public class MCClient {

	public static void init(Context context, String appKey, OnInitCallback callback) {
		// Reports success at once, inside init, with the app key as the response; the real SDK's
		// init contacts its server first and can call onFailed.
		callback.onSuccess(appKey);
	}
}
