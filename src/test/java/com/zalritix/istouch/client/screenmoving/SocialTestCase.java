package com.zalritix.istouch.client.screenmoving;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.service.ZalritixMessageService;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.msg.xmpp.AbstractXmppConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the friends and messages tests: the seeded users of the backend stand-in (10001 小明 follows
 * 10002 小红 and 10003 老王; 10002 follows 10001), logged in as MLoginActivity does, the chat service
 * started as the system starts it, and other users' XMPP clients on the local prosody.
 */
public abstract class SocialTestCase extends AppTestCase {

	protected static final String MING = "13800000001", HONG = "13800000002", WANG = "13800000003";

	private final List<com.zalritix.msg.xmpp.XmppConnection> peers = new ArrayList<>();

	protected static MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void logOutOfChat() {
		BasePreferences pre = new BasePreferences(app());
		pre.setBooleanData("isLogin", false);
		pre.setStringData("jid", "");
		XmppConnection.getInstance().disConnect();
		for (com.zalritix.msg.xmpp.XmppConnection peer : peers) {
			peer.disconnect();
		}
	}

	/** Waits, as await does, for something the stand-in answers. */
	protected static void awaitServer(String what, Callable<Boolean> condition) throws InterruptedException {
		await(what, () -> {
			try {
				return condition.call();
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Logs the user in on this phone, as MLoginActivity does with the stand-in's reply. */
	protected static JSONObject login(String phone) throws Exception {
		return login(loginReply(phone));
	}

	protected static JSONObject login(JSONObject reply) throws Exception {
		com.zalritix.istouch.client.screenmoving.window.MLoginActivity.saveLogin(app(), new User(reply), reply.getString("sk"));
		return reply;
	}

	/** A user registered with the stand-in for one test, so that no seeded user changes: its registration reply. */
	protected static JSONObject newUser(String nickName) throws Exception {
		String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		post("http://accounts.example/box_api/userservice/taipan/mobile/validateCode", "phoneNo=" + phone);
		JSONObject user = new JSONObject(post("http://accounts.example/box_api/userservice/registeruser",
				"username=" + phone + "&validateCode=" + smsCode(phone)));
		post("http://accounts.example/box_api/userservice/update/userinfo", "uid=" + user.getLong("uid") + "&nickName=" + nickName);
		return user.put("nickName", nickName);
	}

	/** The first user follows the second on the stand-in. */
	protected static void follow(JSONObject who, long friendUid) throws Exception {
		post("http://accounts.example/socialservice/taipan/addUserFriend", "uid=" + who.getLong("uid") + "&friendUid=" + friendUid);
	}

	/** The user's friends as the stand-in lists them now. */
	protected static JSONArray friendsOf(JSONObject who) throws Exception {
		return new JSONObject(post("http://accounts.example/socialservice/taipan/getUserFriendList", "uid=" + who.getLong("uid")))
				.getJSONArray("users");
	}

	/** Starts the chat service the app asked for, as the system would, and waits for its XMPP login. */
	protected static void startChatService() throws Exception {
		Intent asked;
		do {
			asked = shadowOf(app()).getNextStartedService();
		} while (!ZalritixMessageService.class.getName().equals(asked.getComponent().getClassName()));
		Robolectric.buildService(ZalritixMessageService.class, asked).create().startCommand(0, 1);
		await("the chat service logs in", () -> ZalritixMessageService.hadLogin);
	}

	/** Another user's phone: an XMPP client logged in on the local prosody. */
	protected com.zalritix.msg.xmpp.XmppConnection peer(String phone) throws Exception {
		JSONObject user = loginReply(phone);
		com.zalritix.msg.xmpp.XmppConnection peer = AbstractXmppConnection.getConnection("chat.example", 5222);
		peers.add(peer);
		assertEquals(true, peer.login(user.getString("jid"), user.getString("xmppCode")));
		return peer;
	}

	/** Puts this app (or the launcher) at the top of the running tasks, as MessageReceiver asks of the system. */
	protected static void inForeground(boolean foreground) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = foreground ? new ComponentName(app(), "com.zalritix.istouch.client.screenmoving.window.MainSlideTabActivity")
				: new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}
}
