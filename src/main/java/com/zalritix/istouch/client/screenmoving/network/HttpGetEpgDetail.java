package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.framework.xml.PullXmlParserCallback;
import com.zalritix.istouch.framework.xml.PullXmlParserError;
import com.zalritix.istouch.framework.xml.PullXmlParserThread;

import java.util.List;
import java.util.Map;

/**
 * Fetches a programme detail document (the banner's action URL) and parses it into an
 * EpgDetailData. The document is the XML form of movieDetail.json, with the same names:
 *
 * <pre>
 * &lt;Service&gt;
 *   &lt;id/&gt;&lt;name/&gt;&lt;length/&gt;(minutes)&lt;cpcode/&gt;&lt;programCount/&gt;
 *   &lt;programClass/&gt;&lt;zone/&gt;&lt;actor/&gt;&lt;director/&gt;("|"-separated)
 *   &lt;releaseDate/&gt;&lt;picurl/&gt;&lt;information/&gt;&lt;definition/&gt;&lt;relationlist/&gt;
 *   &lt;sources&gt;&lt;source&gt;&lt;id/&gt;&lt;name/&gt;&lt;actionURL/&gt;&lt;action/&gt;&lt;fileSize/&gt;&lt;/source&gt;...&lt;/sources&gt;
 * &lt;/Service&gt;
 * </pre>
 */
public class HttpGetEpgDetail {

	private final String TAG = HttpGetEpgDetail.class.getSimpleName();

	public HttpGetEpgDetail() {
		Log.d(TAG, "HttpGetEpgDetail() start");
		Log.d(TAG, "HttpGetEpgDetail() end");
	}

	public void start(final HttpGetEpgDetailCallback callback, String url) {
		Log.d(TAG, "start() start url = " + url);
		PullXmlParserThread parser = new PullXmlParserThread(0, new PullXmlParserCallback() {
			private EpgDetailData mData = null;
			private EpgDetailData.PlayerInfo mSource = null;
			private String mTag = null;

			@Override
			public void startDocument() {
				mData = new EpgDetailData();
				mData.mType = "vod";
				callback.startDocument();
			}

			@Override
			public void startFlag(String localName, Map<String, String> attributes) {
				mTag = localName;
				if ("source".equals(localName)) {
					mSource = new EpgDetailData.PlayerInfo();
				}
			}

			@Override
			public void endFlag(String localName) {
				mTag = null;
				if ("source".equals(localName) && mSource != null) {
					mData.mPlayerList.add(mSource);
					mSource = null;
				}
			}

			@Override
			public void text(String s) {
				if (mTag == null || s == null) {
					return;
				}
				s = s.trim();
				if (mSource != null) {
					if ("id".equals(mTag)) {
						mSource.mId = s;
					} else if ("name".equals(mTag)) {
						mSource.mName = s;
					} else if ("actionURL".equals(mTag)) {
						mSource.mUrl = s;
					} else if ("action".equals(mTag)) {
						mSource.mAction = s;
					} else if ("fileSize".equals(mTag)) {
						try {
							mSource.mFileSize = Long.parseLong(s);
						} catch (NumberFormatException e) {
							Log.e(TAG, "text(): fileSize = " + s);
						}
					}
				} else if ("id".equals(mTag)) {
					mData.mId = s;
				} else if ("name".equals(mTag)) {
					mData.mMovieName = s;
				} else if ("length".equals(mTag)) {
					mData.mLength = s + "分钟";
				} else if ("cpcode".equals(mTag)) {
					mData.mCpcode = s;
				} else if ("programCount".equals(mTag)) {
					mData.mProgramCount = s;
				} else if ("programClass".equals(mTag)) {
					_split(s, mData.mClassList);
				} else if ("zone".equals(mTag)) {
					_split(s, mData.mZoneList);
				} else if ("actor".equals(mTag)) {
					_split(s, mData.mActorList);
				} else if ("director".equals(mTag)) {
					_split(s, mData.mDirectorList);
				} else if ("releaseDate".equals(mTag)) {
					mData.mReleaseDate = s;
				} else if ("picurl".equals(mTag)) {
					mData.mThumPath = s;
				} else if ("information".equals(mTag)) {
					mData.mInformation = s;
				} else if ("definition".equals(mTag)) {
					mData.mDefinition = s;
				} else if ("relationlist".equals(mTag)) {
					mData.mRelationlist = s;
				}
			}

			@Override
			public void endDocument() {
				callback.endDocument(mData);
			}

			@Override
			public void haveError(PullXmlParserError error) {
				callback.haveError(error);
			}
		}, url);
		parser.start();
		Log.d(TAG, "start() end");
	}

	private static void _split(String s, List<String> list) {
		for (String item : s.split("\\|")) {
			list.add(item);
		}
	}
}
