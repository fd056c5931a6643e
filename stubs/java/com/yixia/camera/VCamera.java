/*
 * Stand-in for the yixia camera SDK's VCamera (com.yixia.camera, not served by any registry):
 * keeps the video cache folder and debug flag, and initialize() makes that folder. No camera
 * engine stands behind it.
 */
package com.yixia.camera;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class VCamera {

	private static final String TAG = VCamera.class.getSimpleName();

	private static String sVideoCachePath;
	private static boolean sDebugMode;

	public static void setVideoCachePath(String path) {
		sVideoCachePath = path;
	}

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	public static void initialize(Context context) {
		if (sVideoCachePath != null) {
			File dir = new File(sVideoCachePath);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				Log.e(TAG, "initialize(): cannot make " + sVideoCachePath);
			}
		}
		if (sDebugMode) {
			Log.d(TAG, "initialize() cache=" + sVideoCachePath);
		}
	}
}
