/*
 * Reads two device facts through Android system services: the telephony device identifier and
 * whether the active network is Wi-Fi. A lazily created shared instance exposes both, and neither
 * method keeps state between calls.
 */
package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelePhoneUtils {
	
	private static final String TAG = "TelePhoneUtils";
	
	private static TelePhoneUtils telePhoneUtils = null;
	
	private TelePhoneUtils(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static TelePhoneUtils getInstance(){
		if (telePhoneUtils == null){
			telePhoneUtils = new TelePhoneUtils();
		}
		
		return telePhoneUtils;
	}
	
	public String getMIEI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);
		String miei = tm.getDeviceId();
		Log.i(TAG, String.valueOf(miei));
		
		return miei;
	}
	
	public boolean getWiFiOrNot(Context context){
		boolean ret = false;
		Log.d(TAG, "getWiFiOrNot start");
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as when no connection is up, gives false just as a mobile network
        // does.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
        	Log.d(TAG, "getWiFiOrNot end true");
        	ret = true;
        }else{
        	Log.d(TAG, "getWiFiOrNot end false");
        }
        return ret;
	}
	
	
	
}
