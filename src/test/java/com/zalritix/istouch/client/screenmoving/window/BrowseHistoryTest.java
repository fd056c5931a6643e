package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Watch history grouped by day, an entry resumed where it stopped in the player of its kind, and a multi-delete.
 * 10002's seeded history: 城市之光 episode 2 at 600 s an hour ago, 欢乐周末 2 days ago at 300 s in programme 60102.
 */
public class BrowseHistoryTest extends LoggedInTestCase {

	private static final String API = CENTRE + "/box_api/integration/";

	private static BrowseHistoryTaipanActivity open(long uid, boolean own) {
		Intent intent = new Intent().putExtra("uid", uid);
		if (own) {
			intent.putExtra("isOther", false); // as MPersonalActivity opens it; FriendInfoActivity gives the uid only
		}
		return Robolectric.buildActivity(BrowseHistoryTaipanActivity.class, intent).setup().get();
	}

	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int indexOf(ListView list, String title) {
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (text(rows.get(i), R.id.textTitle).equals(title)) {
				return i;
			}
		}
		return -1;
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void historyIsGroupedByDayAndResumesInThePlayerOfItsKind() throws Exception {
		login("13800000002");
		BrowseHistoryTaipanActivity a = open(10002, true);
		ListView list = (ListView) a.findViewById(R.id.listHistory);
		await("history listed", () -> indexOf(list, "城市之光") >= 0 && indexOf(list, "欢乐周末") >= 0);
		View vodRow = rows(list).get(indexOf(list, "城市之光")), tvRow = rows(list).get(indexOf(list, "欢乐周末"));
		assertEquals("观看到 10分0秒", text(vodRow, R.id.textRecoder));
		assertEquals("观看到 5分0秒", text(tvRow, R.id.textRecoder));
		// two days ago heads its own day, by date
		assertEquals(View.VISIBLE, tvRow.findViewById(R.id.rl_history_time).getVisibility());
		assertTrue(text(tvRow, R.id.tv_history_time).matches("\\d{4}-\\d{2}-\\d{2}"));

		// a programme: its detail is loaded, then the player starts at episode 2, 600 s
		click(list, indexOf(list, "城市之光"));
		Intent detail = nextStarted(a);
		assertTrue(detail.getBooleanExtra("ISHISTORY", false));
		TeleplayDetailWindow d = Robolectric.buildActivity(TeleplayDetailWindow.class, detail).setup().get();
		Intent player = nextStarted(d);
		assertEquals(VideoPlayerWindow.class.getName(), player.getComponent().getClassName());
		assertEquals(600, player.getIntExtra("startTime", -1));
		assertEquals(1, player.getIntExtra("startIndex", -1));

		// a kandian series: its programmes are loaded, then the player starts at the last one watched
		click(list, indexOf(list, "欢乐周末"));
		Intent series = nextStarted(a);
		KandianSecondaryMenuActivity k = Robolectric.buildActivity(KandianSecondaryMenuActivity.class, series).setup().get();
		Intent kplayer = nextStarted(k);
		assertEquals(KanDianVideoPlayerWindow.class.getName(), kplayer.getComponent().getClassName());
		assertEquals(300, kplayer.getLongExtra("startTime", -1));
		assertEquals(1, kplayer.getIntExtra("startIndex", -1)); // 60102 is the second programme
	}

	@Test
	public void entriesOfTodayAreHeadedTodayAndOwnOnesDeleteTogether() throws Exception {
		login("13800000003");
		String title = "{\"type\":\"cartoon\",\"picurl\":\"\",\"title\":\"小熊上学\"}";
		backend(API + "addHistory?uid=10003&type=vod&objectid=3001&datepoint=95&detailsid=1&titledata=" + URLEncoder.encode(title, StandardCharsets.UTF_8));
		String tv = "{\"assortId\":202,\"img\":\"\",\"catgName\":\"江河纪行\",\"catgId\":\"602\",\"lastProgramId\":60202}";
		backend(API + "addHistory?uid=10003&type=watchtv&objectid=602&datepoint=20&detailsid=1&titledata=" + URLEncoder.encode(tv, StandardCharsets.UTF_8));

		BrowseHistoryTaipanActivity a = open(10003, true);
		ListView list = (ListView) a.findViewById(R.id.listHistory);
		await("history listed", () -> indexOf(list, "小熊上学") >= 0 && indexOf(list, "江河纪行") >= 0);
		// newest first; the first row heads today, the next of the same day has no head
		assertEquals(0, indexOf(list, "江河纪行"));
		assertEquals("今天", text(rows(list).get(0), R.id.tv_history_time));
		assertEquals(View.GONE, rows(list).get(1).findViewById(R.id.rl_history_time).getVisibility());

		a.findViewById(R.id.btn_right).performClick();
		click(list, indexOf(list, "小熊上学"));
		click(list, indexOf(list, "江河纪行"));
		a.findViewById(R.id.btn_layout_bottom_delete).performClick();
		assertFalse(indexOf(list, "小熊上学") >= 0 || indexOf(list, "江河纪行") >= 0);
		await("both deleted at the user centre", () -> {
			try {
				String left = backend(API + "queryBindAllHistory?pid=10003&type=all");
				return !left.contains("\"3001\"") && !left.contains("\"602\"");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		// as a friend's history (FriendInfoActivity gives the uid only) it cannot be edited
		BrowseHistoryTaipanActivity friend = open(10003, false);
		await("listed", () -> ((ListView) friend.findViewById(R.id.listHistory)).getAdapter() != null);
		assertEquals(View.GONE, friend.findViewById(R.id.btn_right).getVisibility());
	}
}
