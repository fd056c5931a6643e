package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zalritix.istouch.client.screenmoving.TvTestCase;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.videoplus.client.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The boxes on the LAN are found; a wrong password is refused, the right one connects. */
public class ConnectionSetActivityTest extends TvTestCase {

	@Test
	public void findsTheBoxesAndConnectsWithTheRightPassword() throws Exception {
		// The "not connected to a TV" dialog leads here through the implicit action.
		VideoPlayerConnectTvDialogWindow dialog = Robolectric.buildActivity(VideoPlayerConnectTvDialogWindow.class).setup().get();
		dialog.findViewById(R.id.imageBtnTvconnect).performClick();
		Intent intent = shadowOf(dialog).getNextStartedActivity();
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(ConnectionSetActivity.class.getName(), target.activityInfo.name);

		ConnectionSetActivity activity = Robolectric.buildActivity(ConnectionSetActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.listViewDevice);
		await("both boxes are listed", () -> list.getAdapter().getCount() == 2);
		int locked = row(list, "LockedTV");
		assertEquals(R.drawable.set_lock, item(list, locked).get("LOCK"));
		assertEquals(R.drawable.set_unlock, item(list, 1 - locked).get("LOCK"));

		connect(list, locked, "1234");
		await("the wrong password is refused", () -> getString(R.string.sm_str_login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MainApplication.getmServerAddr());
		awaitBox("the box refused", "0002 connect refused");

		connect(list, locked, "8888");
		await("the right password connects", () -> activity.isFinishing());
		assertEquals(getString(R.string.sm_success_connection), ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.2", MainApplication.getmServerAddr());
		awaitBox("the box accepted", "0002 connect ok");
	}

	/** Connects to the named box as the user does here, so other screens can use it. */
	static void connect(String name, String password) throws Exception {
		ConnectionSetActivity activity = Robolectric.buildActivity(ConnectionSetActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewDevice);
		await("the box is listed", () -> row(list, name) >= 0);
		connect(list, row(list, name), password);
		await("the box is connected", () -> activity.isFinishing());
	}

	/** Taps the row and, when the box asks for one, types the password into the dialog and confirms. */
	private static void connect(ListView list, int row, String password) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		if (password != null) {
			AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
			editText(input.getWindow().getDecorView()).setText(password);
			input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(ListView list, int row) {
		return (Map<String, Object>) list.getAdapter().getItem(row);
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(item(list, i).get("NAME"))) {
				return i;
			}
		}
		return -1;
	}

	private String getString(int id) {
		return app.getString(id);
	}
}
