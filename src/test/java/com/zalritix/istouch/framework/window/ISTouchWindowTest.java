package com.zalritix.istouch.framework.window;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.zalritix.istouch.client.screenmoving.window.ISTouchWindowAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ISTouchWindowTest {

	/** A window as the app writes them, on ISTouchWindowAdapter: lifecycle hooks overridden without super. */
	public static class RecordingWindow extends ISTouchWindowAdapter {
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
