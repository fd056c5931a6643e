/*
 * Posts tvAnonymousUid, phoneUid and relationType to the enter-relation endpoint from HttpHead,
 * either blocking through postString or asynchronously through asyncPost. The constructor makes
 * one future key per instance, and cancel uses that key to interrupt the async request started by
 * this instance.
 */
package com.elvatro.framework.thread;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <PRE>
 *  进入群聊/创建群聊
 * </PRE>
 *
 */
public class HttpEnterRelation {
	// Future唯一标识
	private String mFutureKey = null;
	private HttpAsyncCallback mCallback = null;

	private final String TAG = HttpEnterRelation.class.getSimpleName();

	public HttpEnterRelation() {
		Log.d(TAG, "HttpEnterRelation() start.");
		_initKey();
		Log.d(TAG, "HttpEnterRelation() end.");
	}

	/**
	 * The result is always false; the outcome arrives only through _callback on a pool thread.
	 */
	public boolean startAsync(final HttpAsyncCallback _callback,
			String tvAnonymousUid, String phoneUid, String relationType) {
		Log.d(TAG, "start() start.");
		boolean result = false;
		mCallback = _callback;
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		parm.add(new BasicNameValuePair("tvAnonymousUid",tvAnonymousUid));
		parm.add(new BasicNameValuePair("phoneUid", phoneUid));
		parm.add(new BasicNameValuePair("relationType", relationType));
		// The same mFutureKey is used for every call on this instance, so a second async call
		// before the first finishes shares its key.
		BaseHttpPost.asyncPost(mCallback, HttpHead.getEnterRelation(),
				parm, mFutureKey);
		Log.d(TAG, "start() end.");
		return result;
	}
	/**
	 * Blocks the calling thread and swallows all exceptions, returning null on failure, a non-200
	 * status or a missing status line.
	 */
	public String start(String tvAnonymousUid,String phoneUid,String relationType) {
		Log.d(TAG, "start() start.");
		String data = null;
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		parm.add(new BasicNameValuePair("tvAnonymousUid", tvAnonymousUid));
		parm.add(new BasicNameValuePair("phoneUid", phoneUid));
		parm.add(new BasicNameValuePair("relationType", relationType));
		try {
			data = BaseHttpPost.postString(HttpHead.getEnterRelation(), parm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "start() end result=" + data);
		return data;
	}
	/**
	 * 终止请求（cancel）
	 */
	public void cancel() {
		Log.d(TAG, "cancel() start.");
		BaseHttpPost.cancelFuture(mFutureKey);
		Log.d(TAG, "cancel() end.");
	}

	/**
	 * 初始化异步请求标示
	 * */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		// Key is the current time in milliseconds followed by a random 0–99; for example, 123456
		// and 7 give "1234567".
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int) (Math.random() * 100));
		Log.d(TAG, "_initKey() end.");
	}
}
