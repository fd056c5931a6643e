package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.window.SecondaryMenuActivity.MoviePosterInfo;
import com.zalritix.videoplus.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The category browser as the home page's "more" opens it. */
public class SecondaryMenuTest extends AppTestCase {

	@Test
	public void browserSwitchesTabsAndPagesItsGrid() throws Exception {
		Intent more = new Intent().putExtra("PAGENAME", "电影").putExtra("ITEMID", "11").putExtra("MICVIDEO", false);
		SecondaryMenuActivity menu = Robolectric.buildActivity(SecondaryMenuActivity.class, more).setup().get();
		LinearLayout tabs = menu.findViewById(R.id.layoutFrist);
		GridView grid = menu.findViewById(R.id.gridViewMovieList);
		await("the first tab's posters", () -> tabs.getChildCount() == 2 && grid.getCount() == 2);
		assertEquals("电影", ((TextView) menu.findViewById(R.id.textTatilName)).getText().toString());
		assertEquals("动作", tab(tabs, 0).getText().toString());
		assertEquals("夜行快车", name(grid, 1));

		// the second tab: 36 posters, 30 a page
		tabs.getChildAt(1).performClick();
		assertEquals(menu.getResources().getColor(R.color.prom_name), tab(tabs, 1).getCurrentTextColor());
		await("the second tab's first page", () -> grid.getCount() == 30);
		assertEquals("开心小镇", name(grid, 0));

		// scrolled to the bottom, the next page is added
		grid.setSelection(29);
		idle();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await("the second page", () -> grid.getCount() == 36);
		assertEquals("趣闻35", name(grid, 35));

		// a poster opens its detail
		grid.performItemClick(null, 35, 35);
		assertTrue(shadowOf(menu).getNextStartedActivity().getStringExtra("url")
				.startsWith("http://guide.example:8080/epg/web/3.0/movieDetail.json?programSeriesId=5035"));
	}

	private static TextView tab(LinearLayout tabs, int i) {
		return (TextView) ((LinearLayout) tabs.getChildAt(i)).getChildAt(0);
	}

	private static String name(GridView grid, int i) {
		return ((MoviePosterInfo) grid.getItemAtPosition(i)).mMovieName;
	}
}
