package com.zalritix.istouch.framework.window;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ISTouchWindowTest {

	/** A window as the app writes them: lifecycle hooks overridden without super. */
	public static class RecordingWindow extends ISTouchWindow {
		final List<String> calls = new ArrayList<>();

		@Override
		protected void _init(Bundle savedInstanceState) {
			calls.add("init");
		}

		@Override
		protected void _resume() {
			calls.add("resume");
		}

		@Override
		protected void _pause() {
			calls.add("pause");
		}

		@Override
		protected void _stop() {
			calls.add("stop");
		}

		@Override
		protected void _finish() {
			calls.add("finish");
		}

		@Override
		protected void _onMessage(Message msg) {
			calls.add("message " + msg.what);
		}

		protected boolean _onKeyDown(int keyCode, KeyEvent event) { return false; }
		protected boolean _onTouchEvent(MotionEvent event) { return false; }
		protected void _onConfigurationChanged(Configuration newConfig) { }
		protected void _onWindowResult(int requestCode, int resultCode, Intent data) { }
		protected boolean _onCreateOptionsMenu(Menu menu) { return true; }
		protected boolean _onPrepareOptionsMenu(Menu menu) { return true; }
		protected boolean _onOptionsItemSelected(MenuItem item) { return false; }
		protected void _onOptionsMenuClosed(Menu menu) { }
		protected void _sendMessage(Message message) { }
	}

	@Test
	public void activityCallbacksReachTheHooksAndHandlerMessagesReachOnMessage() {
		ActivityController<RecordingWindow> controller = Robolectric.buildActivity(RecordingWindow.class).setup();
		RecordingWindow window = controller.get();

		Message msg = Message.obtain();
		msg.what = 7;
		window.haveMessage(msg);
		window.mHandler.sendEmptyMessage(8);
		shadowOf(Looper.getMainLooper()).idle();

		controller.pause().stop().destroy();
		assertEquals(List.of("init", "resume", "message 7", "message 8", "pause", "stop", "finish"), window.calls);
	}
}
