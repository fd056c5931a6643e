package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A song plays on the phone, is cast to the TV, and the screen follows the TV's player. */
public class AudioListActivityTest extends TvTestCase {

	@Test
	public void aSongPlaysLocallyThenOnTheTvAndTheScreenFollowsTheBox() throws Exception {
		login();
		relate(UID, "tv1", true);
		startHttpService();
		putMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/first.mp3", new byte[3000], 1_700_000_000L,
				"title", "first", "title_key", "a", "artist", "甲", "album", "一", "duration", 180000);
		putMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/second.mp3", new byte[5000], 1_700_000_000L,
				"title", "second", "title_key", "b", "artist", "乙", "album", "二", "duration", 200000);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		Robolectric.buildActivity(MainSlideTabActivity.class).setup();

		AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class).setup().get();
		later(10);
		ListView songs = audio.findViewById(R.id.listViewAudioList);
		assertEquals(2, songs.getAdapter().getCount());
		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		await("the song plays on the phone", () -> audio.mMediaPlayer != null && audio.mMediaPlayer.isPlaying());
		assertEquals("first.mp3-甲", ((TextView) audio.findViewById(R.id.textName)).getText().toString());
		await("the boxes are found", () -> MainSlideTabActivity.tagList.size() == 2);
		awaitTvList(audio, 3);

		audio.findViewById(R.id.imageBtncastscreen).performClick();
		ListView tvs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvList);
		int row = PhotoListWindowTest.row(tvs, "StandInTV");
		tvs.performItemClick(tvs.getAdapter().getView(row, null, tvs), row, row);
		// from here frames run only when the test moves the clock: the disc's endless rotation while the TV
		// plays would otherwise move it on for as long as the looper is idled
		ShadowChoreographer.setPaused(true);
		assertTrue("the phone stops playing", audio.mMediaPlayer == null);
		String url = "http://127.0.0.1:" + HttpService.getPort() + "/Music/";
		awaitBox("the box fetched the song", "0001 fetch " + url + "first.mp3 200 3000");
		later(1000);
		awaitBox("and plays it", "0001 recv {\"cmd\":\"playerStart\"}");

		View play = audio.findViewById(R.id.imageBtnplay);
		TextView position = audio.findViewById(R.id.textcurtime);
		followBox("the screen shows the TV playing", () -> background(play) == R.drawable.player_pause
				&& position.getText().toString().compareTo("00:02") >= 0);
		assertEquals("the length the box tells", "05:00", ((TextView) audio.findViewById(R.id.texttotaltime)).getText().toString());

		SeekBar bar = audio.findViewById(R.id.seekBarBtn);
		bar.setProgress(100);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		followBox("the TV jumps to 01:40", () -> position.getText().toString().compareTo("01:40") >= 0);
		play.performClick();
		followBox("the screen shows the TV paused", () -> background(play) == R.drawable.player_play);

		songs.performItemClick(songs.getAdapter().getView(1, null, songs), 1, 1);
		awaitBox("a song picked while casting goes to the TV", "0001 fetch " + url + "second.mp3 200 5000");
		assertTrue("and not to the phone", audio.mMediaPlayer == null);
	}

	/** Lets the screen poll the box (every 3 s) until the condition holds. */
	private static void followBox(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			later(3000);
			Thread.sleep(300);
			idle();
		}
		assertTrue(what, condition.getAsBoolean());
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
