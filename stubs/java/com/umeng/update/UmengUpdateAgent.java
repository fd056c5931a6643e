/*
 * Stand-in for the Umeng update SDK (com.umeng.update, not served by any registry): there is no
 * update service, so every check answers its listener, on the main thread after the call
 * returns (as the SDK does), that there is no update; update() keeps the Wi-Fi-only rule.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = UmengUpdateAgent.class.getSimpleName();
	private static final int STATUS_NO = 1;
	private static final int STATUS_NONE_WIFI = 2;

	private static boolean sUpdateOnlyWifi = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		int status = STATUS_NO;
		if (sUpdateOnlyWifi) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				status = STATUS_NONE_WIFI;
			}
		}
		answer(status);
	}

	public static void forceUpdate(Context context) {
		answer(STATUS_NO);
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
		// Only called for a found update, which the stand-in never reports.
		Log.d(TAG, "showUpdateDialog(): no update to show");
	}

	private static void answer(final int status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(status, null);
				}
			}
		});
	}
}
