package com.zalritix.istouch.framework.window;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.zalritix.istouch.framework.application.ISTouchApplication;

/**
 * Window base: each Activity callback hands on to its _hook. The window list of the application is
 * kept here, in onCreate and onDestroy, so subclasses that skip super in a hook still count.
 */
public abstract class ISTouchWindow extends BaseWindow {

	private static final String TAG = ISTouchWindow.class.getSimpleName();

	/** UI线程的Handler, 消息交给 _onMessage */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			_onMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application app = getApplication();
		if (app instanceof ISTouchApplication) {
			((ISTouchApplication) app).addWindow(this);
		}
		_init(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		_stop();
	}

	@Override
	protected void onDestroy() {
		_finish();
		Application app = getApplication();
		if (app instanceof ISTouchApplication) {
			((ISTouchApplication) app).removeWindow(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (_onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Each touch reaches _onTouchEvent before the window's views take it. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (_onTouchEvent(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		_onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		_onWindowResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return _onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return _onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (_onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		_onOptionsMenuClosed(menu);
	}

	/**
	 * 接收消息: queued on mHandler, so _onMessage runs later on the UI thread, whatever thread
	 * calls this.
	 */
	public void haveMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	/**
	 * 关闭窗口
	 * 
	 * @param isAnimation false closes without the transition animation
	 */
	protected void _closeWindow(boolean isAnimation) {
		Log.d(TAG, "_closeWindow() start");
		finish();
		if (!isAnimation) {
			overridePendingTransition(0, 0);
		}
		Log.d(TAG, "_closeWindow() end");
	}

	/**
	 * 关闭窗口, with the given enter and exit animations
	 */
	protected void _closeWindow(int enterAnim, int exitAnim) {
		Log.d(TAG, "_closeWindow() start");
		finish();
		overridePendingTransition(enterAnim, exitAnim);
		Log.d(TAG, "_closeWindow() end");
	}

	protected void _startWindow(Intent intent, boolean isDestroy) {
		startWindow(intent, isDestroy);
	}

	/**
	 * 开启窗口并等待结果, which comes back in _onWindowResult
	 */
	protected void _startWindowForResult(Intent intent, int requestCode, boolean isDestroy) {
		Log.d(TAG, "_startWindowForResult() start");
		startActivityForResult(intent, requestCode);
		if (isDestroy) {
			finish();
		}
		Log.d(TAG, "_startWindowForResult() end");
	}

	protected void _init(Bundle savedInstanceState) {
	}

	protected void _resume() {
	}

	protected void _pause() {
	}

	protected void _stop() {
	}

	protected void _finish() {
	}

	protected abstract boolean _onKeyDown(int keyCode, KeyEvent event);

	protected abstract boolean _onTouchEvent(MotionEvent event);

	protected abstract void _onConfigurationChanged(Configuration newConfig);

	protected abstract void _onWindowResult(int requestCode, int resultCode, Intent data);

	protected abstract boolean _onCreateOptionsMenu(Menu menu);

	protected abstract boolean _onPrepareOptionsMenu(Menu menu);

	protected abstract boolean _onOptionsItemSelected(MenuItem item);

	protected abstract void _onOptionsMenuClosed(Menu menu);

	protected abstract void _onMessage(Message msg);

	/** Subclasses answer it; nothing in the project calls it. */
	protected abstract void _sendMessage(Message message);
}
