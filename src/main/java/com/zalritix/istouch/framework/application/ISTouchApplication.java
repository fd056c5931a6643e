package com.zalritix.istouch.framework.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalritix.istouch.framework.window.ISTouchWindow;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: each Application callback hands on to its _hook. Its receiver is registered
 * through _registISTouchBroadcast after _init and passes the extras of every broadcast it gets to
 * _onISTouchBroadcast. It is a LitePalApplication, which gives the LitePal models their Context.
 */
public abstract class ISTouchApplication extends LitePalApplication {

	private static final String TAG = ISTouchApplication.class.getSimpleName();

	/** UI线程的Handler, 消息交给 _onMessage */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			_onMessage(msg);
		}
	};

	/** 打开的窗口, oldest first; kept by ISTouchWindow.onCreate / onDestroy */
	protected List<ISTouchWindow> mWindowList = new ArrayList<ISTouchWindow>();

	/** 广播的action of this application */
	protected String mClassName = getClass().getName();

	private BroadcastReceiver mISTouchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			_onISTouchBroadcast(intent.getExtras());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		_init();
		_registISTouchBroadcast(mISTouchReceiver);
	}

	@Override
	public void onTerminate() {
		_unregistISTouchBroadcast(mISTouchReceiver);
		_finish();
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		_onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		_onLowMemory();
	}

	public void addWindow(ISTouchWindow window) {
		mWindowList.add(window);
	}

	public void removeWindow(ISTouchWindow window) {
		mWindowList.remove(window);
	}

	/**
	 * 发送广播
	 */
	public void sendISTouchBroadcast(String action, Bundle extras) {
		Log.d(TAG, "sendISTouchBroadcast() start");
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		sendBroadcast(intent);
		Log.d(TAG, "sendISTouchBroadcast() end");
	}

	protected void _init() {
	}

	protected void _finish() {
	}

	protected abstract void _onConfigurationChanged(Configuration newConfig);

	protected abstract void _onLowMemory();

	protected abstract void _onMessage(Message msg);

	protected abstract void _onISTouchBroadcast(Bundle bundle);

	protected abstract void _registISTouchBroadcast(BroadcastReceiver msgReceiver);

	protected abstract void _unregistISTouchBroadcast(BroadcastReceiver msgReceiver);
}
