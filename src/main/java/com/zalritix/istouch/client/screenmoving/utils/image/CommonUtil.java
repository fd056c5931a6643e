package com.zalritix.istouch.client.screenmoving.utils.image;

import android.content.Context;

/**
 * Screen metrics.
 */
public class CommonUtil {

	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
