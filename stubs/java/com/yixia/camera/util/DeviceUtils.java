/*
 * Stand-in for the yixia camera SDK's DeviceUtils (com.yixia.camera.util, not served by any
 * registry), with the members the app calls.
 */
package com.yixia.camera.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

	public static boolean isZte() {
		return Build.MODEL != null && Build.MODEL.toLowerCase().contains("zte");
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
