package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.videoplus.client.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * An episode played from the detail; its position comes back and the watch history reaches the user centre.
 * One the phone cannot play opens the cannot-play dialog.
 */
public class VideoPlayerTest extends AppTestCase {

	private static final String HISTORY = "/box_api/integration/addHistory";

	@Test
	public void playedEpisodeComesBackToTheDetailAndToItsHistory() throws Exception {
		String uid = TeleplayDetailTest.boot();
		backend("http://accounts.example/box_api/integration/deleteHistory?type=vod&objectid=2002&uid=" + uid);
		TeleplayDetailWindow detail = TeleplayDetailTest.openDetail("2002", 3);
		GridView episodes = detail.findViewById(R.id.gridTvInfoList);
		episodes.performItemClick(null, 1, 1);
		IntentForResult play = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(2, play.requestCode);
		assertEquals(1, play.intent.getIntExtra("startIndex", -1));

		ActivityController<VideoPlayerWindow> controller = Robolectric.buildActivity(VideoPlayerWindow.class, play.intent).setup();
		VideoPlayerWindow player = controller.get();
		await("the second episode plays", () -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("第2集", ((TextView) player.findViewById(R.id.textName)).getText().toString());
		await("the user centre knows what is watched", () -> "2002-2".equals(watching().optString("programId")));
		assertEquals("1", watching().getString("type"));

		ShadowSystemClock.advanceBy(Duration.ofSeconds(42));
		player.findViewById(R.id.imageBtnback).performClick();
		controller.pause().stop().destroy();
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		Intent result = shadowOf(player).getResultIntent();
		assertEquals(42, result.getIntExtra("startTime", -1));
		assertEquals(1, result.getIntExtra("startIndex", -1));
		await("the history entry", () -> "42".equals(last(HISTORY).optString("datepoint")));
		JSONObject history = last(HISTORY);
		assertEquals("2002 1 vod " + uid, history.get("objectid") + " " + history.get("detailsid") + " " + history.get("type") + " "
				+ history.get("uid"));
		assertEquals("长安客栈", new JSONObject(history.getString("titledata")).get("title"));
		await("the watch state is closed at 42 s", () -> "99 42".equals(watching().opt("type") + " " + watching().opt("second")));

		// the detail marks the episode reached and plays on from there
		shadowOf(detail).receiveResult(play.intent, Activity.RESULT_OK, result);
		assertEquals(1, ((Map<?, ?>) episodes.getItemAtPosition(1)).get("PointData"));
		detail.findViewById(R.id.btnPlay).performClick();
		Intent again = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(1, again.getIntExtra("startIndex", -1));
		assertEquals(42, again.getIntExtra("startTime", -1));

		// opened again, the detail has it from the history
		TeleplayDetailWindow reopened = TeleplayDetailTest.openDetail("2002", 3);
		GridView marks = reopened.findViewById(R.id.gridTvInfoList);
		await("the bookmark", () -> Integer.valueOf(1).equals(((Map<?, ?>) marks.getItemAtPosition(1)).get("PointData")));
		reopened.findViewById(R.id.btnPlay).performClick();
		Intent resumed = shadowOf(reopened).getNextStartedActivityForResult().intent;
		assertEquals(1, resumed.getIntExtra("startIndex", -1));
		assertEquals(42, resumed.getIntExtra("startTime", -1));
	}

	@Test
	public void anEpisodePlayedToItsEndGoesOnToTheNext() throws Exception {
		String uid = TeleplayDetailTest.boot();
		backend("http://accounts.example/box_api/integration/deleteHistory?type=vod&objectid=1002&uid=" + uid);
		String media = "http://guide.example:8080/media/vod-1002-";
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(media + "1.mp4", new HashMap<String, String>()),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(media + "2.mp4", new HashMap<String, String>()),
				new IllegalArgumentException("unreadable"));
		TeleplayDetailWindow detail = TeleplayDetailTest.openDetail("1002", 3);
		detail.findViewById(R.id.btnPlay).performClick();
		ActivityController<VideoPlayerWindow> controller = Robolectric
				.buildActivity(VideoPlayerWindow.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup();
		VideoPlayerWindow player = controller.get();
		await("the first episode plays", () -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		// the phone cannot play the next one: the dialog offers casting it
		Intent dialog = nextStarted(player, ConstantValues.INTENT_SHOW_CASTSCREEN_DIALOG);
		assertEquals(VideoPlayerCannotPlayDialogWindow.class.getName(),
				player.getPackageManager().resolveActivity(dialog, 0).activityInfo.name);
		assertEquals(1, dialog.getIntExtra("startIndex", -1));
		assertEquals(player.getIntent().getStringExtra("VideoInfoList"), dialog.getStringExtra("VideoInfoList"));
		assertEquals("中集", ((TextView) player.findViewById(R.id.textName)).getText().toString());
		await("the first one in the history", () -> "1002 0 30".equals(last(HISTORY).optString("objectid") + " "
				+ last(HISTORY).optString("detailsid") + " " + last(HISTORY).optString("datepoint")));

		player.findViewById(R.id.imageBtnback).performClick();
		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(player).getResultIntent().getIntExtra("startIndex", -1));
		assertEquals("30", last(HISTORY).get("datepoint")); // nothing played of the second one
	}

	private static JSONObject watching() {
		return last("/box_api/userservice/taipan/upload/watching");
	}

	/** The parameters of the last request the backend stand-in received on this path, or {}. */
	static JSONObject last(String path) {
		try {
			JSONArray all = new JSONArray(backend("http://accounts.example/test/requests?path=" + path));
			return all.length() == 0 ? new JSONObject() : all.getJSONObject(all.length() - 1).getJSONObject("params");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
