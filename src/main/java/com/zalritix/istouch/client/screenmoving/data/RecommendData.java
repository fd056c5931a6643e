package com.zalritix.istouch.client.screenmoving.data;

/**
 * One entry of the home page banner (a menu of the recommendation document).
 */
public class RecommendData {
	public String mId = null;
	public String mMovieName = null;
	public String mAction = null;
	public String mActionUrl = null;
	public String mThumPath = null;
	public boolean mIsLoad = false;
}
