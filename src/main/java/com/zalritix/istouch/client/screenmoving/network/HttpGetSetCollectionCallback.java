package com.zalritix.istouch.client.screenmoving.network;

/**
 * Result of HttpGetSetCollection: the integer the server answers.
 */
public interface HttpGetSetCollectionCallback {

	public void onCollectionData(int collection);

	public void onError(Exception e);
}
