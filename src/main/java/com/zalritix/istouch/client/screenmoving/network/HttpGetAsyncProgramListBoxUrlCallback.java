package com.zalritix.istouch.client.screenmoving.network;

import java.util.List;

/**
 * Result of HttpGetAsyncProgramListBoxUrl (one ProgramInfoBox per day), called on the worker
 * thread.
 */
public interface HttpGetAsyncProgramListBoxUrlCallback {

	public void onProgramListDataBox(List<HttpGetAsyncProgramListBoxUrl.ProgramInfoBox> programListBox);

	public void onError(Exception e);
}
