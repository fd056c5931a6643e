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

/** Collections, own (opened from the mine page) or a friend's: list, open, multi-delete. */
public class CollectionTest extends LoggedInTestCase {

	private static final String API = CENTRE + "/box_api/integration/";

	private static CollectionActivity open(long uid, boolean own) {
		Intent intent = new Intent().putExtra("uid", uid);
		if (own) {
			intent.putExtra("isOther", false); // as MPersonalActivity opens it; FriendInfoActivity gives the uid only
		}
		return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textTitle)).getText().toString());
		}
		return out;
	}

	@Test
	public void ownCollectionsOpenAndDeleteTogether() throws Exception {
		login("13800000003");
		backend(API + "addCollection?uid=10003&opertype=collection&objectid=1002&objectname="
				+ URLEncoder.encode("夜行快车", StandardCharsets.UTF_8) + "&objecttype=vod&objectext=&objecdirector=&objecactor=");
		backend(API + "addCollection?uid=10003&opertype=collection&objectid=3001&objectname="
				+ URLEncoder.encode("小熊上学", StandardCharsets.UTF_8) + "&objecttype=vod");
		String kandian = "{\"catgId\":\"602\",\"catgName\":\"江河纪行\",\"assortId\":202,\"lastProgramId\":60202,\"img\":\"\"}";
		backend(API + "addWatchtvCollection?uid=10003&type=watchtv&objectid=602&templateid=0790&titledata="
				+ URLEncoder.encode(kandian, StandardCharsets.UTF_8));

		CollectionActivity a = open(10003, true);
		ListView list = (ListView) a.findViewById(R.id.listHistory);
		await("collections listed", () -> list.getAdapter() != null && titles(list).contains("夜行快车") && titles(list).contains("江河纪行"));
		int vod = titles(list).indexOf("夜行快车"), tv = titles(list).indexOf("江河纪行");
		View edit = a.findViewById(R.id.btn_right);
		assertEquals(View.VISIBLE, edit.getVisibility());

		list.performItemClick(list.getAdapter().getView(vod, null, list), vod, vod);
		assertTrue(nextStarted(a).getStringExtra("url").contains("programSeriesId=1002"));
		list.performItemClick(list.getAdapter().getView(tv, null, list), tv, tv);
		Intent detail = nextStarted(a);
		assertEquals(KandianDetailWindow.class.getName(), detail.getComponent().getClassName());
		assertEquals(602, detail.getIntExtra("catgId", 0));

		edit.performClick();
		View selectAll = a.findViewById(R.id.rl_layout_bottom_check);
		selectAll.performClick();
		selectAll.performClick(); // unticked again: nothing stays selected
		list.performItemClick(list.getAdapter().getView(vod, null, list), vod, vod);
		list.performItemClick(list.getAdapter().getView(tv, null, list), tv, tv);
		a.findViewById(R.id.btn_layout_bottom_delete).performClick();
		assertFalse(titles(list).contains("夜行快车") || titles(list).contains("江河纪行"));
		await("both deleted at the user centre", () -> {
			try {
				String left = backend(API + "batchQueryCollection?uid=10003&type=all");
				return !left.contains("\"1002\"") && !left.contains("\"602\"");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(titles(list).contains("小熊上学"));
		assertTrue(backend(API + "batchQueryCollection?uid=10003&type=all").contains("\"3001\""));
		backend(API + "deleteCollection?uid=10003&type=vod&objectid=3001");
	}

	@Test
	public void aFriendsCollectionsCannotBeEdited() throws Exception {
		login("13800000001");
		backend(API + "addCollection?uid=10002&opertype=collection&objectid=3001&objectname="
				+ URLEncoder.encode("小熊上学", StandardCharsets.UTF_8) + "&objecttype=vod");
		try {
			CollectionActivity a = open(10002, false);
			ListView list = (ListView) a.findViewById(R.id.listHistory);
			await("friend's collections listed", () -> list.getAdapter() != null && titles(list).contains("小熊上学"));
			assertEquals(View.GONE, a.findViewById(R.id.btn_right).getVisibility());
		} finally {
			backend(API + "deleteCollection?uid=10002&type=vod&objectid=3001");
		}
	}
}
