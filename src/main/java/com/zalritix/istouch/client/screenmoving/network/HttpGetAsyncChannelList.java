/*
 * Requests the channel list for the configured EPG template through HttpGetAsync and turns the
 * JSON array reply into ChannelData objects for an HttpGetAsyncChannelListCallback. start stores
 * the callback and hands HttpGetAsync an anonymous callback: its onData parses the reply and its
 * onError forwards failures. interrupt passes on to the same HttpGetAsync. Only entries whose
 * usable field is 1 reach onChannelListData, and parse failures go to onError instead.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAsyncChannelList {

    private HttpGetAsync mHttpGet = new HttpGetAsync();

    private HttpGetAsyncChannelListCallback mCallback = null;

    /**
     * A plain holder filled from one JSON entry; -1 and null mark fields that were never set.
     */
    public static class ChannelData {

        public int mChannelID = -1;
        public String mChannelName = null;
        public String mChannelLogo = null;
        public String mChannelUUID = null;
        public String mChannelUrlID = null;
        public int mChannelUsable = -1; // 0: 不可用；1: 可用
    }

    private final String TAG = HttpGetAsyncChannelList.class.getSimpleName();

    public HttpGetAsyncChannelList() {
        Log.d(TAG, "HttpGetAsyncChannelList() start");
        Log.d(TAG, "HttpGetAsyncChannelList() end");
    }

    public boolean start(HttpGetAsyncChannelListCallback callback) {
        Log.d(TAG, "start() start");
        boolean result = false;
        // A null callback makes start return false without sending a request.
        if (callback != null) {
            try {
                String url = ConstantValues.MOBILE_LIVE + "/zalritix-lvoms-epg/epg/getChannels.shtml?templateId="
                        + ConstantValues.LIVE_EPG + "&sortorder=desc";
                Log.d(TAG, "url ==" + url);
                if (url != null && url.length() > 0) {
                    // Stored before the request starts, because both anonymous methods report
                    // through this field.
                    mCallback = callback;
                    result = mHttpGet.start(new HttpGetAsyncCallback() {

                        public void onData(String data) {
                            // A null or empty response is reported through the error
                            // callback.
                            if (data != null && data.length() > 0) {
                                try {
                                    Log.d(TAG, "ny data = " + data);
                                    // Any missing or wrongly typed key makes getInt or getString
                                    // throw. One bad entry therefore sends the whole reply to
                                    // onError, and no list is delivered.
                                    JSONArray root = new JSONArray(data);
                                    int length = root.length();
                                    List<ChannelData> channelList = new ArrayList<ChannelData>();
                                    for (int i = 0; i < length; i++) {
                                        ChannelData channelData = new ChannelData();
                                        JSONObject obj = root.getJSONObject(i);
                                        channelData.mChannelID = obj.getInt("no");
                                        channelData.mChannelName = obj.getString("channelName");
                                        channelData.mChannelLogo = obj.getString("logo");
                                        channelData.mChannelUUID = obj.getString("uuid");
                                        channelData.mChannelUrlID = obj.getString("urlid");
                                        channelData.mChannelUsable = obj.getInt("usable");
                                        // Example: entries with usable 1, 0, 1 give a list of two
                                        // channels. If none is usable, an empty list is still
                                        // delivered.
                                        if (channelData.mChannelUsable == 1) {
                                            channelList.add(channelData);
                                        }
                                    }
                                    mCallback.onChannelListData(channelList);
                                } catch (JSONException e) {
                                    mCallback.onError(e);
                                } catch (Exception e) {
                                    mCallback.onError(e);
                                }
                            } else {
                                mCallback.onError(new Exception("Empty channel list response"));
                            }
                        }

                        public void onError(Exception e) {
                            mCallback.onError(e);
                        }
                    }, url, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while building the URL or starting the request is printed and reported
                // as false, not through the callback.
                result = false;
            }
        }
        Log.d(TAG, "start() end");
        return result;
    }

    public void interrupt() {
        Log.d(TAG, "interrupt() start");
        try {
            // Exceptions from HttpGetAsync are printed, not thrown.
            mHttpGet.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "interrupt() end");
    }

}
