package com.zalritix.istouch.client.screenmoving.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.istouch.client.screenmoving.LoopbackNetwork;
import com.zalritix.istouch.client.screenmoving.service.HttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The TV box layer as the app calls it, against the stand-in boxes of stubs/tv. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

	private static final String BOX_LOG = "target/stubs-tv/box.log";

	private final ApiManager api = new ApiManager();
	private final Map<String, DeviceInfo> boxes = new HashMap<>();
	private Boolean connected;
	private int state = -1;
	private int seek = -1;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoopbackNetwork.apply(app);
		api.start(app);
		api.setCallback(new EventCallbackAdapter() {
			@Override
			public void onDeviceDiscoveryEcho(DeviceInfo info, String tag) {
				boxes.put(tag, info);
			}

			@Override
			public void onConnectEcho(boolean result) {
				connected = result;
			}

			@Override
			public boolean onGetPlayerStateEcho(int s) {
				state = s;
				return true;
			}

			@Override
			public boolean onGetSeekEcho(int seconds) {
				seek = seconds;
				return true;
			}
		});
	}

	@After
	public void tearDown() {
		api.stop();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private boolean connect(String tag, String password) throws InterruptedException {
		DeviceInfo box = boxes.get(tag);
		connected = null;
		api.connect("视频+", password, box.getIp(), box.getProtocol(), box.getExt(), tag);
		await(() -> connected != null);
		return connected;
	}

	private static String boxLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(BOX_LOG)), StandardCharsets.UTF_8);
	}

	@Test
	public void discoveryFindsTheBoxesAndConnectChecksThePassword() throws Exception {
		api.deviceDiscovery();
		await(() -> boxes.containsKey("StandInTV(0001)") && boxes.containsKey("LockedTV(0002)"));
		assertEquals("127.0.0.1", boxes.get("StandInTV(0001)").getIp());

		assertTrue(connect("StandInTV(0001)", ""));
		assertEquals(false, connect("LockedTV(0002)", "1234"));
		assertTrue(connect("LockedTV(0002)", "8888"));
	}

	@Test
	public void aCastSongIsFetchedFromThePhoneAndPlaysAndAKeyReachesTheBox() throws Exception {
		Robolectric.buildService(HttpService.class).create().startCommand(0, 1);
		File song = new File(HttpService.getRootPath(), "Music/song.mp3");
		song.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(new byte[4096]);
		}
		api.deviceDiscovery();
		await(() -> boxes.containsKey("StandInTV(0001)"));
		assertTrue(connect("StandInTV(0001)", ""));

		String url = "http://127.0.0.1:" + HttpService.getPort() + "/Music/song.mp3";
		api.showAudio(url, "song", "artist", "album", 0, false);
		await(() -> {
			try {
				return boxLog().contains("fetch " + url + " 200 4096");
			} catch (Exception e) {
				return false;
			}
		});
		api.playerStart();
		api.getPlayerState();
		await(() -> state == 1);
		api.getSeek();
		await(() -> seek >= 0);
		int first = seek;
		Thread.sleep(2100);
		seek = -1;
		api.getSeek();
		await(() -> seek >= 0);
		assertTrue("position moves: " + first + " -> " + seek, seek > first);

		api.sendkey(6);
		await(() -> {
			try {
				return boxLog().contains("0001 recv {\"cmd\":\"sendkey\",\"key\":6}");
			} catch (Exception e) {
				return false;
			}
		});
		assertNotNull(HttpService.getRootPath());
	}
}
