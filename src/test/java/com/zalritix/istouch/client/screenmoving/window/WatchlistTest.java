package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The three watch lists opened from the main screen's watchlist page, and a thumbs up. */
public class WatchlistTest extends LoggedInTestCase {

	private static <T extends Activity> T openFromWatchlistPage(int button, Class<T> screen) throws Exception {
		MainSlideTabActivity main = Robolectric.buildActivity(MainSlideTabActivity.class, new Intent()).setup().get();
		main.findViewById(button).performClick();
		Intent started = nextStarted(main);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static List<View> rows(AbsListView list) {
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myWatchlistShowsWhatIsOnAirAndSendsAThumbsUp() throws Exception {
		String sk = login("13800000002");
		WatchlistMyselfActivity a = openFromWatchlistPage(R.id.ll_watchlist_myself_click, WatchlistMyselfActivity.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.lv_watchlist_myself);
		// the kandian item on air now is marked once the server time has come, whichever reply is first
		await("on-air item marked", () -> list.getAdapter().getCount() == 3
				&& rows(list).get(1).findViewById(R.id.tv_state).getVisibility() == View.VISIBLE);
		List<View> rows = rows(list);
		assertEquals("您常看的新闻", text(rows.get(0), R.id.tv_tip));
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.tv_state).getVisibility());
		assertEquals("城市之光", text(rows.get(2), R.id.tv_name));

		// a poster on air plays at once, one aired yesterday opens its series
		rows.get(1).findViewById(R.id.iv_self).performClick();
		Intent play = nextStarted(a);
		assertEquals(WatchlistToPlay.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra("play", false));
		rows.get(0).findViewById(R.id.iv_self).performClick();
		assertFalse(nextStarted(a).getBooleanExtra("play", true));
		rows.get(2).findViewById(R.id.iv_self).performClick();
		Intent detail = nextStarted(a);
		assertEquals(TeleplayDetailWindow.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("url").contains("programSeriesId=2001"));

		rows.get(2).findViewById(R.id.ib_watchlist_myself_good).performClick();
		await("the score reaches the user centre", () -> scoreBy("10002^" + sk, "2001") != null);
		JSONObject p = scoreBy("10002^" + sk, "2001");
		assertEquals("1", p.getString("score"));
		assertEquals("vod", p.getString("type"));
		// a kandian programme is scored as a replay with its start and length: 16:00 yesterday, two hours
		rows.get(0).findViewById(R.id.ib_watchlist_myself_bad).performClick();
		await("the thumbs down reaches the user centre", () -> scoreBy("10002^" + sk, "501") != null);
		p = scoreBy("10002^" + sk, "501");
		assertEquals("0", p.getString("score"));
		assertEquals("watchtv-replay", p.getString("type"));
		assertEquals("7200", p.getString("duration"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)) + " 16:00:00",
				p.getString("startTime"));
	}

	/** The parameters of the score the stand-in received with this authkey for this programme. */
	private static JSONObject scoreBy(String authkey, String programId) {
		try {
			JSONArray got = new JSONArray(backend("http://accounts.example/test/requests?path=/box_api/singleAddScore"));
			for (int i = got.length() - 1; i >= 0; i--) {
				JSONObject p = got.getJSONObject(i).getJSONObject("params");
				if (authkey.equals(got.getJSONObject(i).optString("authkey")) && programId.equals(p.optString("programId"))) {
					return p;
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void friendsAndRecommendedListsShowTheirItems() throws Exception {
		login("13800000001"); // follows 10002 and 10003, who have watched 城市之光 and 长风万里
		WatchlistFriendsActivity f = openFromWatchlistPage(R.id.ll_watchlist_friend_click, WatchlistFriendsActivity.class);
		AbsListView friends = (AbsListView) f.findViewById(R.id.lv_watchlist_friends);
		await("friends' list", () -> friends.getAdapter().getCount() >= 2);
		List<String> names = new ArrayList<>();
		for (View row : rows(friends)) {
			names.add(text(row, R.id.tv_watchlist_friend_name));
			assertTrue(text(row, R.id.tv_watchlist_friend_total).matches("\\d+ 人"));
		}
		assertTrue(names.toString(), names.contains("城市之光") && names.contains("长风万里"));

		WatchlistRecommendActivity r = openFromWatchlistPage(R.id.ll_watchlist_recommend_click, WatchlistRecommendActivity.class);
		AbsListView grid = (AbsListView) r.findViewById(R.id.gv_watchlist_recommend);
		await("recommended list", () -> grid.getAdapter().getCount() == 3);
		assertEquals("夜行快车", text(rows(grid).get(0), R.id.tv_watchlist_recommend_name));
	}
}
