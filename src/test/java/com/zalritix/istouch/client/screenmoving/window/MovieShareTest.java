package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalritix.istouch.client.screenmoving.SocialTestCase;
import com.zalritix.msg.xmpp.Message;
import com.zalritix.videoplus.client.R;
import com.zalritix.videoplus.client.wxapi.WXEntryActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A programme shared with a friend through the message gateway, or with a phone contact by SMS. */
public class MovieShareTest extends SocialTestCase {

	/** The phone's address book (contacts provider) and SIM card (icc provider). */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getAuthority().equals("icc")) {
				MatrixCursor sim = new MatrixCursor(new String[] { "name", "number" });
				sim.addRow(new Object[] { "王五", "13900000003" });
				return sim;
			}
			MatrixCursor phone = new MatrixCursor(new String[] { "contact_id", "display_name", "data1", "photo_id" });
			phone.addRow(new Object[] { 1, "张三", "13900000001", 0 });
			phone.addRow(new Object[] { 2, "李四", "13900000002", 0 });
			return phone;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aProgrammeGoesToAFriendOverTheGatewayAndToAContactBySms() throws Exception {
		JSONObject me = newUser("阿明");
		follow(me, 10002);
		List<Message> hongsInbox = new CopyOnWriteArrayList<>();
		peer(HONG).addMessageReceiver(hongsInbox::add);
		login(me);
		// as the programme detail's share button opens it
		Intent intent = new Intent(app(), MovieShareActivity.class).putExtra("mId", "2001").putExtra("mName", "城市之光")
				.putExtra("shareProgramType", "dianbo");
		MovieShareActivity share = Robolectric.buildActivity(MovieShareActivity.class, intent).setup().get();
		GridView friends = share.findViewById(R.id.share_liebiao_gridView);
		await("the friends show", () -> friends.getAdapter().getCount() == 1);

		share.findViewById(R.id.share_tongxunlu_layout).performClick();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(MovieShare2Contact.class.getName(), next.getComponent().getClassName());
		Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
		Robolectric.buildContentProvider(PhoneBook.class).create("icc");
		MovieShare2Contact contacts = Robolectric.buildActivity(MovieShare2Contact.class, next).setup().get();
		ListView list = contacts.findViewById(R.id.activity_movieshare2contact_listview_contacts);
		assertEquals(3, list.getChildCount());
		((EditText) contacts.findViewById(R.id.activity_movieshare2contact_edittext_search)).setText("zhangs");
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.friend_add_list_item_btn).performClick();
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertEquals("smsto:13900000001", sms.getDataString());
		assertEquals("我在用视频+看节目，快来一起看吧 http://app.example/download", sms.getStringExtra("sms_body"));

		share.findViewById(R.id.share_send).performClick();
		assertEquals("请选择要分享的好友", ShadowToast.getTextOfLatestToast());
		friends.performItemClick(null, 0, 0);
		share.findViewById(R.id.share_send).performClick();
		// a TV still playing from an earlier test may tell her its position (type 10) meanwhile
		await("小红 receives the share", () -> hongsInbox.stream().anyMatch(m -> m.getType() == 6));
		Message got = hongsInbox.stream().filter(m -> m.getType() == 6).findFirst().get();
		assertEquals("阿明给你分享了《城市之光》", got.getSubject());
		JSONObject content = new JSONObject(got.getBody());
		assertEquals("2001", content.getString("pId"));
		assertEquals("dianbo", content.getString("type"));
		assertEquals(me.getString("uid"), got.getFrom().getUid());
		await("the share screen closes", share::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// the WeChat callback screen of the sharing SDK closes at once
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
