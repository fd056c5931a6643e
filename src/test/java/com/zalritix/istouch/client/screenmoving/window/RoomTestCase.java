package com.zalritix.istouch.client.screenmoving.window;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zalritix.istouch.client.screenmoving.SocialTestCase;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;

/**
 * Base of the watch-together and video-message tests: 小明 starts the app and logs in on this phone, his
 * friends are on their own XMPP clients.
 */
public abstract class RoomTestCase extends SocialTestCase {

	/** The one loading dialog of the framework is kept in a static field: one left by an earlier test is forgotten. */
	@Before
	public void forgetTheLastTestsLoadingDialog() {
		ReflectionHelpers.setStaticField(Loading.class, "mDialog", null);
	}

	/** The app starts (anonymous login at the launcher), the user logs in and the chat service logs in. */
	static void startAndLogIn(String phone) throws Exception {
		ActivityController<LoadWindow> load = Robolectric.buildActivity(LoadWindow.class).setup();
		await("the launcher opens the next window", load.get()::isFinishing);
		logIn(phone);
		startChatService();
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
		awaitServer("an SMS code is sent", () -> !(code[0] = smsCode(phone)).isEmpty());
		((EditText) login.findViewById(R.id.m_vali_code)).setText(code[0]);
		login.findViewById(R.id.m_login).performClick();
		await("logged in", login::isFinishing);
	}

	/** A friend's phone, with her avatar in her vCard as the app publishes it at login. */
	@Override
	protected com.zalritix.msg.xmpp.XmppConnection peer(String phone) throws Exception {
		com.zalritix.msg.xmpp.XmppConnection peer = super.peer(phone);
		VCard vCard = new VCard();
		vCard.setPhotoType("URL");
		vCard.setPhotoVal(loginReply(phone).getString("faceImg"));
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
