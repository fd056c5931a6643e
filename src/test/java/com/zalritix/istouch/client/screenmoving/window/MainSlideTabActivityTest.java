package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.videoplus.client.R;

import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main tabs as the box search opens them, each tab's screen, the watch-list page, the top bar and the bottom menu. */
public class MainSlideTabActivityTest extends AppTestCase {

	/** The main tabs as AuthesActivity opens them, after the launcher kept the boot values. */
	private static MainSlideTabActivity openMain() throws Exception {
		LoadWindow load = Robolectric.buildActivity(LoadWindow.class).setup().get();
		nextStarted(load);
		Intent intent = new Intent(load, MainSlideTabActivity.class).putExtra("index", 0);
		return Robolectric.buildActivity(MainSlideTabActivity.class, intent).setup().get();
	}

	/** Taps a tab; its screen is the page shown and loads what it shows from the stand-in. */
	private static Activity showTab(MainSlideTabActivity main, int tab, int page, Class<?> screen,
			Predicate<Activity> loaded) throws Exception {
		main.findViewById(tab).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		assertEquals(page, pager.getCurrentItem());
		Activity child = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(screen, child.getClass());
		assertSame(pager, child.getWindow().getDecorView().getParent());
		await(screen.getSimpleName() + " shows its data", () -> loaded.test(child));
		return child;
	}

	@Test
	public void eachTabShowsItsScreenWithItsData() throws Exception {
		MainSlideTabActivity main = openMain();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		showTab(main, R.id.main_homepage, 1, HomePageActivity.class,
				a -> ((ViewGroup) a.findViewById(R.id.layoutItem)).getChildCount() > 0);
		showTab(main, R.id.main_channel, 2, ChannelListWindow.class,
				a -> ((ExpandableListView) a.findViewById(R.id.viewChannelList_0)).getCount() > 0);
		showTab(main, R.id.main_kandian, 3, KandianActivity.class,
				a -> ((AbsListView) a.findViewById(R.id.kandian_main_grid)).getCount() > 0);
		showTab(main, R.id.main_set, 4, MPersonalActivity.class,
				a -> a.findViewById(R.id.userLogin).getVisibility() == View.VISIBLE);
	}

	@Test
	public void watchlistPageTopBarAndBottomMenuOpenTheirScreens() throws Exception {
		MainSlideTabActivity main = openMain();
		int[] buttons = {R.id.ll_watchlist_myself_click, R.id.ll_watchlist_friend_click,
				R.id.ll_watchlist_recommend_click, R.id.select_connection_top, R.id.device_add_saomiao, R.id.search_icon,
				R.id.ykq_icon};
		Class<?>[] screens = {WatchlistMyselfActivity.class, WatchlistFriendsActivity.class,
				WatchlistRecommendActivity.class, ConnectionSetActivity.class, MipcaActivityCapture.class,
				MSearchActivity.class, MYKQConnectingActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}

		// the bottom menu: a downward fling over a tab's screen shows its menu once, each button opens its screen
		// and closes the menu, an upward fling closes it
		HomePageActivity home = (HomePageActivity) showTab(main, R.id.main_homepage, 1, HomePageActivity.class,
				a -> true);
		int[] menu = {R.id.ondemandButton, R.id.channelButton, R.id.functionButton, R.id.setButton};
		String[] opened = {HomePageActivity.class.getName(), ChannelListWindow.class.getName(),
				"android.intent.action.LOCAL_FEATURES_WINDOW", SetActivity.class.getName()};
		for (int i = 0; i < menu.length; i++) {
			fling(main, 200, 400);
			assertTrue(home.popWindow.isShowing());
			home.view.findViewById(menu[i]).performClick();
			Intent started = nextStarted(home);
			assertEquals(opened[i], started.getComponent() != null ? started.getComponent().getClassName()
					: started.getAction());
			assertFalse(home.popWindow.isShowing());
		}
		fling(main, 200, 400);
		fling(main, 400, 200);
		assertFalse(home.popWindow.isShowing());
		MPersonalActivity mine = (MPersonalActivity) showTab(main, R.id.main_set, 4, MPersonalActivity.class,
				a -> true);
		fling(main, 200, 400);
		assertTrue(mine.popWindow.isShowing());
	}

	/** A quick vertical swipe from y0 to y1 over the screen, as the window's views receive it. */
	private static void fling(Activity window, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y0, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, (y0 + y1) / 2, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, y1, 0));
	}
}
