package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the object address (ConstantValues.SELECT_COLLECTION) whether a user has collected a
 * programme. The reply is a plain integer, 1 when collected.
 */
public class HttpGetSelectCollection {

	private HttpGetAsync mHttpGet = new HttpGetAsync();
	private final String TAG = HttpGetSelectCollection.class.getSimpleName();

	public boolean start(final HttpGetSelectCollectionCallback callback, String uuid, String programId) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null) {
			Map<String, String> nvps = new HashMap<String, String>();
			nvps.put("type", "select");
			nvps.put("opertype", "collection");
			nvps.put("userid", uuid);
			nvps.put("objectid", programId);
			result = mHttpGet.start(new HttpGetAsyncCallback() {
				@Override
				public void onData(String data) {
					Log.d(TAG, "onData() data = " + data);
					callback.onSelectCollection(Integer.parseInt(data.trim()));
				}

				@Override
				public void onError(Exception e) {
					callback.onError(e);
				}
			}, ConstantValues.SELECT_COLLECTION, nvps);
		}
		Log.d(TAG, "start() end");
		return result;
	}
}
