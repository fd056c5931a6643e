package com.zalritix.istouch.client.screenmoving.network;

/**
 * Holder of the column programme type that MainApplication keeps a slot for.
 */
public class HttpGetAsyncColumnProgramList {

	public static class ClassProgramData {
	}
}
