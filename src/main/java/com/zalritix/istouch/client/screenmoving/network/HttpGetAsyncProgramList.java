/*
 * Requests a whole-day programme schedule for one channel uuid and parses the JSON reply into
 * ProgramInfo entries, one per play date, each holding its list of ProgramData. start keeps the
 * callback and passes HttpGetAsync an anonymous callback that parses in onData and forwards
 * onError. interrupt stops the same HttpGetAsync. Results and parse failures reach the callback
 * rather than a return value.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAsyncProgramList {

    private HttpGetAsync mHttpGet = new HttpGetAsync();

    private HttpGetAsyncProgramListCallback mCallback = null;

    /**
     * Filled from one element of a day's "programs" array. mChannelID, mClassID and mDate are not
     * set by the parsing here and keep their defaults.
     */
    public static class ProgramData {

        public int mChannelID = -1;
        public String mClassID = null;
        public int mProgramID = -1;
        public String mProgramName = null;
        public String mDate = null;
        public long mBeginTime = -1; // 节目开播时间
        public long mEndTime = -1; // 节目结束时间
        public String mProgramUrl = null; // 节目对应的流地址
        public String mUrlType = null;
        public String mDes = null;
        public String mDesImg = null;
    }

    /**
     * mProgramData stays null when the day's object has no "programs" key, so readers must tell
     * null apart from an empty list.
     */
    public static class ProgramInfo {

        public List<ProgramData> mProgramData = null;
        public long mPlayDate = -1;
    }

    private final String TAG = HttpGetAsyncProgramList.class.getSimpleName();

    public HttpGetAsyncProgramList() {
        Log.d(TAG, "HttpGetAsyncProgramList() start");
        Log.d(TAG, "HttpGetAsyncProgramList() end");
    }

    /**
     * Unlike the channel request, callback is not checked for null. channelID goes into the URL
     * without encoding, so a null id becomes the text "null".
     */
    public boolean start(HttpGetAsyncProgramListCallback callback, String channelID) {
        Log.d(TAG, "start() start");
        boolean result = false;
        try {
            String url = ConstantValues.MOBILE_LIVE + "/zalritix-lvoms-epg/epg/getAllDayPrograms.shtml?templateId="
                    + ConstantValues.LIVE_EPG + "&uuid=" + channelID + "&sortorder=desc";
            Log.d(TAG, "url ====" + url);
            if (url != null && url.length() > 0) {
                // Stored before start, because both anonymous methods report through it.
                mCallback = callback;
                result = mHttpGet.start(new HttpGetAsyncCallback() {

                    public void onData(String data) {
                        if (data != null && data.length() > 0) {
                            try {
                                List<ProgramInfo> programList = new ArrayList<ProgramInfo>();
                                JSONArray root = new JSONArray(data);
                                // Example: the reply
                                // [{"playDate":1,"programs":[{...},{...}]},{"playDate":2}] gives
                                // two ProgramInfo entries. The first holds two ProgramData, and
                                // the second has mProgramData null. Reply order is kept.
                                int length = root.length();

                                for (int j = 0; j < length; j++) {

                                    ProgramInfo programInfo = new ProgramInfo();
                                    JSONObject obj1 = root.getJSONObject(j);
                                    // playDate is required. getLong throws if it is missing, which
                                    // sends the whole reply to onError.
                                    programInfo.mPlayDate = obj1.getLong("playDate");
                                    if (obj1.has("programs")) {
                                        JSONArray jsonObjs = obj1.getJSONArray("programs");
                                        List<ProgramData> programDataList = new ArrayList<ProgramData>();
                                        for (int i = 0; i < jsonObjs.length(); i++) {

                                            ProgramData programData = new ProgramData();
                                            JSONObject obj = jsonObjs.getJSONObject(i);
                                            // Every key read below must be present in each
                                            // programme. One missing field fails the entire reply,
                                            // not only that programme.
                                            programData.mProgramID = obj.getInt("programId");
                                            programData.mProgramName = obj.getString("programName");
                                            programData.mBeginTime = obj.getLong("startTime");
                                            programData.mEndTime = obj.getLong("endTime");
                                            programData.mProgramUrl = obj.getString("programUrl");
                                            programData.mUrlType = obj.getString("urlType");
                                            programData.mDes = obj.getString("des");
                                            programData.mDesImg = obj.getString("desImg");
                                            programDataList.add(programData);
                                        }
                                        programInfo.mProgramData = programDataList;
                                    }
                                    programList.add(programInfo);
                                }
                                // A null or empty response is reported through the error
                                // callback instead.
                                mCallback.onProgramListData(programList);

                            } catch (JSONException e) {
                                mCallback.onError(e);
                            } catch (Exception e) {
                                mCallback.onError(e);
                            }
                        } else {
                            mCallback.onError(new Exception("Empty program list response"));
                        }
                    }

                    public void onError(Exception e) {
                        mCallback.onError(e);
                    }
                }, url, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while starting are printed and returned as false, and no callback is made.
            result = false;
        }
        Log.d(TAG, "start() end");
        return result;
    }

    public void interrupt() {
        Log.d(TAG, "interrupt() start");
        try {
            // Exceptions from HttpGetAsync.interrupt are printed and swallowed.
            mHttpGet.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "interrupt() end");
    }

}
