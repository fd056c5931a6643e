package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.AnonymousUser;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.videoplus.client.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动窗口: logs in as the anonymous user at the user centre, keeps the boot values the screens
 * read from prefs, then opens the guide on the first run, else the box search.
 */
public class LoadWindow extends ISTouchWindowAdapter {

	private static final String TAG = "LoadWindow";

	/** 开机参数: prefs keys, filled from the fields of the same name in the anonymous login reply */
	private static final String[] BOOT_KEYS = {"epg", "epgId", "recommend", "live", "liveId", "liveDomain"};

	private static final int LOGIN_END = 0;

	protected final String KEY_IS_FIRST_EXECUTE = "IS_FIRST_EXECUTE";

	protected BasePreferences mPref = null;

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		setContentView(R.layout.sm_load_window);
		isScrollShowMenu = false;
		mPref = new BasePreferences(this);
		_anonymousLogin();
		Log.d(TAG, "_init() end");
	}

	/**
	 * 匿名登录. Any answer, or none, ends in LOGIN_END; without one the prefs of the last boot stay.
	 */
	private void _anonymousLogin() {
		Log.d(TAG, "_anonymousLogin() start");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mac", MainApplication.getMacAddress(this)));
		new HttpPostAsync().start(new HttpGetAsyncCallback() {

			@Override
			public void onData(String data) {
				try {
					if (!TextUtils.isEmpty(data)) {
						JSONObject obj = new JSONObject(data);
						AnonymousUser aUser = new AnonymousUser(obj);
						UserInfo.getInstance().setaUser(aUser);
						MainApplication.setaUid(aUser.getUid());
						// A logged-in user keeps its own uid and sk.
						if (!mPref.getBooleanData("isLogin")) {
							mPref.setLongData("uid", aUser.getUid());
							mPref.setStringData("sk", aUser.getSk());
						}
						Map<String, String> bootEcho = new HashMap<String, String>();
						for (String key : BOOT_KEYS) {
							bootEcho.put(key, obj.optString(key));
							mPref.setStringData(key, obj.optString(key));
						}
						((MainApplication) getApplication()).setBootEcho(bootEcho);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(LOGIN_END);
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOGIN_END);
			}
		}, ConstantValues.getInstance(this).getMINE_ANONYMOUS_LOGIN(), params);
		Log.d(TAG, "_anonymousLogin() end");
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (msg.what == LOGIN_END) {
			Intent intent = new Intent();
			if (mPref.getBooleanData(KEY_IS_FIRST_EXECUTE)) {
				intent.setClass(this, AuthesActivity.class);
			} else {
				intent.setClass(this, GuideActivity.class);
				intent.putExtra("SRC_ACTIVITY_ID", 0);
			}
			_startWindow(intent, true);
		}
		Log.d(TAG, "_onMessage() end");
	}
}
