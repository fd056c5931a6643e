package com.zalritix.istouch.client.screenmoving.data;

/**
 * One poster of a home page row.
 */
public class EpgHomepageData {
	public String mId = null;
	public String mMovieName = null;
	public String mAction = null;
	public String mNetworkPath = null;
	public String mThumPath = null;
	public boolean mIsLoad = false;
}
