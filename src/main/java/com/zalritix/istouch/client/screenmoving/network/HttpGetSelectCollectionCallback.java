package com.zalritix.istouch.client.screenmoving.network;

/**
 * Result of HttpGetSelectCollection: the integer the server answers (1 = collected).
 */
public interface HttpGetSelectCollectionCallback {

	public void onSelectCollection(int collection);

	public void onError(Exception e);
}
