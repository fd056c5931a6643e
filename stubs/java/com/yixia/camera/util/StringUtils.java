/*
 * Stand-in for the yixia camera SDK's StringUtils (com.yixia.camera.util, not served by any
 * registry), with the members the app calls.
 */
package com.yixia.camera.util;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
