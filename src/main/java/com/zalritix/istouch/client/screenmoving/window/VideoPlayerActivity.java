package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;

import com.zalritix.istouch.client.screenmoving.data.VideoInfo;

/**
 * Player of the video a friend invites to watch (MessageReceiver's video appointment). Extras: url
 * (also given as path), int startTime (seconds), roomId. Plays the one video from startTime.
 */
public class VideoPlayerActivity extends VideoPlayerWindow {

	@Override
	protected void _initData(Intent intent) {
		VideoInfo info = new VideoInfo();
		info.setPath(intent.getStringExtra("url"));
		mVideoInfoList.add(info);
		mLastPos = intent.getIntExtra("startTime", 0);
	}
}
