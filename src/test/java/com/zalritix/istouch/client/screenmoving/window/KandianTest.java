package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.Root;
import com.zalritix.videoplus.client.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The kandian tab, its categories, a series' detail and its player; a watchlist programme played. */
public class KandianTest extends MainTabsTestCase {

	private static final String GUIDE = "http://tv-guide.example:8080";
	private static final String HISTORY = "/box_api/integration/addHistory";

	private static List<VideoInfo> videos(Intent player) {
		return new Gson().fromJson(player.getStringExtra("VideoInfoList"), new TypeToken<List<VideoInfo>>() {
		}.getType());
	}

	private static String names(List<VideoInfo> videos) {
		StringBuilder names = new StringBuilder();
		for (VideoInfo video : videos) {
			names.append(names.length() > 0 ? "," : "").append(video.getDisplayName());
		}
		return names.toString();
	}

	private static String name(GridView grid, int position) {
		View item = grid.getAdapter().getView(position, null, grid);
		return ((TextView) item.findViewById(R.id.kandian_textName)).getText().toString();
	}

	private static void awaitGrid(GridView grid, String first) throws InterruptedException {
		await("the grid shows " + first, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && name(grid, 0).equals(first));
	}

	@Test
	public void aSeriesOfACategoryPlaysTheChosenEpisodeOrFromTheStart() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainSlideTabActivity tabs = mainTabs(3);
		KandianActivity kandian = (KandianActivity) tabs.getLocalActivityManager().getActivity(KandianActivity.class.getName());
		GridView roots = (GridView) kandian.findViewById(R.id.kandian_main_grid);
		await("the categories", () -> roots.getAdapter() != null && roots.getAdapter().getCount() == 2);
		assertEquals("栏目", ((Root) roots.getAdapter().getItem(1)).getAssortName());
		roots.performItemClick(null, 1, 0);

		KandianSecondaryMenuActivity category = Robolectric.buildActivity(KandianSecondaryMenuActivity.class, nextStarted()).setup().get();
		assertEquals("栏目", ((TextView) category.findViewById(R.id.kandian_textTatilName)).getText().toString());
		GridView series = (GridView) category.findViewById(R.id.kandian_gridViewMovieList);
		awaitGrid(series, "欢乐周末");
		ViewGroup tabsOfCategory = (ViewGroup) category.findViewById(R.id.kandian_layoutFrist);
		assertEquals(2, tabsOfCategory.getChildCount());
		((ViewGroup) tabsOfCategory.getChildAt(1)).getChildAt(0).performClick();
		awaitGrid(series, "江河纪行");
		series.performItemClick(null, 0, 0);

