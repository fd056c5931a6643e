package com.zalritix.istouch.client.screenmoving.network;

import java.util.List;

/**
 * Result of HttpGetAsyncProgramList (one ProgramInfo per day), called on the worker thread.
 */
public interface HttpGetAsyncProgramListCallback {

	public void onProgramListData(List<HttpGetAsyncProgramList.ProgramInfo> programList);

	public void onError(Exception e);
}
