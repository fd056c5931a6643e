package com.zalritix.istouch.client.screenmoving.window.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows and removes the floating mini player (SmallVideoView) over other apps. At most one is
 * shown: creating a new one removes the old.
 */
public class SmallVideoWindow {

	private static final String TAG = SmallVideoWindow.class.getSimpleName();

	private static SmallVideoView sVideoView;

	/**
	 * Shows the mini player for the given chat-room intent at the right edge, half way down.
	 */
	@SuppressWarnings("deprecation")
	public static void createWindow(Context context, Intent intent) {
		Log.d(TAG, "createWindow() start");
		removeWindow(context);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		sVideoView = new SmallVideoView(context, intent);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = SmallVideoView.viewWidth;
		params.height = SmallVideoView.viewHeight;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		params.x = params.width > 0 ? metrics.widthPixels - params.width : 0;
		params.y = metrics.heightPixels / 2;
		sVideoView.setParams(params);
		windowManager.addView(sVideoView, params);
		Log.d(TAG, "createWindow() end");
	}

	/**
	 * Stops the mini player and removes it; nothing happens when none is shown.
	 */
	public static void removeWindow(Context context) {
		if (sVideoView == null) {
			return;
		}
		SmallVideoView view = sVideoView;
		sVideoView = null;
		try {
			view.getmVV().stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(view);
	}
}
