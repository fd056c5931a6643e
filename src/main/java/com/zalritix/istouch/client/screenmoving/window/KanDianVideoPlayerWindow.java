package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.KanDianTitleData;
import com.zalritix.istouch.client.screenmoving.entity.KanDianWatchedData;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.istouch.client.screenmoving.entity.Program;
import com.zalritix.istouch.client.screenmoving.entity.Programme;
import com.zalritix.istouch.client.screenmoving.network.HttpGetSetWatched;
import com.zalritix.istouch.client.screenmoving.remotescreen.RemoteMutilScreenSender;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UploadWatchState;

import java.util.ArrayList;
import java.util.List;

/**
 * Kandian player. Extras: VideoInfoList (Gson List&lt;VideoInfo&gt;), type "kandian_dianbo" (a
 * series) or "kandian_zuixin" (new programmes of a channel), Bundle content (the KandianContent the
 * list was made from), long startTime (seconds), int startIndex. Records the kandian watch history
 * (type watchtv) and the watching state; casts as watchTV (the panel's int type 2 with the content).
 */
public class KanDianVideoPlayerWindow extends VideoPlayerWindow {

	private KandianContent mContent = null;
	private long mStartWatchTime = 0;

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		mImageCastScreen.setVisibility(View.VISIBLE);
		mWatchTogether.setVisibility(View.VISIBLE);
	}

	@Override
	protected void _initData(Intent intent) {
		Bundle b = intent.getExtras();
		mVideoType = intent.getStringExtra("type");
		mContent = (KandianContent) b.getSerializable("content");
		mLastPos = (int) b.getLong("startTime", 0);
		mCurVideoPosition = b.getInt("startIndex", 0);
		mVideoInfoList = gson.fromJson(intent.getStringExtra("VideoInfoList"), new TypeToken<List<VideoInfo>>() {
		}.getType());
	}

	/** Index in the content's programmes of list item index (KandianDetailWindow may reverse the list). */
	private int _programIndex(int index) {
		String id = String.valueOf(mVideoInfoList.get(index).getId());
		for (int i = 0; i < mContent.getProgramess().size(); i++) {
			if (id.equals(mContent.getProgramess().get(i).getProgramId())) {
				return i;
			}
		}
		return index;
	}

	@Override
	protected void _putCastExtras(Intent intent) {
		intent.putExtra("type", 2);
		intent.putExtra("VideoInfoList", gson.toJson(mContent));
		intent.putExtra("startIndex", _programIndex(mCurVideoPosition));
		intent.putExtra("programName", mVideoInfoList.get(mCurVideoPosition).getDisplayName());
	}

	@Override
	protected String _getCastBody(int second) {
		Program program = mContent.getProgramess().get(_programIndex(mCurVideoPosition));
		return RemoteMutilScreenSender.getWatchTV("1", program.getProgramName(), mContent.getTag(), program.getUuid(),
				String.valueOf(mContent.getAssortId()), String.valueOf(mContent.getCatgId()), program.getProgramId(), second);
	}

	@Override
	protected void _onWindowResult(int requestCode, int resultCode, Intent data) {
		// the panel's startIndex counts the content's programmes; it does not move through them
		int index = mCurVideoPosition;
		super._onWindowResult(requestCode, resultCode, data);
		mCurVideoPosition = index;
	}

	@Override
	protected void _startWatching(int index, int second) {
		mStartWatchTime = System.currentTimeMillis();
		UploadWatchState state = UploadWatchState.getInstance(this);
		state.initParams(mContent, _programIndex(index));
		state.upload(second, false);
	}

	@Override
	protected void _stopWatching(int index, int second) {
		UploadWatchState.getInstance(this).upload(second, true);
		Program program = mContent.getProgramess().get(_programIndex(index));
		long now = System.currentTimeMillis();

		KanDianWatchedData data = new KanDianWatchedData();
		data.type = "watchtv";
		try {
			data.uid = Long.parseLong(_getUserId());
		} catch (NumberFormatException e) {
			data.uid = -1;
		}
		// new programmes of a channel are found again by the channel uuid, a series by its catgId
		if (mContent.getType() == 0 && !TextUtils.isEmpty(program.getUuid())) {
			data.objectid = program.getUuid();
		} else {
			data.objectid = String.valueOf(mContent.getCatgId());
		}
		data.datePoint = second;
		data.detailsId = index;
		data.watchTime = (now - mStartWatchTime) / 1000;
		data.templateId = ConstantValues.templateIdKanDian;

		KanDianTitleData title = new KanDianTitleData();
		title.setCatgId(String.valueOf(mContent.getCatgId()));
		title.setCatgName(mContent.getCatgName());
		title.setImg(mContent.getImg());
		title.setAssortId(mContent.getAssortId());
		title.setLastProgramId(program.getProgramId());
		title.setStartWatchTime(mStartWatchTime);
		title.setEndWatchTime(now);
		Programme programme = new Programme();
		programme.setPlayType(mVideoType);
		programme.setDatePoint(second);
		programme.setProgramId(program.getProgramId());
		List<Programme> programes = new ArrayList<Programme>();
		programes.add(programme);
		title.setProgramess(programes);
		data.titleData = title;

		new HttpGetSetWatched().start(mWatchedCallback, data, this);
	}
}
