package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.SocialTestCase;
import com.zalritix.istouch.client.screenmoving.window.view.PullToRefreshView;
import com.zalritix.videoplus.client.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The message centre pages through the messages friends sent, opens and deletes them. */
public class MessageCentreTest extends SocialTestCase {

	/** 小明 sends the user a message through the gateway, as the share and invite screens do. */
	private static void sendTo(JSONObject user, String type, String title, String content) throws Exception {
		JSONObject from = new JSONObject().put("uid", "10001").put("nickname", "小明").put("jid", "");
		JSONObject to = new JSONObject().put("uid", user.getString("uid")).put("nickname", user.getString("nickName")).put("jid", user.getString("jid"));
		post("http://messages.example:8080/sendMessage", new JSONObject().put("from", from).put("to", new JSONArray().put(to)).put("type", type)
				.put("title", title).put("summary", title).put("content", content).put("ext", "1").put("expired", "").toString());
	}

	/** Pulls the list up past its footer, as the user's finger does. */
	private static void pullUp(PullToRefreshView view) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 400, 380, 300, 200, 100, 0 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	@Test
	public void theMessageCentrePagesOpensAndDeletesMessages() throws Exception {
		JSONObject me = newUser("阿明");
		for (int i = 1; i <= 10; i++) {
			sendTo(me, "6", "小明分享给你《城市之光》" + i, "{\"content\":\"小明分享给你《城市之光》\",\"pId\":\"2001\",\"type\":\"dianbo\"}");
		}
		sendTo(me, "7", "小明约你一起看 《城市之光》", "{\"url\":\"http://guide.example:8080/media/2001.mp4\",\"startTime\":120,"
				+ "\"roomId\":\"10001-1@muc.chat.example\",\"videoType\":\"dianbo\",\"epgData\":\"{}\"}");
		login(me);
		MessageNotifyActivity centre = Robolectric.buildActivity(MessageNotifyActivity.class, new Intent(app(), MessageNotifyActivity.class))
				.setup().get();
		ListView list = centre.findViewById(R.id.lv_message);
		await("the first page shows", () -> list.getAdapter().getCount() == 10);
		assertEquals("小明约你一起看 《城市之光》", title(list, 0));
		list.setSelection(9);
		idle();
		pullUp(centre.findViewById(R.id.xiaoxin_refreshView));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list asks for the next page half a second later
		await("the next page is added", () -> list.getAdapter().getCount() == 11);
		assertEquals("小明分享给你《城市之光》1", title(list, 10));

		list.performItemClick(null, 0, 0);
		MessageDetailActivity invite = open(MessageDetailActivity.class);
		TextView text = invite.findViewById(R.id.tv_message_detail_msg);
		await("the invitation shows", () -> "小明约你一起看 《城市之光》".equals(text.getText().toString()));
		invite.findViewById(R.id.btn_message_detail_see).performClick();
		Intent room = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("10001-1@muc.chat.example", room.getStringExtra("roomId"));
		assertEquals("城市之光", room.getStringExtra("title"));

		list.performItemClick(null, 1, 1);
		MessageDetailActivity share = open(MessageDetailActivity.class);
		TextView info = share.findViewById(R.id.tv_message_detail_msg);
		await("the shared programme's information shows", () -> info.getText().length() > 0);
		share.findViewById(R.id.btn_message_detail_see).performClick();
		Intent detail = shadowOf(app()).getNextStartedActivity();
		assertEquals(TeleplayDetailWindow.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("url").contains("2001"));

		centre.findViewById(R.id.btn_right).performClick();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		centre.findViewById(R.id.btn_layout_bottom_delete).performClick();
		assertEquals(10, list.getAdapter().getCount());
		awaitServer("the stand-in forgets it", () -> new JSONArray(backend("http://messages.example:8080/message/history?uid="
				+ me.getLong("uid") + "&start=1&num=20")).length() == 10);
	}

	@Test
	public void aMessageNoLongerThereIsReportedAsNotLoaded() throws Exception {
		JSONObject me = newUser("阿明");
		login(me);
		Intent intent = new Intent(app(), MessageDetailActivity.class).putExtra("uid", me.getString("uid")).putExtra("type", "6")
				.putExtra("msgId", "999999");
		Robolectric.buildActivity(MessageDetailActivity.class, intent).setup();
		await("the user is told", () -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
		idle();
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_notify_item_title)).getText().toString();
	}

	private static MessageDetailActivity open(Class<MessageDetailActivity> screen) throws InterruptedException {
		await("the detail is opened", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
