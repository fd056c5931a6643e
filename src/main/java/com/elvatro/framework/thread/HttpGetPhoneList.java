/*
 * Requests the phone list for one tvAnonymousUid from HttpHead's phone-list endpoint. start blocks
 * and returns the body or null, while startAsync queues the request and reports through the
 * callback. A per-instance key generated in the constructor lets cancel stop this instance's async
 * request.
 */
package com.elvatro.framework.thread;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <PRE>
 * 拉取正在使用的手机
 * </PRE>
 *
 */
public class HttpGetPhoneList {
	// Future唯一标识
	private String mFutureKey = null;
	private HttpAsyncCallback mCallback = null;

	private final String TAG = HttpGetPhoneList.class.getSimpleName();

	public HttpGetPhoneList() {
		Log.d(TAG, "HttpGetPhoneList() start.");
		_initKey();
		Log.d(TAG, "HttpGetPhoneList() end.");
	}

	/*
	 * 1.tvAnonymousUid
	 */
	public boolean startAsync(final HttpAsyncCallback _callback,
			String tvAnonymousUid) {
		Log.d(TAG, "startAsync() start.");
		// Never set to anything but false; callers should rely on the callback instead.
		boolean result = false;
		mCallback = _callback;
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		parm.add(new BasicNameValuePair("tvAnonymousUid", tvAnonymousUid));
		// Registers the request in GlobalData under this instance's key, which is what cancel
		// looks up.
		BaseHttpPost.asyncPost(mCallback, HttpHead.getGetPhoneList(), parm, mFutureKey);
		Log.d(TAG, "startAsync() end.");
		return result;
	}
	
	/**
	 * Runs the POST on the caller's thread, so it must not be called from a thread that cannot
	 * block; errors are printed and turn into null.
	 */
	public String start(String tvAnonymousUid) {
		Log.d(TAG, "start() start.");
		String data = null;
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		parm.add(new BasicNameValuePair("tvAnonymousUid", tvAnonymousUid));
		try {
			data = BaseHttpPost.postString(HttpHead.getGetPhoneList(), parm);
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
		// Has an effect only while the async request is still registered, that is, before its
		// callback has started.
		BaseHttpPost.cancelFuture(mFutureKey);
		Log.d(TAG, "cancel() end.");
	}

	/**
	 * 初始化异步请求标示
	 * */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		// Time-plus-random key, for example 98765 and 3 give "987653"; it is fixed for the life of
		// the instance.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int) (Math.random() * 100));
		Log.d(TAG, "_initKey() end.");
	}
}
