/*
 * Receives the outcome of BaseHttpPost.asyncPost on a pool thread: onData gets the body, or null
 * after a non-200 status, and onError gets the thrown exception.
 */
package com.elvatro.framework.thread;

/**
 * <PRE>
 * 异步回调
 * </PRE>
 *
 */
public interface HttpAsyncCallback {
	public void onData(String data);

	public void onError(Exception ex);
}
