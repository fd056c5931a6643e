package com.zalritix.istouch.client.screenmoving.network;

/**
 * Result of HttpGetSetWatched: the integer the server answers.
 */
public interface HttpGetSetWatchedCallback {

	public void onWatchedData(int watched);

	public void onError(Exception e);
}
