/*
 * Holds one watched-history record with defaults mType "add" and mOperType "watched". It has no
 * parsing code, so callers fill every other field, including the nested TitleData created with it.
 */
package com.zalritix.istouch.client.screenmoving.data;

public class WatchedData
{
	public String mType = "add";
	public String mUserId = null;
	public String mVedioType = null;
	public String mOperType = "watched";
	public String mEpgId = null;
	public String mObjectId = null;
	public String mDatePoint = null;
	public int mDetailsId = 0;
	public long mCollectionTime = 0;
	public TitleData mTitleData = new TitleData();
	public long templateId = 0;

	public static class TitleData
	{
		/**
		 * Numeric fields start at 0 and text fields at null.
		 */
		public int assortId;
        public long lastProgramId;
		public String mType = null;
		public String mPicurl = null;
		public String mTitle = null;
		public String mDirectors = null;
		public String mActor = null;
		public String mUrl = null;
		public String mObjectId = null;
		public String mEpgId = null;
	}
}
