/*
 * Stand-in for the push SDK's UmengRegistrar: this install's device token, made once and kept in
 * the app's preferences, the same on every call.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_registrar", Context.MODE_PRIVATE);
		String token = sp.getString("device_token", null);
		// Made locally at once, whereas the real token is issued by the push server after
		// registration.
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("device_token", token).commit();
		}
		return token;
	}
}
