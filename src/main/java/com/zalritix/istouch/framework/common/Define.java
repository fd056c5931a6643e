package com.zalritix.istouch.framework.common;

/**
 * 公共定义
 */
public class Define {

	/** Its class name is the action of the network-service broadcast */
	public static class NetworkService {
	}
}
