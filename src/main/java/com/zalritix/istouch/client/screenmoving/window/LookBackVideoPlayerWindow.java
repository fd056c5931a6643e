package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.api.ApiManager;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.StringUtil;
import com.zalritix.videoplus.client.R;

/**
 * Live or look-back player of a programme chosen in ChannelListWindow. Extras: video_name,
 * video_url (played here), video_url_box (the programme's address from the box EPG),
 * video_channel_name, isLive (a live stream cannot be sought). The cast button shows the programme
 * on the connected TV and opens VideoLookingBackPanel to control it; the panel's result
 * (RESULT_OK, int startTime) brings playback back here from startTime, or, with is_quite, stops
 * the TV's player and ends it.
 */
public class LookBackVideoPlayerWindow extends VideoPlayerWindow {

	private static final int REQUEST_LOOK_BACK_PANEL = 1;

	private String mVideoUrlBox = null;
	private String mChannelName = null;
	private boolean mIsLive = false;

	@Override
	protected void _initData(Intent intent) {
		VideoInfo info = new VideoInfo();
		info.setDisplayName(intent.getStringExtra("video_name"));
		info.setPath(intent.getStringExtra("video_url"));
		mVideoInfoList.add(info);
		mVideoUrlBox = intent.getStringExtra("video_url_box");
		mChannelName = intent.getStringExtra("video_channel_name");
		mIsLive = intent.getBooleanExtra("isLive", false);
	}

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		mProgress.setEnabled(!mIsLive);
		mImageCastScreen.setVisibility(View.VISIBLE);
		mImageCastScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_castScreen();
			}
		});
	}

	private void _castScreen() {
		if (StringUtil.isEmpty(MainApplication.getmServerAddr())) {
			Toast.makeText(this, R.string.str_noconnect_notice, Toast.LENGTH_LONG).show();
			return;
		}
		VideoInfo info = mVideoInfoList.get(0);
		final ApiManager apiManager = ((MainApplication) getApplication()).getApiManager();
		apiManager.showVideo(TextUtils.isEmpty(mVideoUrlBox) ? info.getPath() : mVideoUrlBox, info.getDisplayName(), 0,
				false);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				apiManager.playerStart();
			}
		}, 1000);

		Intent intent = new Intent(this, VideoLookingBackPanel.class);
		intent.putExtra("video_url", info.getPath());
		intent.putExtra("video_name", info.getDisplayName());
		intent.putExtra("video_channel_name", mChannelName);
		intent.putExtra("startTime", mIsLive ? 0 : _getPosition());
		_startWindowForResult(intent, REQUEST_LOOK_BACK_PANEL, false);
	}

	@Override
	protected void _onWindowResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOOK_BACK_PANEL && resultCode == RESULT_OK && data != null) {
			if (data.getBooleanExtra(ConstantValues.IS_QUITE, false)) {
				((MainApplication) getApplication()).getApiManager().playerStop();
				_closeWindow(false);
			} else {
				mLastPos = data.getIntExtra("startTime", 0);
			}
		}
	}
}
