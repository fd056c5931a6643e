package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;

import com.elvatro.framework.MsManager;
import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.service.ZalritixMessageService;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.msg.xmpp.AbstractXmppConnection;
import com.zalritix.videoplus.client.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;

/**
 * Base of the watch-together and video-message tests: the seeded users of the backend stand-in (10001 小明
 * follows 10002 小红 and 10003 老王), 小明 on this phone, his friends on their own XMPP clients.
 */
public abstract class RoomTestCase extends AppTestCase {

	static final String MING = "13800000001", HONG = "13800000002";

	private final List<com.zalritix.msg.xmpp.XmppConnection> peers = new ArrayList<>();

	@After
	public void logOut() {
		new BasePreferences(app()).setBooleanData("isLogin", false);
		XmppConnection.getInstance().disConnect();
		// as a new process would: the next login starts a fresh media-centre framework
		MsManager.getInstance().stop();
		ReflectionHelpers.setStaticField(MsManager.class, "mInstance", null);
		for (com.zalritix.msg.xmpp.XmppConnection peer : peers) {
			peer.disconnect();
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app starts (anonymous login at the launcher), the user logs in and the chat service logs in. */
	static void startAndLogIn(String phone) throws Exception {
		ActivityController<LoadWindow> load = Robolectric.buildActivity(LoadWindow.class).setup();
		await("the launcher opens the next window", load.get()::isFinishing);
		logIn(phone);
		Intent asked;
		do {
			asked = shadowOf(app()).getNextStartedService();
		} while (!ZalritixMessageService.class.getName().equals(asked.getComponent().getClassName()));
		Robolectric.buildService(ZalritixMessageService.class, asked).create().startCommand(0, 1);
		await("the chat service logs in", () -> ZalritixMessageService.hadLogin);
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// the windows opened so far are done with
		}
	}

	/** Logs in on MLoginActivity with the SMS code the stand-in sends. */
	static void logIn(String phone) throws Exception {
		MLoginActivity login = Robolectric.buildActivity(MLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.m_phone)).setText(phone);
		login.findViewById(R.id.m_get_code).performClick();
		String[] code = new String[1];
		await("an SMS code is sent", () -> !(code[0] = sms(phone)).isEmpty());
		((EditText) login.findViewById(R.id.m_vali_code)).setText(code[0]);
		login.findViewById(R.id.m_login).performClick();
		await("logged in", login::isFinishing);
	}

	static String sms(String phone) {
		try {
			return smsCode(phone);
		} catch (Exception e) {
			return "";
		}
	}

	/** A friend's phone: her XMPP client logged in, her avatar in her vCard as the app publishes it. */
	com.zalritix.msg.xmpp.XmppConnection peer(String phone) throws Exception {
		backend("http://accounts.example/box_api/userservice/taipan/mobile/validateCode?phoneNo=" + phone);
		JSONObject user = new JSONObject(backend("http://accounts.example/box_api/userservice/user/login?username=" + phone
				+ "&validateCode=" + smsCode(phone)));
		com.zalritix.msg.xmpp.XmppConnection peer = AbstractXmppConnection.getConnection("chat.example", 5222);
		peers.add(peer);
		assertTrue(peer.login(user.getString("jid"), user.getString("xmppCode")));
		VCard vCard = new VCard();
		vCard.setPhotoType("URL");
		vCard.setPhotoVal(user.getString("faceImg"));
		peer.getvCardManager().publish(vCard);
		return peer;
	}

	/** Ticks the friend of that name in a friend grid. */
	static void pick(AdapterView<?> friends, String name) {
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			if (((FriendLiebiao) friends.getAdapter().getItem(i)).getName().equals(name)) {
				friends.performItemClick(null, i, i);
			}
		}
	}

	/** The newest message in this user's message centre at the stand-in, in detail ({} when none). */
	static JSONObject lastMessage(String uid) {
		try {
			JSONArray history = new JSONArray(backend("http://messages.example:8080/message/history?uid=" + uid + "&start=1&num=10"));
			return history.length() == 0 ? new JSONObject()
					: new JSONObject(backend("http://messages.example:8080/message/detail?uid=" + uid + "&msgId="
							+ history.getJSONObject(0).getString("msgId")));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** Lets this much time pass on the phone. */
	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
