package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatro.framework.MsManager;
import com.zalritix.istouch.client.screenmoving.TvTestCase;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The TVs related to the account are listed and one is unbound. */
public class ConnectedDevicesActivityTest extends TvTestCase {

	@Test
	public void listsTheRelatedTvsAndUnbindsOne() throws Exception {
		User user = login();
		relate(user.getUid(), "tv1", true);
		relate(user.getUid(), "tv2", true);
		awaitLong("both boxes are related", () -> MsManager.getInstance().getTVList("").contains("tv2"));

		ConnectedDevicesActivity activity = Robolectric.buildActivity(ConnectedDevicesActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.devices_list_view);
		await("the devices are listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("StandInTV", name(list, 0));
		assertEquals("LockedTV", name(list, 1));

		list.getAdapter().getView(1, null, list).findViewById(R.id.device_jiebang).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		LinearLayout buttons = dialog.getWindow().findViewById(R.id.buttonLayout);
		buttons.getChildAt(0).performClick();
		assertFalse(dialog.isShowing());

		await("the unbound TV leaves the list", () -> list.getAdapter().getCount() == 1);
		assertEquals("StandInTV", name(list, 0));
		String tvs = post(MS + "ms_get_tvList", "phoneId", String.valueOf(user.getUid()));
		assertTrue(tvs, tvs.contains("tv1") && !tvs.contains("tv2"));
	}

	@Test
	public void aFailedUnbindingEndsTheWaitAndKeepsTheTv() throws Exception {
		User user = login();
		relate(user.getUid(), "tv1", true);
		awaitLong("the box is related", () -> MsManager.getInstance().getTVList("").contains("tv1"));
		ConnectedDevicesActivity activity = Robolectric.buildActivity(ConnectedDevicesActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.devices_list_view);
		await("the devices are listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int count = list.getAdapter().getCount();

		mediaCentreDown();
		list.getAdapter().getView(0, null, list).findViewById(R.id.device_jiebang).performClick();
		((LinearLayout) ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
		await("the user is told", () -> "解除出现错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("the wait ends", Loading.isShowing());
		assertEquals(count, list.getAdapter().getCount());

		// a reply with nothing in it
		mediaCentreAnswers("");
		list.getAdapter().getView(0, null, list).findViewById(R.id.device_jiebang).performClick();
		((LinearLayout) ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
		assertTrue(Loading.isShowing());
		await("the wait ends", () -> !Loading.isShowing());
		assertEquals(count, list.getAdapter().getCount());
	}

	private static String name(ListView list, int row) {
		ListAdapter adapter = list.getAdapter();
		View view = adapter.getView(row, null, list);
		return ((TextView) view.findViewById(R.id.device_name)).getText().toString();
	}
}
