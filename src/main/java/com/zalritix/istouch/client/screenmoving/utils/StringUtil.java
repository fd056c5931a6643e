package com.zalritix.istouch.client.screenmoving.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for a non-empty string of decimal digits only, e.g. "123"; false for "", "-1" or "1a".
	 */
	public static boolean isDigit(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Makes a URL plain ASCII: spaces and every non-ASCII character left in it are written as
	 * percent-encoded UTF-8, e.g. "a b/é" gives "a%20b/%C3%A9". Everything else stays.
	 */
	public static String switch2Unicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			int cp = str.codePointAt(i);
			int len = Character.charCount(cp);
			if (cp == ' ') {
				b.append("%20");
			} else if (cp > 0x7f) {
				try {
					b.append(URLEncoder.encode(str.substring(i, i + len), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					b.append(str, i, i + len);
				}
			} else {
				b.append((char) cp);
			}
			i += len;
		}
		return b.toString();
	}
}
