package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the statistics address (ConstantValues.SCORE_RECORD) for a user's score of a programme. The
 * reply is a plain integer, the score.
 */
public class HttpGetScoreRecord {

	public static class ScoreRecordData {
		public int mScore = 0;
	}

	private HttpGetAsync mHttpGet = new HttpGetAsync();
	private final String TAG = HttpGetScoreRecord.class.getSimpleName();

	public boolean start(final HttpGetScoreRecordCallback callback, String uuid, String programId) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null) {
			Map<String, String> nvps = new HashMap<String, String>();
			nvps.put("uuid", uuid);
			nvps.put("programid", programId);
			result = mHttpGet.start(new HttpGetAsyncCallback() {
				@Override
				public void onData(String data) {
					Log.d(TAG, "onData() data = " + data);
					ScoreRecordData record = new ScoreRecordData();
					record.mScore = Integer.parseInt(data.trim());
					callback.onScoreRecordData(record);
				}

				@Override
				public void onError(Exception e) {
					callback.onError(e);
				}
			}, ConstantValues.SCORE_RECORD, nvps);
		}
		Log.d(TAG, "start() end");
		return result;
	}
}
