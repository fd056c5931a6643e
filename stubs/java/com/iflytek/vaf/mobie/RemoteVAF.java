/*
 * Stand-in for iFlytek's remote voice input to a TV (com.iflytek.vaf.mobie, not served by any
 * registry; a device service). It keeps the session states and calls the listener on the main
 * thread: start() without a TV chosen by init() reports error 5 (no TV connected); otherwise
 * recording starts (onRec) and, as no microphone signal reaches the stand-in, the level 0 is
 * reported every 200 ms until commitRec() ends the session (onRecognizing, onEnd, onDone) or
 * cancel() drops it. Nothing is sent to the TV.
 */
package com.iflytek.vaf.mobie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class RemoteVAF {

	private static final String TAG = RemoteVAF.class.getSimpleName();
	private static final int ERROR_NO_TV = 5;
	private static final long VOLUME_PERIOD = 200;

	public interface IVAFRecListener {
		void onDone();

		void onEnd();

		void onError(int code, String rawtext);

		void onRec();

		void onRecognizing();

		void onVolume(int level);
	}

	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static String sServerIp;
	private static volatile IVAFRecListener sListener;
	private static Timer sVolumeTimer;

	public static synchronized void init(Context context, String ip) {
		Log.d(TAG, "init() ip=" + ip);
		sServerIp = ip;
	}

	public static synchronized void start(final IVAFRecListener listener) {
		_stopRecording();
		if (sServerIp == null || sServerIp.length() == 0) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(ERROR_NO_TV, "no TV connected");
				}
			});
			return;
		}
		sListener = listener;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRec();
			}
		});
		sVolumeTimer = new Timer(true);
		sVolumeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (sListener == listener) {
							listener.onVolume(0);
						}
					}
				});
			}
		}, VOLUME_PERIOD, VOLUME_PERIOD);
	}

	public static synchronized void commitRec() {
		final IVAFRecListener listener = sListener;
		_stopRecording();
		if (listener == null) {
			return;
		}
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRecognizing();
				listener.onEnd();
				listener.onDone();
			}
		});
	}

	public static synchronized void cancel() {
		_stopRecording();
	}

	private static void _stopRecording() {
		sListener = null;
		if (sVolumeTimer != null) {
			sVolumeTimer.cancel();
			sVolumeTimer = null;
		}
	}
}
