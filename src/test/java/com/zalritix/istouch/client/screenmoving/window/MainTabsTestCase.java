package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.videoplus.client.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that start at the launcher: LoadWindow logs in anonymously and keeps the boot
 * prefs; then the main tabs open on the page their index extra names, with the stand-in box
 * StandInTV connected as AuthesActivity connects the one box it finds.
 */
public abstract class MainTabsTestCase extends AppTestCase {

	private static final String BOX_LOG = "target/stubs-tv/box.log";

	/** The next activity the app starts, from any screen (a tab's screen starts through the tabs); 30 s at most. */
	protected static Intent nextStarted() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 30000;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull("an activity is started", next);
		return next;
	}

	/** The main tabs on a page (2 channels, 3 kandian); showing it straight away spares the tab's timed reload. */
	protected static MainSlideTabActivity mainTabs(int page) throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LoadWindow.class).setup();
		nextStarted();
		int from = boxLog().size();
		MainApplication.setmServerAddr("127.0.0.1");
		app.getApiManager().connect(app.getString(R.string.sm_str_app_name), "", "127.0.0.1", 1, null, "StandInTV(0001)");
		await("the box is connected", () -> boxSince(from).contains("0001 connect ok"));
		Intent intent = new Intent(app, MainSlideTabActivity.class).putExtra("index", page);
		return Robolectric.buildActivity(MainSlideTabActivity.class, intent).setup().get();
	}

	/** What the stand-in boxes logged (one line each) from line from on. */
	protected static List<String> boxSince(int from) {
		try {
			List<String> lines = Files.readAllLines(Paths.get(BOX_LOG), StandardCharsets.UTF_8);
			return lines.subList(Math.min(from, lines.size()), lines.size());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static List<String> boxLog() {
		return boxSince(0);
	}

	/** The requests for this path the backend stand-in has received, oldest first. */
	protected static JsonArray requests(String path) {
		try {
			return JsonParser.parseString(backend("http://tv-guide.example:8080/test/requests?path=" + path)).getAsJsonArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
