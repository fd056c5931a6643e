/*
 * Stand-in for the Tencent open SDK's Util (com.tencent.open.utils, not served by any registry),
 * with the one member the app calls.
 */
package com.tencent.open.utils;

public class Util {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
