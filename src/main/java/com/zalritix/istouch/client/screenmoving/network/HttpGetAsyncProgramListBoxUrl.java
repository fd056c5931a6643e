/*
 * Fetches a channel's program schedule over HTTP and turns the JSON reply into a list of days,
 * each holding its programs. start builds the request URL from a host saved in shared preferences
 * or a built-in default and passes it to an HttpGetAsync. The anonymous callback parses the body
 * and reports to the caller's HttpGetAsyncProgramListBoxUrlCallback, which is kept in a field and
 * replaced on each start call. interrupt cancels through the same HttpGetAsync.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAsyncProgramListBoxUrl {

	/**
	 * One broadcast day: mPlayDate comes from the day's playDate value, and mProgramDataBox stays
	 * null when that day has no programs key.
	 */
	public static class ProgramInfoBox {
		public List<ProgramDataBox> mProgramDataBox = null;
		public long mPlayDate = -1;
	}

	/**
	 * One program entry; the parser in start fills every field except mChannelID, mClassID and
	 * mDate, which keep their -1 or null defaults.
	 */
	public static class ProgramDataBox {
		public int mChannelID = -1;
		public String mClassID = null;
		public int mProgramID = -1;
		public String mProgramName = null;
		public String mDate = null;
		public long mBeginTime = -1;
		public long mEndTime = -1;
		public String mProgramUrlBox = null;
		public String mUrlType = null;
		public String mDes = null;
		public String mDesImg = null;
	}

	private HttpGetAsync mHttpGet = new HttpGetAsync();
	private HttpGetAsyncProgramListBoxUrlCallback mCallback = null;
	private final String TAG = HttpGetAsyncProgramListBoxUrl.class
			.getSimpleName();

	public HttpGetAsyncProgramListBoxUrl() {
		Log.d(TAG, "HttpGetAsyncProgramList() start");
		Log.d(TAG, "HttpGetAsyncProgramList() end");
	}

	public boolean start(
			final HttpGetAsyncProgramListBoxUrlCallback callback,
			String channelID, Context mContext) {
		Log.d(TAG, "start() start");
		boolean result = false;
		SharedPreferences preferences = mContext
				.getSharedPreferences("host_name", Context.MODE_PRIVATE);
		String url = preferences.getString("host", "");
		// The built-in URL is used when no host was saved or the saved one starts with
		// ConstantValues.BIMS_MOBILE_PROJECTION_LIVE_DOMAIN.
		if (TextUtils.isEmpty(url)
				|| url.startsWith(ConstantValues.BIMS_MOBILE_PROJECTION_LIVE_DOMAIN))// 未设置
			url = "http://epg.example:7070/lvoms-epg/epg/getAllDayPrograms.shtml?templateId=0282";
		try {
			// The suffix starts with "&", so it is joined to a query string already in the URL;
			// channel ID "42" adds "&uuid=42&sortorder=desc".
			url += new StringBuilder("&uuid=").append(channelID).append("&sortorder=desc")
					.toString();
			Log.i("dbg", "56  HttpGetAsyncProgramListBoxUrl url ===="+url);
			
			if (url != null && url.length() > 0) {
				mCallback = callback;
				// Returns what HttpGetAsync.start reports, and the parsed result arrives later
				// through the callback; an exception while building the request is caught below
				// and makes start return false.
				result = mHttpGet.start(new HttpGetAsyncCallback() {
					@Override
					public void onData(String data) {
						// A null or empty body is reported through onError.
						if (data != null && data.length() > 0) {
							Log.d(TAG, "ny data = " + data);
							try {
								List<ProgramInfoBox> programListBox = new ArrayList<ProgramInfoBox>();
								// The body must be a JSON array of day objects, and days are added
								// in the order the array gives them.
								JSONArray root = new JSONArray(data);
								int length = root.length();
								for (int j = 0; j < length; j++) {
									ProgramInfoBox programInfoBox = new ProgramInfoBox();
									JSONObject obj1 = root.getJSONObject(j);
									// getLong throws if playDate is missing, which drops the whole
									// reply and goes to onError instead of returning partial data.
									programInfoBox.mPlayDate = obj1
											.getLong("playDate");
									if (obj1.has("programs")) {
										JSONArray jsonObjs = obj1
												.getJSONArray("programs");
										List<ProgramDataBox> programDataListBox = new ArrayList<ProgramDataBox>();
										for (int i = 0; i < jsonObjs.length(); i++) {
											ProgramDataBox programDataBox = new ProgramDataBox();
											JSONObject obj = jsonObjs
													.getJSONObject(i);
											// All eight keys read here are required; one missing
											// key in any program fails the whole parse.
											programDataBox.mProgramID = obj
													.getInt("programId");
											programDataBox.mProgramName = obj
													.getString("programName");
											programDataBox.mBeginTime = obj
													.getLong("startTime");
											programDataBox.mEndTime = obj
													.getLong("endTime");
											programDataBox.mProgramUrlBox = obj
													.getString("programUrl");
											programDataBox.mUrlType = obj.getString("urlType");
											programDataBox.mDes = obj.getString("des");
											programDataBox.mDesImg = obj.getString("desImg");
											programDataListBox
													.add(programDataBox);
										}
										programInfoBox.mProgramDataBox = programDataListBox;
									}
									programListBox.add(programInfoBox);
									Log.d("dbg", "104  programListBox.size() ="+programListBox.size());
								}
								// Called once per reply, with an empty list when the array is
								// empty.
								mCallback.onProgramListDataBox(programListBox);
							} catch (JSONException e) {
								Log.e(TAG, "ny JSONException");
								mCallback.onError(e);
							} catch (Exception e) {
								Log.e(TAG, "ny Exception");
								mCallback.onError(e);
							}
						} else {
							mCallback.onError(new Exception("Empty program list response"));
						}
					}

					@Override
					public void onError(Exception e) {
						Log.e("dbg", "error"+e);
						mCallback.onError(e);
					}
				}, url, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		Log.d(TAG, "start() end");
		return result;
	}

	/**
	 * Exceptions from the underlying interrupt are printed and not passed on.
	 */
	public void interrupt() {
		Log.d(TAG, "interrupt() start");
		try {
			mHttpGet.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "interrupt() end");
	}
}
