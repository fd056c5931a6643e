/*
 * Stand-in for the yixia camera SDK's FileUtils (com.yixia.camera.util, not served by any
 * registry), with the member the app calls.
 */
package com.yixia.camera.util;

import java.io.File;

public class FileUtils {

	/** True when path names an existing file. */
	public static boolean checkFile(String path) {
		return !StringUtils.isEmpty(path) && new File(path).isFile();
	}
}
