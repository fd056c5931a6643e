package com.zalritix.istouch.client.screenmoving.utils;

import android.util.Log;

/**
 * Calls _execute repeatedly, sleeping mTime ms between runs, until stopThread. Unlike
 * com.elvatro.framework.thread.CustomThread it can be started again after stopThread: each
 * startThread runs a new worker, and a worker left over from an earlier start ends at its next
 * check. getFlag() tells whether the loop is meant to run.
 */
public abstract class CustomThread {
	private volatile boolean mFlag = false;
	private volatile Thread mWorker = null;
	private int mTime = 0;// milliseconds
	private final String TAG = CustomThread.class.getSimpleName();

	/**
	 * 线程启动. Does nothing while already running.
	 */
	public synchronized void startThread(int time) {
		Log.d(TAG, "startThread() start");
		mTime = time;
		if (!mFlag) {
			mFlag = true;
			Thread worker = new Thread() {
				@Override
				public void run() {
					_run(this);
				}
			};
			mWorker = worker;
			worker.start();
		}
		Log.d(TAG, "startThread() end");
	}

	/**
	 * 线程停止. Does not interrupt; the loop ends after the current _execute and sleep.
	 */
	public synchronized void stopThread() {
		Log.d(TAG, "stopThread() start");
		mFlag = false;
		mWorker = null;
		Log.d(TAG, "stopThread() end");
	}

	public boolean getFlag() {
		return mFlag;
	}

	/**
	 * 线程执行处理
	 */
	abstract protected void _execute();

	private void _run(Thread self) {
		Log.d(TAG, "run() start");
		try {
			while (mFlag && mWorker == self) {
				_execute();
				try {
					if (mTime > 0) {
						Thread.sleep(mTime);
					}
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "run() end");
	}
}
