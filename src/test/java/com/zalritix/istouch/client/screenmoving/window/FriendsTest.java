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
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.window.view.HorizontalListView;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The friend list, a friend's profile, adding a friend. */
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
	public void anExpiredSessionIsToldAndListsNoFriends() throws Exception {
		JSONObject me = newUser("阿明");
		follow(me, 10002);
		login(me);
		new BasePreferences(app()).setStringData("sk", "expired");
		FriendListActivity list = open(FriendListActivity.class, null);
		await("the server's answer is shown", () -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
		await("no friends are listed", () -> text(list, R.id.friend_num).equals("我的好友(共0人)"));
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

	/** Picks a row of the friend list's "+" menu. */
	private static void menu(FriendListActivity list, int row) {
		list.findViewById(R.id.btn_right).performClick();
		ListView menu = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		menu.performItemClick(null, row, row);
	}

	@Test
	public void aFriendIsFoundByPhoneOrByScannedCodeAndFollowed() throws Exception {
		JSONObject me = newUser("阿明"), fang = newUser("小芳"), gang = newUser("小刚");
		login(me);
		FriendListActivity list = open(FriendListActivity.class, null);
		await("no friends yet", () -> text(list, R.id.friend_num).equals("我的好友(共0人)"));

		menu(list, 1);
		AddFriendActivity add = next(AddFriendActivity.class);
		ListView suggested = add.findViewById(R.id.friend_add_tuijian_list);
		await("users and contacts are suggested", () -> suggested.getAdapter().getCount() > 2);
		List<String> phones = texts(suggested.getAdapter(), R.id.friend_add_list_item_phonenumber);
		assertEquals("添加", texts(suggested.getAdapter(), R.id.friend_add_list_item_btn).get(phones.indexOf(fang.getString("phoneNo"))));
		assertEquals("邀请", texts(suggested.getAdapter(), R.id.friend_add_list_item_btn).get(phones.indexOf("13900000001")));
		((EditText) add.findViewById(R.id.friend_add_search_edit)).setText(fang.getString("phoneNo"));
		add.findViewById(R.id.friend_add_search_image).performClick();
		AddFriendResultActivity found = next(AddFriendResultActivity.class);
		assertEquals("小芳", text(found, R.id.friend_add_result_name));
		found.findViewById(R.id.friend_add_result_guanzhu).performClick();
		await("followed", () -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));

		menu(list, 2);
		Intent scan = started(MipcaActivityCapture.class);
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, scan);
		((EditText) capture.findViewById(R.id.viewfinder_view)).setText("{\"userid\":" + gang.getLong("uid") + "}");
		capture.findViewById(R.id.btn_right).performClick();
		shadowOf(list).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		await("both are friends now", () -> text(list, R.id.friend_num).equals("我的好友(共2人)"));
		assertEquals(List.of("小芳", "小刚"), texts(((ListView) list.findViewById(R.id.friend_list_view)).getAdapter(), R.id.friend_list_item_name));
	}

	@Test
	public void aSearchOnlyLooksUpAValidNumberOfSomeoneElseAndContactsWithoutAccountAreInvitedBySms() throws Exception {
		JSONObject me = newUser("阿明");
		follow(me, 10002);
		login(me);
		ArrayList<FriendLiebiao> friends = new ArrayList<>();
		friends.add(new FriendLiebiao(friendsOf(me).getJSONObject(0), me.getLong("uid")));
		AddFriendActivity add = open(AddFriendActivity.class, new Intent(app(), AddFriendActivity.class).putExtra("friendList", friends));
		EditText edit = add.findViewById(R.id.friend_add_search_edit);
		View search = add.findViewById(R.id.friend_add_search_image);
		ListView suggested = add.findViewById(R.id.friend_add_tuijian_list);
		await("the suggestions are loaded", () -> suggested.getAdapter().getCount() > 0);
		String[][] cases = { { "", "手机号不能为空" }, { "12345", "手机号格式不正确" }, { HONG, "你们已经是好友了!" },
				{ me.getString("phoneNo"), "无法操作自己!" } };
		for (String[] c : cases) {
			edit.setText(c[0]);
			search.performClick();
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			assertEquals("a wrong number is cleared", c[0].equals("12345") ? "" : c[0], edit.getText().toString());
		}
		assertFalse(backend("http://accounts.example/test/requests?path=/box_api/userservice/taipan/findByPhone").contains(me.getString("phoneNo")));
		edit.setText("13911112222");
		search.performClick();
		// Typing already shows "no result" when no suggestion matches: wait for the search's own reply.
		await("nobody has that number", () -> "搜索结果".equals(text(add, R.id.text_title)));
		assertEquals(View.VISIBLE, add.findViewById(R.id.friend_add_not_result_text).getVisibility());

		edit.setText("张三");
		await("张三 is suggested", () -> suggested.getAdapter().getCount() == 1);
		suggested.getAdapter().getView(0, null, suggested).findViewById(R.id.friend_add_list_item_btn).performClick();
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000001", sms.getDataString());
		assertEquals("我在用视频+看节目，快来一起看吧 http://app.example/download", sms.getStringExtra("sms_body"));
		awaitServer("the invitation is recorded", () -> backend("http://accounts.example/test/requests?path=/socialservice/taipan/inviteFriend")
				.contains("13900000001"));
	}

	@Test
	public void aRemarkMustBeShortLettersOrDigitsAndIsNotSentOtherwise() throws Exception {
		JSONObject me = newUser("阿明");
		follow(me, 10002);
		login(me);
		Intent intent = new Intent(app(), EditFriendRemarkActivity.class)
				.putExtra("friend", new FriendLiebiao(friendsOf(me).getJSONObject(0), me.getLong("uid")));
		EditFriendRemarkActivity remark = open(EditFriendRemarkActivity.class, intent);
		EditText edit = remark.findViewById(R.id.friend_remark_name);
		assertEquals("小红", edit.getText().toString());
		String[][] cases = { { " ", "备注不能为空" }, { "小 红", "备注只能是汉字、字母或数字，最多20个" }, { "红".repeat(21), "备注只能是汉字、字母或数字，最多20个" } };
		for (String[] c : cases) {
			edit.setText(c[0]);
			remark.findViewById(R.id.btn_right).performClick();
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
	}
}
