/*
 * Parses a JSON status message and reports it to one registered RemoteMutilScreenRecieverListener.
 * A "sync" action with stype 2 and a positive time goes to async, and any other action with a
 * nonzero resultCode goes to onOperate. Messages that fail these checks, or fail to parse, produce
 * no callback.
 */
package com.zalritix.istouch.client.screenmoving.remotescreen;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMutilScreenReceiver {

    public static final String KEY_STYPE = "stype";

    public static final String KEY_ACTION = "action";

    public static final String KEY_RESULTCODE = "resultCode";

    public static final String KEY_PROGRAMID = "programId";

    public static final String KEY_TIME = "time";

    public static final String KEY_PLAYERTYPE = "playerType";

    public static final String VALUE_ACTION_SYNC = "sync";

    public static final String VALUE_ACTION_PAUSE = "pause";

    public static final String VALUE_ACTION_PLAY = "play";

    public static final String VALUE_ACTION_RESUME = "resume";

    public static final String VALUE_ACTION_COMPLETE = "complete";

    public static final String VALUE_ACTION_ERROR = "error";

    public static final String VALUE_ACTION_EXIT = "exit";

    public static final String VALUE_ACTION_SEEK = "seek";

    /**
     * Stays null until setListener is called; until then analyzeContent still parses each message
     * but drops it.
     */
    public RemoteMutilScreenRecieverListener mListener = null;

    public RemoteMutilScreenReceiver() {

    }

    public void setListener(RemoteMutilScreenRecieverListener listener) {
        mListener = listener;
    }

    public void analyzeContent(String content) {
        try {
            JSONObject contentJson = new JSONObject(content);
            // optString yields an empty string when the key is absent, so equals cannot fail on
            // null and such messages take the else branch.
            String action = contentJson.optString(KEY_ACTION);
            if (action.equals(VALUE_ACTION_SYNC)) {
                int stype = contentJson.optInt(KEY_STYPE, 1);
                if (stype == 2) {
                    int time = contentJson.optInt(KEY_TIME, 0);
                    if (time > 0) {
                        if (mListener != null) {
                            mListener.async(time);
                        }
                    }
                }
            } else {
                // Example: {"action":"pause","resultCode":1,"programId":7} calls
                // onOperate("pause", 1, 7); the same text with resultCode 0 or missing calls
                // nothing.
                int resultCode = contentJson.optInt(KEY_RESULTCODE, 0);
                int programId = contentJson.optInt(KEY_PROGRAMID, 0);
                if (resultCode != 0 && mListener != null) {
                    mListener.onOperate(action, resultCode, programId);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
