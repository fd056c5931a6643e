package com.zalritix.istouch.framework.window;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * 窗口基类
 */
public abstract class BaseWindow extends Activity {

	private static final String TAG = BaseWindow.class.getSimpleName();

	/**
	 * 开启窗口
	 * 
	 * @param isDestroy true closes this window once the new one is started
	 */
	public void startWindow(Intent intent, boolean isDestroy) {
		Log.d(TAG, "startWindow() start");
		startActivity(intent);
		if (isDestroy) {
			finish();
		}
		Log.d(TAG, "startWindow() end");
	}
}
