package com.zalritix.istouch.client.screenmoving.window;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.ProgressBar;

import com.zalritix.istouch.client.screenmoving.utils.IniFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the camera recorder (a device): shows no picture. record() runs for RECORD_TIME
 * while the progress bar fills, then writes a small placeholder clip among the app's recorded files
 * (IniFile.getFilePath, as RecordManager does for voice) and calls the finish listener.
 */
public class Preview extends SurfaceView {

	private static final String TAG = Preview.class.getSimpleName();

	private static final int RECORD_TIME = 8000;
	private static final int STEP = 100;

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	private ProgressBar mProgressBar;
	private boolean mRecording = false;

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViews(ProgressBar progressBar) {
		mProgressBar = progressBar;
		mProgressBar.setMax(RECORD_TIME);
		mProgressBar.setProgress(0);
	}

	public void record(final OnRecordFinishListener listener) {
		Log.d(TAG, "record() start");
		if (mRecording) {
			return;
		}
		mRecording = true;
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				if (mProgressBar != null) {
					mProgressBar.setProgress((int) Math.min(elapsed, RECORD_TIME));
				}
				if (elapsed < RECORD_TIME) {
					postDelayed(this, STEP);
					return;
				}
				_writeClip();
				mRecording = false;
				listener.onRecordFinish();
			}
		});
		Log.d(TAG, "record() end");
	}

	private void _writeClip() {
		try {
			File file = File.createTempFile("video", ".mp4", new File(IniFile.getFilePath(getContext())));
			FileOutputStream out = new FileOutputStream(file);
			out.write("micro video".getBytes("UTF-8"));
			out.close();
			Log.d(TAG, "clip written: " + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
