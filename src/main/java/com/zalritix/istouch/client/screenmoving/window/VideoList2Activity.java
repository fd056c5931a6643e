package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatro.framework.udp.utility.NetUtility;
import com.google.gson.Gson;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.window.localmultimedia.MultimediaUtil;
import com.zalritix.videoplus.client.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local videos (MediaStore), started from LocalCastScreenWindow. A tap plays the video on the
 * phone (VideoPlayerWindow) or, with a set-top box connected, shows it on the TV through the phone's
 * HttpService and opens VideoPlayerControlPanel to control it.
 */
public class VideoList2Activity extends ISTouchWindowAdapter {
	private final static String TAG = VideoList2Activity.class.getSimpleName();

	private static final String VIDEO_TYPE = "local";

	private List<VideoInfo> mVideoInfoList = new ArrayList<VideoInfo>();

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		isScrollShowMenu = false;
		setContentView(R.layout.video_list_window);
		((TextView) findViewById(R.id.text_title)).setText(R.string.sm_str_video_list);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_closeWindow(false);
			}
		});
		_loadVideoList();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (VideoInfo info : mVideoInfoList) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", info.getDisplayName());
			row.put("summary", info.getLastModified() + " " + MultimediaUtil._getAudioSize(info.getSize()));
			rows.add(row);
		}
		ListView listView = (ListView) findViewById(R.id.listViewvideoList);
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "summary" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_startVideo(position);
			}
		});
		if (mVideoInfoList.isEmpty()) {
			Toast.makeText(this, R.string.str_no_video, Toast.LENGTH_LONG).show();
		}
		Log.d(TAG, "_init() end");
	}

	private void _loadVideoList() {
		Cursor cursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { Video.Media._ID, Video.Media.DISPLAY_NAME, Video.Media.DATA, Video.Media.SIZE,
						Video.Media.DATE_MODIFIED }, null, null, Video.Media.DISPLAY_NAME);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			VideoInfo info = new VideoInfo();
			info.setId(cursor.getInt(0));
			info.setDisplayName(cursor.getString(1));
			info.setPath(cursor.getString(2));
			info.setSize(cursor.getLong(3));
			info.setLastModified(DateFormat.format("yyyy-MM-dd", cursor.getLong(4) * 1000L).toString());
			mVideoInfoList.add(info);
		}
		cursor.close();
	}

	private void _startVideo(int position) {
		Log.d(TAG, "_startVideo() " + position);
		Intent intent;
		if (TextUtils.isEmpty(MainApplication.getmServerAddr())) {
			intent = new Intent(this, VideoPlayerWindow.class);
		} else if (_videoCastScreen(mVideoInfoList.get(position))) {
			intent = new Intent(this, VideoPlayerControlPanel.class);
			intent.putExtra("activity", TAG);
			intent.putExtra("fromNativeToPanel", true);
		} else {
			return;
		}
		intent.putExtra("VideoInfoList", new Gson().toJson(mVideoInfoList));
		intent.putExtra("startIndex", position);
		intent.putExtra("startTime", 0);
		intent.putExtra("type", VIDEO_TYPE);
		startActivity(intent);
	}

	/** Shows the video on the box by its HttpService URL, as VideoPlayerControlPanel does. */
	private boolean _videoCastScreen(VideoInfo info) {
		String root = HttpService.getRootPath();
		int port = HttpService.getPort();
		String ip = NetUtility.getWifiIp(this);
		String path = info.getPath();
		if (root == null || port == -1 || TextUtils.isEmpty(ip) || path == null || !path.startsWith(root)) {
			Toast.makeText(this, R.string.sm_str_online_play_fail, Toast.LENGTH_LONG).show();
			return false;
		}
		String url = "http://" + ip + ":" + port + "/" + path.substring(root.length()).replaceFirst("^/", "");
		try {
			url = MultimediaUtil._encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		url = url.replaceAll(" ", "%20");
		final MainApplication application = (MainApplication) getApplication();
		application.getApiManager().showVideo(url, info.getDisplayName(), 0, false);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				application.getApiManager().playerStart();
			}
		}, 1000);
		return true;
	}
}
