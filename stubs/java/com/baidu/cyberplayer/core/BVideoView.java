/*
 * Stand-in for the Baidu cyberplayer video view (com.baidu.cyberplayer.core, not served by any
 * registry): a View that keeps the path, state, position and duration of a playback and calls
 * its listeners on the main thread as the player does: start() prepares (the duration is read
 * with MediaMetadataRetriever; 0 when unknown, as for a live stream) and reports onPrepared,
 * then buffering start/cache 100%/buffering end through onInfo and onPlayingBufferCache; the
 * position advances with the clock while playing; onCompletion follows the end of the media or
 * stopPlayback(); an unreadable source gives onError. No picture is decoded. Positions and the
 * duration are in seconds, as in the SDK.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

public class BVideoView extends View {

	private static final String TAG = BVideoView.class.getSimpleName();

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_COMPLETED = 4;
	private static final int MEDIA_INFO_BUFFERING_START = 701;
	private static final int MEDIA_INFO_BUFFERING_END = 702;

	private static String sAccessKey;
	private static String sSecretKey;

	private final Object mLock = new Object();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnPlayingBufferCacheListener mOnPlayingBufferCacheListener;
	private String mUserAgent;
	private int mDecodeMode;
	private boolean mShowCacheInfo;

	private String mPath;
	private int mState = STATE_IDLE;
	/** Counts playbacks, so callbacks of an earlier one are dropped. */
	private int mSession;
	private long mDurationMs;
	/** Position at mPlayingSince (or the frozen position when not playing). */
	private long mPositionMs;
	private long mPlayingSince;

	private final Runnable mCompletion = new Runnable() {
		@Override
		public void run() {
			synchronized (mLock) {
				mState = STATE_COMPLETED;
				mPositionMs = mDurationMs;
			}
			_completed();
		}
	};

	public BVideoView(Context context) {
		super(context);
	}

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static void setAKSK(String ak, String sk) {
		sAccessKey = ak;
		sSecretKey = sk;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
		mOnPlayingBufferCacheListener = l;
	}

	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	/** 0 hardware, 1 software decoding. */
	public void setDecodeMode(int mode) {
		mDecodeMode = mode;
	}

	public void showCacheInfo(boolean show) {
		mShowCacheInfo = show;
	}

	public void setVideoPath(String path) {
		synchronized (mLock) {
			mSession++;
			mHandler.removeCallbacks(mCompletion);
			mPath = path;
			mState = STATE_IDLE;
			mDurationMs = 0;
			mPositionMs = 0;
		}
	}

	public void start() {
		final String path;
		final int session;
		synchronized (mLock) {
			if (mState == STATE_PAUSED) {
				resume();
				return;
			}
			if (mState == STATE_PREPARING || mState == STATE_PLAYING) {
				return;
			}
			if (mState == STATE_COMPLETED) {
				mPositionMs = 0;
			}
			path = mPath;
			session = ++mSession;
			mState = STATE_PREPARING;
		}
		Log.d(TAG, "start() path=" + path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				_prepare(path, session);
			}
		}, TAG).start();
	}

	public void pause() {
		synchronized (mLock) {
			if (mState == STATE_PLAYING) {
				mPositionMs = _position();
				mState = STATE_PAUSED;
				mHandler.removeCallbacks(mCompletion);
			}
		}
	}

	public void resume() {
		synchronized (mLock) {
			if (mState == STATE_PAUSED) {
				mState = STATE_PLAYING;
				mPlayingSince = SystemClock.uptimeMillis();
				_scheduleCompletion();
			}
		}
	}

	public void seekTo(int seconds) {
		synchronized (mLock) {
			long ms = Math.max(0, seconds * 1000L);
			mPositionMs = mDurationMs > 0 ? Math.min(ms, mDurationMs) : ms;
			if (mState == STATE_PLAYING) {
				mPlayingSince = SystemClock.uptimeMillis();
				_scheduleCompletion();
			}
		}
	}

	public void stopPlayback() {
		synchronized (mLock) {
			if (mState == STATE_IDLE) {
				return;
			}
			mSession++;
			mHandler.removeCallbacks(mCompletion);
			mState = STATE_IDLE;
			mPositionMs = 0;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				_completed();
			}
		});
	}

	public boolean isPlaying() {
		synchronized (mLock) {
			return mState == STATE_PLAYING;
		}
	}

	public int getCurrentPosition() {
		synchronized (mLock) {
			return (int) (_position() / 1000);
		}
	}

	public int getDuration() {
		synchronized (mLock) {
			return (int) (mDurationMs / 1000);
		}
	}

	private long _position() {
		if (mState != STATE_PLAYING) {
			return mPositionMs;
		}
		long pos = mPositionMs + SystemClock.uptimeMillis() - mPlayingSince;
		return mDurationMs > 0 ? Math.min(pos, mDurationMs) : pos;
	}

	private void _scheduleCompletion() {
		mHandler.removeCallbacks(mCompletion);
		if (mDurationMs > 0) {
			mHandler.postDelayed(mCompletion, Math.max(0, mDurationMs - mPositionMs));
		}
	}

	/** Runs off the main thread: reads the source's duration, then reports on the main thread. */
	private void _prepare(String path, final int session) {
		long durationMs = -1;
		if (path != null && path.length() > 0) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				if (path.startsWith("http://") || path.startsWith("https://")) {
					retriever.setDataSource(path, new HashMap<String, String>());
				} else {
					retriever.setDataSource(path);
				}
				String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				durationMs = d == null ? 0 : Long.parseLong(d);
			} catch (RuntimeException e) {
				Log.e(TAG, "_prepare() cannot open " + path, e);
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
					Log.e(TAG, "_prepare() release", e);
				}
			}
		}
		final long duration = durationMs;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mLock) {
					if (session != mSession) {
						return;
					}
					if (duration < 0) {
						mState = STATE_IDLE;
					} else {
						mDurationMs = duration;
						mPositionMs = duration > 0 ? Math.min(mPositionMs, duration) : mPositionMs;
						mState = STATE_PLAYING;
						mPlayingSince = SystemClock.uptimeMillis();
						_scheduleCompletion();
					}
				}
				if (duration < 0) {
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
					}
					return;
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared();
				}
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(MEDIA_INFO_BUFFERING_START, 0);
				}
				if (mOnPlayingBufferCacheListener != null) {
					mOnPlayingBufferCacheListener.onPlayingBufferCache(100);
				}
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(MEDIA_INFO_BUFFERING_END, 0);
				}
			}
		});
	}

	private void _completed() {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion();
		}
	}
}
