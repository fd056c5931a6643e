package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.TvTestCase;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.videoplus.client.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * A local video is cast to the connected TV and controlled from the panel. A programme is cast from
 * the phone's player to a TV of the account and controlled from the panel, which brings it back.
 */
public class VideoPlayerControlPanelTest extends TvTestCase {

	@Test
	public void aLocalVideoIsCastThenPausedSeekedAndItsPositionReturned() throws Exception {
		startHttpService();
		putMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/holiday.mp4", new byte[6000], 1_700_000_000L,
				"_size", 6000, "date_modified", 1_700_000_000L);
		putMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/party.mp4", new byte[7000], 1_700_000_000L,
				"_size", 7000, "date_modified", 1_700_000_000L);
		ConnectionSetActivityTest.connect("StandInTV", null);

		VideoList2Activity videos = Robolectric.buildActivity(VideoList2Activity.class).setup().get();
		ListView list = videos.findViewById(R.id.listViewvideoList);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent panelIntent = shadowOf(videos).getNextStartedActivity();
		assertEquals(VideoPlayerControlPanel.class.getName(), panelIntent.getComponent().getClassName());
		awaitBox("the box fetched the video", "0001 fetch http://127.0.0.1:" + HttpService.getPort() + "/Movies/holiday.mp4 200 6000");
		later(1000);
		awaitBox("and plays it", "0001 recv {\"cmd\":\"playerStart\"}");

		VideoPlayerControlPanel panel = Robolectric.buildActivity(VideoPlayerControlPanel.class, panelIntent).setup().get();
		assertEquals("holiday.mp4", ((TextView) panel.findViewById(R.id.textName)).getText().toString());
		View play = panel.findViewById(R.id.imageBtnplay);
		TextView position = panel.findViewById(R.id.textcurtime);
		awaitLong("the panel shows the TV playing", () -> background(play) == R.drawable.player_pause
				&& position.getText().toString().compareTo("00:02") >= 0);

		play.performClick();
		awaitBox("pause reaches the box", "0001 recv {\"cmd\":\"playerPause\"}");
		awaitLong("the panel shows the TV paused", () -> background(play) == R.drawable.player_play);
		play.performClick();
		awaitLong("the panel shows the TV playing again", () -> background(play) == R.drawable.player_pause);

		SeekBar bar = panel.findViewById(R.id.seekBarBtn);
		bar.setProgress(60);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		awaitBox("the seek reaches the box", "0001 recv {\"cmd\":\"playerSeek\",\"seconds\":60}");
		awaitLong("the panel shows the new position", () -> position.getText().toString().startsWith("01:0"));

		panel.findViewById(R.id.imageBtnback).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
		int returned = shadowOf(panel).getResultIntent().getIntExtra("startTime", -1);
		assertTrue("the position reached is returned: " + returned, returned >= 60 && returned < 70);
		assertEquals(0, shadowOf(panel).getResultIntent().getIntExtra("startIndex", -1));

		// with the Wi-Fi gone the next video cannot be given to the TV: the user is told
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		panel.findViewById(R.id.imageBtnNext).performClick();
		assertEquals(panel.getString(R.string.sm_str_online_play_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aProgrammeIsCastFromItsPlayerControlledOnTheTvAndBroughtBack() throws Exception {
		TeleplayDetailTest.boot();
		login();
		startXmpp();
		ConnectionSetActivityTest.connect("StandInTV", null);
		awaitLong("the boxes are the account's TVs", () -> related(UID, "tv1") && related(UID, "tv2"));

		// an episode played on the phone goes to the box on the LAN, from where the phone was
		TeleplayDetailWindow detail = TeleplayDetailTest.openDetail("2002", 3);
		((GridView) detail.findViewById(R.id.gridTvInfoList)).performItemClick(null, 1, 1);
		ActivityController<VideoPlayerWindow> vod = Robolectric.buildActivity(VideoPlayerWindow.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup();
		await("the episode plays", () -> vod.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
		int reached = vod.get()._getPosition();
		VideoPlayerControlPanel panel = castTo(vod, "StandInTV");
		awaitBox("the box fetches the episode", "0001 fetch http://guide.example:8080/media/vod-2002-2.mp4 200");
		later(1000);
		awaitBox("and plays it from there", "0001 recv {\"cmd\":\"playerSeek\",\"seconds\":" + reached + "}");
		awaitLong("the panel shows the TV's length", () -> "05:00".equals(text(panel, R.id.texttotaltime)));
		ShadowLog.clear();
		panel.findViewById(R.id.imageBtnplay).performClick();
		awaitBox("pause reaches the box", "0001 recv {\"cmd\":\"playerPause\"}");
		awaitAnswer("pause");
		seek(panel, 100);
		awaitBox("the seek reaches the box", "0001 recv {\"cmd\":\"playerSeek\",\"seconds\":100}");
		awaitLong("the panel shows where the TV is", () -> text(panel, R.id.textcurtime).startsWith("01:4"));
		panel.findViewById(R.id.imageBtnStop).performClick();
		awaitBox("stop reaches the box", "\"action\":\"exit\"");
		assertBack(vod, panel, 100, 1);

		// a kandian programme goes by XMPP to the other TV, which the phone is not connected to
		KandianDetailWindow series = Robolectric.buildActivity(KandianDetailWindow.class, new Intent().putExtra("catgId", 602)).setup().get();
		GridView episodes = series.findViewById(R.id.program_list);
		await("the episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 2);
		episodes.performItemClick(null, 0, 0);
		ActivityController<KanDianVideoPlayerWindow> kandian = Robolectric.buildActivity(KanDianVideoPlayerWindow.class,
				shadowOf(series).getNextStartedActivity()).setup();
		await("the programme plays", () -> kandian.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		VideoPlayerControlPanel far = castTo(kandian, "LockedTV");
		assertEquals("中游", text(far, R.id.textName));
		awaitBox("the TV is sent the programme", "0002 fetch http://tv-guide.example:8080/media/kd-60202.mp4 200");
		awaitLong("the panel shows the TV's length", () -> "05:00".equals(text(far, R.id.texttotaltime)));
		ShadowLog.clear();
		far.findViewById(R.id.imageBtnplay).performClick();
		awaitBox("pause reaches the TV", "0002 xmpp {\"playerType\":\"watchTV\",\"action\":\"pause\",\"programId\":\"60202\"}");
		awaitAnswer("pause");
		seek(far, 100);
		awaitLong("the panel shows where the TV is", () -> text(far, R.id.textcurtime).startsWith("01:4"));
		// played on, the panel counts the TV's seconds once
		ShadowLog.clear();
		far.findViewById(R.id.imageBtnplay).performClick();
		awaitAnswer("resume");
		SeekBar bar = far.findViewById(R.id.seekBarBtn);
		int from = bar.getProgress();
		Thread.sleep(5000);
		idle();
		assertTrue("seconds counted in 5 s: " + (bar.getProgress() - from), bar.getProgress() - from <= 6);
		far.findViewById(R.id.imageBtnback).performClick();
		assertBack(kandian, far, 100, 0);

		// closed, the panels take no more of the TV's messages (it tells its length every 2 s)
		panels.forEach(ActivityController::destroy);
		ShadowLog.clear();
		Thread.sleep(2500);
		assertTrue("a closed panel took a TV message",
				ShadowLog.getLogsForTag("VideoPlayerControlPanel").stream().noneMatch(item -> item.msg.startsWith("receiver")));
	}

	/** With the media centre down there is no TV to cast to: the player asks to connect one. */
	@Test
	public void withNoTvToCastToThePlayerAsksToConnectOne() throws Exception {
		TeleplayDetailTest.boot();
		login();
		mediaCentreDown();
		TeleplayDetailWindow detail = TeleplayDetailTest.openDetail("2002", 3);
		detail.findViewById(R.id.btnPlay).performClick();
		VideoPlayerWindow player = Robolectric.buildActivity(VideoPlayerWindow.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		player.findViewById(R.id.imageBtnCastscreen).performClick();
		Intent dialog = nextStarted(player, ConstantValues.INTENT_SHOW_CONNECT_DIALOG);
		assertEquals(VideoPlayerConnectTvDialogWindow.class.getName(),
				app.getPackageManager().resolveActivity(dialog, 0).activityInfo.name);
		VideoPlayerConnectTvDialogWindow connect = Robolectric.buildActivity(VideoPlayerConnectTvDialogWindow.class, dialog).setup().get();
		assertEquals("未连接电视，请先连接电视", ShadowToast.getTextOfLatestToast());
		connect.findViewById(R.id.imageBtnTvconnect).performClick();
		assertEquals(ConnectionSetActivity.class.getName(),
				app.getPackageManager().resolveActivity(shadowOf(connect).getNextStartedActivity(), 0).activityInfo.name);
	}

	/** what the player asked of the panel */
	private IntentForResult toPanel;
	/** the panels the players opened */
	private final List<ActivityController<VideoPlayerControlPanel>> panels = new ArrayList<>();

	/** The player's cast button, the TV picked in the picker; the control panel it opens. */
	private VideoPlayerControlPanel castTo(ActivityController<? extends VideoPlayerWindow> player, String tv) throws Exception {
		player.get().findViewById(R.id.imageBtnCastscreen).performClick();
		await("the account's TVs are offered", () -> shadowOf(app).getLatestPopupWindow() != null
				&& shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView tvs = popup.getContentView().findViewById(R.id.tvList);
		int row = PhotoListWindowTest.row(tvs, tv);
		tvs.performItemClick(tvs.getAdapter().getView(row, null, tvs), row, row);
		assertTrue(!popup.isShowing());
		toPanel = shadowOf(player.get()).getNextStartedActivityForResult();
		assertEquals(ConstantValues.INTENT_SHOW_CONTROL_PANEL, toPanel.intent.getAction());
		assertEquals(VideoPlayerControlPanel.class.getName(), app.getPackageManager().resolveActivity(toPanel.intent, 0).activityInfo.name);
		player.pause();
		panels.add(Robolectric.buildActivity(VideoPlayerControlPanel.class, toPanel.intent).setup());
		return panels.get(panels.size() - 1).get();
	}

	/**
	 * Waits until the panels have taken the TV's answer to a control, logged since ShadowLog.clear(): a later
	 * message of the TV's (the length it tells every 2 s) has reached them. A drag of the seek bar before that
	 * answer would be undone by the position it carries.
	 */
	private static void awaitAnswer(String action) throws InterruptedException {
		awaitLong("the TV answers the " + action, () -> {
			StringBuilder bodies = new StringBuilder();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoPlayerControlPanel")) {
				if (item.msg.startsWith("receiver body:")) {
					bodies.append(item.msg);
				}
			}
			int answer = bodies.lastIndexOf("{\"action\":\"" + action + "\"");
			return answer >= 0 && bodies.indexOf("receiver body:", answer) >= 0;
		});
	}

	private static void seek(VideoPlayerControlPanel panel, int seconds) {
		SeekBar bar = panel.findViewById(R.id.seekBarBtn);
		bar.setProgress(seconds);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** The panel's result reaches the player, which plays on from the TV's position. */
	private void assertBack(ActivityController<? extends VideoPlayerWindow> player, VideoPlayerControlPanel panel,
			int from, int index) {
		assertTrue(panel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
		shadowOf(player.get()).callOnActivityResult(toPanel.requestCode, Activity.RESULT_OK, shadowOf(panel).getResultIntent());
		player.resume();
		int at = player.get()._getPosition();
		assertTrue("the phone goes on from where the TV was: " + at, at >= from && at < from + 15);
		assertEquals(index, player.get().mCurVideoPosition);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
