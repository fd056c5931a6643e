package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import com.zalritix.istouch.client.screenmoving.data.CollectionData;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a collection record to the object address (ConstantValues.SET_COLLECTION). The reply is a
 * plain integer.
 */
public class HttpGetSetCollection {

	private HttpGetAsync mHttpGet = new HttpGetAsync();
	private final String TAG = HttpGetSetCollection.class.getSimpleName();

	public boolean start(final HttpGetSetCollectionCallback callback, CollectionData data) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null && data != null) {
			Map<String, String> nvps = new HashMap<String, String>();
			nvps.put("type", data.mType);
			nvps.put("userid", data.mUserId);
			nvps.put("opertype", data.mOperType);
			nvps.put("objectid", data.mObjectId);
			nvps.put("objectname", data.mObjectName);
			nvps.put("objectaction", data.mObjectAction);
			nvps.put("objecttype", data.mObjectType);
			nvps.put("objectext", data.mObjectText);
			nvps.put("epgid", data.mEpgId);
			// The names arrive joined with an already encoded "|" ("%7c"); Http.get encodes the
			// values itself, so the separator is handed over plain.
			nvps.put("objecdirector", data.mDirectors.replace("%7c", "|"));
			nvps.put("objecactor", data.mActors.replace("%7c", "|"));
			result = mHttpGet.start(new HttpGetAsyncCallback() {
				@Override
				public void onData(String data) {
					Log.d(TAG, "onData() data = " + data);
					callback.onCollectionData(Integer.parseInt(data.trim()));
				}

				@Override
				public void onError(Exception e) {
					callback.onError(e);
				}
			}, ConstantValues.SET_COLLECTION, nvps);
		}
		Log.d(TAG, "start() end");
		return result;
	}
}
