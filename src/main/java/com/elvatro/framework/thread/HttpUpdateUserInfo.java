/*
 * Sends a phone-info update to the update-phone-info URL from HttpHead with three form fields:
 * "type", "uid" taken from phoneUid and "info" taken from phoneInfo. start performs the post
 * synchronously and returns the response text, or null on failure. startAsync passes the callback
 * and this instance's future key to BaseHttpPost, and cancel passes that same key to cancelFuture.
 */
package com.elvatro.framework.thread;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpUpdateUserInfo {
	/**
	 * Set once in the constructor, so several startAsync calls on one instance share a single key.
	 */
	private String mFutureKey = null;
	
	private HttpAsyncCallback mCallback = null;
	
	private final String TAG = HttpUpdateUserInfo.class.getSimpleName();
	
	public HttpUpdateUserInfo(){
		Log.d(TAG, "HttpUpdateUserInfo() start.");

		_initKey();
		
		Log.d(TAG, "HttpUpdateUserInfo() end.");		
	}
	
	public boolean startAsync(HttpAsyncCallback callback, String type, String phoneUid, String phoneInfo){
		Log.d(TAG, "startAsync() start.");
		
		boolean result = false;
		
		mCallback = callback;
	    
		List<NameValuePair> param = new ArrayList<>();
		
	    param.add(new BasicNameValuePair("type", type));
	    param.add(new BasicNameValuePair("uid", phoneUid));
	    param.add(new BasicNameValuePair("info", phoneInfo));
	    
	    BaseHttpPost.asyncPost(mCallback, HttpHead.getUpdatePhoneInfo(), param, mFutureKey);
	    
	    Log.d(TAG, "startAsync() end.");
	    
		// Stays false on every path, so the outcome is not reported through this return value.
		return result;
	}
	
	public String start(String type, String phoneUid, String phoneInfo){
		Log.d(TAG, "start() start.");
		
		String result = null;
		
		List<NameValuePair> param = new ArrayList<>();
		
	    param.add(new BasicNameValuePair("type", type));
	    param.add(new BasicNameValuePair("uid", phoneUid));
	    param.add(new BasicNameValuePair("info", phoneInfo));
	    
	    try {
			// Failures are printed and swallowed, which leaves result null.
			result = BaseHttpPost.postString(HttpHead.getUpdatePhoneInfo(), param);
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
		
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random()*100));
		
		Log.d(TAG, "_initKey() end.");
	}
}
