package com.zalritix.istouch.client.screenmoving.window.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.SocialTestCase;
import com.zalritix.istouch.client.screenmoving.window.ChatRoomActivity;
import com.zalritix.istouch.client.screenmoving.window.KanDianVideoPlayerWindow;
import com.zalritix.istouch.client.screenmoving.window.KandianSecondaryMenuActivity;
import com.zalritix.istouch.client.screenmoving.window.MainSlideTabActivity;
import com.zalritix.istouch.client.screenmoving.window.MessageNotifyActivity;
import com.zalritix.istouch.client.screenmoving.window.TeleplayDetailWindow;
import com.zalritix.istouch.client.screenmoving.window.VideoPlayerActivity;
import com.zalritix.videoplus.client.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** What 小明 sends through the message gateway reaches 小红's phone as the dialog or notification the code shows. */
public class MessageReceiverTest extends SocialTestCase {

	private static final String SHARE = "{\"content\":\"小明分享给你《城市之光》\",\"pId\":\"2001\",\"type\":\"dianbo\"}";
	private static final String INVITE = "{\"url\":\"http://guide.example:8080/media/2001.mp4\",\"startTime\":120,"
			+ "\"roomId\":\"10001-1@muc.chat.example\",\"videoType\":\"dianbo\",\"epgData\":\"{}\"}";
	private static final String REMIND = "{\"content\":\"欢乐周末开播了\",\"uuId\":\"601\",\"catgId\":201}";

	private String hongJid;

	@Before
	public void logInAsHong() throws Exception {
		hongJid = login(HONG).getString("jid");
		startChatService();
	}

	/** Posts a message from 小明 to 小红 to the gateway, as the app's share and invite screens do. */
	private void send(String type, String title, String content) throws Exception {
		JSONObject from = new JSONObject().put("uid", "10001").put("nickname", "小明").put("jid", "");
		JSONObject to = new JSONObject().put("uid", "10002").put("nickname", "小红").put("jid", hongJid);
		post("http://messages.example:8080/sendMessage", new JSONObject().put("from", from).put("to", new JSONArray().put(to))
				.put("type", type).put("title", title).put("summary", title).put("content", content).put("ext", "1").put("expired", "").toString());
	}

	private static AlertDialog nextDialog(AlertDialog previous) throws InterruptedException {
		await("a dialog shows", () -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void inTheForegroundEachKindOfMessageOpensItsDialogAndItsScreen() throws Exception {
		inForeground(true);
		send("6", "小明分享给你《城市之光》", SHARE);
		AlertDialog dialog = nextDialog(null);
		assertEquals("亲爱的小红:\n小明分享给你《城市之光》", text(dialog, R.id.TVremindID));
		dialog.findViewById(R.id.watching_button).performClick();
		Intent detail = shadowOf(app()).getNextStartedActivity();
		assertEquals(TeleplayDetailWindow.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("url"), detail.getStringExtra("url").contains("2001"));
		assertTrue(detail.getBooleanExtra("xmppShare", false));

		send("7", "小明约你一起看 《城市之光》", INVITE);
		dialog = nextDialog(dialog);
		assertEquals("亲爱的小红:\n小明约你一起看 《城市之光》", text(dialog, R.id.movieappointmentID));
		dialog.findViewById(R.id.movieappointment_button).performClick();
		Intent room = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("城市之光", room.getStringExtra("title"));
		assertEquals("10001-1@muc.chat.example", room.getStringExtra("roomId"));
		assertEquals(120, room.getIntExtra("startTime", 0));
		assertEquals("dianbo", room.getStringExtra("type"));
		assertTrue(room.getBooleanExtra("isJoin", false));

		send("5", "看点提醒", REMIND);
		dialog = nextDialog(dialog);
		assertEquals("亲爱的小红：\n欢乐周末开播了", text(dialog, R.id.TVremindID));
		dialog.findViewById(R.id.watching_button).performClick();
		Intent kandian = shadowOf(app()).getNextStartedActivity();
		assertEquals(KandianSecondaryMenuActivity.class.getName(), kandian.getComponent().getClassName());
		assertEquals("601", kandian.getStringExtra("epgId"));
		assertEquals(201, kandian.getIntExtra("assortId", 0));

		send("6", "小明分享给你《欢乐周末》", "{\"content\":\"小明分享给你《欢乐周末》\",\"pId\":\"601\",\"type\":\"kandian\"}");
		dialog = nextDialog(dialog);
		dialog.findViewById(R.id.watching_button).performClick();
		await("the 看点 programmes are fetched and played", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent player = shadowOf(app()).getNextStartedActivity();
		assertEquals(KanDianVideoPlayerWindow.class.getName(), player.getComponent().getClassName());
		assertEquals("kandian_dianbo", player.getStringExtra("type"));
		assertTrue(player.getStringExtra("VideoInfoList"), new JSONArray(player.getStringExtra("VideoInfoList")).length() > 0);

		send("11", "小明发给你一条视频消息", "{\"roomId\":\"\",\"url\":\"http://media-center.example:8080/files/v.mp4\",\"startTime\":0}");
		dialog = nextDialog(dialog);
		dialog.findViewById(R.id.movieappointment_button).performClick();
		Intent video = shadowOf(app()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://media-center.example:8080/files/v.mp4", video.getStringExtra("path"));
	}

	@Test
	public void inTheBackgroundSharesAndInvitesBecomeNotificationsAndARemindOpensTheApp() throws Exception {
		inForeground(false);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		send("6", "小明分享给你《城市之光》", SHARE);
		await("the share is notified", () -> shadowOf(nm).getNotification(3) != null);
		Notification share = shadowOf(nm).getNotification(3);
		assertEquals("小明分享给你《城市之光》", share.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MessageNotifyActivity.class.getName(),
				shadowOf(share.contentIntent).getSavedIntent().getComponent().getClassName());

		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of()); // no task of its own: background too
		send("7", "小明约你一起看 《城市之光》", INVITE);
		await("the invite is notified", () -> shadowOf(nm).getNotification(0) != null);
		assertEquals("亲爱的小红:", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		send("5", "看点提醒", REMIND);
		await("the remind opens the app", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent main = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainSlideTabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("kanDianTiXing", main.getStringExtra("push_type"));
		assertEquals("601", main.getStringExtra("epgId"));
	}
}
