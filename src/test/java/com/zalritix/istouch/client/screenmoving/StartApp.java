package com.zalritix.istouch.client.screenmoving;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalritix.istouch.client.screenmoving.window.AuthesActivity;
import com.zalritix.istouch.client.screenmoving.window.GuideActivity;
import com.zalritix.istouch.client.screenmoving.window.LoadWindow;
import com.zalritix.istouch.client.screenmoving.window.MainSlideTabActivity;
import com.zalritix.videoplus.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (run-app.sh, -Dtest=StartApp; not part of the test run): the launcher with the real
 * MainApplication against the stand-ins, walking the start as a user does on the first run (guide, box search,
 * each main tab) and saving a PNG of each screen it shows under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp extends AppTestCase {

	private static final File SCREENS = new File("target/screens");
	/** the main tabs in the order of the tab bar, with the name of their PNG */
	private static final int[] TABS = {R.id.main_watchlist, R.id.main_homepage, R.id.main_channel, R.id.main_kandian,
			R.id.main_set};
	private static final String[] TAB_NAMES = {"watchlist", "home", "channels", "kandian", "mine"};

	private int mShot = 0;

	@Test
	public void start() throws Exception {
		SCREENS.mkdirs();
		LoadWindow load = Robolectric.buildActivity(LoadWindow.class).setup().get();
		shoot(load, "launcher");
		Intent next = nextStarted(load);

		// the first run shows the guide; its start button leads to the box search
		if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
			GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
			settle(1000);
			shoot(guide, "guide");
			guide.findViewById(R.id.start_app).performClick();
			next = nextStarted(guide);
		}
		assertEquals(AuthesActivity.class.getName(), next.getComponent().getClassName());
		AuthesActivity authes = Robolectric.buildActivity(AuthesActivity.class, next).setup().get();
		shoot(authes, "box-search");
		next = nextStarted(authes);
		shoot(authes, "box-found");

		MainSlideTabActivity main = Robolectric.buildActivity(MainSlideTabActivity.class, next).setup().get();
		for (int i = 0; i < TABS.length; i++) {
			main.findViewById(TABS[i]).performClick();
			settle(4000);
			shoot(main, "tab-" + TAB_NAMES[i]);
		}
	}

	/** Idles the main looper for a while, so replies and images arrive. */
	private static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		idle();
	}

	private void shoot(Activity activity, String name) throws Exception {
		idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(SCREENS, String.format("%02d-%s.png", ++mShot, name));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + file);
	}
}
