package com.zalritix.istouch.client.screenmoving.network;

import java.util.List;

/**
 * Result of HttpGetAsyncChannelList, called on the worker thread.
 */
public interface HttpGetAsyncChannelListCallback {

	public void onChannelListData(List<HttpGetAsyncChannelList.ChannelData> channelList);

	public void onError(Exception e);
}
