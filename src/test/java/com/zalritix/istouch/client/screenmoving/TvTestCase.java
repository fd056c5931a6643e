package com.zalritix.istouch.client.screenmoving;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvatro.framework.MsManager;
import com.elvatro.framework.common.GlobalData;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.window.MLoginActivity;
import com.zalritix.istouch.client.screenmoving.window.MainSlideTabActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the TV and casting tests: the user logs in (which starts the media-centre presence), the
 * phone's file server runs as the app starts it, and the LAN box lists start empty as in a fresh
 * process. Stops what the test started, so UDP 5003 and the file server are free for the next one.
 */
public abstract class TvTestCase extends AppTestCase {

	protected static final String BOX_LOG = "target/stubs-tv/box.log";
	protected static final String PHONE = "13800000001";
	/** the seeded user of PHONE */
	protected static final long UID = 10001;
	protected static final String MS = "http://media-center.example:8080/yst-ms-facade/";

	protected MainApplication app;
	private ServiceController<HttpService> httpService;

	@Before
	public void setUpTv() {
		org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
		app = (MainApplication) RuntimeEnvironment.getApplication();
		MainSlideTabActivity.tagList.clear();
		MainSlideTabActivity.ipList.clear();
		MainSlideTabActivity.hashMap.clear();
		MainApplication.setmServerAddr(null);
		GlobalData.getInstance().setTVList("");
	}

	@After
	public void tearDownTv() {
		// as a new process would: the next login starts a fresh media-centre framework
		MsManager.getInstance().stop();
		ReflectionHelpers.setStaticField(MsManager.class, "mInstance", null);
		if (httpService != null) {
			httpService.destroy();
		}
	}

	/** Logs the seeded user in as MLoginActivity does (SMS code from the stand-in's outbox). */
	protected User login() throws Exception {
		return login(PHONE);
	}

	protected User login(String phone) throws Exception {
		post("http://accounts.example/box_api/userservice/taipan/mobile/validateCode", "phoneNo", phone, "type", "1");
		JSONObject reply = new JSONObject(post("http://accounts.example/box_api/userservice/user/login",
				"username", phone, "validateCode", smsCode(phone)));
		User user = new User(reply);
		MLoginActivity.saveLogin(app, user, reply.optString("sk"));
		return user;
	}

	/** Binds the TV to the account at the media-centre stand-in (or unbinds it), as a test's starting state. */
	protected static void relate(long uid, String tv, boolean related) throws Exception {
		post(MS + (related ? "ms_enter_relation" : "ms_remove_relation"), "tvAnonymousUid", tv, "phoneUid",
				String.valueOf(uid), "relationType", "1");
	}

	/** Runs the file server the app asked for at start (startService only records under Robolectric). */
	protected void startHttpService() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null
				&& !HttpService.class.getName().equals(intent.getComponent().getClassName())) {
		}
		httpService = Robolectric.buildService(HttpService.class, intent).create().startCommand(0, 1);
	}

	/** Waits for the box stand-in's log to hold the text. */
	protected static void awaitBox(String what, String text) throws InterruptedException {
		await(what, () -> boxLog().contains(text));
	}

	protected static String boxLog() {
		try {
			return new String(Files.readAllBytes(Paths.get(BOX_LOG)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** Like await, for the slower presence round (datagrams and list polls every 5 s): 30 s at most. */
	protected static void awaitLong(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** A form POST to a stand-in, as the app's clients send them. */
	protected static String post(String url, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
