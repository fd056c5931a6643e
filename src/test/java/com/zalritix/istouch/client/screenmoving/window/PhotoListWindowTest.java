package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.TvTestCase;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.msg.xmpp.AbstractXmppConnection;
import com.zalritix.videoplus.client.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The local media hub, the album and a photo cast to the TV. */
public class PhotoListWindowTest extends TvTestCase {

	private static final long NOW = 1_700_000_000L;

	@Test
	public void theHubCountsTheMediaAndAPhotoIsShownAndTurnedOnTheBox() throws Exception {
		login();
		relate(UID, "tv1", true);
		startHttpService();
		putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/old.png", png(0xff0000), NOW - 300, "mime_type", "image/png");
		putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/new.png", png(0x00ff00), NOW - 100, "mime_type", "image/png");
		putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/mid.png", png(0x0000ff), NOW - 200, "mime_type", "image/png");
		putMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", new byte[2048], NOW, "title", "song");
		putMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4", new byte[4096], NOW, "date_modified", NOW);
		Robolectric.buildActivity(MainSlideTabActivity.class).setup();

		LocalCastScreenWindow hub = Robolectric.buildActivity(LocalCastScreenWindow.class).setup().get();
		assertEquals("3", text(hub, R.id.photo_count));
		assertEquals("1", text(hub, R.id.audio_count));
		assertEquals("1", text(hub, R.id.video_count));
		hub.findViewById(R.id.local_music).performClick();
		assertEquals(AudioListActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.local_video).performClick();
		assertEquals(VideoList2Activity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.local_photo).performClick();
		Intent albums = shadowOf(hub).getNextStartedActivity();

		LocalAblumActivity album = Robolectric.buildActivity(LocalAblumActivity.class, albums).setup().get();
		GridView folders = album.findViewById(R.id.photoList);
		await("the album is listed", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
		View folder = folders.getAdapter().getView(0, null, folders);
		assertEquals("Camera", ((TextView) folder.findViewById(R.id.itemText)).getText().toString());
		folders.performItemClick(folder, 0, 0);
		assertEquals("Camera", new BasePreferences(app).getStringData("ablumName"));

		PhotoListWindow photos = Robolectric.buildActivity(PhotoListWindow.class, shadowOf(album).getNextStartedActivity()).setup().get();
		GridView grid = photos.findViewById(R.id.gridViewPhotoList);
		assertEquals(3, grid.getAdapter().getCount());
		await("the boxes are found", () -> MainSlideTabActivity.tagList.size() == 2);
		awaitTvList(photos, 3);

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		photos.findViewById(R.id.imageBtnCastscreen).performClick();
		ListView tvs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvList);
		int row = row(tvs, "StandInTV");
		tvs.performItemClick(tvs.getAdapter().getView(row, null, tvs), row, row);

		String url = "http://127.0.0.1:" + HttpService.getPort() + "/DCIM/Camera/";
		awaitBox("the box fetched the newest photo", "0001 fetch " + url + "new.png 200 " + png(0x00ff00).length);
		later(2000);
		awaitBox("and shows it", "0001 recv {\"cmd\":\"playerStart\"}");
		photos.findViewById(R.id.photoListBtnRightrotation).performClick();
		awaitBox("the turn reaches the box", "0001 recv {\"cmd\":\"setRotation\",\"degree\":90}");
		photos.findViewById(R.id.photoListBtnnext).performClick();
		awaitBox("the next photo is cast too", "0001 fetch " + url + "mid.png 200");
	}

