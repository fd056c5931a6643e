/*
 * Runs one HTTP POST with a name/value list and an authkey on a background thread and delivers the
 * reply text or the exception to an HttpGetAsyncCallback. Each start creates a fresh CustomThread
 * whose run loop performs the request once and then stops itself; interrupt reaches only the
 * thread from the latest start.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpHeaderPostAsync {

	private CustomThread mHttpGetThread = null;
	private final String TAG = HttpHeaderPostAsync.class.getSimpleName();

	public HttpHeaderPostAsync() {
		Log.d(TAG, "HttpHeaderPostAsync() start");
		Log.d(TAG, "HttpHeaderPostAsync() end");
	}

	/**
	 * Returns true once the thread is launched, not when the request succeeds; callbacks then run
	 * on that worker thread, not the caller's.
	 */
	public boolean start(final HttpGetAsyncCallback callback, final String url,
			final List<NameValuePair> param,final String authkey) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null && url != null && url.length() > 0) {
			mHttpGetThread = new CustomThread() {
				@Override
				protected void _execute() {
					try {
						String data = Http_header.post(url, param,authkey);
						callback.onData(data);
					} catch (Exception e) {
						callback.onError(e);
					}
					stopThread();
				}
			};
			mHttpGetThread.startThread(0);
			result = true;
		} else {
			 Log.e(TAG, "start(): callback or url is null!");
		}
		Log.d(TAG, "start() end");
		return result;
	}

	public void interrupt() {
		Log.d(TAG, "interrupt() start");
		if (mHttpGetThread != null) {
			if (!mHttpGetThread.isInterrupted()) {
				mHttpGetThread.interrupt();
			} else {
				Log.e(TAG, "interrupt(): mHttpGetThread is interrupted!");
			}
		} else {
			Log.e(TAG, "interrupt(): mHttpGetThread is null!");
		}
		Log.d(TAG, "interrupt() end");
	}

	private abstract class CustomThread extends Thread {

		private boolean mFlag = false;
		private int mTime = 0;
		private final String TAG = CustomThread.class.getSimpleName();

		/**
		 * The thread starts before mFlag is set, but run and this method lock the same object, so
		 * run cannot test mFlag until this returns.
		 */
		public synchronized void startThread(int time) {
			Log.d(TAG, "startThread() start");
			super.start();
			mFlag = true;
			mTime = time;
			Log.d(TAG, "startThread() end");
		}

		public synchronized void stopThread() {
			Log.d(TAG, "stopThread() start");
			super.stop();
			mFlag = false;
			Log.d(TAG, "stopThread() end");
		}

		@Override
		public synchronized void run() {
			Log.d(TAG, "run() start");
			try {
				// Each _execute here ends by calling stopThread, so only one pass is made; mTime
				// of 0 skips the sleep.
				while (mFlag) {
					_execute();
					try {
						if (mTime > 0) {
							Thread.sleep(mTime);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "run() end");
		}

		protected abstract void _execute();
	}
}
