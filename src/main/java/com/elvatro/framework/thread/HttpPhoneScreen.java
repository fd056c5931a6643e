/*
 * Sends one phoneUid to the phone screen-projection endpoint from HttpHead. start returns the body
 * or null on the caller's thread, while startAsync queues it and reports through the callback. The
 * constructor's key links the async request to this instance so that cancel can interrupt it.
 */
package com.elvatro.framework.thread;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <PRE>
 *  手机照屏
 * </PRE>
 *
 */
public class HttpPhoneScreen {
	// Future唯一标识
	private String mFutureKey = null;
	private HttpAsyncCallback mCallback = null;

	private final String TAG = HttpPhoneScreen.class.getSimpleName();

	public HttpPhoneScreen() {
		Log.d(TAG, "HttpPhoneScreen() start.");
		_initKey();
		Log.d(TAG, "HttpPhoneScreen() end.");
	}

	public boolean startAsync(final HttpAsyncCallback _callback,
			String phoneUid) {
		Log.d(TAG, "startAsync() start.");
		// Stays false; success or failure is known only through the callback.
		boolean result = false;
		mCallback = _callback;
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		parm.add(new BasicNameValuePair("phoneUid", phoneUid));
		// The callback runs on a pool thread, so UI work in it must be posted back to the main
		// thread.
		BaseHttpPost.asyncPost(mCallback, HttpHead.getMsPhoneScreenProjection(),
				parm, mFutureKey);
		Log.d(TAG, "startAsync() end.");
		return result;
	}
	
	/**
	 * Blocks until the POST completes or a timeout fires (30 s connect, 300 s read), and returns
	 * null on any failure.
	 */
	public String start(String phoneUid) {
		Log.d(TAG, "start() start.");
		String data = null;
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		parm.add(new BasicNameValuePair("phoneUid", phoneUid));
		try {
			data = BaseHttpPost.postString(HttpHead.getMsPhoneScreenProjection(), parm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "start() end result=" + data);
		return data;
	}

	/**
	 * 终止请求（cancel）
	 * */
	public void cancel() {
		Log.d(TAG, "cancel() start.");
		// Does nothing if no async request is registered under this key.
		BaseHttpPost.cancelFuture(mFutureKey);
		Log.d(TAG, "cancel() end.");
	}

	/**
	 * 初始化异步请求标示
	 * */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		// Key is generated once per instance; it combines the current milliseconds with a random
		// 0–99 suffix.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int) (Math.random() * 100));
		Log.d(TAG, "_initKey() end.");
	}
}
