/*
 * Two static helpers: a format check for an 11-digit mobile number starting with 1, and the device
 * ID read from the telephony service, returned as an empty string when it is null or refused.
 */
package com.cylatia.app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtil {

	/** 大陆手机号: 1 开头的 11 位数字 */
	public static boolean isValidPhone(String phone) {
		// String.matches must match the whole string, so "138000000011" (12 digits) fails; the
		// phone argument must not be null.
		return phone.matches("1\\d{10}");
	}

	/** 设备号; 系统不给(无权限, 新版本一律抛 SecurityException)时为 "" */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}
}
