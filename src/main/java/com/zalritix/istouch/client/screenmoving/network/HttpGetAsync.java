package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import java.util.Map;

/**
 * Runs one GET (Http.get, the map appended as the query string) on a new thread. onData gets the
 * whole body and onError any failure, both on that worker thread.
 */
public class HttpGetAsync {

	private Thread mHttpGetThread = null;
	private final String TAG = HttpGetAsync.class.getSimpleName();

	public HttpGetAsync() {
		Log.d(TAG, "HttpGetAsync() start");
		Log.d(TAG, "HttpGetAsync() end");
	}

	public boolean start(final HttpGetAsyncCallback callback, final String url,
			final Map<String, String> param) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null && url != null && url.length() > 0) {
			mHttpGetThread = new Thread() {
				@Override
				public void run() {
					// As in the other async helpers, an exception thrown by onData also ends up
					// in onError.
					try {
						String data = Http.get(url, param);
						callback.onData(data);
					} catch (Exception e) {
						callback.onError(e);
					}
				}
			};
			mHttpGetThread.start();
			result = true;
		} else {
			Log.e(TAG, "start(): callback or url is null!");
		}
		Log.d(TAG, "start() end");
		return result;
	}

	/**
	 * Only the thread from the most recent start() is interrupted.
	 */
	public void interrupt() {
		Log.d(TAG, "interrupt() start");
		if (mHttpGetThread != null) {
			mHttpGetThread.interrupt();
		} else {
			Log.e(TAG, "interrupt(): mHttpGetThread is null!");
		}
		Log.d(TAG, "interrupt() end");
	}
}
