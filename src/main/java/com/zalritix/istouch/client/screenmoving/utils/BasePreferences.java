/*
 * Reads and writes single values in the context's default SharedPreferences, looking the store up
 * again on every call. Getters fall back to null, false or -1 when the key is null, the context is
 * null or the key is absent. Setters write with a synchronous commit and return its result, or
 * return false when nothing was written.
 */
package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BasePreferences {

    private static final String TAG = "BasePreferences";

    /**
     * May be null; then every getter returns its fallback and every setter returns false.
     */
    private Context mContext = null;

    public BasePreferences(Context context) {
        Log.d(TAG, "BasePreferences() start");
        this.mContext = context;
        Log.d(TAG, "BasePreferences() end");
    }

    /**
     * Returns null instead of throwing when no context was given; callers check for it.
     */
    private SharedPreferences _getPreferences() {
        Log.d(TAG, "_getPreferences() start");
        SharedPreferences mSharedPref = null;
        if (mContext != null) {
            mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        Log.d(TAG, "_getPreferences() end");
        return mSharedPref;
    }

    private SharedPreferences.Editor _getEditor() {
        Log.d(TAG, "_getEditor() start");
        SharedPreferences.Editor editor = null;
        SharedPreferences mSharedPref = _getPreferences();
        if (mSharedPref != null) {
            editor = mSharedPref.edit();
        }
        Log.d(TAG, "_getEditor() end");
        return editor;
    }

    public String getStringData(String key) {
        Log.d(TAG, "getStringData() start");
        String result = null;
        if (key != null) {
            SharedPreferences mSharedPref = _getPreferences();
            if (mSharedPref != null) {
                // If the key holds a value of another type, SharedPreferences throws
                // ClassCastException, which is not caught here.
                result = mSharedPref.getString(key, null);
            }
        }
        Log.d(TAG, "getStringData() end");
        return result;
    }

    public boolean setStringData(String key, String data) {
        Log.d(TAG, "setStringData() start");
        boolean result = false;
        // A null data value is refused rather than stored, so a key cannot be removed through this
        // method.
        if (key != null && data != null) {
            SharedPreferences.Editor editor = _getEditor();
            if (editor != null) {
                editor.putString(key, data);
                // commit writes to disk before returning and reports whether the write succeeded.
                result = editor.commit();
            }
        }
        Log.d(TAG, "setStringData() end");
        return result;
    }

    public boolean getBooleanData(String key) {
        Log.d(TAG, "getBooleanData() start");
        boolean result = false;
        if (key != null) {
            SharedPreferences mSharedPref = _getPreferences();
            if (mSharedPref != null) {
                // A stored false and a missing key both give false, so callers cannot tell them
                // apart.
                result = mSharedPref.getBoolean(key, false);
            }
        }
        Log.d(TAG, "getBooleanData() end");
        return result;
    }

    public boolean setBooleanData(String key, boolean data) {
        Log.d(TAG, "setBooleanData() start");
        boolean result = false;
        if (key != null) {
            SharedPreferences.Editor editor = _getEditor();
            if (editor != null) {
                editor.putBoolean(key, data);
                result = editor.commit();
            }
        }
        Log.d(TAG, "setBooleanData() end");
        return result;
    }

    public int getIntData(String key) {
        Log.d(TAG, "getIntData() start");
        // -1 is both the fallback and a storable value; for example, setIntData("k", -1) followed
        // by getIntData("k") looks the same as never having saved k.
        int result = -1;
        if (key != null) {
            SharedPreferences mSharedPref = _getPreferences();
            if (mSharedPref != null) {
                result = mSharedPref.getInt(key, -1);
            }
        }
        Log.d(TAG, "getIntData() end");
        return result;
    }

    public boolean setIntData(String key, int data) {
        Log.d(TAG, "setIntData() start");
        boolean result = false;
        if (key != null) {
            SharedPreferences.Editor editor = _getEditor();
            if (editor != null) {
                editor.putInt(key, data);
                result = editor.commit();
            }
        }
        Log.d(TAG, "setIntData() end");
        return result;
    }

    public long getLongData(String key) {
        Log.d(TAG, "getIntData() start");
        // As with getIntData, -1 doubles as the not-found result.
        long result = -1;
        if (key != null) {
            SharedPreferences mSharedPref = _getPreferences();
            if (mSharedPref != null) {
                result = mSharedPref.getLong(key, -1);
            }
        }
        Log.d(TAG, "getIntData() end");
        return result;
    }

    public boolean setLongData(String key, long data) {
        Log.d(TAG, "setIntData() start");
        boolean result = false;
        if (key != null) {
            SharedPreferences.Editor editor = _getEditor();
            if (editor != null) {
                editor.putLong(key, data);
                // The value is stored with putLong, so it must be read back with getLongData;
                // calling getIntData on the same key throws ClassCastException.
                result = editor.commit();
            }
        }
        Log.d(TAG, "setIntData() end");
        return result;
    }
}
