package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.google.gson.Gson;
import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.utils.IniFile;
import com.zalritix.istouch.client.screenmoving.window.adapter.ChatRoomFriendsAdapter.MemberData;
import com.zalritix.istouch.client.screenmoving.window.adapter.MyChatAdapter.MessageEntity;
import com.zalritix.istouch.client.screenmoving.window.view.SmallVideoView;
import com.zalritix.msg.xmpp.Message;
import com.zalritix.msg.xmpp.MucMessageReceiver;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.videoplus.client.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * Watch together: 小明 (13800000001) on this phone, 小红 (13800000002) on her own XMPP client, against
 * the backend stand-in, prosody and the stand-in box (which logs what it is sent to target/stubs-tv/box.log).
 */
public class ChatRoomActivityTest extends RoomTestCase {

	static final String VIDEO = "http://guide.example:8080/media/vod-1001-1.mp4";

	/** What one occupant sees of a room: "comes nick", "leaves nick", "nick: body". */
	static class RoomLog implements MucMessageReceiver {
		final List<String> events = new ArrayList<>();

		@Override
		public synchronized void onMucMessageReceived(MucRoom room, Message message, String nickname, Date timestamp) {
			events.add(nickname + ": " + message.getBody());
		}

		@Override
		public synchronized void onOccpantComes(MucRoom room, String jid, String nickname) {
			events.add("comes " + nickname);
		}

		@Override
		public synchronized void onOccpantLeaved(MucRoom room, String jid, String nickname) {
			events.add("leaves " + nickname);
		}

		synchronized boolean has(String part) {
			return events.toString().contains(part);
		}
	}

	/** 小红 in the room of that name (or JID), as her phone joins it. */
	static MucRoom join(com.zalritix.msg.xmpp.XmppConnection peer, String room, String nick, RoomLog log) {
		MucRoom r = peer.getMucRoom(room);
		r.addReceiver(log);
		r.join(nick);
		return r;
	}

	static String videoInfo() {
		EpgDetailData epg = new EpgDetailData();
		epg.mId = "1001";
		epg.mMovieName = "长风万里";
		EpgDetailData.PlayerInfo part = new EpgDetailData.PlayerInfo();
		part.mId = "1001-1";
		part.mName = "上集";
		part.mUrl = VIDEO;
		epg.mPlayerList.add(part);
		return new Gson().toJson(epg);
	}

	/** The room InviteFriendActivity opens for a new watch-together of 长风万里 from 30 s. */
	static ChatRoomActivity openRoom(String name) {
		Intent intent = new Intent(app(), ChatRoomActivity.class).putExtra("title", "长风万里").putExtra("roomId", name)
				.putExtra("url", VIDEO).putExtra("isCreate", true).putExtra("startTime", 30)
				.putExtra("VideoInfoList", videoInfo()).putExtra("type", "network");
		return Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
	}

