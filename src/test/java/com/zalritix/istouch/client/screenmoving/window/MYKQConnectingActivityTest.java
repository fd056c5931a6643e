package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.TvTestCase;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.videoplus.client.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The remote control, reached from the main tabs' remote icon. */
public class MYKQConnectingActivityTest extends TvTestCase {

	@Test
	public void findsTheBoxesThenSendsKeysAndVoiceToThePickedOne() throws Exception {
		MYKQConnectingActivity searching = startSearch(true);
		Intent found = nextStarted(searching, 25000);
		assertEquals(MYKQConnectSuccessActivity.class.getName(), found.getComponent().getClassName());
		assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), found.getStringArrayListExtra("ipList"));
		Thread.sleep(1000);
		idle();
		assertNull("one search opens one remote", shadowOf(searching).getNextStartedActivity());

		MYKQConnectSuccessActivity remote = Robolectric.buildActivity(MYKQConnectSuccessActivity.class, found).setup().get();
		remote.findViewById(R.id.choiceTv).performClick();
		ListView tvs = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		View row = tvs.getAdapter().getView(0, null, tvs);
		assertEquals("StandInTV", ((TextView) row.findViewById(R.id.mTvName)).getText().toString());
		tvs.performItemClick(row, 0, 0);
		assertEquals("StandInTV", ((TextView) remote.findViewById(R.id.mTVConnected)).getText().toString());
		assertEquals("127.0.0.1", MainApplication.getmServerAddr());
		assertEquals("127.0.0.1", new BasePreferences(app).getStringData("serverIp"));
		awaitBox("the box is connected", "0001 connect ok");

		for (int id : new int[] { R.id.mOKKey, R.id.mVoiceAddKey, R.id.mVoiceMinusKey, R.id.mHomeKey }) {
			remote.findViewById(id).performClick();
		}
		for (int key : new int[] { 6, 7, 8, 33 }) {
			awaitBox("key " + key + " reaches the box", "0001 recv {\"cmd\":\"sendkey\",\"key\":" + key + "}");
		}

		View voice = remote.findViewById(R.id.mVoiceBtn);
		View wave = remote.findViewById(R.id.mWaveLeft);
		touch(voice, MotionEvent.ACTION_DOWN);
		await("recording shows the waves", () -> wave.getVisibility() == View.VISIBLE);
		Thread.sleep(300);
		idle();
		touch(voice, MotionEvent.ACTION_UP);
		await("the voice session ends", () -> wave.getVisibility() == View.INVISIBLE && !remote.isRec);
	}

	@Test
	public void withNoBoxAnsweringTheSearchFailsAndOffersTheSettings() throws Exception {
		MYKQConnectingActivity searching = startSearch(false);
		Intent failed = nextStarted(searching, 25000);
		assertEquals(MYKQConnectFailActivity.class.getName(), failed.getComponent().getClassName());

		MYKQConnectFailActivity fail = Robolectric.buildActivity(MYKQConnectFailActivity.class, failed).setup().get();
		fail.findViewById(R.id.m_network_set).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(fail).getNextStartedActivity().getAction());
	}

	/**
	 * The user taps the remote icon of the main tabs, on the LAN of the boxes or with Wi-Fi off; the
	 * search screen is on top while it runs.
	 */
	private MYKQConnectingActivity startSearch(boolean wifi) {
		MainSlideTabActivity tabs = Robolectric.buildActivity(MainSlideTabActivity.class).setup().get();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
		tabs.findViewById(R.id.ykq_icon).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = intent.getComponent();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return Robolectric.buildActivity(MYKQConnectingActivity.class, intent).setup().get();
	}

	private static Intent nextStarted(Activity from, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		Intent next = null;
		while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			idle();
		}
		assertTrue("an activity is started from " + from.getClass().getSimpleName(), next != null);
		return next;
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
	}
}
