/*
 * Process-wide singleton wrapping one private SharedPreferences file. Its typed getters take a
 * default for missing keys, and its putters save through apply, which writes to disk in the
 * background.
 */
package com.cylatia.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** 简单设置项, 存在应用的 SharedPreferences 中 */
public class PreferenceManager {

	private static PreferenceManager instance;
	private SharedPreferences sp;

	private PreferenceManager(Context context) {
		// Built from the application context, so the singleton keeps no Activity alive.
		sp = context.getApplicationContext().getSharedPreferences("cylatia_prefs", Context.MODE_PRIVATE);
	}

	public synchronized static PreferenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceManager(context);
		}
		return instance;
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		// apply updates the in-memory values at once, so a get that follows sees the new value.
		sp.edit().putInt(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
