/*
 * Fetches the TV list for one phoneId from HttpHead's TV-list endpoint, either synchronously
 * through postString or on the shared pool through asyncPost. A key made in the constructor ties
 * the async request to this instance so that cancel can interrupt it.
 */
package com.elvatro.framework.thread;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <PRE>
 * 拉取正在使用的TV
 * </PRE>
 *
 */
public class HttpGetTVList {
	// Future唯一标识
	private String mFutureKey = null;
	private HttpAsyncCallback mCallback = null;

	private final String TAG = HttpGetTVList.class.getSimpleName();

	public HttpGetTVList() {
		Log.d(TAG, "HttpGetTVList() start.");
		_initKey();
		Log.d(TAG, "HttpGetTVList() end.");
	}

	public boolean startAsync(final HttpAsyncCallback _callback,
			String phoneId) {
		Log.d(TAG, "startAsync() start.");
		// Always returns false; the response is delivered to _callback.
		boolean result = false;
		mCallback = _callback;
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		parm.add(new BasicNameValuePair("phoneId", phoneId));
		// Uses the form field name "phoneId", unlike the other requesters, which send "phoneUid".
		BaseHttpPost.asyncPost(mCallback, HttpHead.getGetTVList(), parm, mFutureKey);
		Log.d(TAG, "startAsync() end.");
		return result;
	}
	
	/**
	 * Blocking variant: it returns the body on HTTP 200, and returns null on other statuses or on
	 * any exception, which is printed.
	 */
	public String start(String phoneId) {
		Log.d(TAG, "start() start.");
		String data = null;
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		parm.add(new BasicNameValuePair("phoneId", phoneId));
		try {
			data = BaseHttpPost.postString(HttpHead.getGetTVList(), parm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "start() end result=" + data);
		return data;
	}

	/**
	 * 取消请求（cancel）
	 * */
	public void cancel() {
		Log.d(TAG, "cancel() start.");
		// Interrupts and unregisters the pending request if it has not already completed.
		BaseHttpPost.cancelFuture(mFutureKey);
		Log.d(TAG, "cancel() end.");
	}

	/**
	 * 初始化异步请求标示
	 * */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		// Same scheme as the other requesters: milliseconds plus a random 0–99 suffix.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int) (Math.random() * 100));
		Log.d(TAG, "_initKey() end.");
	}
}
