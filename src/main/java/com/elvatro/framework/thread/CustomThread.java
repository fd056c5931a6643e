/*
 * Runs _execute repeatedly on its own thread, sleeping mTime milliseconds between rounds.
 * startThread must be called once to begin the loop, and stopThread ends it after the current
 * round. pauseThread and restartThread toggle whether the loop runs _execute while it keeps
 * cycling. Both flags are volatile, so changes made from other threads are seen on the next pass.
 */
package com.elvatro.framework.thread;

import android.util.Log;

public abstract class CustomThread extends Thread {
    /**
     * Keeps the run loop alive; once it is false, the thread exits and cannot be started again.
     */
    private volatile boolean mFlag = false;
    /**
     * When false, the loop keeps cycling and sleeping but skips _execute.
     */
    private volatile boolean mRestartFlag = false;
    /**
     * Not volatile. It is safe because startThread writes it before Thread.start, which publishes
     * it to the new thread.
     */
    private int mTime = 0;//milliseconds
    private final String TAG = CustomThread.class.getSimpleName();

    /**
     * 线程启动
     * */
    public synchronized void startThread(int time) {
        Log.d(TAG, "startThread() start");
        mFlag = true;
        mRestartFlag = true;
        mTime = time;
        // Flags are set before the thread starts, so the first pass already sees the loop enabled.
        // A second call throws IllegalThreadStateException from Thread.start.
        super.start();
        Log.d(TAG, "startThread() end");
    }

    /**
     * 线程停止
     * */
    public synchronized void stopThread() {
        Log.d(TAG, "stopThread() start");
        // Does not interrupt; a running _execute and the sleep after it finish before the loop
        // checks the flag.
        mFlag = false;
        mRestartFlag = false;
        Log.d(TAG, "stopThread() end");
    }

    /**
     * 线程重启
     * */
    public synchronized void restartThread() {
        Log.d(TAG, "restartThread() start");
        mRestartFlag = true;
        Log.d(TAG, "restartThread() end");
    }

    /**
     * 线程暂停
     * */
    public synchronized void pauseThread() {
        Log.e(TAG, "pauseThread() start");
        mRestartFlag = false;
        Log.e(TAG, "pauseThread() end");
    }

    /**
     * 判断线程是否暂停
     * */
    public synchronized boolean isPause() {
        return !mRestartFlag;
    }

    /**
     * 线程执行处理
     * */
    abstract protected void _execute();

    @Override
    public void run() {
        Log.d(TAG, "run() start");
        try {
            while (mFlag) {
                if (mRestartFlag) {
                    _execute();
                }
                try {
                    // A zero or negative interval skips sleeping entirely.
                    if (mTime > 0) {
                        sleep(mTime);
                    }
                } catch (InterruptedException ie) {
                    // An interrupt is only logged and does not stop the loop; only mFlag does.
                    ie.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "run() end");
    }
}
