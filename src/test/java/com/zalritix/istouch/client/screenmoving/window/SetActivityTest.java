package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.SettingUtils;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen as the mine page opens it, against the user centre of the stand-in. */
public class SetActivityTest extends AppTestCase {

	private long mUid;

	/** The settings as MPersonalActivity opens them, after the launcher logged in the anonymous user. */
	private SetActivity openSettings() throws Exception {
		if (mUid == 0) {
			LoadWindow load = Robolectric.buildActivity(LoadWindow.class).setup().get();
			nextStarted(load);
			mUid = new BasePreferences(load).getLongData("uid");
		}
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		await("the settings are read", () -> !Loading.isShowing());
		return set;
	}

	/** The params of the update/setting requests of this user the stand-in received, oldest first. */
	private List<JSONObject> saved() {
		List<JSONObject> mine = new ArrayList<>();
		try {
			JSONArray all = new JSONArray(backend("http://accounts.example/test/requests?path=/box_api/userservice/update/setting"));
			for (int i = 0; i < all.length(); i++) {
				JSONObject params = all.getJSONObject(i).getJSONObject("params");
				if (String.valueOf(mUid).equals(params.optString("uid"))) {
					mine.add(params);
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return mine;
	}

	/** Waits for one more update/setting request of this user, with the given value. */
	private void awaitSaved(int before, String key, String value) throws InterruptedException {
		await(key + " " + value + " is saved", () -> {
			List<JSONObject> now = saved();
			return now.size() > before && value.equals(now.get(now.size() - 1).optString(key));
		});
	}

	@Test
	public void historySwitchIsReadAndSavedOnLeaving() throws Exception {
		SetActivity set = openSettings();
		ToggleButton history = (ToggleButton) set.findViewById(R.id.toggle_history_open);
		boolean was = history.isChecked();
		int before = saved().size();
		history.performClick();
		set.findViewById(R.id.img_back).performClick();
		Intent main = nextStarted(set);
		assertEquals(MainSlideTabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("index", -1));
		assertTrue(set.isFinishing());
		awaitSaved(before, "userAuth", was ? "0" : "1");

		SetActivity again = openSettings();
		assertEquals(!was, ((ToggleButton) again.findViewById(R.id.toggle_history_open)).isChecked());
		// leaving without a change saves nothing
		int saves = saved().size();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainSlideTabActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		Thread.sleep(500);
		assertEquals(saves, saved().size());
	}

	@Test
	public void remoteFloatNotificationsAboutAndUpdate() throws Exception {
		SetActivity set = openSettings();

		// the floating remote: each tap flips the setting and shows or removes the icon
		set.findViewById(R.id.toggle_remote_float).performClick();
		assertTrue(SettingUtils.get(set, "remote_float", false));
		View icon = ReflectionHelpers.getStaticField(MyWindowManager.class, "sSmallWindow");
		idle();
		assertTrue(icon.isAttachedToWindow());
		set.findViewById(R.id.toggle_remote_float).performClick();
		idle();
		assertFalse(SettingUtils.get(set, "remote_float", true));
		assertFalse(icon.isAttachedToWindow());

		// notification settings: request 100 with the values read, result 101 after a change, read again
		int saves = saved().size();
		set.findViewById(R.id.rl_layout_notify).performClick();
		ShadowActivity.IntentForResult notify = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(100, notify.requestCode);
		assertEquals(MessageNotificationActivity.class.getName(), notify.intent.getComponent().getClassName());
		int news = notify.intent.getIntExtra("newsAuth", -1);
		MessageNotificationActivity window = Robolectric.buildActivity(MessageNotificationActivity.class, notify.intent)
				.setup().get();
		window.findViewById(R.id.toggle_program_express).performClick();
		window.findViewById(R.id.img_back).performClick();
		assertEquals(101, shadowOf(window).getResultCode());
		Intent result = shadowOf(window).getResultIntent();
		assertTrue(result.getBooleanExtra("isChange", false));
		awaitSaved(saves, "newsAuth", news == 1 ? "0" : "1");
		shadowOf(set).receiveResult(notify.intent, 101, result);
		await("the settings are read again", () -> !Loading.isShowing());
		set.findViewById(R.id.rl_layout_notify).performClick();
		assertEquals(1 - news, shadowOf(set).getNextStartedActivityForResult().intent.getIntExtra("newsAuth", -1));

		// about shows the version, the update check answers "no update"
		set.findViewById(R.id.rl_layout_about).performClick();
		assertEquals(set.getString(R.string.version_name) + "1.0",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		set.findViewById(R.id.rl_layout_update).performClick();
		idle();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
