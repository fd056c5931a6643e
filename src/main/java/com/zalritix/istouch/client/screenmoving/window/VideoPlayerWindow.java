package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.elvatro.framework.MsManager;
import com.elvatro.framework.thread.HttpAsyncCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalritix.istouch.client.screenmoving.api.ApiManager;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.data.WatchedData;
import com.zalritix.istouch.client.screenmoving.entity.ConnectedInfo;
import com.zalritix.istouch.client.screenmoving.entity.Devices;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetSetWatched;
import com.zalritix.istouch.client.screenmoving.network.HttpGetSetWatchedCallback;
import com.zalritix.istouch.client.screenmoving.remotescreen.RemoteMutilScreenSender;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UploadWatchState;
import com.zalritix.istouch.client.screenmoving.window.localmultimedia.MultimediaUtil;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.msg.xmpp.ComNode;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen player of a list of videos on BVideoView. Extras: VideoInfoList (Gson EpgDetailData
 * for type "network" or "lookback", else a Gson List&lt;VideoInfo&gt;), type, int startTime
 * (seconds), int startIndex. Back returns RESULT_OK with the item and position reached (int
 * startTime, startIndex), which TeleplayDetailWindow (request 2) and VideoPlayerControlPanel
 * (request 101) read; the related button opens VideoRelatedListActivity on the programme's
 * relationlist (a Gson List&lt;VideoInfo&gt; of related programmes). A programme with an id is
 * recorded in the watch history (addHistory) and as being watched (UploadWatchState). The cast
 * button offers the account's TVs of the media centre (none: the connect dialog); the connected box
 * plays the programme through ApiManager, another TV by its XMPP play message; then
 * VideoPlayerControlPanel controls it, and its result brings playback back here. The watch-together
 * button invites friends (InviteFriendActivity) to a room with what is playing; a programme the
 * phone cannot play opens the cannot-play dialog. The other players extend it, changing what they
 * read, record and cast.
 */
