package com.zalritix.istouch.client.screenmoving.utils;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The live EPG server's clock: the device clock corrected by the server-to-local delay that
 * MainApplication keeps (a programme's local time is its server time minus that delay).
 */
public class ServerTime {

	public static long getServerPlayTimeMillis() {
		return System.currentTimeMillis() + MainApplication.getDelayTimeMillis();
	}

	/**
	 * The server's current day as "yyyy-MM-dd".
	 */
	public static String getServerPlayDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(getServerPlayTimeMillis()));
	}
}
