package com.zalritix.istouch.client.screenmoving.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.SocialTestCase;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.msg.xmpp.ComNode;
import com.zalritix.msg.xmpp.Message;
import com.zalritix.msg.xmpp.MucMessageReceiver;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.videoplus.client.R;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chat connection of the logged-in user, against the local prosody. */
public class ZalritixMessageServiceTest extends SocialTestCase {

	@Test
	public void logsInPublishesTheAvatarAndReceivesPushAndRoomMessages() throws Exception {
		JSONObject ming = login(MING);
		// MessageReceiver restarts the service by its action when the network comes back
		assertEquals(ZalritixMessageService.class.getName(), app().getPackageManager()
				.resolveService(new Intent(ZalritixMessageService.class.getName()), 0).serviceInfo.name);
		startChatService();

		com.zalritix.msg.xmpp.XmppConnection hong = peer(HONG);
		assertEquals(new BasePreferences(app()).getStringData("faceImg"),
				hong.getvCardManager().retrieveVCard(ming.getString("jid")).getPhotoVal());

		// a 快报 pushed while the app is in the background becomes a notification
		inForeground(false);
		Message push = new Message();
		ComNode to = new ComNode();
		to.setJid(ming.getString("jid"));
		push.setTo(new ComNode[] { to });
		push.setType(8);
		push.setSubject("快报");
		push.setBody("{\"content\":\"今晚八点首播\"}");
		hong.send(push);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		await("the push becomes a notification", () -> shadowOf(nm).getNotification(0) != null);
		assertEquals("今晚八点首播", shadowOf(nm).getNotification(0).tickerText.toString());
		assertEquals("今晚八点首播", String.valueOf(shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

		// a room joined through the app's connection gets what another occupant says
		List<String> heard = new CopyOnWriteArrayList<>();
		MucRoom room = XmppConnection.getInstance().createRoom(ming.getLong("uid") + "-" + System.currentTimeMillis(), "小明");
		room.addReceiver(new MucMessageReceiver() {
			public void onMucMessageReceived(MucRoom r, Message m, String nick, Date time) {
				heard.add(nick + ":" + m.getBody());
			}

			public void onOccpantComes(MucRoom r, String jid, String nick) {
				heard.add("+" + nick + " " + jid);
			}

			public void onOccpantLeaved(MucRoom r, String jid, String nick) {
			}
		});
		room.join("小明");
		await("the app is in the room", () -> heard.contains("+小明 " + ming.optString("jid")));
		MucRoom hongsRoom = hong.getMucRoom(room.getJID());
		hongsRoom.join("小红");
		await("小红 comes in", () -> heard.contains("+小红 " + ming.optString("jid").replace("10001", "10002")));
		hongsRoom.sendMessage("{\"content\":\"开始了\",\"video_url\":\"\"}");
		await("小红's words reach the app", () -> heard.contains("小红:{\"content\":\"开始了\",\"video_url\":\"\"}"));
	}

	@Test
	public void aSecondLoginElsewhereShowsTheExitDialogAndTheAppLogsInAgain() throws Exception {
		login(MING);
		startChatService();
		List<String> events = new CopyOnWriteArrayList<>();
		com.zalritix.msg.xmpp.XmppConnection other = peer(MING);
		other.setDisconnectedHandler(() -> events.add("kicked back"));

		await("the app is told it was logged out", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.movieappointmentID);
		assertTrue(text.getText().toString(), text.getText().toString().endsWith("你被下线了"));
		// the app logs in again 10 s later, as long as the user stays logged in
		long end = System.currentTimeMillis() + 25000;
		while (events.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(List.of("kicked back"), events);
	}
}
