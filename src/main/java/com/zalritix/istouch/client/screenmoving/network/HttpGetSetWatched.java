/*
 * Sends a watched-history record to the add-watched address from ConstantValues and hands the
 * server's integer reply to the caller. Two start overloads accept different record types, flatten
 * each into the same set of request parameters, and pack the title details into one JSON string
 * under titledata. Both run the request through one shared HttpGetAsync, which interrupt also
 * cancels through.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.content.Context;
import android.util.Log;

import com.zalritix.istouch.client.screenmoving.data.WatchedData;
import com.zalritix.istouch.client.screenmoving.entity.KanDianWatchedData;
import com.zalritix.istouch.client.screenmoving.entity.Programme;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpGetSetWatched {

	private HttpGetAsync mHttpGet = new HttpGetAsync();
	private final String TAG = HttpGetSetWatched.class.getSimpleName();

	public HttpGetSetWatched() {
		Log.d(TAG, "HttpGetSetWatched() start");
		Log.d(TAG, "HttpGetSetWatched() end");
	}

	/**
	 * Returns false without any request when callback or params is null, or when building the
	 * parameters throws, for example because mTitleData is null.
	 */
	public boolean start(final HttpGetSetWatchedCallback callback, WatchedData params, Context context) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null && params != null) {
			try {
				// Both overloads send the same seven keys; this record has no watch time or
				// template, so those go as empty strings.
				Map<String, String> nvps = new HashMap<String, String>();
				nvps.put("type", params.mType);
				nvps.put("uid", params.mUserId);
				nvps.put("objectid", params.mObjectId);
				nvps.put("datepoint", params.mDatePoint);
				nvps.put("detailsid", String.valueOf(params.mDetailsId));
				nvps.put("watchtime", "");
				nvps.put("templateid", "");

				JSONObject info = new JSONObject();
				info.put("type", params.mTitleData.mType);
				info.put("picurl", params.mTitleData.mPicurl);
				info.put("title", params.mTitleData.mTitle);
				info.put("actor", params.mTitleData.mActor);
				info.put("director", params.mTitleData.mDirectors);

				// The title details travel as one JSON text in a single parameter, not as separate
				// fields.
				nvps.put("titledata", info.toString());
				result = mHttpGet.start(new HttpGetAsyncCallback() {
					@Override
					public void onData(String data) {
						Log.d(TAG, "onData() data = " + data);
						if (data != null && data.length() > 0) {
							// The reply body must be a decimal integer; an empty or null body
							// produces no callback at all, so the caller hears neither success nor
							// error.
							callback.onWatchedData(Integer.parseInt(data));
						}
					}

					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						callback.onError(e);
					}
				}, ConstantValues.getInstance(context).getAddWatched(), nvps);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		Log.d(TAG, "start() end");
		return result;
	}
	
	/**
	 * Same flow as the other overload, but every parameter comes from params, and numeric fields
	 * become strings by appending "".
	 */
	public boolean start(final HttpGetSetWatchedCallback callback, KanDianWatchedData params, Context context) {
		Log.d(TAG, "start() start");
		boolean result = false;
		if (callback != null && params != null) {
			try {
				Map<String, String> nvps = new HashMap<String, String>();
				nvps.put("type", params.type);
				nvps.put("uid", params.uid+"");
				nvps.put("objectid", params.objectid);
				nvps.put("datepoint", params.datePoint+"");
				nvps.put("detailsid", String.valueOf(params.detailsId));
				nvps.put("watchtime", params.watchTime+"");
				nvps.put("templateid", params.templateId);
				JSONObject info = new JSONObject();
				// templateId and watchTime appear twice: as plain parameters above and again
				// inside titledata.
				info.put("templateId", params.templateId);
				info.put("times", params.titleData.getTimes());
				info.put("catgId", params.titleData.getCatgId());
				info.put("catgName", params.titleData.getCatgName());
				info.put("watchTime", params.watchTime);
				info.put("img", params.titleData.getImg());
				info.put("lastProgramId", params.titleData.getLastProgramId());
				info.put("assortId", params.titleData.getAssortId());
				info.put("startWatchTime", params.titleData.getStartWatchTime());
				info.put("endWatchTime", params.titleData.getEndWatchTime());
				JSONArray array = new JSONArray();
				// Each programme becomes an object with playType, datePoint and programId, kept in
				// list order under the key "programes"; an empty list sends an empty array.
				for (int i = 0; i < params.titleData.getProgramess().size(); i++) {
					JSONObject infoPro = new JSONObject();
					infoPro.put("playType", params.titleData.getProgramess().get(i).getPlayType());
					infoPro.put("datePoint", params.titleData.getProgramess().get(i).getDatePoint());
					infoPro.put("programId", params.titleData.getProgramess().get(i).getProgramId());
					array.put(infoPro);
				}
				info.put("programes", array);
				nvps.put("titledata", info.toString());
				result = mHttpGet.start(new HttpGetAsyncCallback() {
					@Override
					public void onData(String data) {
						Log.d(TAG, "onData() data = " + data);
						if (data != null && data.length() > 0) {
							callback.onWatchedData(Integer.parseInt(data));
						}
					}

					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						callback.onError(e);
					}
				}, ConstantValues.getInstance(context).getAddWatched(), nvps);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		Log.d(TAG, "start() end");
		return result;
	}

	/**
	 * Cancels through the HttpGetAsync shared by both overloads; exceptions are printed and
	 * swallowed.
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
