/*
 * Performs one HTTP GET with a string parameter on a background thread and hands the reply text,
 * or the exception, to an HttpGetAsyncCallback. start builds a new CustomThread on each call and
 * keeps only the latest in mHttpGetThread, which is the thread interrupt targets.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

public class HttpJsonGetAsync {

	private CustomThread mHttpGetThread = null;
	private final String TAG = HttpJsonGetAsync.class.getSimpleName();

	public HttpJsonGetAsync() {
		Log.d(TAG, "HttpJsonGetAsync() start");
		Log.d(TAG, "HttpJsonGetAsync() end");
	}

	/**
	 * A null callback or a null or empty url makes it return false with nothing started; true
	 * means only that the thread was launched.
	 */
	public boolean start(final HttpGetAsyncCallback callback, final String url, final String param) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null && url != null && url.length() > 0) {
			mHttpGetThread = new CustomThread() {
				@Override
				protected void _execute() {
					try {
						// Both the data and error callbacks run on this worker thread, so callers
						// that touch Android views must switch to the main thread themselves.
						String data = Http_json.get(url, param);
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
		 * super.start comes before the fields are set, yet run shares this monitor, so it waits
		 * until mFlag and mTime are in place.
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
				// stopThread at the end of _execute ends this loop after the first request.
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
