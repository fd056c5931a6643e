package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.utils.video.SurfaceVideoView;
import com.zalritix.videoplus.client.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Video message: 小明 picks 小红, records a clip on the camera stand-in, previews it and sends it; it is
 * uploaded to the media centre stand-in and reaches her message centre.
 */
public class MediaPreviewActivityTest extends RoomTestCase {

	@Before
	public void playableMedia() {
		// the phone's media player can open any clip (Robolectric's MediaPlayer needs to be told)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
	}

	/** Picks 小红 on the screen FriendListActivity's popup opens and records; the preview it leads to. */
	static Intent recordForHong() throws Exception {
		InviteFriendVideoActivity pick = Robolectric.buildActivity(InviteFriendVideoActivity.class).setup().get();
		assertEquals("发送小视频", ((TextView) pick.findViewById(R.id.text_title)).getText().toString());
		GridView friends = pick.findViewById(R.id.share_liebiao_gridView);
		await("his friends are listed", () -> friends.getAdapter().getCount() == 2);
		pick(friends, "小红");
		Button record = pick.findViewById(R.id.send_invitation);
		assertEquals("录像", record.getText().toString());
		record.performClick();
		Intent recording = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaRecorderActivity.class.getName(), recording.getComponent().getClassName());

		MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, recording).setup().get();
		ProgressBar progress = recorder.findViewById(R.id.record_progress);
		recorder.findViewById(R.id.record_controller).performClick();
		later(4000);
		assertTrue(progress.getProgress() > 0 && progress.getProgress() < progress.getMax());
		later(4100);
		Intent preview = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(new File(preview.getStringExtra("path")).isFile());
		assertEquals(recording.getStringExtra("json"), preview.getStringExtra("json"));
		return preview;
	}

	@Test
	public void sendAVideoMessage() throws Exception {
		startAndLogIn(MING);
		Intent preview = recordForHong();
		MediaPreviewActivity previewing = Robolectric.buildActivity(MediaPreviewActivity.class, preview).setup().get();
		SurfaceVideoView clip = previewing.findViewById(R.id.videoview);
		await("the clip plays", clip::isPlaying);
		previewing.findViewById(R.id.yes_button).performClick();
		await("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()) && previewing.isFinishing());

		JSONArray uploads = new JSONArray(backend("http://accounts.example/test/requests?path=/yst-ms-facade/ms_selfFile_upload"));
		JSONObject upload = uploads.getJSONObject(uploads.length() - 1);
		assertEquals("view", upload.getJSONObject("params").getString("type"));
		assertEquals(new File(preview.getStringExtra("path")).getName(), upload.getJSONArray("files").getString(0));
		JSONObject message = lastMessage("10002");
		assertEquals("11", message.getString("type"));
		assertEquals("小明", message.getJSONObject("from").getString("nickname"));
		String url = new JSONObject(message.getString("content")).getString("url");
		assertEquals("the clip as recorded", new String(Files.readAllBytes(new File(preview.getStringExtra("path")).toPath()),
				StandardCharsets.UTF_8), backend(url));

		// 小红 on this phone: the message is in her message centre and plays there
		logIn(HONG);
		MessageNotifyActivity centre = Robolectric.buildActivity(MessageNotifyActivity.class).setup().get();
		ListView messages = centre.findViewById(R.id.lv_message);
		await("listed in her message centre", () -> messages.getAdapter() != null && messages.getAdapter().getCount() > 0);
		assertEquals("小明发给你一条视频消息,要不要马上去看看呢\t?", ((TextView) messages.getAdapter().getView(0, null, messages)
				.findViewById(R.id.tv_notify_item_title)).getText().toString());
		messages.performItemClick(messages.getAdapter().getView(0, null, messages), 0, 0);
		Intent detail = shadowOf(app()).getNextStartedActivity();
		MessageDetailActivity opened = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		SurfaceVideoView video = opened.findViewById(R.id.videoview);
		await("and plays", video::isPlaying);
	}

	@Test
	public void previewWithoutSending() throws Exception {
		startAndLogIn(MING);
		Intent preview = recordForHong();
		String uploads = backend("http://accounts.example/test/requests?path=/yst-ms-facade/ms_selfFile_upload");
		String hers = lastMessage("10002").toString();
		MediaPreviewActivity previewing = Robolectric.buildActivity(MediaPreviewActivity.class, preview).setup().get();
		previewing.findViewById(R.id.no_button).performClick();
		assertTrue(previewing.isFinishing());
		idle();
		assertEquals("nothing uploaded", uploads, backend("http://accounts.example/test/requests?path=/yst-ms-facade/ms_selfFile_upload"));
		assertEquals("nothing sent", hers, lastMessage("10002").toString());

		// a recording that left no file
		MediaPreviewActivity empty = Robolectric.buildActivity(MediaPreviewActivity.class,
				new Intent(preview).putExtra("path", "")).setup().get();
		assertEquals("文件无效,请重新录制", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
	}
}
