package com.zalritix.istouch.client.screenmoving;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.elvatro.framework.MsManager;
import com.elvatro.framework.common.GlobalData;
import com.elvatro.framework.thread.HttpHead;
import com.sun.net.httpserver.HttpServer;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.service.ZalritixMessageService;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.window.MLoginActivity;
import com.zalritix.istouch.client.screenmoving.window.MainSlideTabActivity;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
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
	private MediaStoreProvider mediaStore;
	private ServiceController<ZalritixMessageService> xmppService;
	private HttpServer mediaCentre;
	/** how much of the box log earlier tests and steps wrote */
	private static int boxSeen;

	@Before
	public void setUpTv() {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		MainSlideTabActivity.tagList.clear();
		MainSlideTabActivity.ipList.clear();
		MainSlideTabActivity.hashMap.clear();
		MainApplication.setmServerAddr(null);
		GlobalData.getInstance().setTVList("");
		boxSeen = boxLog().length();
	}

	@After
	public void tearDownTv() {
		// as a new process would: the next login starts a fresh media-centre framework
		MsManager.getInstance().stop();
		ReflectionHelpers.setStaticField(MsManager.class, "mInstance", null);
		if (httpService != null) {
			httpService.destroy();
		}
		if (mediaCentre != null) {
			mediaCentre.stop(0);
		}
		if (xmppService != null) {
			// logged out first, so the chat layer does not reconnect
			new BasePreferences(app).setBooleanData("isLogin", false);
			XmppConnection.getInstance().disConnect();
			xmppService.destroy();
		}
	}

	/** Logs the seeded user in as MLoginActivity does (SMS code from the stand-in's outbox). */
	protected User login() throws Exception {
		return login(PHONE);
	}

	protected User login(String phone) throws Exception {
		JSONObject reply = loginReply(phone);
		User user = new User(reply);
		MLoginActivity.saveLogin(app, user, reply.optString("sk"));
		return user;
	}

	/** Runs the chat service the login asked for and waits until it is logged in to XMPP. */
	protected void startXmpp() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null
				&& !ZalritixMessageService.class.getName().equals(intent.getComponent().getClassName())) {
		}
		xmppService = Robolectric.buildService(ZalritixMessageService.class, intent).create().startCommand(0, 1);
		await("the phone is logged in to XMPP", () -> ZalritixMessageService.hadLogin);
	}

	/** Binds the TV to the account at the media-centre stand-in (or unbinds it), as a test's starting state. */
	protected static void relate(long uid, String tv, boolean related) throws Exception {
		post(MS + (related ? "ms_enter_relation" : "ms_remove_relation"), "tvAnonymousUid", tv, "phoneUid",
				String.valueOf(uid), "relationType", "1");
	}

	/** Points the app's media-centre requests at a closed loopback port, as if the media centre were down. */
	protected static void mediaCentreDown() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		HttpHead.setServerDomain("http://127.0.0.1:" + port);
	}

	/** Points the app's media-centre requests at a loopback server that answers each with body. */
	protected void mediaCentreAnswers(String body) throws Exception {
		mediaCentre = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mediaCentre.createContext("/", exchange -> {
			byte[] reply = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		mediaCentre.start();
		HttpHead.setServerDomain("http://127.0.0.1:" + mediaCentre.getAddress().getPort());
	}

	/** Whether the media-centre stand-in holds the TV bound to the account. */
	protected static boolean related(long uid, String tv) {
		try {
			JSONArray tvs = new JSONArray(new JSONObject(post(MS + "ms_get_tvList", "phoneId", String.valueOf(uid))).getString("message"));
			for (int i = 0; i < tvs.length(); i++) {
				if (tv.equals(tvs.getJSONObject(i).optString("userId"))) {
					return true;
				}
			}
		} catch (Exception e) {
			// not known
		}
		return false;
	}

	/**
	 * Waits until a cast screen has handled its requests for the TVs of the account (one, and one
	 * more for each box that answered its discovery) and merged them with the boxes found.
	 */
	protected static void awaitTvList(Object screen, int requests) throws Exception {
		int devices = new JSONObject(new JSONObject(post(MS + "ms_phone_screenProjection", "phoneUid", String.valueOf(UID)))
				.getString("message")).getJSONArray("devices").length();
		List<?> devList = ReflectionHelpers.getField(screen, "devList");
		await("the TVs of the account are merged with the boxes found", () -> devList.size() == requests * devices);
		Thread.sleep(200);
		idle();
	}

	/** Runs the file server the app asked for at start (startService only records under Robolectric). */
	protected void startHttpService() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null
				&& !HttpService.class.getName().equals(intent.getComponent().getClassName())) {
		}
		httpService = Robolectric.buildService(HttpService.class, intent).create().startCommand(0, 1);
	}

	/** The user's media: puts a file under the external storage and its row in the media store; returns the file. */
	protected File putMedia(Uri store, String path, byte[] data, long modified, Object... columns) throws Exception {
		if (mediaStore == null) {
			mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		file.setLastModified(modified * 1000);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		for (int i = 0; i + 1 < columns.length; i += 2) {
			values.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		app.getContentResolver().insert(store, values);
		return file;
	}

	/** A small PNG picture of the given colour. */
	protected static byte[] png(int rgb) throws Exception {
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 6; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Lets the app's delayed work of the next ms run (the main looper's clock is paused under Robolectric). */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the box stand-in to log the text after what the earlier steps waited for. */
	protected static void awaitBox(String what, String text) throws InterruptedException {
		await(what, () -> boxLog().indexOf(text, boxSeen) >= 0);
		boxSeen = boxLog().indexOf(text, boxSeen) + text.length();
	}

	private static String boxLog() {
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
		return post(url, form.toString());
	}
}
