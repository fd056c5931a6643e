package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.window.view.HomePageGallery;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home page of the main tabs, after the launcher's anonymous login wrote the boot prefs. */
public class HomePageTest extends AppTestCase {

	private static final String GUIDE = "http://guide.example:8080";

	@Test
	public void homePageShowsBannerAndCategoryRows() throws Exception {
		nextStarted(Robolectric.buildActivity(LoadWindow.class).setup().get());
		MainSlideTabActivity main = Robolectric.buildActivity(MainSlideTabActivity.class, new Intent().putExtra("index", 1))
				.setup().get();
		HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity(HomePageActivity.class.getName());
		LinearLayout rows = home.findViewById(R.id.layoutItem);
		HomePageGallery banner = home.findViewById(R.id.banner_gallery);
		await("three rows with their posters and the banner", () -> rows.getChildCount() == 3 && banner.getAdapter() != null
				&& rows.getChildAt(2).<TextView>findViewById(R.id.textFirst).length() > 0);

		View movies = rows.getChildAt(0);
		assertEquals("电影", text(movies, R.id.textItem));
		assertEquals("长风万里 夜行快车 开心小镇", text(movies, R.id.textFirst) + " " + text(movies, R.id.textSecond) + " "
				+ text(movies, R.id.textThird));
		assertEquals("电视剧", text(rows.getChildAt(1), R.id.textItem));
		assertEquals("动漫", text(rows.getChildAt(2), R.id.textItem));

		// a pull down loads the rows again, in place of the old ones
		View pull = home.findViewById(R.id.refreshView);
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
		}
		assertEquals(0, rows.getChildCount());
		await("the rows again", () -> rows.getChildCount() == 3 && !Loading.isShowing());
		movies = rows.getChildAt(0);
		await("their posters", () -> text(rows.getChildAt(0), R.id.textThird).length() > 0);

		// a poster opens its detail
		movies.findViewById(R.id.imageSecond).performClick();
		assertEquals(GUIDE + "/epg/web/3.0/movieDetail.json?programSeriesId=1002&templateId=4",
				shadowOf(home).getNextStartedActivity().getStringExtra("url"));

		// "more" opens the category browser on that row
		movies.findViewById(R.id.imageMore).performClick();
		Intent more = shadowOf(home).getNextStartedActivity();
		assertEquals(SecondaryMenuActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("电影", more.getStringExtra("PAGENAME"));
		assertEquals("11", more.getStringExtra("ITEMID"));
		assertFalse(more.getBooleanExtra("MICVIDEO", true));

		// each banner page does what its own recommendation says (the last one, an event picture, opens nothing)
		banner.performItemClick(null, 1, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(GUIDE + "/yst-epg/web/program!getMovieDetailByDefinition.action?programSeriesId=2001",
				detail.getStringExtra("url"));
		assertEquals("gallery", detail.getStringExtra("gallery"));
		banner.performItemClick(null, 5, 5);
		assertNull(shadowOf(home).getNextStartedActivity());

		// the detail of a banner comes as XML
		TeleplayDetailWindow window = Robolectric.buildActivity(TeleplayDetailWindow.class, detail).setup().get();
		await("the banner's programme is shown", () -> "城市之光".equals(text(window.getWindow().getDecorView(), R.id.textName)));
		assertEquals(3, window.<android.widget.GridView>findViewById(R.id.gridTvInfoList).getCount());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
