/*
 * Keeps process-wide state in static fields reached through a lazily created singleton: the device
 * description, phone and TV list strings, the current SSID, a five-thread executor and a URL-keyed
 * map of string futures. setDeviceBaseInfo must run before the device info is read, since it also
 * sets HttpHead's server domain.
 */
package com.elvatro.framework.common;

import android.util.Log;

import com.elvatro.framework.data.DeviceBaseInfo;
import com.elvatro.framework.thread.HttpHead;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GlobalData {
	private static final String TAG = "GlobalData";
	public static String DEVICE_FILTER = "com.elvatro.framework.deviceinfo";

	private static DeviceBaseInfo mDeviceBaseInfo = null;
	private static String mPhoneList = "";
	private static String mTVList = "";
	private static String mSsid = "unknown";
	/**
	 * Despite the field name, this is a fixed pool of five threads created at class load; further
	 * tasks wait in its queue.
	 */
	private static ExecutorService mCachedThreadPool = Executors
			.newFixedThreadPool(5);
	private static HashMap<String, Future<String>> mFutureMap = new HashMap<String, Future<String>>();
	private static GlobalData mInstance = null;

	public static GlobalData getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalData();
		}
		return mInstance;
	}

	private GlobalData() {
		Log.d(TAG, "new GlobalData()");
	}

	/**
	 * value must be non-null, because its server domain is handed straight to HttpHead.
	 */
	public void setDeviceBaseInfo(DeviceBaseInfo value) {
		mDeviceBaseInfo = value;
		HttpHead.setServerDomain(mDeviceBaseInfo.mMsServerDomain);
	}

	public DeviceBaseInfo getDeviceBaseInfo() {
		return mDeviceBaseInfo;
	}

	public synchronized void setPhoneList(String value) {
		mPhoneList = value;
	}

	public synchronized String getPhoneList() {
		return mPhoneList;
	}

	public synchronized void setTVList(String value) {
		mTVList = value;
	}

	public synchronized String getTVList() {
		return mTVList;
	}

	public synchronized void setSsid(String value) {
		Log.d(TAG, "setSsid() ssid=" + value);
		mSsid = value;
	}

	public synchronized String getSsid() {
		Log.d(TAG, "getSsid() ssid=" + mSsid);
		return mSsid;
	}

	public ExecutorService getThreadPool() {
		Log.d(TAG, "getThreadPool() start.");
		Log.d(TAG, "getThreadPool() end.");
		return mCachedThreadPool;
	}

	/**
	 * After shutdown the shared pool accepts no new tasks and is not recreated here, so later
	 * submissions through getThreadPool are rejected.
	 */
	public void closeThreadPool() {
		Log.d(TAG, "closeThreadPool() start.");
		mCachedThreadPool.shutdown();
		Log.d(TAG, "closeThreadPool() end.");
	}
	
	public void addFuture(String url, Future<String> Future){
		Log.d(TAG, "addFuture() start.");
		// A second future for the same URL replaces the first in the map.
		mFutureMap.put(url, Future);
		Log.d(TAG, "addFuture() end map size = " + mFutureMap.size());
		
	}
	public void removeFuture(String url){
		Log.d(TAG, "removeFuture() start.");
		Future<String> request = mFutureMap.get(url);
		// Only the map entry is dropped; the future is not cancelled and its task keeps running.
		mFutureMap.remove(url);
		Log.d(TAG, "removeFuture() end map size = " + mFutureMap.size());
		
	}
	
	public void removeAllFuture(){
		Log.d(TAG, "removeAllFuture() start.");
		mFutureMap.clear();
		Log.d(TAG, "removeAllFuture() end.");
	}
	
	public Future<String> getFuture(String url){
		Log.d(TAG, "getFuture() start key = " + url);
		Future<String> request = mFutureMap.get(url);
		Log.d(TAG, "getFuture() end.");
		return request;
	}
}
