package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.utils.IniFile;
import com.zalritix.videoplus.client.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Records a video message (extra json from InviteFriendVideoActivity) with the Preview recorder,
 * then hands the clip to MediaPreviewActivity with path and json, which uploads and sends it.
 */
public class MediaRecorderActivity extends ISTouchWindowAdapter implements Preview.OnRecordFinishListener {
	private final static String TAG = MediaRecorderActivity.class.getSimpleName();

	private Preview mPreview;
	/** clips in the recording folder before this recording */
	private Set<String> mOldClips;

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		isScrollShowMenu = false;
		setContentView(R.layout.activity_media_recorder);
		mPreview = (Preview) findViewById(R.id.record_preview);
		mPreview.setViews((ProgressBar) findViewById(R.id.record_progress));
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_closeWindow(false);
			}
		});
		findViewById(R.id.record_controller).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				mOldClips = new HashSet<String>(Arrays.asList(_clipFolder().list()));
				mPreview.record(MediaRecorderActivity.this);
			}
		});
		Log.d(TAG, "_init() end");
	}

	private File _clipFolder() {
		return new File(IniFile.getFilePath(this));
	}

	@Override
	public void onRecordFinish() {
		Log.d(TAG, "onRecordFinish() start");
		if (isFinishing()) {
			return;
		}
		String path = null;
		for (File file : _clipFolder().listFiles()) {
			if (!mOldClips.contains(file.getName()) && file.getName().endsWith(".mp4")) {
				path = file.getAbsolutePath();
			}
		}
		if (path == null) {
			Toast.makeText(this, "文件无效,请重新录制", Toast.LENGTH_LONG).show();
			findViewById(R.id.record_controller).setEnabled(true);
			return;
		}
		Intent intent = new Intent(this, MediaPreviewActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("json", getIntent().getStringExtra("json"));
		_startWindow(intent, true);
		Log.d(TAG, "onRecordFinish() end");
	}
}
