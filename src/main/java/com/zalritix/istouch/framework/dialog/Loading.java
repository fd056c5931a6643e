package com.zalritix.istouch.framework.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * 等待框: one modal progress dialog for the whole application. show replaces the one showing.
 */
public class Loading {

	private static final String TAG = Loading.class.getSimpleName();

	private static ProgressDialog mDialog = null;

	public static void show(Context context, String title, String message) {
		Log.d(TAG, "show() start");
		close();
		mDialog = new ProgressDialog(context);
		mDialog.setTitle(title);
		mDialog.setMessage(message);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		mDialog.show();
		Log.d(TAG, "show() end");
	}

	public static void close() {
		Log.d(TAG, "close() start");
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		Log.d(TAG, "close() end");
	}

	public static boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}
}