	@Test
	public void aPhotoForATvOnAnotherNetworkIsUploadedAndMessagedToIt() throws Exception {
		relate(UID, "tv1", false);
		login();
		awaitLong("the box's presence is reported", () -> related(UID, "tv1"));
		// the TV moved to another network: bound to the account, its presence no longer heard
		relate(UID, "tv1", false);
		relate(UID, "tv1", true);
		startXmpp();
		LinkedBlockingQueue<com.zalritix.msg.xmpp.Message> toTv = new LinkedBlockingQueue<>();
		com.zalritix.msg.xmpp.XmppConnection tv = AbstractXmppConnection.getConnection("chat.example", 5222);
		tv.addMessageReceiver(toTv::add);
		assertTrue("the TV is on XMPP", tv.login("tv1@chat.example", "tv1pass"));
		byte[] picture = png(0x123456);
		putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/far.png", picture, NOW, "mime_type", "image/png");
		new BasePreferences(app).setStringData("ablumName", "Camera");
		Robolectric.buildActivity(MainSlideTabActivity.class).setup();
		// the phone is away from the TV's LAN (mobile data)
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

		try {
			PhotoListWindow photos = Robolectric.buildActivity(PhotoListWindow.class).setup().get();
			GridView grid = photos.findViewById(R.id.gridViewPhotoList);
			awaitTvList(photos, 1);
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			photos.findViewById(R.id.imageBtnCastscreen).performClick();
			ListView tvs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvList);
			int row = row(tvs, "StandInTV");
			tvs.performItemClick(tvs.getAdapter().getView(row, null, tvs), row, row);

			com.zalritix.msg.xmpp.Message message = null;
			long end = System.currentTimeMillis() + 15000;
			while (message == null && System.currentTimeMillis() < end) {
				idle();
				message = toTv.poll(100, TimeUnit.MILLISECONDS);
			}
			assertTrue("the TV got the cast message", message != null);
			assertEquals(9, message.getType());
			JSONObject body = new JSONObject(message.getBody());
			assertEquals("photo", body.getString("playerType"));
			assertEquals("play", body.getString("action"));
			assertTrue("the TV can fetch the photo", Arrays.equals(picture, fetch(body.getString("url"))));
		} finally {
			tv.disconnect();
		}
	}

	@Test
	public void theBoxesOnlyOnTheLanAreCastToByTheirOwnRows() throws Exception {
		relate(UID, "tv1", false);
		relate(UID, "tv2", false);
		login();
		awaitLong("the boxes' presence is reported", () -> related(UID, "tv1") && related(UID, "tv2"));
		// the user unbound both boxes of this LAN (they stay on it); the account keeps a TV at another place
		post(MS + "ms_is_together", "init", "true", "states", new JSONObject().put("type", "DEVICE").put("typeId", "tv9")
				.put("tvName", "FarTV").put("jId", "tv9@chat.example").put("jIdAddr", "chat.example")
				.put("intranetIp", "192.0.2.10").toString());
		relate(UID, "tv9", true);
		relate(UID, "tv1", false);
		relate(UID, "tv2", false);
		try {
			startHttpService();
			putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/lan.png", png(0x445566), NOW, "mime_type", "image/png");
			new BasePreferences(app).setStringData("ablumName", "Camera");
			Robolectric.buildActivity(MainSlideTabActivity.class).setup();
			PhotoListWindow photos = Robolectric.buildActivity(PhotoListWindow.class).setup().get();
			await("the boxes are found", () -> MainSlideTabActivity.tagList.size() == 2);
			awaitTvList(photos, 3);
			GridView grid = photos.findViewById(R.id.gridViewPhotoList);
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

			castTo(photos, "LockedTV:0.2");
			awaitBox("the locked box is asked (it wants its password)", "0002 connect refused");
			photos.findViewById(R.id.imageBtnCastscreen).performClick();
			castTo(photos, "StandInTV:0.1");
			awaitBox("StandInTV shows the photo", "0001 fetch http://127.0.0.1:" + HttpService.getPort() + "/DCIM/Camera/lan.png 200");
		} finally {
			relate(UID, "tv9", false);
			relate(UID, "tv1", true);
			relate(UID, "tv2", true);
		}
	}

	@Test
	public void withTheMediaCentreDownThePhotoAndMusicScreensSayThereIsNoTv() throws Exception {
		login();
		mediaCentreDown();
		Robolectric.buildActivity(MainSlideTabActivity.class).setup();
		Robolectric.buildActivity(PhotoListWindow.class).setup();
		await("the photo screen tells", () -> "无可投屏的TV！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		Robolectric.buildActivity(AudioListActivity.class).setup();
		await("the music screen tells", () -> "无可投屏的TV！".equals(ShadowToast.getTextOfLatestToast()));
	}

	private void castTo(PhotoListWindow photos, String tv) {
		photos.findViewById(R.id.imageBtnCastscreen).performClick();
		ListView tvs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvList);
		int row = row(tvs, tv);
		tvs.performItemClick(tvs.getAdapter().getView(row, null, tvs), row, row);
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		StringBuilder offered = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			offered.append(" ").append(list.getAdapter().getItem(i));
		}
		throw new AssertionError(name + " is not offered:" + offered);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
