package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * On/off settings, kept in the default preferences.
 */
public class SettingUtils {

	public static boolean get(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void set(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
