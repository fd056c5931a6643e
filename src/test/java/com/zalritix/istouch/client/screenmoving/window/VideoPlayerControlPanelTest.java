package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.TvTestCase;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.videoplus.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J35: a local video is cast to the connected TV and controlled from the panel. */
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
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
