package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Small values kept in the default preferences.
 */
public class SharedPreferencesUtil {

	public static void setValue(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * A null value removes the key.
	 */
	public static void setValue(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * An absent key reads as 0.
	 */
	public static int getIntValue(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}
}
