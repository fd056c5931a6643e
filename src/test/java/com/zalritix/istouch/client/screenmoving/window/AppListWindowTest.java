package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalritix.istouch.client.screenmoving.TvTestCase;
import com.zalritix.videoplus.client.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The apps of the connected box are listed and one is launched on it. */
public class AppListWindowTest extends TvTestCase {

	@Test
	public void listsTheBoxAppsAndLaunchesOne() throws Exception {
		ConnectionSetActivityTest.connect("StandInTV", null);

		AppListWindow apps = Robolectric.buildActivity(AppListWindow.class).setup().get();
		ListView list = apps.findViewById(R.id.listViewAppList);
		await("the box's apps are listed", () -> list.getAdapter().getCount() == 4);
		assertEquals("桌面", name(list, 0));
		assertEquals("点播", name(list, 1));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		awaitBox("the app is launched on the box", "0001 launch com.example.tv.vod");
	}

	@SuppressWarnings("unchecked")
	private static String name(ListView list, int row) {
		return (String) ((Map<String, Object>) list.getAdapter().getItem(row)).get("NAME");
	}
}
