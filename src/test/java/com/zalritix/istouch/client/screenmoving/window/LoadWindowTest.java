package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.videoplus.client.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The launcher → guide on the first run → box search → main tabs. */
public class LoadWindowTest extends AppTestCase {

	private static final String BOX_LOG = "target/stubs-tv/box.log";

	private static String boxLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(BOX_LOG)), StandardCharsets.UTF_8);
	}

	@Test
	public void firstRunLogsInAnonymouslyShowsTheGuideAndConnectsTheOneBoxFound() throws Exception {
		// a fresh process: no box found yet
		ReflectionHelpers.setStaticField(AuthesActivity.class, "ipList", new ArrayList<String>());
		ReflectionHelpers.setStaticField(AuthesActivity.class, "tagList", new ArrayList<String>());
		int logStart = boxLog().length();

		LoadWindow load = Robolectric.buildActivity(LoadWindow.class).setup().get();
		Intent guide = nextStarted(load);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		BasePreferences pref = new BasePreferences(load);
		assertTrue(pref.getLongData("uid") > 0);
		assertTrue(pref.getStringData("sk").length() > 0);
		assertEquals("http://guide.example:8080", pref.getStringData("epg"));
		assertEquals("0790", pref.getStringData("liveId"));

		GuideActivity guideWindow = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		guideWindow.findViewById(R.id.start_app).performClick();
		Intent authes = nextStarted(guideWindow);
		assertEquals(AuthesActivity.class.getName(), authes.getComponent().getClassName());
		assertTrue(guideWindow.isFinishing());

		AuthesActivity authesWindow = Robolectric.buildActivity(AuthesActivity.class, authes).setup().get();
		Intent main = nextStarted(authesWindow);
		assertEquals(MainSlideTabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getIntExtra("index", -1));
		// the second box to answer is listed but not connected; its echo opens the main tabs once more
		await("both boxes answered", () -> ((List<?>) ReflectionHelpers.getStaticField(AuthesActivity.class, "ipList")).size() == 2);
		while (shadowOf(authesWindow).getNextStartedActivity() != null) {
		}
		assertEquals("StandInTV", ((TextView) authesWindow.findViewById(R.id.textConnect)).getText().toString());
		await("the box accepted the connection", () -> {
			try {
				return boxLog().substring(logStart).contains("0001 connect ok");
			} catch (Exception e) {
				return false;
			}
		});
		assertFalse(boxLog().substring(logStart).contains("0002 recv"));

		// later runs skip the guide; a logged-in user keeps its own uid and sk
		pref.setBooleanData("isLogin", true);
		pref.setLongData("uid", 42);
		LoadWindow again = Robolectric.buildActivity(LoadWindow.class).setup().get();
		assertEquals(AuthesActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertEquals(42, pref.getLongData("uid"));
	}

	@Test
	public void offlineTheBoxSearchWaitsAndItsRetryDialogSearchesAgain() throws Exception {
		ReflectionHelpers.setStaticField(AuthesActivity.class, "ipList", new ArrayList<String>());
		ReflectionHelpers.setStaticField(AuthesActivity.class, "tagList", new ArrayList<String>());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		AuthesActivity authes = Robolectric.buildActivity(AuthesActivity.class).setup().get();
		TextView notice = (TextView) authes.findViewById(R.id.textConnect);
		assertEquals(authes.getString(R.string.str_no_connect), notice.getText().toString());
		Thread.sleep(1000);
		idle();
		assertNull("no search offline", shadowOf(authes).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(wifi);
		authes.findViewById(R.id.layoutAuthes).performClick();
		AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainSlideTabActivity.class.getName(), nextStarted(authes).getComponent().getClassName());
		assertEquals("StandInTV", notice.getText().toString());
	}
}