	/** The chat as the room lists it: "nick: text" or "nick: voice <seconds>". */
	static List<String> chat(ChatRoomActivity room) {
		List<String> out = new ArrayList<>();
		ListView list = room.findViewById(R.id.lv_charRoom);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MessageEntity m = (MessageEntity) list.getAdapter().getItem(i);
			out.add(m.getName() + ": " + (m.getVideo() == null || m.getVideo().isEmpty() ? m.getMessage() : "voice " + m.getTime()));
		}
		return out;
	}

	/** The member strip after its invite entry: "nick avatar-url". */
	static List<String> members(ChatRoomActivity room) {
		List<String> out = new ArrayList<>();
		AdapterView<?> strip = room.findViewById(R.id.browse_list);
		for (int i = 1; i < strip.getAdapter().getCount(); i++) {
			MemberData m = (MemberData) strip.getAdapter().getItem(i);
			out.add(m.getName() + " " + m.getUrl());
		}
		return out;
	}

	/** What the stand-in box has logged. */
	static String boxLog() throws Exception {
		return new String(Files.readAllBytes(new File("target/stubs-tv/box.log").toPath()), StandardCharsets.UTF_8);
	}

	static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	/** 小明 ticks 小红 on the invite screen and sends: the room it opens, once her invitation has arrived. */
	static Intent inviteHong(Intent invite) throws Exception {
		InviteFriendActivity inviting = Robolectric.buildActivity(InviteFriendActivity.class, invite).setup().get();
		GridView friends = inviting.findViewById(R.id.share_liebiao_gridView);
		await("his friends are listed", () -> friends.getAdapter().getCount() == 2);
		pick(friends, "小红");
		inviting.findViewById(R.id.send_invitation).performClick();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), opened.getComponent().getClassName());
		await("小红 has the invitation", () -> lastMessage("10002").optString("content").contains(opened.getStringExtra("roomId")));
		return opened;
	}

	@Test
	public void createInviteJoinAndTalk() throws Exception {
		startAndLogIn(MING);
		com.zalritix.msg.xmpp.XmppConnection hong = peer(HONG);

		// 小明 invites 小红 to watch 长风万里 with him; the room opens and the invitation reaches her message centre
		Intent opened = inviteHong(new Intent(app(), InviteFriendActivity.class).putExtra("url", VIDEO).putExtra("startTime", 30)
				.putExtra("title", "长风万里").putExtra("VideoInfoList", videoInfo()).putExtra("type", "network"));
		JSONObject invitation = lastMessage("10002");
		assertEquals("7", invitation.getString("type"));
		assertEquals("小明约你一起看 《长风万里》", invitation.getString("title"));
		JSONObject content = new JSONObject(invitation.getString("content"));
		assertEquals(VIDEO, content.getString("url"));
		assertEquals("network", content.getString("videoType"));

		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, opened).setup().get();
		assertEquals("长风万里", ((TextView) room.findViewById(R.id.text_title)).getText().toString());
		RoomLog hongSees = new RoomLog();
		MucRoom hongRoom = join(hong, content.getString("roomId"), "小红", hongSees);
		await("both are members, with the avatars of their vCards", () -> new HashSet<>(members(room)).equals(Set.of(
				"小明 http://accounts.example:80/img/face-10001.png", "小红 http://accounts.example:80/img/face-10002.png")));
		assertEquals("2", ((TextView) room.findViewById(R.id.tv_total)).getText().toString());
		BVideoView video = room.findViewById(R.id.video_view);
		await("the video plays from 30 s", () -> video.isPlaying() && video.getCurrentPosition() >= 30);

		// text both ways
		((EditText) room.findViewById(R.id.et_send_message)).setText("开始了");
		room.findViewById(R.id.btn_send_message).performClick();
		await("小红 reads him", () -> hongSees.has("小明: {\"content\":\"开始了\",\"video_url\":\"\"}"));
		hongRoom.sendMessage("{\"content\":\"来了\",\"video_url\":\"\"}");
		await("小明 reads her", () -> chat(room).equals(List.of("小明: 开始了", "小红: 来了")));

		// voice both ways: he holds the record button two seconds; hers he plays
		room.findViewById(R.id.btn_change_state).performClick();
		View record = room.findViewById(R.id.btn_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		touch(record, MotionEvent.ACTION_DOWN);
		later(2500);
		touch(record, MotionEvent.ACTION_UP);
		await("小红 gets his voice message", () -> hongSees.has("\"time\":2"));
		assertTrue(hongSees.events.toString(), hongSees.has("\"video_url\":\"http:\\/\\/media-center.example:8080\\/files\\/picture\\/"));
		hongRoom.sendMessage("{\"content\":\"\",\"video_url\":\"http://media-center.example:8080/media/hong-voice.amr\",\"time\":3}");
		await("小明 gets hers", () -> chat(room).equals(List.of("小明: 开始了", "小红: 来了", "小明: voice 2", "小红: voice 3")));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ListView list = room.findViewById(R.id.lv_charRoom);
		View row = list.getAdapter().getView(3, null, list);
		row.findViewById(R.id.record_layout).performClick();
		await("her voice is fetched and played", () -> new File(IniFile.getFilePath(app()), "hong-voice.amr").exists()
				&& row.findViewById(R.id.play_recod_btn).getBackground() instanceof AnimationDrawable
				&& ((AnimationDrawable) row.findViewById(R.id.play_recod_btn).getBackground()).isRunning());
	}

	/** From the phone's player 小明 invites 小红 to watch with him; the room opens and she joins it. */
	@Test
	public void watchTogetherFromThePlayer() throws Exception {
		startAndLogIn(MING);
		com.zalritix.msg.xmpp.XmppConnection hong = peer(HONG);
		TeleplayDetailWindow detail = TeleplayDetailTest.openDetail("1001", 2);
		detail.findViewById(R.id.btnPlay).performClick();
		Intent play = shadowOf(detail).getNextStartedActivityForResult().intent;
		VideoPlayerWindow player = Robolectric.buildActivity(VideoPlayerWindow.class, play).setup().get();
		await("the film plays", () -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		player.findViewById(R.id.btnWatchTogether).performClick();
		Intent invite = shadowOf(player).getNextStartedActivity();
		assertEquals(InviteFriendActivity.class.getName(), invite.getComponent().getClassName());
		assertNull(invite.getStringExtra("roomId"));

		Intent opened = inviteHong(invite);
		assertTrue(opened.getBooleanExtra("isCreate", false));
		assertEquals("小明约你一起看 《长风万里》", lastMessage("10002").getString("title"));
		JSONObject content = new JSONObject(lastMessage("10002").getString("content"));
		assertEquals(VIDEO, content.getString("url"));
		assertEquals("network", content.getString("videoType"));
		assertEquals(play.getStringExtra("VideoInfoList"), content.getString("epgData"));

		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, opened).setup().get();
		RoomLog hongSees = new RoomLog();
		join(hong, content.getString("roomId"), "小红", hongSees);
		await("she is in his room", () -> hongSees.has("comes 小明") && members(room).contains("小红 http://accounts.example:80/img/face-10002.png"));
	}

	@Test
	public void castToTheBoxWithDanmaku() throws Exception {
		startAndLogIn(MING);
		com.zalritix.msg.xmpp.XmppConnection hong = peer(HONG);
		ChatRoomActivity room = openRoom("10001-" + System.currentTimeMillis());
		MucRoom hongRoom = join(hong, room.room.getJID(), "小红", new RoomLog());
		// the phone has heard both boxes on its LAN and told the backend
		awaitServer("the backend relates the phone to both boxes", () -> new JSONObject(new JSONObject(
				backend("http://media-center.example:8080/yst-ms-facade/ms_phone_screenProjection?phoneUid=10001")).getString("message"))
				.getJSONArray("devices").toString().split("TOGETHER_SAME_NET").length == 3);
		int seen = boxLog().length();

		room.findViewById(R.id.imageBtnCastscreen).performClick();
		await("the boxes to cast to are offered", () -> shadowOf(app()).getLatestPopupWindow() != null
				&& shadowOf(app()).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView boxes = popup.getContentView().findViewById(R.id.tvList);
		int standIn = -1;
		for (int i = 0; i < boxes.getAdapter().getCount(); i++) {
			if (boxes.getAdapter().getItem(i).equals("StandInTV")) {
				standIn = i;
			}
		}
		boxes.performItemClick(null, standIn, standIn);
		awaitServer("the box is told to play the room's video", () -> {
			String got = boxLog().substring(seen);
			return got.startsWith("0001 xmpp {") && got.contains("\"playerType\":\"onDemand\"") && got.contains("\"action\":\"play\"")
					&& got.contains("\"programSeriesId\":\"1001\"") && got.contains("\"programId\":\"1001-1\"");
		});

		hongRoom.sendMessage("{\"content\":\"好看\",\"video_url\":\"\"}");
		awaitServer("her words go to the box as danmaku", () -> boxLog().substring(seen).contains(
				"0001 xmpp {\"from\":\"小红\",\"content\":\"好看\",\"isMyself\":false,\"type\":\"text\",\"playerType\":\"danmu\"}"));
		room.findViewById(R.id.imageBtnDanmu).performClick();
		awaitServer("danmaku off on the box", () -> boxLog().substring(seen).contains("0001 xmpp {\"playerType\":\"danmuSwitch\",\"action\":false}"));
		assertEquals(View.GONE, room.findViewById(R.id.imageBtnBarr_notify).getVisibility());
		room.findViewById(R.id.imageBtnDanmu).performClick();
		awaitServer("and on again", () -> boxLog().substring(seen).contains("0001 xmpp {\"playerType\":\"danmuSwitch\",\"action\":true}"));
		assertEquals(View.VISIBLE, room.findViewById(R.id.imageBtnBarr_notify).getVisibility());
	}

	@Test
	public void fullScreenWithDanmakuOnAndOff() throws Exception {
		startAndLogIn(MING);
		com.zalritix.msg.xmpp.XmppConnection hong = peer(HONG);
		ChatRoomActivity room = openRoom("10001-" + System.currentTimeMillis());
		MucRoom hongRoom = join(hong, room.room.getJID(), "小红", new RoomLog());
		BVideoView roomVideo = room.findViewById(R.id.video_view);
		await("the room plays", roomVideo::isPlaying);

		room.findViewById(R.id.landscape_video).performClick();
		Intent landscape = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatRoomVideoPlayer.class.getName(), landscape.getComponent().getClassName());
		ChatRoomVideoPlayer player = Robolectric.buildActivity(ChatRoomVideoPlayer.class, landscape).setup().get();
		BVideoView video = player.findViewById(R.id.video_view);
		DanmakuView danmaku = player.findViewById(R.id.sv_danmaku);
		await("the video plays on, with the danmaku of R.raw.comments shown", () -> video.isPlaying()
				&& video.getCurrentPosition() >= 30 && danmaku.getDanmakuCount() == 1 && danmaku.isShown());

		hongRoom.sendMessage("{\"content\":\"好看\",\"video_url\":\"\"}");
		await("her words fly over the video", () -> danmaku.getDanmakuCount() == 2);
		ViewGroup voiceLayer = player.findViewById(R.id.voice_layout);
		List<String> bubbles = new ArrayList<>();
		voiceLayer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View bubble) {
				bubbles.add(((TextView) bubble.findViewById(R.id.tv_user_)).getText() + " "
						+ ((TextView) bubble.findViewById(R.id.recod_time)).getText());
			}

			@Override
			public void onChildViewRemoved(View parent, View bubble) {
			}
		});
		hongRoom.sendMessage("{\"content\":\"\",\"video_url\":\"http://media-center.example:8080/media/hong-voice.amr\",\"time\":3}");
		await("her voice slides by as a bubble", () -> bubbles.equals(List.of("小红 3")));

		player.findViewById(R.id.imageBtnBarr).performClick();
		assertFalse(danmaku.isShown());
		assertEquals(View.GONE, player.findViewById(R.id.imageBtnBarr_notify).getVisibility());
		hongRoom.sendMessage("{\"content\":\"\",\"video_url\":\"http://media-center.example:8080/media/hong-voice.amr\",\"time\":4}");
		await("with danmaku off her voice still reaches the room", () -> chat(room).size() == 3);
		idle();
		assertEquals("but no bubble", List.of("小红 3"), bubbles);
		player.findViewById(R.id.imageBtnBarr).performClick();
		assertTrue(danmaku.isShown());

		// back to the room at the position reached
		later(5000);
		int reached = video.getCurrentPosition();
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		assertEquals(301, shadowOf(player).getResultCode());
		assertEquals(reached, shadowOf(player).getResultIntent().getIntExtra("endStart", -1));
		shadowOf(room).receiveResult(landscape, 301, shadowOf(player).getResultIntent());
		assertTrue(roomVideo.getCurrentPosition() >= reached);
	}

	static SmallVideoView floating() {
		ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		for (View v : windows.getViews()) {
			if (v instanceof SmallVideoView) {
				return (SmallVideoView) v;
			}
		}
		return null;
	}

	@Test
	public void floatingWindowAndBackToTheRoom() throws Exception {
		startAndLogIn(MING);
		com.zalritix.msg.xmpp.XmppConnection hong = peer(HONG);
		ChatRoomActivity room = openRoom("10001-" + System.currentTimeMillis());
		RoomLog hongSees = new RoomLog();
		MucRoom hongRoom = join(hong, room.room.getJID(), "小红", hongSees);
		BVideoView roomVideo = room.findViewById(R.id.video_view);
		await("the room plays", roomVideo::isPlaying);

		// the back arrow floats the video over the phone, in the room still
		room.findViewById(R.id.img_back).performClick();
		assertTrue(room.isFinishing());
		later(3000);
		SmallVideoView small = floating();
		assertNotNull("the floating window is shown", small);
		await("it plays on from where the room was", () -> small.getmVV().isPlaying() && small.getmVV().getCurrentPosition() >= 30);
		hongRoom.sendMessage("{\"content\":\"还在吗\",\"video_url\":\"\"}");

		// a tap on it opens the room again
		later(2000);
		int reached = small.getmVV().getCurrentPosition();
		touch(small, MotionEvent.ACTION_DOWN);
		touch(small, MotionEvent.ACTION_UP);
		assertNull(floating());
		Intent again = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(reached, again.getIntExtra("startTime", -1));
		ChatRoomActivity back = Robolectric.buildActivity(ChatRoomActivity.class, again).setup().get();
		assertEquals(room.room.getJID(), back.room.getJID());
		later(3000);
		await("with 小红 still in it", () -> members(back).contains("小红 http://accounts.example:80/img/face-10002.png"));
		((EditText) back.findViewById(R.id.et_send_message)).setText("回来了");
		back.findViewById(R.id.btn_send_message).performClick();
		await("she reads him", () -> hongSees.has("小明: {\"content\":\"回来了\""));
		assertFalse("he never left", hongSees.has("leaves 小明"));

		// floated again and closed: he leaves the room
		back.findViewById(R.id.img_back).performClick();
		later(3000);
		floating().findViewById(R.id.close).performClick();
		assertNull(floating());
		await("she sees him leave", () -> hongSees.has("leaves 小明"));
	}

	@Test
	public void joinFromThePushedInvitation() throws Exception {
		startAndLogIn(MING);
		inForeground(true);
		com.zalritix.msg.xmpp.XmppConnection hong = peer(HONG);
		String name = "10002-" + System.currentTimeMillis();
		RoomLog hongSees = new RoomLog();
		MucRoom hongRoom = join(hong, name, "小红", hongSees);
		await("her room is open", () -> hongSees.has("comes 小红"));
		// her phone invites him, as InviteFriendActivity posts it
		JSONObject content = new JSONObject().put("url", VIDEO).put("startTime", 60).put("roomId", name).put("videoType", "network")
				.put("epgData", videoInfo());
		post("http://messages.example:8080/sendMessage", new JSONObject()
				.put("from", new JSONObject().put("uid", "10002").put("nickname", "小红").put("jid", ""))
				.put("to", new JSONArray().put(new JSONObject().put("uid", "10001").put("nickname", "小明").put("jid", "10001@chat.example")))
				.put("type", "7").put("title", "小红约你一起看 《长风万里》").put("summary", "小红约你一起看 《长风万里》")
				.put("content", content.toString()).put("ext", "1").put("expired", "").toString());

		await("the invitation pops up", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog invitation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲爱的小明:\n小红约你一起看 《长风万里》",
				((TextView) invitation.findViewById(R.id.movieappointmentID)).getText().toString());
		invitation.findViewById(R.id.movieappointment_button).performClick();
		Intent joining = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), joining.getComponent().getClassName());

		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, joining).setup().get();
		assertEquals("长风万里", ((TextView) room.findViewById(R.id.text_title)).getText().toString());
		await("she sees him come", () -> hongSees.has("comes 小明"));
		await("he sees her in the room", () -> members(room).contains("小红 http://accounts.example:80/img/face-10002.png"));
		BVideoView video = room.findViewById(R.id.video_view);
		await("and her video from 60 s", () -> video.isPlaying() && video.getCurrentPosition() >= 60);
		hongRoom.sendMessage("{\"content\":\"欢迎\",\"video_url\":\"\"}");
		await("he reads her", () -> chat(room).contains("小红: 欢迎"));
	}

	@Test
	public void invitingMoreFromTheRoom() throws Exception {
		startAndLogIn(MING);
		com.zalritix.msg.xmpp.XmppConnection hong = peer(HONG);
		ChatRoomActivity room = openRoom("10001-" + System.currentTimeMillis());
		join(hong, room.room.getJID(), "小红", new RoomLog());
		await("小红 is in", () -> members(room).size() == 2);

		String hers = lastMessage("10002").toString();
		AdapterView<?> strip = room.findViewById(R.id.browse_list);
		strip.performItemClick(null, 0, 0);
		Intent inviteMore = shadowOf(app()).getNextStartedActivity();
		assertEquals(InviteFriendActivity.class.getName(), inviteMore.getComponent().getClassName());
		assertEquals(room.room.getJID(), inviteMore.getStringExtra("roomId"));
		InviteFriendActivity inviting = Robolectric.buildActivity(InviteFriendActivity.class, inviteMore).setup().get();
		GridView friends = inviting.findViewById(R.id.share_liebiao_gridView);
		await("his friends are listed", () -> friends.getAdapter().getCount() == 2);
		((android.widget.CheckBox) inviting.findViewById(R.id.haoyou_select)).setChecked(true);
		inviting.findViewById(R.id.send_invitation).performClick();
		assertNull("no second room", shadowOf(app()).getNextStartedActivity());
		await("老王 is invited into this room", () -> lastMessage("10003").optString("content").contains(room.room.getJID()));
		JSONObject content = new JSONObject(lastMessage("10003").getString("content"));
		assertEquals(room.room.getJID(), content.getString("roomId"));
		assertEquals("the room's video type goes with the invitation", "network", content.optString("videoType"));
		assertEquals("小红, in the room already, is not invited again", hers, lastMessage("10002").toString());
	}

	@Test
	public void leavingTakesASecondPress() throws Exception {
		startAndLogIn(MING);
		com.zalritix.msg.xmpp.XmppConnection hong = peer(HONG);
		ChatRoomActivity room = openRoom("10001-" + System.currentTimeMillis());
		RoomLog hongSees = new RoomLog();
		join(hong, room.room.getJID(), "小红", hongSees);
		await("小红 is in", () -> members(room).size() == 2);

		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出聊天室", ShadowToast.getTextOfLatestToast());
		assertFalse(room.isFinishing());
		room.findViewById(R.id.btn_right).performClick();
		assertTrue(room.isFinishing());
		await("she sees him leave", () -> hongSees.has("leaves 小明"));
	}
}