public class VideoPlayerWindow extends ISTouchWindowAdapter implements BVideoView.OnPreparedListener,
		BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener {

	private static final String TAG = VideoPlayerWindow.class.getSimpleName();

	private static final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	private static final int REQUEST_CONTROL_PANEL = 1;

	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	}

	protected Gson gson = new Gson();
	protected List<VideoInfo> mVideoInfoList = new ArrayList<VideoInfo>();
	protected int mCurVideoPosition = 0;
	/** Position to play from, in seconds. */
	protected int mLastPos = 0;
	protected String mVideoType = null;
	private EpgDetailData mEpgDetailData = null;

	private BVideoView mVV = null;
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private TextView mTextViewVideoName = null;
	private TextView mCurrPostion = null;
	private TextView mDuration = null;
	protected SeekBar mProgress = null;
	private View mLoading = null;
	private ImageButton mImagePlayBtn = null;
	private ImageButton mImageBeforeBtn = null;
	private ImageButton mImageNextBtn = null;
	protected ImageButton mImageCastScreen = null;
	protected View mWatchTogether = null;

	protected HttpGetSetWatchedCallback mWatchedCallback = new HttpGetSetWatchedCallback() {
		@Override
		public void onWatchedData(int watched) {
			Log.d(TAG, "onWatchedData() " + watched);
		}

		@Override
		public void onError(Exception e) {
			Log.e(TAG, "onError() " + e);
		}
	};

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		Log.d(TAG, "_init() start");
		isScrollShowMenu = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.videoplayer_window);
		_initData(getIntent());
		_initView();
		Log.d(TAG, "_init() end");
	}

	protected void _initData(Intent intent) {
		mVideoType = intent.getStringExtra("type");
		mLastPos = intent.getIntExtra("startTime", 0);
		mCurVideoPosition = intent.getIntExtra("startIndex", 0);
		String strVideoInfoList = intent.getStringExtra("VideoInfoList");
		if ("network".equals(mVideoType) || "lookback".equals(mVideoType)) {
			mEpgDetailData = gson.fromJson(strVideoInfoList, EpgDetailData.class);
			mVideoInfoList = MultimediaUtil.getVideoInfoList(mEpgDetailData);
		} else {
			mVideoInfoList = gson.fromJson(strVideoInfoList, new TypeToken<List<VideoInfo>>() {
			}.getType());
		}
	}

	private void _initView() {
		mVV = (BVideoView) findViewById(R.id.video_view);
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setUserAgent("###MOBILE");
		// 0 硬解码，1 软解码
		mVV.setDecodeMode(1);

		mTextViewVideoName = (TextView) findViewById(R.id.textName);
		mCurrPostion = (TextView) findViewById(R.id.textcurtime);
		mDuration = (TextView) findViewById(R.id.texttotaltime);
		mLoading = findViewById(R.id.progressBar);
		mImageCastScreen = (ImageButton) findViewById(R.id.imageBtnCastscreen);
		mWatchTogether = findViewById(R.id.btnWatchTogether);
		// 投屏 and 一起看 are for a programme of the catalogue
		int programme = mEpgDetailData != null ? View.VISIBLE : View.GONE;
		mImageCastScreen.setVisibility(programme);
		mWatchTogether.setVisibility(programme);
		mImageCastScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_getTvList();
			}
		});
		mWatchTogether.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoInfo info = mVideoInfoList.get(mCurVideoPosition);
				Intent intent = new Intent(VideoPlayerWindow.this, InviteFriendActivity.class);
				intent.putExtra("url", info.getPath());
				intent.putExtra("startTime", _getPosition());
				intent.putExtra("title", mEpgDetailData != null ? mEpgDetailData.mMovieName : info.getDisplayName());
				// the room reads it as an EpgDetailData
				intent.putExtra("VideoInfoList", mEpgDetailData != null ? getIntent().getStringExtra("VideoInfoList") : null);
				intent.putExtra("type", mVideoType);
				startActivity(intent);
			}
		});
		// 相关视频: the programme's relationlist, a Gson List<VideoInfo>
		View related = findViewById(R.id.imageBtnInfo);
		related.setVisibility(mEpgDetailData != null && !TextUtils.isEmpty(mEpgDetailData.mRelationlist) ? View.VISIBLE
				: View.GONE);
		related.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoPlayerWindow.this, VideoRelatedListActivity.class);
				intent.putExtra("VideoInfoList", mEpgDetailData.mRelationlist);
				startActivity(intent);
			}
		});

		findViewById(R.id.imageBtnback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_back();
			}
		});

		mImagePlayBtn = (ImageButton) findViewById(R.id.imageBtnplay);
		mImagePlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE) {
					_play(mCurVideoPosition, mLastPos);
				} else if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
					if (mVV.isPlaying()) {
						mVV.pause();
						mImagePlayBtn.setBackgroundResource(R.drawable.media_player_play);
					} else {
						mVV.resume();
						mImagePlayBtn.setBackgroundResource(R.drawable.media_player_pause);
					}
				}
			}
		});

		mImageBeforeBtn = (ImageButton) findViewById(R.id.imageBtnbefore);
		mImageBeforeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_play(mCurVideoPosition - 1, 0);
			}
		});
		mImageNextBtn = (ImageButton) findViewById(R.id.imageBtnNext);
		mImageNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_play(mCurVideoPosition + 1, 0);
			}
		});
		int listButtons = mVideoInfoList.size() > 1 ? View.VISIBLE : View.GONE;
		mImageBeforeBtn.setVisibility(listButtons);
		mImageNextBtn.setVisibility(listButtons);

		mProgress = (SeekBar) findViewById(R.id.seekBarBtn);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mCurrPostion.setText(MultimediaUtil._getVideoTime(progress * 1000));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int iseekPos = seekBar.getProgress();
				Log.v(TAG, "seek to " + iseekPos);
				if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
					mVV.seekTo(iseekPos);
					mHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
				} else {
					mLastPos = iseekPos;
				}
			}
		});
	}

	@Override
	protected void _resume() {
		super._resume();
		Log.d(TAG, "_resume() start");
		_play(mCurVideoPosition, mLastPos);
		Log.d(TAG, "_resume() end");
	}

	@Override
	protected void _pause() {
		super._pause();
		Log.d(TAG, "_pause() start");
		mLastPos = _getPosition();
		_stopPlayback();
		Log.d(TAG, "_pause() end");
	}

	@Override
	protected void _finish() {
		super._finish();
		mHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
	}

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_back();
			return true;
		}
		return super._onKeyDown(keyCode, event);
	}

	/** Returns the item and position reached to the caller and closes. */
	protected void _back() {
		Intent intent = new Intent();
		intent.putExtra("startTime", _getPosition());
		intent.putExtra("startIndex", mCurVideoPosition);
		setResult(RESULT_OK, intent);
		_closeWindow(false);
	}

	@Override
	protected void _onWindowResult(int requestCode, int resultCode, Intent data) {
		// the panel's back, stop or cast-back: the phone goes on from where the TV was
		if (requestCode == REQUEST_CONTROL_PANEL && resultCode == RESULT_OK && data != null) {
			mLastPos = data.getIntExtra("startTime", mLastPos);
			mCurVideoPosition = data.getIntExtra("startIndex", mCurVideoPosition);
		}
	}

	/** Asks the media centre for the account's TVs; the reply ("" when none) comes back to _showTvList. */
	private void _getTvList() {
		MsManager msManager = MainApplication.getmMsManager();
		User user = ((MainApplication) getApplication()).getmUser();
		if (msManager == null || user == null) {
			_showTvList("");
			return;
		}
		msManager.getPhoneScreenProjectionAsync(String.valueOf(user.getUid()), new HttpAsyncCallback() {
			@Override
			public void onData(final String str) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_showTvList(str);
					}
				});
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "_getTvList() " + e);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_showTvList("");
					}
				});
			}
		});
	}

	/** No TV to cast to: the connect dialog; else the TV picker, whose row casts to its TV. */
	private void _showTvList(String reply) {
		final List<Devices> tvs = new ArrayList<Devices>();
		List<String> names = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(reply);
			if (json.optInt("code") == 0) {
				tvs.addAll(new ConnectedInfo(new JSONObject(json.optString("message"))).getList());
			}
		} catch (JSONException e) {
			Log.e(TAG, "_showTvList() " + e);
		}
		if (tvs.isEmpty()) {
			startActivity(new Intent(ConstantValues.INTENT_SHOW_CONNECT_DIALOG));
			return;
		}
		for (Devices tv : tvs) {
			names.add(tv.getTvName());
		}
		View view = getLayoutInflater().inflate(R.layout.activity_tv_list, null);
		final PopupWindow popup = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		ListView list = (ListView) view.findViewById(R.id.tvList);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.tv_textview, R.id.TextId, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				popup.dismiss();
				_castScreen(tvs.get(position));
			}
		});
		view.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.showAtLocation(mImageCastScreen, Gravity.TOP, 0, 150);
	}

	/** Casts what plays now to the TV and opens the control panel for it. */
	private void _castScreen(Devices tv) {
		int startTime = _getPosition();
		if ("TOGETHER_SAME_NET".equals(tv.getState()) && tv.getIntranetIp().equals(MainApplication.getmServerAddr())) {
			// the connected box on the LAN, as VideoPlayerControlPanel._videoCastScreen casts
			VideoInfo info = mVideoInfoList.get(mCurVideoPosition);
			final ApiManager apiManager = ((MainApplication) getApplication()).getApiManager();
			apiManager.showVideo(info.getPath(), info.getDisplayName(), 0, false);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					apiManager.playerStart();
				}
			}, 1000);
		} else {
			User user = ((MainApplication) getApplication()).getmUser();
			com.zalritix.msg.xmpp.Message msg = RemoteMutilScreenSender.getSendMessage(_getCastBody(startTime));
			ComNode from = new ComNode();
			from.setJid(user.getJid());
			from.setNickname(user.getNickName());
			from.setUid(String.valueOf(user.getUid()));
			msg.setFrom(from);
			ComNode to = new ComNode();
			to.setJid(tv.getjId());
			to.setNickname(tv.getTvName());
			to.setUid(tv.getTvAnonymousUid());
			msg.setTo(new ComNode[] { to });
			msg.setSubject("send castscreen message");
			XmppConnection.getInstance().sendMessage(msg);
		}
		Intent intent = new Intent(ConstantValues.INTENT_SHOW_CONTROL_PANEL);
		intent.putExtra("startTime", startTime);
		intent.putExtra("device", gson.toJson(tv));
		_putCastExtras(intent);
		_startWindowForResult(intent, REQUEST_CONTROL_PANEL, false);
	}

	/** The panel's extras of the programme playing now: type, VideoInfoList, startIndex. */
	protected void _putCastExtras(Intent intent) {
		intent.putExtra("type", mVideoType);
		intent.putExtra("VideoInfoList", getIntent().getStringExtra("VideoInfoList"));
		intent.putExtra("startIndex", mCurVideoPosition);
	}

	/** The TV's play message of the programme playing now, from second. */
	protected String _getCastBody(int second) {
		return RemoteMutilScreenSender.getOnDemand(1, mEpgDetailData.mMovieName, mEpgDetailData.mId,
				mEpgDetailData.mPlayerList.get(mCurVideoPosition).mId, second);
	}

	/** Current position in seconds, or the one to play from when nothing plays. */
	protected int _getPosition() {
		return mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED ? mVV.getCurrentPosition() : mLastPos;
	}

	/** Plays item index of the list from second. */
	protected void _play(int index, int second) {
		if (index < 0 || index >= mVideoInfoList.size()) {
			return;
		}
		_stopPlayback();
		mCurVideoPosition = index;
		mLastPos = second;
		VideoInfo info = mVideoInfoList.get(index);
		mTextViewVideoName.setText(info.getDisplayName());
		mImageBeforeBtn.setEnabled(index > 0);
		mImageNextBtn.setEnabled(index + 1 < mVideoInfoList.size());
		mCurrPostion.setText(MultimediaUtil._getVideoTime(second * 1000));
		mLoading.setVisibility(View.VISIBLE);
		mVV.setVideoPath(info.getPath());
		if (second > 0) {
			mVV.seekTo(second);
		}
		mVV.showCacheInfo(false);
		mVV.start();
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
	}

	/** Stops the item playing now; a prepared one is recorded as watched up to where it stopped. */
	protected void _stopPlayback() {
		mHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			_stopWatching(mCurVideoPosition, mVV.getCurrentPosition());
		}
		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			mVV.stopPlayback();
		}
		mImagePlayBtn.setBackgroundResource(R.drawable.media_player_play);
	}

	/** Item index started playing at second: published as being watched. */
	protected void _startWatching(int index, int second) {
		if (mEpgDetailData != null && mEpgDetailData.mId != null) {
			UploadWatchState state = UploadWatchState.getInstance(this);
			state.initParams(mEpgDetailData, index);
			state.upload(second, false);
		}
	}

	/** Item index stopped at second: end of watching, and the watch history entry. */
	protected void _stopWatching(int index, int second) {
		if (mEpgDetailData == null || mEpgDetailData.mId == null) {
			return;
		}
		UploadWatchState.getInstance(this).upload(second, true);
		WatchedData data = new WatchedData();
		data.mType = mEpgDetailData.mType;
		data.mUserId = _getUserId();
		data.mObjectId = mEpgDetailData.mId;
		data.mDatePoint = String.valueOf(second);
		data.mDetailsId = index;
		data.mTitleData.mType = mEpgDetailData.mType;
		data.mTitleData.mPicurl = mEpgDetailData.mThumPath;
		data.mTitleData.mTitle = mEpgDetailData.mMovieName;
		data.mTitleData.mActor = TextUtils.join("|", mEpgDetailData.mActorList);
		data.mTitleData.mDirectors = TextUtils.join("|", mEpgDetailData.mDirectorList);
		new HttpGetSetWatched().start(mWatchedCallback, data, this);
	}

	/** The user id the history readers use: pref uid, or nmuid when there is none. */
	protected String _getUserId() {
		BasePreferences bp = new BasePreferences(this);
		long uid = bp.getLongData("uid");
		return uid != -1 ? String.valueOf(uid) : bp.getStringData("nmuid");
	}

	@Override
	protected void _onMessage(Message msg) {
		if (msg != null && msg.what == UI_EVENT_UPDATE_CURRPOSITION) {
			int currPosition = mVV.getCurrentPosition();
			int duration = mVV.getDuration();
			mCurrPostion.setText(MultimediaUtil._getVideoTime(currPosition * 1000));
			mDuration.setText(MultimediaUtil._getVideoTime(duration * 1000));
			mProgress.setMax(duration);
			mProgress.setProgress(currPosition);
			mHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 500);
		}
	}

	@Override
	public void onPrepared() {
		Log.v(TAG, "onPrepared");
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		mLoading.setVisibility(View.GONE);
		mImagePlayBtn.setBackgroundResource(R.drawable.media_player_pause);
		mHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
		_startWatching(mCurVideoPosition, mVV.getCurrentPosition());
	}

	@Override
	public void onCompletion() {
		Log.v(TAG, "onCompletion");
		// Only the end of the media; a stop of ours has set the status to idle already.
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			if (mCurVideoPosition + 1 < mVideoInfoList.size()) {
				_play(mCurVideoPosition + 1, 0);
			} else {
				_stopPlayback();
				mLastPos = 0;
			}
		}
	}

	@Override
	public boolean onError(int what, int extra) {
		Log.v(TAG, "onError " + what + "," + extra);
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		_stopPlayback();
		mLoading.setVisibility(View.GONE);
		// 本机无法播放: the dialog offers casting instead
		Intent intent = new Intent(ConstantValues.INTENT_SHOW_CASTSCREEN_DIALOG);
		intent.putExtra("VideoInfoList", getIntent().getStringExtra("VideoInfoList"));
		intent.putExtra("startIndex", mCurVideoPosition);
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onInfo(int what, int extra) {
		switch (what) {
		case 701: // 开始缓冲
			mLoading.setVisibility(View.VISIBLE);
			break;
		case 702: // 缓冲结束
			mLoading.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return true;
	}
}
