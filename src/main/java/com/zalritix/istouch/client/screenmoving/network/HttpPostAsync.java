package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Runs one form POST (Http.post, UTF-8) on a new thread. onData gets the body, or null for a
 * non-200 answer; onError gets any failure. Both run on that worker thread.
 */
public class HttpPostAsync {

	private Thread mHttpPostThread = null;
	private final String TAG = HttpPostAsync.class.getSimpleName();

	public HttpPostAsync() {
		Log.d(TAG, "HttpPostAsync() start");
		Log.d(TAG, "HttpPostAsync() end");
	}

	public boolean start(final HttpGetAsyncCallback callback, final String url,
			final List<NameValuePair> param) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null && url != null && url.length() > 0) {
			mHttpPostThread = new Thread() {
				@Override
				public void run() {
					// As in the other async helpers, an exception thrown by onData also ends up
					// in onError.
					try {
						String data = Http.post(url, param);
						callback.onData(data);
					} catch (Exception e) {
						callback.onError(e);
					}
				}
			};
			mHttpPostThread.start();
			result = true;
		} else {
			Log.e(TAG, "start(): callback or url is null!");
		}
		Log.d(TAG, "start() end");
		return result;
	}
}
