package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.SocialTestCase;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.window.view.HorizontalListView;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J21-J23: the friend list, a friend's profile, adding a friend. */
public class FriendsTest extends SocialTestCase {

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
	}

	/** What the app started last (this one screen), waiting for it. */
	private static Intent started(Class<? extends Activity> screen) throws InterruptedException {
		await(screen.getSimpleName() + " is started", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The screen the app started, opened as the system would. */
	private static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
		return open(screen, started(screen));
	}

	private static List<String> texts(ListAdapter adapter, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			TextView text = row.findViewById(id);
			out.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "-");
		}
		return out;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theFriendListShowsWhoIsWatchingAndFindsAFriend() throws Exception {
		JSONObject me = newUser("阿明");
		follow(me, 10002);
		follow(me, 10003);
		login(me);
		FriendListActivity list = open(FriendListActivity.class, null);
		await("the friends are listed", () -> text(list, R.id.friend_num).equals("我的好友(共2人)"));
		ListView rows = list.findViewById(R.id.friend_list_view);
		assertEquals(List.of("小红", "老王"), texts(rows.getAdapter(), R.id.friend_list_item_name));
		assertEquals(List.of("城市之光", "-"), texts(rows.getAdapter(), R.id.friend_list_item_jiemu));

		((EditText) list.findViewById(R.id.friend_search_edit)).setText("老");
		assertEquals(List.of("老王"), texts(rows.getAdapter(), R.id.friend_list_item_name));
		rows.performItemClick(null, 0, 0);
		assertEquals(10003, ((FriendLiebiao) started(FriendInfoActivity.class).getSerializableExtra("friend")).getUserId());
	}

	@Test
	public void aFriendsProfileShowsHistoryAndCollectionsAndTheAuthorityRemarkAndUnfollowStick() throws Exception {
		JSONObject me = newUser("阿明"), fang = newUser("小芳");
		String personal = "http://accounts.example/box_api/integration/", uid = "uid=" + fang.getLong("uid");
		post(personal + "addHistory", uid + "&type=vod&objectid=2001&datepoint=600&detailsid=1&templateid=4"
				+ "&titledata={\"type\":\"tv\",\"picurl\":\"http://guide.example:8080/img/vod-2001.png\",\"title\":\"城市之光\"}");
		post(personal + "addCollection", uid + "&objectid=1001&objecttype=vod&objectname=长风万里&objectext=http://guide.example:8080/img/vod-1001.png");
		follow(me, fang.getLong("uid"));
		login(me);
		FriendListActivity list = open(FriendListActivity.class, null);
		ListView rows = list.findViewById(R.id.friend_list_view);
		await("the friend is listed", () -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		FriendInfoActivity info = next(FriendInfoActivity.class);
		HorizontalListView browse = info.findViewById(R.id.friend_info_browse_list), collect = info.findViewById(R.id.friend_info_collect_list);
		await("her history and collections show", () -> browse.getAdapter() != null && collect.getAdapter() != null);
		assertEquals("城市之光", browse.getAdapter().getItem(0));
		assertEquals("长风万里", collect.getAdapter().getItem(0));
		browse.performItemClick(null, 0, 0);
		assertTrue(started(TeleplayDetailWindow.class).getStringExtra("url").contains("2001"));

		info.findViewById(R.id.friend_info_headIcon).performClick();
		FriendInfoDetailActivity detail = next(FriendInfoDetailActivity.class);
		assertEquals(fang.getString("phoneNo"), text(detail, R.id.friend_info_detail_info_phone));
		detail.findViewById(R.id.friend_info_detail_toggle_history_open).performClick();
		awaitServer("my history is closed to her", () -> friendsOf(me).getJSONObject(0).getInt("friendAuthorType") == 1);

		detail.findViewById(R.id.friend_info_detail_info_remark_layout).performClick();
		EditFriendRemarkActivity remark = next(EditFriendRemarkActivity.class);
		((EditText) remark.findViewById(R.id.friend_remark_name)).setText("芳芳");
		remark.findViewById(R.id.btn_right).performClick();
		FriendInfoDetailActivity renamed = next(FriendInfoDetailActivity.class);
		assertEquals("芳芳", text(renamed, R.id.friend_info_detail_info_remark));
		assertEquals("芳芳", friendsOf(me).getJSONObject(0).getString("nickName"));

		renamed.findViewById(R.id.friend_info_detail_cancel_guanzhu).performClick();
		FriendListActivity after = next(FriendListActivity.class);
		await("the list is empty", () -> text(after, R.id.friend_num).equals("我的好友(共0人)"));
		assertEquals(0, friendsOf(me).length());
	}
}
