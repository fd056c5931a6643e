/*
 * Sends a remove-relation request carrying a TV anonymous uid and a phone uid, either
 * synchronously through start or asynchronously through startAsync. The constructor builds one
 * future key per instance. startAsync and cancel both pass that same key to BaseHttpPost, which
 * ties cancel to this instance's asynchronous post.
 */
package com.elvatro.framework.thread;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpRemoveRelation {
	/**
	 * Fixed for the instance's lifetime by _initKey, so repeated startAsync calls reuse it.
	 */
	private String mFutureKey = null;
	
	private HttpAsyncCallback mCallback = null;
	
	private final String TAG = HttpRemoveRelation.class.getSimpleName();
	
	public HttpRemoveRelation(){
		Log.d(TAG, "HttpRemoveRelation() start.");
		
		_initKey();
		
		Log.d(TAG, "HttpRemoveRelation() end.");
	}
	
	public boolean startAsync(HttpAsyncCallback callback, String tvAnonymousUid, String phoneUid){
		Log.d(TAG, "startAsync() start.");
		
		boolean result = false;
		
		mCallback = callback;
		
		List<NameValuePair> param = new ArrayList<>();
		
		param.add(new BasicNameValuePair("tvAnonymousUid", tvAnonymousUid));
		param.add(new BasicNameValuePair("phoneUid", phoneUid));
		
		BaseHttpPost.asyncPost(mCallback, HttpHead.getRemoveRelation(), param, mFutureKey);
		
		Log.d(TAG, "startAsync() end.");
		
		// Never reassigned after its declaration, so every call returns false.
		return result;
	}
	
	public String start(String tvAnonymousUid, String phoneUid){
		Log.d(TAG, "start() start.");
		
		String result = null;
		
		List<NameValuePair> param = new ArrayList<>();
		
		param.add(new BasicNameValuePair("tvAnonymousUid", tvAnonymousUid));
		param.add(new BasicNameValuePair("phoneUid", phoneUid));
		
		try {
			// Any exception is caught below and printed, so a failed post yields null rather than
			// throwing.
			result = BaseHttpPost.postString(HttpHead.getRemoveRelation(), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, "start() end result=" + result);
		
		return result;
	}
	
	public void cancel(){
		Log.d(TAG, "cancel() start.");
		
		BaseHttpPost.cancelFuture(mFutureKey);
		
		Log.d(TAG, "cancel() end.");
	}
	
	private void _initKey(){
		Log.d(TAG, "_initKey() start.");
		
		// The key is the current millisecond time followed by a random value from 0 to 99 in
		// decimal; for example, 1234567890123 and 42 give "123456789012342".
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random()*100));
		
		Log.d(TAG, "_initKey() end.");
	}
}
