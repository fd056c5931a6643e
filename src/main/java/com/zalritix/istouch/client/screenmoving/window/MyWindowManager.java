package com.zalritix.istouch.client.screenmoving.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zalritix.videoplus.client.R;

/**
 * Shows and removes the floating remote-control icon over other apps; a tap opens the remote
 * control. At most one icon is shown.
 */
public class MyWindowManager {

	private static final String TAG = MyWindowManager.class.getSimpleName();

	private static View sSmallWindow;

	/**
	 * Shows the icon at the right edge, half way down; nothing happens when it is shown already.
	 */
	@SuppressWarnings("deprecation")
	public static void createSmallWindow(final Context context) {
		Log.d(TAG, "createSmallWindow() start");
		if (sSmallWindow == null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			sSmallWindow = LayoutInflater.from(context).inflate(R.layout.float_window_ykq, null);
			sSmallWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MYKQConnectingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			params.y = metrics.heightPixels / 2;
			windowManager.addView(sSmallWindow, params);
		}
		Log.d(TAG, "createSmallWindow() end");
	}

	/**
	 * Removes the icon; nothing happens when none is shown.
	 */
	public static void removeSmallWindow(Context context) {
		Log.d(TAG, "removeSmallWindow() start");
		if (sSmallWindow != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(sSmallWindow);
			sSmallWindow = null;
		}
		Log.d(TAG, "removeSmallWindow() end");
	}
}
