package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded and recorded files are kept.
 */
public class IniFile {

	/**
	 * The app's external files directory, or its internal one when there is no external storage.
	 * The directory exists when this returns.
	 */
	public static String getFilePath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
