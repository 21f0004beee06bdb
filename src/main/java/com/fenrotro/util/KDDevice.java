/*
 * Provides the device id through one shared instance; the value is the Settings.Secure ANDROID_ID
 * string read through the given ContentResolver.
 */
package com.fenrotro.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class KDDevice {
	private static KDDevice instance = new KDDevice();

	public static KDDevice getInstance() {
		return instance;
	}

	// 设备编号
	public String getDeviceID(TelephonyManager tm, ContentResolver resolver, Context context) {
		return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
	}
}
