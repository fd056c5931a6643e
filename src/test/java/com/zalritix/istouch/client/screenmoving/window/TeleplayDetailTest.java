package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The programme detail as a home-page poster opens it; its related programmes from the player. */
public class TeleplayDetailTest extends AppTestCase {

	static final String DETAIL = "http://guide.example:8080/epg/web/3.0/movieDetail.json?programSeriesId=";

	/** The launcher's anonymous login (boot prefs, user centre); returns the uid it keeps. */
	static String boot() throws Exception {
		nextStarted(Robolectric.buildActivity(LoadWindow.class).setup().get());
		return String.valueOf(new BasePreferences(RuntimeEnvironment.getApplication()).getLongData("uid"));
	}

	static TeleplayDetailWindow openDetail(String id, int episodes) throws Exception {
		Intent poster = new Intent().putExtra("url", DETAIL + id + "&templateId=4");
		TeleplayDetailWindow detail = Robolectric.buildActivity(TeleplayDetailWindow.class, poster).setup().get();
		GridView grid = detail.findViewById(R.id.gridTvInfoList);
		await("the detail of " + id, () -> grid.getCount() == episodes && !Loading.isShowing());
		return detail;
	}

	@Test
	public void detailShowsEpisodesCollectsAndPlays() throws Exception {
		String uid = boot();
		backend("http://accounts.example/box_api/integration/deleteCollection?type=vod&objectid=2001&uid=" + uid);
		TeleplayDetailWindow detail = openDetail("2001", 3);
		View page = detail.getWindow().getDecorView();
		assertEquals("城市之光", HomePageTest.text(page, R.id.textName));
		assertEquals("陈远\n", HomePageTest.text(page, R.id.textDirector));
		assertEquals("李丽\n周明\n", HomePageTest.text(page, R.id.textActors));
		assertEquals("都市\n爱情\n", HomePageTest.text(page, R.id.textType));
		GridView episodes = detail.findViewById(R.id.gridTvInfoList);
		assertEquals("03", ((java.util.Map<?, ?>) episodes.getItemAtPosition(2)).get("ItemName"));

		detail.findViewById(R.id.btnInfomation).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.textInfomation).getVisibility());
		assertEquals(View.GONE, episodes.getVisibility());
		assertEquals("三个年轻人在大城市打拼的故事。", HomePageTest.text(page, R.id.textInfomation));

		// collect: kept by the user centre; a second time it says so
		detail.findViewById(R.id.btnCollect).performClick();
		await("collected", () -> detail.getString(R.string.str_collection_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", backend("http://accounts.example/box_api/integration/queryCollection?type=vod&objectid=2001&uid=" + uid));
		detail.findViewById(R.id.btnCollect).performClick();
		await("already collected", () -> "该节目已经收藏！".equals(ShadowToast.getTextOfLatestToast()));

		// play: the player, for result 2, on the first episode
		detail.findViewById(R.id.btnPlay).performClick();
		IntentForResult play = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(VideoPlayerWindow.class.getName(), play.intent.getComponent().getClassName());
		assertEquals(2, play.requestCode);
		assertEquals(0, play.intent.getIntExtra("startIndex", -1));
		assertEquals("network", play.intent.getStringExtra("type"));

		// related programmes from the player: another of them opens its own detail
		VideoPlayerWindow player = Robolectric.buildActivity(VideoPlayerWindow.class, play.intent).setup().get();
		player.findViewById(R.id.imageBtnInfo).performClick();
		Intent relatedIntent = shadowOf(player).getNextStartedActivity();
		VideoRelatedListActivity related = Robolectric.buildActivity(VideoRelatedListActivity.class, relatedIntent).setup().get();
		ListView list = related.findViewById(R.id.relatedlistview);
		assertEquals(1, list.getCount()); // the other series of its category
		list.performItemClick(null, 0, 0);
		assertEquals(DETAIL + "2002", shadowOf(related).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void unknownProgrammeShowsTheLoadError() throws Exception {
		boot();
		Intent poster = new Intent().putExtra("url", DETAIL + "9999&templateId=4");
		TeleplayDetailWindow detail = Robolectric.buildActivity(TeleplayDetailWindow.class, poster).setup().get();
		await("the load error", () -> detail.getString(R.string.sm_str_data_load_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Loading.isShowing());
		detail.findViewById(R.id.btnPlay).performClick();
		detail.findViewById(R.id.btnCollect).performClick();
		idle();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
