package com.zalritix.istouch.client.screenmoving.network;

import com.elvatro.framework.thread.HttpAsyncCallback;

/**
 * Callback of the network package's async requests: onData(String) and onError(Exception), the
 * same contract as HttpAsyncCallback, so an instance can also be handed to the MsManager calls.
 * Both are called on the worker thread.
 */
public interface HttpGetAsyncCallback extends HttpAsyncCallback {
}
