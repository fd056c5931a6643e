/*
 * Holds one collection record. The JSON constructor fills only the nested TitleData, and for a
 * watchtv record it replaces those values with fields from an embedded data object. The outer
 * fields keep their defaults, such as mType "add", until callers set them.
 */
package com.zalritix.istouch.client.screenmoving.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionData
{
	public String mType = "add";
	public String mUserId = null;
	public String mOperType = "collection";// 点播收藏
	public String mObjectId = null;
	public String mObjectName = null;
	public String mObjectAction = null;
	public String mObjectType = null;
	public String mObjectText = null;
	public String mObjectparam;
	public String mEpgId = null;
	public String mDirectors = null;
	public String mActors = null;
	public String mDateLine = null;
	public String mDatePoint = null;
	public TitleData mTitleData = new TitleData();

	public static class TitleData
	{
		public String objectid;
		public String opertype;
		public String objecactor;
		public String objectext;
		public String objectname;
		public String objecdirector;
		public String objectaction;
		public String objectactionurl;
		public String objecttype;
		public String objectparam;
		public String boxuserid;
		public String epgid;
		/**
		 * Set only on the watchtv path; other records leave assortId and lastProgramId at 0.
		 */
		public int assortId;
		public long lastProgramId;
	}

	public CollectionData()
	{

	}

	public CollectionData(JSONObject json)
	{
		// epgid starts as the top-level objectid; a watchtv record overwrites it with catgId.
		mTitleData.epgid = json.optString("objectid");
		mTitleData.objecttype = json.optString("objecttype");
		mTitleData.objecactor = json.optString("objecactor");
		mTitleData.objecdirector = json.optString("objecdirector");
		mTitleData.objectext = json.optString("objectext");
		mTitleData.objectname = json.optString("objectname");
		mTitleData.objectparam = json.optString("objectparam");
		if (mTitleData.objectparam == null)
		{
			mTitleData.objectparam = "";
		}
                // optString returns an empty string for an absent key, so this equals call still
                // works when objecttype is missing.
                if (mTitleData.objecttype.equals("watchtv"))
                {
                    try
                    {
                    	// An absent data key yields an empty string, which makes the JSONObject
                    	// constructor throw, so the catch leaves all top-level values in place.
                    	// After a successful parse the opt calls cannot throw, so all seven fields
                    	// are replaced together.
                    	JSONObject data = new JSONObject(json.optString("data"));
                    	mTitleData.epgid = data.optString("catgId");
                		mTitleData.objecactor = data.optString("leading");
                		mTitleData.objecdirector = data.optString("director");
                		mTitleData.objectext = data.optString("img");
                		mTitleData.objectname = data.optString("catgName");
                		mTitleData.assortId = data.optInt("assortId");
                		mTitleData.lastProgramId = data.optLong("lastProgramId");
                        
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    
                    
                }
	}

}
