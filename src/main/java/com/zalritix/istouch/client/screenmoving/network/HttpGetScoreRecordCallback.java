package com.zalritix.istouch.client.screenmoving.network;

/**
 * Result of HttpGetScoreRecord.
 */
public interface HttpGetScoreRecordCallback {

	public void onScoreRecordData(HttpGetScoreRecord.ScoreRecordData data);

	public void onError(Exception e);
}
