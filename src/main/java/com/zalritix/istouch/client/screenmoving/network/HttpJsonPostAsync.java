/*
 * Posts a JSON object to a URL on a background thread and reports the reply text or the exception
 * to an HttpGetAsyncCallback. Each start call makes a new single-use CustomThread stored in
 * mHttpGetThread, replacing any earlier one, and interrupt signals that thread.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import org.json.JSONObject;

public class HttpJsonPostAsync {

	private CustomThread mHttpGetThread = null;
	private final String TAG = HttpJsonPostAsync.class.getSimpleName();

	public HttpJsonPostAsync() {
		Log.d(TAG, "HttpPostAsync() start");
		Log.d(TAG, "HttpPostAsync() end");
	}

	/**
	 * Only callback and url are checked; json is passed to Http_json.post as given. Returns true
	 * once the thread starts, before any reply.
	 */
	public boolean start(final HttpGetAsyncCallback callback, final String url, final JSONObject json) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null && url != null && url.length() > 0) {
			mHttpGetThread = new CustomThread() {
				@Override
				protected void _execute() {
					try {
						String data = Http_json.post(url, json);
						callback.onData(data);
					} catch (Exception e) {
						// Any exception from the request or from onData itself is routed to
						// onError.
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

		public synchronized void startThread(int time) {
			Log.d(TAG, "startThread() start");
			super.start();
			mFlag = true;
			mTime = time;
			Log.d(TAG, "startThread() end");
		}

		public synchronized void stopThread() {
			Log.d(TAG, "stopThread() start");
			// Also reached from inside _execute on the worker thread, where run already holds this
			// lock, so the reentrant synchronized call does not block.
			super.stop();
			mFlag = false;
			Log.d(TAG, "stopThread() end");
		}

		@Override
		public synchronized void run() {
			// mFlag is read only after startThread releases the shared lock, so the first check
			// sees true.
			Log.d(TAG, "run() start");
			try {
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
