/*
 * Shows the screen for a failed remote-control connection. _init sets the layout, looks up the
 * back image and the network button, sets the title text, then attaches the click listeners. The
 * back image and the hardware Back key both close the window through _closeWindow(false). The
 * network button opens a system settings screen. Incoming messages are only logged.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

public class MYKQConnectFailActivity extends ISTouchWindowAdapter {
	private static final String TAG = MYKQConnectFailActivity.class
			.getSimpleName();
	private ImageView mImageBack;
	private Button mNetworkSet;

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		initView();
		initData();
		
		Log.d(TAG, "_init() end");
	}

	private void initData() {
		Log.d(TAG, "initData() start");

		Log.d(TAG, "initData() end");
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");

		Log.d(TAG, "_onMessage() end");
	}

	private void initView() {
		Log.d(TAG, "initView() start");
		// The layout must be set before findViewById runs; otherwise the lookups return null and
		// setListener fails on the first listener.
		setContentView(R.layout.mine_ykq_connect_fail);
		findViewById();
		setListener();
		Log.d(TAG, "initView() end");
	}

	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		mImageBack = (ImageView) findViewById(R.id.img_back);
		mNetworkSet = (Button) findViewById(R.id.m_network_set);
		TextView mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText(getString(R.string.m_ykq_connect));
		Log.d(TAG, "findViewById() end");

	}

	private void setListener() {
		Log.d(TAG, "setListener() start");
		mImageBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				_closeWindow(false);
			}
		});
		mNetworkSet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Older platforms only offer the wireless settings screen
						if (Build.VERSION.SDK_INT > 10) {
							// SDK_INT above 10 means API level 11 or later, which gets the general
							// settings screen; a device at API 10 takes the else branch.
							startActivity(new Intent(Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				});
		Log.d(TAG, "setListener() end");
	}

	@Override
	protected boolean _onKeyDown(int KeyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		// result is never changed, so this method returns false for Back and for every other key.
		boolean result = false;
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			_closeWindow(false);
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return result;
	}

	private class WindowMessageID {
		private static final int USER_LOGIN_RESULT = 1;  //登录结果
	}
}
