/*
 * Base address of the program-list request, ending in a question mark so query parameters can
 * follow.
 */
package com.zalritix.istouch.client.screenmoving.data;

public class NetworkHttp {
	public static String WATCHLISTHTTP = "http://203.0.113.10/ppl-interface/personal/getProgramList?";
}
