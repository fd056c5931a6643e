/*
 * Posts a JSON object to a URL on a background thread through Http_xmpp.post and delivers the
 * response text, or the thrown exception, to an HttpGetAsyncCallback. Its CustomThread follows the
 * same start, single-run and interrupt pattern as the upload helper, with mHttpGetThread holding
 * the latest worker.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import org.json.JSONObject;

public class HttpXmppPostAsync {

	private CustomThread mHttpGetThread = null;
	private final String TAG = HttpXmppPostAsync.class.getSimpleName();
	
	/**
	 * 构造方法
	 */
	public HttpXmppPostAsync() {
		Log.d(TAG, "HttpHeaderPostAsync() start");
		Log.d(TAG, "HttpHeaderPostAsync() end");
	}

	/**
	 * Returns false without starting a thread when callback is null or url is null or empty; json
	 * may be null, which sends a POST with no body.
	 */
	public boolean start(final HttpGetAsyncCallback callback, final String url, final JSONObject json, final String authkey) {
		Log.d(TAG, "start() start");
		boolean result = false;
		
		if (null == callback || null == url || 0 >= url.length() ) {
			Log.e(TAG, "start(): callback or url is null!");
		} else {
			mHttpGetThread = new CustomThread(){
				@Override
				protected void _execute() {
					try {
						// data is null when the server answers with a status other than 200.
						String data = Http_xmpp.post(url, json);
						
						callback.onData(data);
					} catch (Exception e) {
						callback.onError(e);
					}
					
					this.stopThread();
				}
			};
			mHttpGetThread.startThread(0);

			result = true;
		}

		Log.d(TAG, "start() end");
		
		return result;
	}


	public void interrupt() {
		Log.d(TAG, "interrupt() start");
		
		if (null == mHttpGetThread) {
			Log.e(TAG, "interrupt(): mHttpGetThread is null!");
		} else {
			if (!mHttpGetThread.isInterrupted()) {
				mHttpGetThread.interrupt();
			} else {
				Log.e(TAG, "interrupt(): mHttpGetThread is interrupted!");
			}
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
			
			super.stop();
			mFlag = false;
			
			Log.d(TAG, "stopThread() end");
		}
		
		/**
		 * Being synchronized, run waits until startThread has set mFlag, so the first _execute
		 * call is not skipped.
		 */
		public synchronized void run() {
			Log.d(TAG, "run() start");
			
			try {
				while (mFlag) {
					_execute();
					
					try {
						if (0 < mTime) {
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
