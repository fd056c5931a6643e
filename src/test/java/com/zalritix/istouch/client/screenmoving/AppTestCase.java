package com.zalritix.istouch.client.screenmoving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.elvatro.framework.MsManager;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the job tests: the real MainApplication on a loopback Wi-Fi, against the stand-ins of stubs/
 * (started by run-tests.sh). Waits idle the paused main looper and are bounded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void setUpHost() throws Exception {
		// Robolectric's SDK 35 ActivityThread needs this flag set before an ActivityGroup starts its children.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		LoopbackNetwork.apply(RuntimeEnvironment.getApplication());
		// ConstantValues keeps the Context of the Application that first asked; each test has its own.
		ReflectionHelpers.setStaticField(ConstantValues.class, "cont", null);
	}

	/**
	 * A logged-in start runs MainApplication.startMC, whose presence listener holds UDP 5003 until stopped. The
	 * next test gets a fresh MsManager, as a new process would.
	 */
	@After
	public void stopMediaCentre() {
		MsManager.getInstance().stop();
		ReflectionHelpers.setStaticField(MsManager.class, "mInstance", null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, 15 s at most; the condition is asked once per turn (it may consume). */
	protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		idle();
		boolean holds = condition.getAsBoolean();
		while (!holds && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
			holds = condition.getAsBoolean();
		}
		assertTrue(what, holds);
	}

	/** The next activity the given one starts, waiting for it. */
	protected static Intent nextStarted(Activity from) throws InterruptedException {
		await("an activity is started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The next activity started with this action, waiting for it; those started before it are passed over. */
	protected static Intent nextStarted(Activity from, String action) throws InterruptedException {
		Intent[] found = new Intent[1];
		await("a window is opened for " + action, () -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			found[0] = next != null && action.equals(next.getAction()) ? next : found[0];
			return found[0] != null;
		});
		return found[0];
	}

	/** GET from the backend stand-in (its test hooks: /test/outbox, /test/requests). */
	protected static String backend(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(out);
			}
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/** POST to the backend stand-in; a body starting with "{" goes as JSON, else as a form. */
	protected static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return buf.toString(StandardCharsets.UTF_8);
		}
	}

	/** The stand-in's reply to an SMS-code login of a seeded user: uid, sk, jid, xmppCode, serviceAddrs... */
	protected static JSONObject loginReply(String phone) throws Exception {
		post("http://accounts.example/box_api/userservice/taipan/mobile/validateCode", "phoneNo=" + phone);
		JSONObject reply = new JSONObject(post("http://accounts.example/box_api/userservice/user/login",
				"username=" + phone + "&validateCode=" + smsCode(phone)));
		assertEquals(reply.toString(), "0", reply.optString("code"));
		return reply;
	}

	/** The latest SMS code the stand-in sent to this phone. */
	protected static String smsCode(String phone) throws Exception {
		return backend("http://accounts.example/test/outbox?phone=" + phone).trim();
	}
}
