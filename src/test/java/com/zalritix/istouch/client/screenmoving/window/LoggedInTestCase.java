package com.zalritix.istouch.client.screenmoving.window;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A seeded user logged in as MLoginActivity leaves it (SMS code and user/login at the stand-in, then saveLogin), with the
 * image loader the main screen sets up.
 */
abstract class LoggedInTestCase extends AppTestCase {

	static final String CENTRE = "http://accounts.example";

	/** Logs in the seeded user with this phone number; returns its sk. */
	static String login(String phone) throws Exception {
		JSONObject reply = loginReply(phone);
		String sk = reply.getString("sk");
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		MLoginActivity.saveLogin(app, new User(reply), sk);
		app.ImageLoaderGetInstance(); // set up by the main screen's pages before these screens open
		return sk;
	}
}