		Intent toDetail = nextStarted();
		assertEquals(602, toDetail.getIntExtra("catgId", 0));
		KandianDetailWindow detail = Robolectric.buildActivity(KandianDetailWindow.class, toDetail).setup().get();
		GridView episodes = (GridView) detail.findViewById(R.id.program_list);
		await("the episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 2);
		assertEquals("江河纪行", ((TextView) detail.findViewById(R.id.program_name)).getText().toString());
		assertEquals("纪录片部", ((TextView) detail.findViewById(R.id.program_director)).getText().toString());
		// the series lists its newest episode first
		assertEquals("02", ((Map<?, ?>) episodes.getAdapter().getItem(0)).get("programSeries"));
		episodes.performItemClick(null, 0, 0);

		Intent chosen = nextStarted();
		assertEquals(KanDianVideoPlayerWindow.class.getName(), chosen.getComponent().getClassName());
		assertEquals("kandian_dianbo", chosen.getStringExtra("type"));
		assertEquals(0, chosen.getIntExtra("startIndex", -1));
		assertEquals("中游,源头", names(videos(chosen)));
		assertEquals(GUIDE + "/media/kd-60202.mp4", videos(chosen).get(0).getPath());

		ActivityController<KanDianVideoPlayerWindow> control = Robolectric.buildActivity(KanDianVideoPlayerWindow.class, chosen).setup();
		KanDianVideoPlayerWindow player = control.get();
		await("the episode plays", () -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("中游", ((TextView) player.findViewById(R.id.textName)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		int recorded = requests(HISTORY).size();
		player.findViewById(R.id.imageBtnback).performClick();
		control.pause().stop().destroy();
		await("the watch is recorded", () -> history(recorded, "602") != null);
		JsonObject watched = history(recorded, "602");
		assertEquals("20", watched.get("datepoint").getAsString());
		assertTrue(watched.get("titledata").getAsString().contains("\"lastProgramId\":\"60202\""));

		detail.findViewById(R.id.program_play).performClick();
		Intent fromStart = nextStarted();
		assertEquals(0, fromStart.getIntExtra("startIndex", -1));
		assertEquals(0L, fromStart.getExtras().getLong("startTime", -1));
		assertEquals("源头,中游", names(videos(fromStart)));
	}

	/** The first watch history entry for this object the stand-in received after the first from, or null. */
	private static JsonObject history(int from, String objectId) {
		JsonArray all = requests(HISTORY);
		for (int i = from; i < all.size(); i++) {
			JsonObject params = all.get(i).getAsJsonObject().getAsJsonObject("params");
			if (objectId.equals(params.get("objectid").getAsString())) {
				return params;
			}
		}
		return null;
	}

	/** A category of new programmes plays an item at once, from its first programme; off Wi-Fi from the mobile address. */
	@Test
	public void aNewProgrammePlaysAtOnceAndOffWifiFromTheMobileAddress() throws Exception {
		Root latest = new Root(new JSONArray(backend(GUIDE + "/zalritix-lvoms-epg/epg/getAssortCatgs.shtml?templateId=0790")).getJSONObject(0));
		Bundle menu = new Bundle();
		menu.putSerializable("menu", latest);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KandianSecondaryMenuActivity.class).putExtras(menu);
		KandianSecondaryMenuActivity category = Robolectric.buildActivity(KandianSecondaryMenuActivity.class, intent).setup().get();
		GridView items = (GridView) category.findViewById(R.id.kandian_gridViewMovieList);
		awaitGrid(items, "晚间新闻");
		items.performItemClick(null, 0, 0);
		Intent play = nextStarted();
		assertEquals(KanDianVideoPlayerWindow.class.getName(), play.getComponent().getClassName());
		assertEquals("kandian_zuixin", play.getStringExtra("type"));
		assertEquals(0, play.getIntExtra("startIndex", -1));
		assertEquals("晚间新闻 周一,晚间新闻 周二,晚间新闻 周三", names(videos(play)));
		assertEquals(GUIDE + "/media/kd-50101-m.mp4", videos(play).get(0).getPath());
	}

	private static Intent watchlistItem(String catgId, String uuid, String name, long startMillis, boolean onAir) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchlistToPlay.class);
		intent.putExtra("templateId", "0790");
		intent.putExtra("catgId", catgId);
		intent.putExtra("uuid", uuid);
		intent.putExtra("proName", name);
		Bundle b = new Bundle();
		b.putLong("startTime", startMillis);
		b.putLong("endTime", startMillis + 7200000L);
		b.putBoolean("play", onAir);
		return intent.putExtras(b);
	}

	/** A watchlist programme on air now plays live, found by its channel and start. */
	@Test
	public void aWatchlistProgrammeOnAirPlaysLive() throws Exception {
		JsonObject onAir = null;
		for (JsonElement day : com.google.gson.JsonParser.parseString(
				backend(GUIDE + "/zalritix-lvoms-epg/epg/getAllDayPrograms.shtml?templateId=0790&uuid=ch-001")).getAsJsonArray()) {
			for (JsonElement programme : day.getAsJsonObject().getAsJsonArray("programs")) {
				if ("play".equals(programme.getAsJsonObject().get("urlType").getAsString())) {
					onAir = programme.getAsJsonObject();
				}
			}
		}
		String name = onAir.get("programName").getAsString();
		WatchlistToPlay toPlay = Robolectric.buildActivity(WatchlistToPlay.class,
				watchlistItem("501", "ch-001", name, onAir.get("startTime").getAsLong() * 1000, true)).setup().get();
		Intent play = nextStarted();
		assertTrue(toPlay.isFinishing());
		assertEquals("kandian_zuixin", play.getStringExtra("type"));
		assertEquals(name, names(videos(play)));
		assertEquals(GUIDE + "/media/live-ch-001.mp4", videos(play).get(0).getPath());
		KanDianVideoPlayerWindow player = Robolectric.buildActivity(KanDianVideoPlayerWindow.class, play).setup().get();
		await("the programme plays", () -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(name, ((TextView) player.findViewById(R.id.textName)).getText().toString());
	}

	/** Nothing on at the item's time: its series plays instead; an unknown series is reported and nothing plays. */
	@Test
	public void aWatchlistItemFallsBackToItsSeriesAndAnUnknownOneIsReported() throws Exception {
		WatchlistToPlay toPlay = Robolectric.buildActivity(WatchlistToPlay.class, watchlistItem("501", "ch-001", "晚间新闻", 0L, true)).setup().get();
		Intent play = nextStarted();
		assertTrue(toPlay.isFinishing());
		assertEquals("kandian_dianbo", play.getStringExtra("type"));
		assertEquals("晚间新闻 周一,晚间新闻 周二,晚间新闻 周三", names(videos(play)));

		WatchlistToPlay unknown = Robolectric.buildActivity(WatchlistToPlay.class, watchlistItem("999", "ch-009", "?", 0L, false)).setup().get();
		await("the unknown series is reported", () -> unknown.isFinishing());
		assertEquals("播放地址错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
