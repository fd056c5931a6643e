/*
 * Posts device state to the report-device-info URL from HttpHead, sending the deviceinfo argument
 * under the parameter name "states" along with an "init" value. start blocks and returns the
 * response string. startAsync hands the request and this instance's future key to BaseHttpPost,
 * and cancel later passes that same key to cancelFuture.
 */
package com.elvatro.framework.thread;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpReportDeviceInfo {
	private String mFutureKey = null;
	
	private HttpAsyncCallback mCallback = null;
	
	private final String TAG = HttpReportDeviceInfo.class.getSimpleName();
	
	public HttpReportDeviceInfo(){
		Log.d(TAG, "HttpReportDeviceInfo() start.");
		
		_initKey();
		
		Log.d(TAG, "HttpReportDeviceInfo() end.");
	}
	
	public boolean startAsync(HttpAsyncCallback callback, String deviceinfo, String init){
		Log.d(TAG, "start() start.");
		
		boolean result = false;
		
		mCallback = callback;
		
		List<NameValuePair> param = new ArrayList<>();
		
		param.add(new BasicNameValuePair("states", deviceinfo));
		param.add(new BasicNameValuePair("init", init));
		
		BaseHttpPost.asyncPost(callback, HttpHead.getReportDeviceInfo(), param, mFutureKey);
		
		Log.d(TAG, "start() end.");
		
		// result is never reassigned, so the returned flag is always false.
		return result;
	}
	
	public String start(String deviceinfo, String init){
		Log.d(TAG, "start() start.");
		
		String result = null;
		
		List<NameValuePair> param = new ArrayList<>();
		
		param.add(new BasicNameValuePair("states", deviceinfo));
		param.add(new BasicNameValuePair("init", init));
		
		try {
			// Exceptions are printed and swallowed, so null comes back whenever the post throws.
			result = BaseHttpPost.postString(HttpHead.getReportDeviceInfo(), param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "start() end.");
		
		return result;
	}
	
	public void cancel(){
		Log.d(TAG, "cancel() start.");
		
		BaseHttpPost.cancelFuture(mFutureKey);
		
		Log.d(TAG, "cancel() end.");
	}
	
	private void _initKey(){
		Log.d(TAG, "_initKey() start.");
		
		// The key is built once in the constructor from the millisecond time plus a suffix from 0
		// to 99, the same scheme the other request classes use.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random()*100));
		
		Log.d(TAG, "_initKey() end.");
	}
}
