package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.window.adapter.ProgramListAdapter;
import com.zalritix.videoplus.client.R;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The live channels tab, its live and look-back player, and the look-back panel that controls the TV. */
public class ChannelListWindowTest extends MainTabsTestCase {

	private static final String PROGRAMMES = "/zalritix-lvoms-epg/epg/getAllDayPrograms.shtml";

	/** The start of a day in epoch seconds, as the guide dates its days and programmes. */
	private static long day(int offset) {
		return LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** The list shown for that day when its first programme is first (the pager keeps a list a day). */
	private static ListView programmes(Activity window, int dayOffset, String first) throws InterruptedException {
		ListView[] found = new ListView[1];
		await("the programmes of day " + dayOffset + " from " + first,
				() -> (found[0] = find(window.findViewById(R.id.viewPagerProgram), day(dayOffset), first)) != null);
		return found[0];
	}

	private static ListView find(View view, long day, String first) {
		if (view instanceof ListView) {
			Adapter adapter = ((ListView) view).getAdapter();
			Map<?, ?> row = adapter == null || adapter.isEmpty() ? null : (Map<?, ?>) adapter.getItem(0);
			return row != null && row.get("startTime").toString().equals(String.valueOf(day))
					&& first.equals(row.get("programName")) ? (ListView) view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = find(((ViewGroup) view).getChildAt(i), day, first);
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static Map<?, ?> row(ListView list, int position) {
		return (Map<?, ?>) list.getAdapter().getItem(position);
	}

	private static int seconds(TextView time) {
		String[] mmss = time.getText().toString().split(":");
		return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
	}

	@Test
	public void channelsDaysAndProgrammesPlayLiveAndLookBackWhichThePanelSeeksPausesAndStopsOnTheTv() throws Exception {
		MainSlideTabActivity tabs = mainTabs(2);
		ChannelListWindow window = (ChannelListWindow) tabs.getLocalActivityManager().getActivity(ChannelListWindow.class.getName());
		ViewGroup dates = (ViewGroup) window.findViewById(R.id.layoutDates);
		programmes(window, 0, "早间新闻");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

		ExpandableListView channels = (ExpandableListView) window.findViewById(R.id.viewChannelList_0);
		ExpandableListAdapter channelRows = channels.getExpandableListAdapter();
		assertEquals(4, channelRows.getChildrenCount(0));
		assertTrue(channels.isGroupExpanded(0));
		assertEquals(7, dates.getChildCount());
		assertEquals("今天", ((TextView) ((ViewGroup) dates.getChildAt(3)).getChildAt(0)).getText().toString());
		assertEquals(3, ((android.support.v4.view.ViewPager) window.findViewById(R.id.viewPagerProgram)).getCurrentItem());

		// today on 综合频道: the programme on air plays live
		ListView today = programmes(window, 0, "早间新闻");
		int onAir = 0;
		while (!"play".equals(row(today, onAir).get("urlType"))) {
			onAir++;
		}
		today.performItemClick(null, onAir, 0);
		Intent live = nextStarted();
		assertEquals(LookBackVideoPlayerWindow.class.getName(), live.getComponent().getClassName());
		assertTrue(live.getBooleanExtra("isLive", false));
		assertEquals(row(today, onAir).get("programName"), live.getStringExtra("video_name"));
		assertEquals("综合频道", live.getStringExtra("video_channel_name"));
		assertEquals("http://tv-guide.example:8080/media/live-ch-001.mp4", live.getStringExtra("video_url"));
		assertEquals("http://epg.example:7070/media/box-live-ch-001.mp4", live.getStringExtra("video_url_box"));

		// tomorrow has not been shown yet
		dates.getChildAt(4).performClick();
		programmes(window, 1, "早间新闻").performItemClick(null, 0, 0);
		idle();
		assertEquals("节目尚未播出", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// 体育频道, yesterday: a programme that is over plays as look-back
		int channel = channels.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		channels.performItemClick(channelRows.getChildView(0, 1, false, null, channels), channel, 0);
		programmes(window, 0, "晨练");
		dates.getChildAt(2).performClick();
		programmes(window, -1, "晨练").performItemClick(null, 0, 0);
		Intent lookBack = nextStarted();
		assertFalse(lookBack.getBooleanExtra("isLive", true));
		assertEquals("晨练", lookBack.getStringExtra("video_name"));
		assertEquals("体育频道", lookBack.getStringExtra("video_channel_name"));

		ActivityController<LookBackVideoPlayerWindow> playerControl = Robolectric.buildActivity(LookBackVideoPlayerWindow.class, lookBack).setup();
		LookBackVideoPlayerWindow player = playerControl.get();
		await("the look-back plays", () -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("晨练", ((TextView) player.findViewById(R.id.textName)).getText().toString());
		assertTrue(player.findViewById(R.id.seekBarBtn).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		// cast to the TV: the box shows the box guide's address and plays it; the panel takes over
		int from = boxLog().size();
		player.findViewById(R.id.imageBtnCastscreen).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		String boxUrl = "http:\\/\\/epg.example:7070\\/media\\/box-lookback-ch-002-" + day(-1) + ".mp4";
		await("the box shows the programme and plays it", () -> boxSince(from).contains(
				"0001 recv {\"cmd\":\"showVideo\",\"url\":\"" + boxUrl + "\",\"name\":\"晨练\",\"arg\":0,\"flag\":false}")
				&& boxSince(from).contains("0001 recv {\"cmd\":\"playerStart\"}"));
		IntentForResult toPanel = shadowOf(player).getNextStartedActivityForResult();
		int startTime = toPanel.intent.getIntExtra("startTime", -1);
		assertTrue("from where the phone was: " + startTime, startTime >= 30 && startTime < 40);

		ActivityController<VideoLookingBackPanel> panelControl = Robolectric.buildActivity(VideoLookingBackPanel.class, toPanel.intent).setup();
		VideoLookingBackPanel panel = panelControl.get();
		assertEquals("晨练", ((TextView) panel.findViewById(R.id.local_textName)).getText().toString());
		assertEquals("体育频道", ((TextView) panel.findViewById(R.id.videoChannelName)).getText().toString());
		await("the TV goes on from there", () -> boxSince(from).contains("0001 recv {\"cmd\":\"playerSeek\",\"seconds\":" + startTime + "}"));

		SeekBar bar = (SeekBar) panel.findViewById(R.id.seekBarBtn);
		await("the programme's length is shown", () -> bar.getMax() == 300);
		bar.setProgress(100);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		await("the TV seeks", () -> boxSince(from).contains("0001 recv {\"cmd\":\"playerSeek\",\"seconds\":100}"));
		TextView position = (TextView) panel.findViewById(R.id.textcurtime);
		await("the panel shows where the TV is", () -> seconds(position) >= 100 && seconds(position) < 110);

		panel.findViewById(R.id.imageBtnplay).performClick();
		await("the TV pauses", () -> boxSince(from).contains("0001 recv {\"cmd\":\"playerPause\"}"));

		// back to the phone: the player goes on from where the TV is, not from where it was cast
		playerControl.pause();
		panel.findViewById(R.id.imageBtnCastscreen).performClick();
		assertTrue(panel.isFinishing());
		shadowOf(player).receiveResult(toPanel.intent, shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
		panelControl.pause().stop().destroy();
		playerControl.resume();
		assertTrue("from where the TV was: " + player._getPosition(), player._getPosition() >= 100 && player._getPosition() < 110);

		// cast again, then stop the TV from the panel
		player.findViewById(R.id.imageBtnCastscreen).performClick();
		toPanel = shadowOf(player).getNextStartedActivityForResult();
		panelControl = Robolectric.buildActivity(VideoLookingBackPanel.class, toPanel.intent).setup();
		panel = panelControl.get();
		panel.findViewById(R.id.imageBtnStop).performClick();
		assertTrue(panel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
		shadowOf(player).receiveResult(toPanel.intent, shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
		await("the TV stops", () -> boxSince(from).contains("0001 recv {\"cmd\":\"playerStop\"}"));
		assertTrue(player.isFinishing());
		panelControl.pause().stop().destroy();
		playerControl.pause().stop().destroy();
	}

	private static Map<String, Object> programme(String name, long start, long end, String urlType) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("programName", name);
		map.put("startTime", start);
		map.put("endTime", end);
		map.put("urlType", urlType);
		return map;
	}

	/** A programme's icon shows how far it has been on air; one not begun is dimmed; one with no address has no icon. */
	@Test
	public void aProgrammesStateFollowsTheClock() {
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(programme("over", now - 7200, now - 3600, "lookback"));
		rows.add(programme("on air for 30%", now - 1800, now + 4200, "play"));
		rows.add(programme("to come", now + 600, now + 4200, "play"));
		rows.add(programme("no address", now + 4200, now + 7800, "none"));
		ProgramListAdapter adapter = new ProgramListAdapter(RuntimeEnvironment.getApplication(), rows, R.layout.index_program_item,
				new String[] { "programName", "startTime", "endTime" }, new int[] { R.id.program_name, R.id.play_time, R.id.play_state });
		LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
		int[] icons = { R.drawable.lb_index_play_percent_100, R.drawable.lb_index_play_percent_37, R.drawable.lb_index_play_percent_0 };
		for (int i = 0; i < rows.size(); i++) {
			View view = adapter.getView(i, null, parent);
			ImageView state = (ImageView) view.findViewById(R.id.play_state);
			TextView name = (TextView) view.findViewById(R.id.program_name);
			assertEquals(rows.get(i).get("programName"), name.getText().toString());
			assertEquals(rows.get(i).get("programName") + " dimmed", i >= 2, name.getAlpha() < 1f);
			if (i < icons.length) {
				assertEquals(rows.get(i).get("programName") + " icon", icons[i], shadowOf(state.getBackground()).getCreatedFromResId());
			} else {
				assertNull(state.getBackground());
				assertNull(state.getDrawable());
			}
		}
	}

	/** A live programme cannot be sought; without a connected TV the cast button only says so. */
	@Test
	public void aLiveProgrammeIsNotSoughtAndIsNotCastWithoutATv() throws Exception {
		MainApplication.setmServerAddr(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookBackVideoPlayerWindow.class);
		intent.putExtra("video_name", "晚间新闻");
		intent.putExtra("video_url", "http://tv-guide.example:8080/media/live-ch-001.mp4");
		intent.putExtra("video_channel_name", "综合频道");
		intent.putExtra("isLive", true);
		ActivityController<LookBackVideoPlayerWindow> control = Robolectric.buildActivity(LookBackVideoPlayerWindow.class, intent).setup();
		LookBackVideoPlayerWindow player = control.get();
		await("the live programme plays", () -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertFalse(player.findViewById(R.id.seekBarBtn).isEnabled());
		player.findViewById(R.id.imageBtnCastscreen).performClick();
		assertEquals("请先连接电视", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(player).getNextStartedActivityForResult());
		control.pause().stop().destroy();
	}
}
