package com.zalritix.istouch.framework.thread;

import android.util.Log;

/**
 * Runs _init, then _done again and again (pausing mSleepTime ms between runs) until stop(), then
 * _finish, all on mMainThread. An interrupt of mMainThread ends the loop through _interrupted.
 * Not a Thread itself, so stop() is its own and not Thread.stop().
 */
public abstract class BaseThread {

	private static final String TAG = BaseThread.class.getSimpleName();

	/** 工作线程 */
	protected Thread mMainThread = null;

	private volatile boolean mRunning = false;

	private int mSleepTime = 0;

	/**
	 * @param sleepTime milliseconds between two runs of _done; 0 for no pause
	 */
	public BaseThread(int sleepTime) {
		mSleepTime = sleepTime;
		mMainThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "run() start");
				_init();
				try {
					while (mRunning) {
						_done();
						if (mRunning) {
							Thread.sleep(mSleepTime);
						}
					}
				} catch (InterruptedException e) {
					_interrupted();
				}
				_finish();
				Log.d(TAG, "run() end");
			}
		});
	}

	public void start() {
		mRunning = true;
		mMainThread.start();
	}

	/**
	 * Ends the loop after the current _done.
	 */
	public void stop() {
		mRunning = false;
	}

	public void setPriority(int priority) {
		mMainThread.setPriority(priority);
	}

	protected abstract void _init();

	protected abstract void _finish();

	protected abstract void _done();

	protected abstract void _interrupted();
}
