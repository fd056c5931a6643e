/*
 * Reports playback progress to a server. initParams builds the shared request parameter list and
 * the authorization key from the stored uid and sk plus the chosen program, taken from either an
 * EpgDetailData or a KandianContent item. upload then adds the current second, optionally swaps
 * the type for the end marker, and posts the list with HttpHeaderPostAsync, only logging the
 * reply. initParams must run before upload, because params is created only there.
 */
package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.istouch.client.screenmoving.entity.Program;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadWatchState {
    private static final String TAG = UploadWatchState.class.getSimpleName();
    private Context context;
    private String authkey;
    private List<NameValuePair> params;

    private static UploadWatchState instance = null;

    /**
     * Keeps the context from the first call; contexts passed on later calls are ignored.
     */
    public static UploadWatchState getInstance(Context context) {
        if (instance == null) {
            instance = new UploadWatchState(context);
        }
        return instance;
    }

    public UploadWatchState(Context context) {
        this.context = context;
    }

    public void initParams(EpgDetailData item, int position) {

        BasePreferences pre = new BasePreferences(context);

        long uid = pre.getLongData("uid");
        String sk = pre.getStringData("sk");

        // Joined with a caret, so uid 42 and sk "abc" give "42^abc", which is passed as the auth
        // argument to the POST.
        authkey = uid + "^" + sk;

        params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uid", uid + ""));
        params.add(new BasicNameValuePair("oprUids", uid + ""));
        params.add(new BasicNameValuePair("deviceType", "MOBILE"));

        // position indexes mPlayerList, so it must be within that list's bounds.
        params.add(new BasicNameValuePair("programId",
                item.mPlayerList.get(position).mId));
        params.add(new BasicNameValuePair("programSeriesId", item.mId));
        params.add(new BasicNameValuePair("channelUuid", null));
        params.add(new BasicNameValuePair("catg", item.mId));
        params.add(new BasicNameValuePair("programName",
                item.mPlayerList.get(position).mName));

        // Kept in a field so upload can find and remove this exact pair when the session ends.
        typeValue = new BasicNameValuePair("type", "1");
        params.add(typeValue);
    }

    public void initParams(KandianContent item, int position) {

        BasePreferences pre = new BasePreferences(context);

        long uid = pre.getLongData("uid");
        String sk = pre.getStringData("sk");

        authkey = uid + "^" + sk;

        Program program = item.getProgramess().get(position);

        params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uid", uid + ""));
        params.add(new BasicNameValuePair("oprUids", uid + ""));
        params.add(new BasicNameValuePair("deviceType", "MOBILE"));

        params.add(new BasicNameValuePair("programId", program.getProgramId()));

        params.add(new BasicNameValuePair("programSeriesId", item.getCatgId()
                + ""));
        params.add(new BasicNameValuePair("channelUuid", program.getUuid()));
        params.add(new BasicNameValuePair("catg", item.getCatgId() + ""));
        params.add(new BasicNameValuePair("programName",
                program.getProgramName()));

        // Item type 0 maps to 3 and any other type to 2, so type 1 sends "2"; the EPG path always
        // sends "1".
        int type = (item.getType() == 0) ? 3 : 2;
        typeValue = new BasicNameValuePair("type", type + "");

        params.add(typeValue);
    }

    /**
     * The "second" pair from the last upload, null before the first one. It is removed and
     * replaced on each call so the list holds a single progress value.
     */
    BasicNameValuePair secondValue;
    BasicNameValuePair typeValue;

    public void upload(int second, boolean end) {

        String url = ConstantValues.getInstance(context).getPlayStateUpload();
        HttpHeaderPostAsync async = new HttpHeaderPostAsync();
        // BasicNameValuePair compares by name and value, so the previous pair is found even though
        // a new one is built on each call.
        if (params.contains(secondValue)) {
            params.remove(secondValue);
        }
        secondValue = new BasicNameValuePair("second", second + "");

        params.add(secondValue);

        // The end call drops the normal type pair and adds type 99 once. Because typeValue is not
        // put back, later uploads keep type 99 until initParams runs again.
        if (end) {
            if (params.contains(typeValue)) {
                params.remove(typeValue);
            }

            BasicNameValuePair endType = new BasicNameValuePair("type", 99 + "");
            if (!params.contains(endType)) {
                params.add(endType);
            }
        }

        async.start(new HttpGetAsyncCallback() {
            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Log.d(TAG, "onData");
                        JSONObject json = new JSONObject(data);

                        // optInt and optString return 0 and an empty string for missing keys; the
                        // values are only logged.
                        int code = json.optInt("code");
                        String message = json.optString("message");

                        Log.i(TAG, code + "");
                        Log.i(TAG, message + "message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }
            }

            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
            }
        }, url, params, authkey);
    }
}
