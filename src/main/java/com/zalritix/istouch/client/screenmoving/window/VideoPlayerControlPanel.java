/*
 * Remote-control panel for a video being cast to a TV: it reads the play list, start index, start
 * time and target device from the launching Intent, shows the title and details, and turns button
 * presses into ApiManager player calls plus type-9 XMPP messages to the device. Progress reaches
 * the seek bar by two paths: mSeekUpdateThread polls the player, whose echoes land in
 * eventCallbackAdapter and then _onMessage, while type-10 messages from the TV set the duration or
 * position and restart the refresh() ticker. Leaving returns startTime and startIndex through
 * setResult or hands them to VideoPlayerWindow.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.api.ApiManager;
import com.zalritix.istouch.client.screenmoving.api.EventCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.Devices;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.istouch.client.screenmoving.entity.Program;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.remotescreen.RemoteMutilScreenSender;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.utils.CustomThread;
import com.zalritix.istouch.client.screenmoving.utils.StringUtil;
import com.zalritix.istouch.client.screenmoving.window.localmultimedia.MultimediaUtil;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.elvatro.framework.udp.utility.NetUtility;
import com.zalritix.msg.xmpp.ComNode;
import com.zalritix.msg.xmpp.XmppMessageReceiver;
import com.zalritix.videoplus.client.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerControlPanel extends ISTouchWindowAdapter {

  private static final String TAG = VideoPlayerControlPanel.class.getSimpleName();
  
  /**
   * Values for msg.arg2 when msg.arg1 is 1; _onMessage acts on UPDATE_CURTIME, PLAY_PAUSE and
   * PLAY_STOP.
   */
  protected class InsideMessageID {
    public static final int UPDATE_CURTIME = 2;
    public static final int HINT_BOTTOM = 3;
    public static final int PLAY_START = 4;
    public static final int PLAY_PAUSE = 5;
    public static final int PLAY_STOP = 6;
    public static final int UPDATE = 7;
    public static final int UPDATE_TOTALTIME = 8;
  }

  protected ImageButton mImagePlayBtn = null;
  protected ImageButton mImageBeforeBtn = null;
  protected ImageButton mImageNextBtn = null;
  protected ImageButton mImageCollectBtn = null;
  protected ImageButton mImageThrowBtn = null;
  protected SeekBar mSeekBar = null;
  protected ImageButton mImagePanelback = null;
  protected ImageButton mImageBtnStop = null;
  protected String mFilePath = null;
  protected int mVideoSize = 0;

  protected TextView mTextViewVideoName = null;
  protected TextView mTextViewVideoSize = null;
  protected TextView mTextViewVideoCurSize = null;
  /**
   * Stays -1 until the first onGetPlayerStateEcho, so until then mSeekUpdateThread neither redraws
   * the play button nor asks for the seek position.
   */
  protected int mMediaPlayerState = -1;
  /**
   * Target of the user's last seek, held so onGetSeekEcho keeps showing it until the player
   * reports a time at or past it; reset to 0 once reached. Starting at -1 lets the first echo
   * through.
   */
  protected int mSeekPosition = -1;

  /**
   * Resume point from the "startTime" extra, applied once by onGetPlayerStateEcho on the first
   * playing state and cleared; previous and next also clear it so a new item starts from zero.
   */
  private int startPosition;
  private EpgDetailData epgDetailData = null;
  private KandianContent epgDetailDataKandian = null;
  /**
   * Index into mVideoInfoList, or into the Kandian program list when fromType is 2; -1 when the
   * Intent has no "startIndex". _resume indexes with it directly.
   */
  protected int mCurVideoPosition = -1;
  protected List<VideoInfo> mVideoInfoList = new ArrayList<VideoInfo>();

  protected static final int SEEK_UPDATE_TIME = 1000;
  private boolean castScreenState = true;
  /**
   * Tracks only the play button's own toggling; starts true to match the pause drawable set in
   * _initView.
   */
  private boolean isPlaying = true;

  /**
   * video play type 
   */
  protected String mVideoType = null;

  protected LinearLayout mLayoutTatilLocal = null;
  protected TextView mTextTatilNetwork = null;
  protected TextView mTextTatilLocal = null;
  protected TextView mTextInfoLocal = null;
  protected ImageView mImageInfoLocal = null;
  private TextView textDirector;
  private TextView textActor;
  private TextView introduction;
  private TextView textType;
  protected LinearLayout mLayoutInfoNetwork = null;

  /**
   * Both in seconds. intDuration 0 means no "play" message has given a length yet, so the
   * refresh() loop does not run.
   */
  private int intCurPosition = 0;
  private int intDuration = 0;

  private String mDirector;
  private String mActor;
  private String mType;
  private String mInformation;
  private ApiManager apiManager = null;
  private boolean isFromNative;

  private boolean mIsNetWorkVideo = false;
  
  /**
   * Editor of the "video_position" preferences; emptied in _init, then _setClickable writes the
   * "isBefore" and "isNext" flags or clears them again.
   */
  public SharedPreferences.Editor editor = null;

  /**
   * Raw JSON of the play list as received, kept so _continueByVideoPlayer can forward it
   * unchanged.
   */
  private String strVideoInfoList = null;
  Devices currentDevice;
  int fromType = 0;// 2 and 3: watchTV, others: onDemand
  private static final int PAUSE = 100;
  private static final int RESUME = 101;
  private static final int EXIT = 102;
  private static final int SEEK = 103;
  private String programName;
  private static final int REQUEST_CODE = 101;
  /**
   * Name of the launching screen; "VideoList2Activity" hides the cast button and suppresses every
   * cast message sent by the play, stop and seek controls.
   */
  private String activity = "";

  @Override
  protected void _init(Bundle savedInstanceState) {
    super._init(savedInstanceState);
    isScrollShowMenu = false;
    // Clearing at each start keeps "isBefore"/"isNext" flags from an earlier panel from surviving
    // into this one.
    SharedPreferences settings = getSharedPreferences("video_position", Activity.MODE_PRIVATE);
    editor = settings.edit();
    if(editor!=null){
      editor.clear();
      editor.commit();
    }
    // Keeps the display on while the panel is open so the controls stay usable during playback.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    apiManager = ((MainApplication) getApplication()).getApiManager();
    final Intent listIntent = getIntent();
    if (listIntent != null) {
      if (listIntent.getStringExtra("activity") != null) {
        activity = getIntent().getStringExtra("activity");
      }
      mCurVideoPosition = listIntent.getIntExtra("startIndex", -1);
      mVideoType = listIntent.getStringExtra("type");
      mIsNetWorkVideo = listIntent.getBooleanExtra("isNetWorkVideo", false);
      // A non-empty "type" string overrides the "isNetWorkVideo" extra: "network" or "lookback"
      // gives true, any other value (say "local") gives false; a missing or empty type leaves the
      // extra's value.
      if (mVideoType != null && !"".equals(mVideoType)) {
        if (mVideoType.equals("network") || mVideoType.equals("lookback")) {
          mIsNetWorkVideo = true;
        } else {
          mIsNetWorkVideo = false;
        }
      }
      isFromNative = listIntent.getBooleanExtra("fromNativeToPanel", false);
      Gson gson = new Gson();
      startPosition = listIntent.getIntExtra("startTime", 0);
      Log.d(TAG, "startPosition = " + startPosition);
      String str = listIntent.getStringExtra("device");
      // Devices parsed from the "device" extra; sendCastMessage reads its uid, name and JID for
      // the recipient.
      currentDevice = gson.fromJson(str, new TypeToken<Devices>() {
      }.getType());
      strVideoInfoList = listIntent.getStringExtra("VideoInfoList");
      // Reads the same "type" key as mVideoType but as an int; Bundle returns the default 0 when
      // the stored value is a String, so a string type leaves fromType at 0.
      fromType = listIntent.getIntExtra("type", 0);
      // Four ways to read "VideoInfoList": network JSON as EpgDetailData with details derived from
      // it; fromType 2 as KandianContent with "未知" placeholders and an empty video list; fromType
      // 3 with placeholders and nothing parsed; otherwise as a plain List of VideoInfo.
      if (mIsNetWorkVideo) {
        epgDetailData = gson.fromJson(strVideoInfoList, new TypeToken<EpgDetailData>() {
        }.getType());
        mDirector = MultimediaUtil.getDirector(epgDetailData);
        mActor = MultimediaUtil.getActor(epgDetailData);
        // Class names joined with the spacing string; an empty class list yields "".
        mType = _getStringFormList(epgDetailData.mClassList);
        mInformation = epgDetailData.mInformation;
        mVideoInfoList = MultimediaUtil.getVideoInfoList(epgDetailData);
      } else if (fromType == 2) {
        epgDetailDataKandian = gson.fromJson(strVideoInfoList, new TypeToken<KandianContent>() {
        }.getType());
        mDirector = "未知";
        mActor = "未知";
        mType = "未知";
        mInformation = "未知";
        programName = listIntent.getStringExtra("programName");
        // With an empty list the next button's bound check fails, so next does nothing for these
        // types.
        mVideoInfoList = new ArrayList<VideoInfo>();
      } else if(fromType == 3){
        mDirector = "未知";
        mActor = "未知";
        mType = "未知";
        mInformation = "未知";
        mVideoInfoList = new ArrayList<VideoInfo>();
      } else {
        mVideoInfoList = gson.fromJson(strVideoInfoList, new TypeToken<List<VideoInfo>>() {
        }.getType());
      }
    }
    // Called only after the extras are parsed, because it reads activity and mIsNetWorkVideo.
    _initView();
    // Only type-10 messages with a body are handled. "play" carries the total duration, and any
    // other action carries the current position, both in seconds. Both restart the refresh() ticker.
    tvReceiver = new XmppMessageReceiver() {

      @Override
      public void onMessageReceived(com.zalritix.msg.xmpp.Message xmppMessage) {
        if (xmppMessage.getBody() != null && xmppMessage.getType() == 10) {
          Log.i(TAG, "receiver body:" + xmppMessage.getBody());
          Log.i(TAG, "receiver to:" + xmppMessage.getTo());
          Log.i(TAG, "receiver from:" + xmppMessage.getFrom());
          String str = xmppMessage.getBody();
          try {
            JSONObject json = new JSONObject(str);
            String action = json.optString("action");
            int time = json.optInt("time");
            if ("play".equals(action)) {
              // Acts only when the length changes. Example: a "play" with time 3600 on a fresh
              // item sets intDuration and the bar's max to 3600 and shows 3600*1000 through
              // _getVideoTime; a repeated 3600 changes nothing.
              if (intDuration == 0 || intDuration != time) {
                intDuration = time;
                mSeekBar.setMax(time);
                // Each refresh() replaces the running ticker, so repeated messages never leave two
                // tickers counting.
                refresh();
                mTextViewVideoSize.setText(MultimediaUtil._getVideoTime(time * 1000));
                Log.i(TAG, time + "max");
              }
            } else {
              Log.i(TAG, time + "");
              // The TV's own position overrides whatever the ticker had counted up to.
              intCurPosition = time;
              mSeekBar.setProgress(time);
              mTextViewVideoCurSize.setText(MultimediaUtil._getVideoTime(time * 1000));
              refresh();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    };
    // Registered after _initView so the seek bar and time labels exist before any message can
    // touch them.
    XmppConnection.getInstance().addMessageReceiver(tvReceiver);
  }

  /** The TV's messages to this panel; detached at _finish. */
  private XmppMessageReceiver tvReceiver;


  /**
   * init view
   */
  protected void _initView() {
    Log.d(TAG, "_initView() start");
    setContentView(R.layout.sm_videoplayer_controlpanel_window);
    mLayoutInfoNetwork = (LinearLayout) findViewById(R.id.layoutInfoNetwork);
    mTextTatilNetwork = (TextView) findViewById(R.id.layoutTatilNetwork);
    textDirector = (TextView) findViewById(R.id.textDirector);
    textActor = (TextView) findViewById(R.id.textActor);
    textType = (TextView) findViewById(R.id.textType);
    introduction = (TextView) findViewById(R.id.introduction);
    mLayoutTatilLocal = (LinearLayout) findViewById(R.id.layoutTatilLocal);
    mTextTatilLocal = (TextView) findViewById(R.id.textName);
    mTextInfoLocal = (TextView) findViewById(R.id.summary);
    mImageInfoLocal = (ImageView) findViewById(R.id.layoutInfoLocal);

    mImageThrowBtn = (ImageButton) findViewById(R.id.imageBtnCastscreen);
    // Hands playback back to the full-screen player through _continueByVideoPlayer.
    mImageThrowBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (castScreenState) {
          castScreenState = false;
        }
        _continueByVideoPlayer();
      }
    });
    if (!TextUtils.isEmpty(activity)) {
      if ("VideoList2Activity".equals(activity)) {
        mImageThrowBtn.setVisibility(View.GONE);
      }
    }

    mImagePlayBtn = (ImageButton) findViewById(R.id.imageBtnplay);
    mImagePlayBtn.setBackgroundResource(R.drawable.player_pause);
    mImagePlayBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Pausing calls playerPause, messages the TV and clears flag so the ticker stops within a
        // second; resuming does the reverse and restarts the ticker. mSeekUpdateThread may later
        // redraw this button from the polled state with other drawables.
        if (isPlaying) {
          ((MainApplication) getApplication()).getApiManager().playerPause();
          mImagePlayBtn.setBackgroundResource(R.drawable.sm_player_controller_play);
          isPlaying = false;
          // Both branches send only when activity is empty or not "VideoList2Activity".
          if (TextUtils.isEmpty(activity)) {
            sendCastMessage(epgDetailData, currentDevice, mCurVideoPosition, PAUSE);
          } else {
            if (!"VideoList2Activity".equals(activity)) {
              sendCastMessage(epgDetailData, currentDevice, mCurVideoPosition, PAUSE);
            }
          }
          flag = false;
        } else {
          ((MainApplication) getApplication()).getApiManager().playerStart();
          if (TextUtils.isEmpty(activity)) {
            sendCastMessage(epgDetailData, currentDevice, mCurVideoPosition, RESUME);
          } else {
            if (!"VideoList2Activity".equals(activity)) {
              sendCastMessage(epgDetailData, currentDevice, mCurVideoPosition, RESUME);
            }
          }
          mImagePlayBtn.setBackgroundResource(R.drawable.sm_player_controller_pause);
          isPlaying = true;
          flag = true;
          refresh();
        }
      }
    });

    mImageBeforeBtn = (ImageButton) findViewById(R.id.imageBtnbefore);
    mImageBeforeBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Moves back only from index 1 or higher; the labels change first, then the new item is
        // cast and the arrows updated.
        if (mCurVideoPosition - 1 > -1) {
          mCurVideoPosition--;
          if (mIsNetWorkVideo) {
            mTextTatilNetwork.setText(mVideoInfoList.get(mCurVideoPosition).getDisplayName());
          } else {
            mTextTatilLocal.setText(mVideoInfoList.get(mCurVideoPosition).getDisplayName());
            mTextInfoLocal.setText(mVideoInfoList.get(mCurVideoPosition).getLastModified() + " "
                + MultimediaUtil._getAudioSize(mVideoInfoList.get(mCurVideoPosition).getSize()));
          }
          _videoCastScreen(mCurVideoPosition);
          _setClickable();
          mTextViewVideoCurSize.setText(MultimediaUtil._getVideoTime(0));
          mTextViewVideoSize.setText(MultimediaUtil._getVideoTime(0));
          // Zeroing intDuration stops the ticker loop until a "play" message brings the new
          // length; zeroing startPosition keeps the old resume point from being sought on the new
          // item.
          intDuration = 0;
          intCurPosition = 0;
          startPosition = 0;
        }
      }
    });

    mImageNextBtn = (ImageButton) findViewById(R.id.imageBtnNext);
    mImageNextBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Index must stay below the list size; e.g. with 3 items, index 2 leaves next inert.
        if (mCurVideoPosition + 1 < mVideoInfoList.size()) {
          mCurVideoPosition++;
          if (mIsNetWorkVideo) {
            mTextTatilNetwork.setText(mVideoInfoList.get(mCurVideoPosition).getDisplayName());
          } else {
            mTextTatilLocal.setText(mVideoInfoList.get(mCurVideoPosition).getDisplayName());
            mTextInfoLocal.setText(mVideoInfoList.get(mCurVideoPosition).getLastModified() + " "
                + MultimediaUtil._getAudioSize(mVideoInfoList.get(mCurVideoPosition).getSize()));
          }
          _videoCastScreen(mCurVideoPosition);
          _setClickable();
          mTextViewVideoCurSize.setText(MultimediaUtil._getVideoTime(0));
          mTextViewVideoSize.setText(MultimediaUtil._getVideoTime(0));
          mSeekBar.setProgress(0);
          intDuration = 0;
          intCurPosition = 0;
          startPosition = 0;
        }
      }
    });

    mImagePanelback = (ImageButton) findViewById(R.id.imageBtnback);
    mImagePanelback.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // setResult is called twice when not from native; the later Intent, with the same extras
        // plus an action, is the one returned.
        _setResultForIntent();
        if (!isFromNative) {
          Intent intent = new Intent("android.intent.action.videoplayer");
          intent.putExtra("startTime", intCurPosition);
          intent.putExtra("startIndex", mCurVideoPosition);
          setResult(RESULT_OK, intent);
        }
        _closeWindow(true);
      }
    });

    mImageBtnStop = (ImageButton) findViewById(R.id.imageBtnStop);
    mImageBtnStop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stops polling before sending EXIT so no further state requests go out, then returns to
        // the full player.
        mSeekUpdateThread.stopThread();
        castScreenState = false;
        if (TextUtils.isEmpty(activity)) {
          sendCastMessage(epgDetailData, currentDevice, mCurVideoPosition, EXIT);
        } else {
          if (!"VideoList2Activity".equals(activity)) {
            sendCastMessage(epgDetailData, currentDevice, mCurVideoPosition, EXIT);
          }
        }
        _continueByVideoPlayer();
      }
    });

    mTextViewVideoSize = (TextView) findViewById(R.id.texttotaltime);
    mTextViewVideoCurSize = (TextView) findViewById(R.id.textcurtime);

    mSeekBar = (SeekBar) findViewById(R.id.seekBarBtn);
    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only on release; progress is in seconds because the max comes from the "play"
        // duration. mSeekPosition is stored first because both onGetSeekEcho and the SEEK message
        // read it.
        int pos = seekBar.getProgress();
        mSeekPosition = pos;
        ((MainApplication) getApplication()).getApiManager().playerSeek(mSeekPosition);
        if (TextUtils.isEmpty(activity)) {
          sendCastMessage(epgDetailData, currentDevice, mCurVideoPosition, SEEK);
        } else {
          if (!"VideoList2Activity".equals(activity)) {
            sendCastMessage(epgDetailData, currentDevice, mCurVideoPosition, SEEK);
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }
    });

    ((MainApplication) getApplication()).setApiManagerCallback(eventCallbackAdapter);

    if (mIsNetWorkVideo) {
      mTextTatilNetwork.setVisibility(View.VISIBLE);
      mLayoutInfoNetwork.setVisibility(View.VISIBLE);
      mLayoutTatilLocal.setVisibility(View.INVISIBLE);
      mImageInfoLocal.setVisibility(View.INVISIBLE);
    } else {
      mTextTatilNetwork.setVisibility(View.INVISIBLE);
      mLayoutInfoNetwork.setVisibility(View.INVISIBLE);
      mLayoutTatilLocal.setVisibility(View.VISIBLE);
      mImageInfoLocal.setVisibility(View.VISIBLE);
    }

    mTextViewVideoCurSize.setText(MultimediaUtil._getVideoTime(0));
    mTextViewVideoSize.setText(MultimediaUtil._getVideoTime(0));
    // Started last because its _execute touches mImagePlayBtn.
    mSeekUpdateThread.startThread(SEEK_UPDATE_TIME);
    Log.d(TAG, "_initView() end");
  }

  private void _continueByVideoPlayer() {
    // 继续播放的时候，移除悬浮窗口，启动视频活动
    MainApplication.getInstance().reomveVideoWindow();
    Intent intent = new Intent(VideoPlayerControlPanel.this, VideoPlayerWindow.class);
    // With a negative index nothing is launched, though the floating window is already removed.
    if (mCurVideoPosition >= 0) {
      intent.putExtra("VideoInfoList", strVideoInfoList);
      intent.putExtra("startTime", intCurPosition);
      intent.putExtra("startIndex", mCurVideoPosition);
      intent.putExtra("type", mVideoType);
      // From native the player is opened for a result and this panel waits in onActivityResult;
      // otherwise the extras become this window's result and it closes at once.
      if (isFromNative) {
        intent.putExtra("fromNativeToPanelToLand", true);
        startActivityForResult(intent, REQUEST_CODE);
      } else {
        intent.putExtra("fromNativeToPanelToLand", false);// 表示是视频窗口的
        setResult(RESULT_OK, intent);
        _closeWindow(true);
      }
    }
  }

  @Override
  protected void onActivityResult(int request, int result, Intent data){
    // Any request code is accepted; only RESULT_OK forwards startTime and startIndex (defaults 0)
    // and closes. The local mCurVideoPosition shadows the field, which stays unchanged.
    if(result == RESULT_OK){
      int mCurrentPosition = data.getIntExtra("startTime", 0);
      int mCurVideoPosition = data.getIntExtra("startIndex", 0);
      Intent it = new Intent();
      it.putExtra("startTime", mCurrentPosition);
      it.putExtra("startIndex", mCurVideoPosition);
      setResult(RESULT_OK, it);
      _closeWindow(true);
    }
  }
  
  @Override
  protected void _resume() {
    super._resume();
    // Analytics calls; the page and resume pair end in _pause, the event started here ends in
    // _finish.
    MobclickAgent.updateOnlineConfig(this);
    MobclickAgent.onPageStart("VideoPlayerControlPanel"); // 统计页面
    MobclickAgent.onResume(this);
    MobclickAgent.onEvent(this, "VideoPlayerControlPanel");
    MobclickAgent.onEventBegin(this, "VideoPlayerControlPanel"); // 开始统计某个操作
    if (mIsNetWorkVideo) {
      mTextTatilNetwork.setText(mVideoInfoList.get(mCurVideoPosition).getDisplayName());
      textDirector.setText(mDirector);
      textActor.setText(mActor);
      textType.setText(mType);
      introduction.setText(mInformation);
    } else {
      // fromType 2 titles come from the Kandian program at the current index, fromType 3 from the
      // "programName" extra, and other local items from mVideoInfoList.
      if (fromType == 2) {
        Program program = epgDetailDataKandian.getProgramess().get(mCurVideoPosition);
        mTextTatilLocal.setText(program.getProgramName());
        mTextInfoLocal.setText("");
      } else if(fromType == 3){
        mTextTatilLocal.setText(programName);
        mTextInfoLocal.setText("");
      } else {
        mTextTatilLocal.setText(mVideoInfoList.get(mCurVideoPosition).getDisplayName());
        mTextInfoLocal.setText(mVideoInfoList.get(mCurVideoPosition).getLastModified() + " "
            + MultimediaUtil._getAudioSize(mVideoInfoList.get(mCurVideoPosition).getSize()));
      }
    }

    _setClickable();
  }

  @Override
  protected void _pause() {
    super._pause();
    MobclickAgent.onPageEnd("VideoPlayerControlPanel");
    MobclickAgent.onPause(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back behaves like the on-screen back button. Every key, not just back, is reported as
    // handled.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        _setResultForIntent();
        if (!isFromNative) {
          Intent intent = new Intent("android.intent.action.videoplayer");
          intent.putExtra("startTime", intCurPosition);
          intent.putExtra("startIndex", mCurVideoPosition);
          setResult(RESULT_OK, intent);
        }
        _closeWindow(true);
        break;
      default:
        break;
    }
    return true;
  }

  @Override
  protected void _stop() {
    super._stop();
  }

  @Override
  protected void _finish() {
    super._finish();
    // Drops a pending delayed playerStart, stops polling and detaches the TV's messages so none
    // runs after the window is gone.
    mHandler.removeCallbacks(runnableVideoCast);
    // Closes the analytics event begun in _resume.
    MobclickAgent.onEventEnd(this, "VideoPlayerControlPanel");
    mSeekUpdateThread.stopThread();
    XmppConnection.getInstance().removeMessageReceiver(tvReceiver);
  }

  private String _getStringFormList(ArrayList<String> list) {
    Log.d(TAG, "_getStringFormList() start.");
    String result = "";
    // Joins with R.string.str_spacing between items; e.g. ["a","b","c"] gives "a", sep, "b", sep,
    // "c".
    for (int i = 0; i < list.size(); i++) {
      if (i == 0) {
        result = result + list.get(i);
      } else {
        result = result + getString(R.string.str_spacing) + list.get(i);
      }
    }
    Log.d(TAG, "_getStringFormList() end.");
    return result;
  }

  /**
   * Result used when leaving: current position in seconds and current index, always with
   * RESULT_OK.
   */
  public void _setResultForIntent() {
    Intent it = new Intent();
    it.putExtra("startTime", intCurPosition);
    it.putExtra("startIndex", mCurVideoPosition);
    setResult(RESULT_OK, it);
  }

  /**
   * castScreen
   */
  public void _videoCastScreen(int position) {
    Log.d(TAG, "castScreen() start.");
    MainApplication application = ((MainApplication) getApplication());
    // Without a server address nothing is cast and only the no-connection toast is shown.
    if (!StringUtil.isEmpty(MainApplication.getmServerAddr())) {
      if (position >= 0) {
        if (mVideoInfoList.size() > position) {
          String filePath = mVideoInfoList.get(position).getPath();
          String videoName = mVideoInfoList.get(position).getDisplayName();
          if ((filePath != null) && (filePath.length() > 0)) {
            String uploadUrl = null;
            if (mIsNetWorkVideo) {
              uploadUrl = filePath;
            } else {
              String root = HttpService.getRootPath();
              int port = HttpService.getPort();
              String ip = NetUtility.getWifiIp(this);
              if (root != null) {
                // Spaces are stripped from root before replaceFirst, which reads root as a regular
                // expression and removes its first match from the path.
                root = root.replaceAll(" ", "");
                filePath = filePath.replaceFirst(root, "");
              } else {
                Log.e(TAG, "_uploadAudio root is null");
              }

              if ((root != null) && (port != -1) && (ip != null) && (ip.length() > 0)) {
                uploadUrl = "http://" + ip + ":" + port + "/";
                uploadUrl += filePath;
              } else {
                // no file server or Wi-Fi address to give the TV
                Toast.makeText(this, R.string.sm_str_online_play_fail, Toast.LENGTH_LONG).show();
                return;
              }
            }

            try {
              // If UTF-8 encoding throws, the unencoded URL is kept; spaces are then turned into
              // %20 either way.
              uploadUrl = MultimediaUtil._encode(uploadUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            uploadUrl = uploadUrl.replaceAll(" ", "%20");
            // 用来播放
            ((MainApplication) getApplication()).getApiManager().showVideo(uploadUrl, videoName, 0, false);
            // playerStart follows showVideo by one second through runnableVideoCast; _finish
            // removes it if the window closes first.
            mHandler.postDelayed(runnableVideoCast, 1000);
          } else {
            Toast.makeText(this, R.string.sm_filepath_error, Toast.LENGTH_LONG).show();
          }
        }
      }

      Toast.makeText(VideoPlayerControlPanel.this, getString(R.string.sm_str_online_play_success), Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(this, R.string.str_noconnect_notice, Toast.LENGTH_LONG).show();
    }

    Log.d(TAG, "castScreen() end.");
  }

  /**
   * Delayed start posted by _videoCastScreen; kept as a field so _finish can cancel it.
   */
  Runnable runnableVideoCast = new Runnable() {
    @Override
    public void run() {
      ((MainApplication) getApplication()).getApiManager().playerStart();
    }
  };

  // Polls the player state and seek position; state 1 is playing, 2 is paused
  protected CustomThread mSeekUpdateThread = new CustomThread() {

    @Override
    protected void _execute() {

      ((MainApplication) getApplication()).getApiManager().getPlayerState();
      // The state read here is the one last stored by onGetPlayerStateEcho, not a result of the
      // call above, so the button lags one echo behind.
      if (mMediaPlayerState == 1) {
        mImagePlayBtn.setBackgroundResource(R.drawable.player_pause);
        ((MainApplication) getApplication()).getApiManager().getSeek();
      } else if (mMediaPlayerState == 2) {
        mImagePlayBtn.setBackgroundResource(R.drawable.player_play);
      }
    }

  };

  @Override
  protected void _onMessage(Message msg) {
    Log.d(TAG, "_onMessage() start");
    if (msg != null) {
      // Only arg1 1 is handled; other arg1 values and unlisted arg2 values are ignored.
      switch (msg.arg1) {
        case 1:
          switch (msg.arg2) {
            case InsideMessageID.UPDATE_CURTIME:
              // Skips the update once the poller has been stopped, so a late echo cannot move the
              // bar after stop.
              if (mSeekUpdateThread.getFlag()) {
                String time = (String) msg.obj;
                mTextViewVideoCurSize.setText(time);
                mSeekBar.setProgress(intCurPosition);
              }
              break;
            case InsideMessageID.PLAY_PAUSE:
              ((MainApplication) getApplication()).getApiManager().playerPause();
              break;
            case InsideMessageID.PLAY_STOP:
              ((MainApplication) getApplication()).getApiManager().playerStop();
              break;
          }
          break;
      }
    }
    Log.d(TAG, "_onMessage() end");
  }

  protected void _setClickable() {
    Log.d(TAG, "_setClickable() start");
    mImagePlayBtn.setClickable(true);
    mSeekBar.setEnabled(true);
    // Example with five items: index 0 disables previous and writes isBefore=before_no, index 4
    // disables next and writes isNext=next_no, indexes 1 to 3 enable both and clear the
    // preferences. A single item disables both and leaves the preferences as they were.
    if (mCurVideoPosition == 0 && mVideoInfoList.size() == 1) {
      mImageBeforeBtn.setBackgroundResource(R.drawable.player_frevious_fc);
      mImageNextBtn.setBackgroundResource(R.drawable.player_next_fc);
      mImageBeforeBtn.setClickable(false);
      mImageNextBtn.setClickable(false);
    } else if (mCurVideoPosition == 0) {
      mImageBeforeBtn.setBackgroundResource(R.drawable.player_frevious);
      mImageNextBtn.setBackgroundResource(R.drawable.player_next_fc);
      mImageBeforeBtn.setClickable(false);
      mImageNextBtn.setClickable(true);
      editor.putString("isBefore", "before_no");
      editor.commit();
    } else if (mCurVideoPosition == mVideoInfoList.size() - 1) {
      mImageBeforeBtn.setBackgroundResource(R.drawable.player_frevious_fc);
      mImageNextBtn.setBackgroundResource(R.drawable.player_next);
      mImageBeforeBtn.setClickable(true);
      mImageNextBtn.setClickable(false);
      editor.putString("isNext", "next_no");
      editor.commit();
    } else {
      mImageBeforeBtn.setBackgroundResource(R.drawable.player_frevious);
      mImageNextBtn.setBackgroundResource(R.drawable.player_next);
      mImageBeforeBtn.setClickable(true);
      mImageNextBtn.setClickable(true);
      if(editor!=null){
        editor.clear();
        editor.commit();
      }
    }
    Log.d(TAG, "_setClickable() end");
  }

  protected EventCallbackAdapter eventCallbackAdapter = new EventCallbackAdapter() {

    @Override
    public boolean onGetPlayerStateEcho(int state) {
      // Stored for mSeekUpdateThread. The first playing state with a pending startPosition seeks
      // there once; e.g. startPosition 95 is sought, then zeroed so later echoes do not seek
      // again.
      mMediaPlayerState = state;
      if (state == 1 && startPosition != 0) {
        ((MainApplication) getApplication()).getApiManager().playerSeek(startPosition);
        startPosition = 0;
      }
      return false;
    }

    @Override
    public boolean onGetSeekEcho(int time) {
      // Holds the display at a pending seek. Example: after seeking to 300, an echo of 290 still
      // shows 300; an echo of 301 is shown and mSeekPosition becomes 0, so every later echo
      // passes.
      if (time >= mSeekPosition) {
        intCurPosition = time;
        mSeekPosition = 0;
      } else {
        intCurPosition = mSeekPosition;
      }
      // Formatted here and handed via haveMessage to _onMessage, where the label and bar are
      // updated.
      Message msg = new Message();
      msg.arg1 = 1;
      msg.arg2 = InsideMessageID.UPDATE_CURTIME;
      msg.obj = MultimediaUtil._getVideoTime(intCurPosition * 1000);
      haveMessage(msg);
      return false;
    }

    @Override
    public boolean onShowVideoEcho(String url, int time) {
      return false;
    }
  };
  
  /**
   * Builds a type-9 message to the device from the "device" extra. The body is a JSON map, for
   * example {"playerType":"onDemand","action":"seek","startTime":120,"programId":…}. startTime is
   * only added for SEEK. fromType 2 takes programId from the Kandian program, 3 sends none, and
   * other types read it from data.mPlayerList at the current index (a local video has no data and
   * sends none).
   */
  private void sendCastMessage(EpgDetailData data, Devices device, int index, int type) {
    com.zalritix.msg.xmpp.Message msg = new com.zalritix.msg.xmpp.Message();
    // Sender is the logged-in user; recipient is the device parsed in _init.
    User user = ((MainApplication) getApplication()).getmUser();
    ComNode from = new ComNode();
    from.setJid(user.getJid());
    from.setNickname(user.getNickName());
    from.setUid(user.getUid() + "");
    msg.setFrom(from);
    ComNode to[] = new ComNode[1];
    ComNode comNode = new ComNode();
    comNode.setUid(device.getTvAnonymousUid());
    comNode.setNickname(device.getTvName());
    comNode.setJid(device.getjId());
    to[0] = comNode;
    msg.setTo(to);
    msg.setType(RemoteMutilScreenSender.MESSAGE_TYPE_TO_TV_SCREEN);
    msg.setSubject("send castscreen message");
    Map<String, Object> map = new HashMap<String, Object>();
    // fromType 2 and 3 are the watchTV types, matching the note on fromType.
    if (fromType == 2 || fromType == 3) {
      map.put("playerType", "watchTV");
    } else {
      map.put("playerType", "onDemand");
    }
    switch (type) {
      case PAUSE:
        map.put("action", "pause");
        break;
      case RESUME:
        map.put("action", "resume");
        break;
      case EXIT:
        map.put("action", "exit");
        break;
      case SEEK:
        map.put("action", "seek");
        // startTime is the value onStopTrackingTouch just stored, in seconds.
        map.put("startTime", mSeekPosition);
        break;
    }
    if (fromType == 2) {
      map.put("programId", this.epgDetailDataKandian.getProgramess().get(mCurVideoPosition).getProgramId());
    } else if (fromType != 3 && data != null) {
      map.put("programId", data.mPlayerList.get(mCurVideoPosition).mId);
    }
    Gson gson = new Gson();
    // The map is serialized with Gson into the message body before sending over the shared XMPP
    // connection.
    msg.setBody(gson.toJson(map));
    XmppConnection.getInstance().sendMessage(msg);
  }
  /**
   * Read on each pass of the refresh() loop. Setting it false stops the running ticker within
   * one second.
   */
  private boolean flag = true;

  /** The ticker refresh() started last; an earlier one stops when it wakes. */
  private volatile Thread ticker;

  /**
   * Background ticker that adds one to the seek bar each second until progress reaches intDuration,
   * flag goes false or a later refresh() replaces it. The view changes are posted to mHandler so
   * they run on the main thread.
   */
  private void refresh() {
    ticker = new Thread(new Runnable() {
      @Override
      public void run() {
        // Example: intDuration 10 and progress 7 give three more ticks, one per second, after
        // which the loop ends on its own.
        while (flag && mSeekBar.getProgress() < intDuration) { // 如果播放时间小于视频总时间
          try {
            // 每隔一秒刷新一次
            Thread.sleep(1000);
          } catch (Exception e) {
          }
          // Checked after each sleep so a replaced ticker exits without posting another step.
          if (ticker != Thread.currentThread()) {
            break;
          }
          // 使用线程规定的方式发送消息到Handler
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // 主线程中改变进度条
              Log.i(TAG, "current:" + mSeekBar.getProgress());
              Log.i(TAG, "max:" + mSeekBar.getMax());
              // One step per tick; the label shows the new progress in seconds converted with
              // *1000 for _getVideoTime.
              int progress = mSeekBar.getProgress() + 1;
              mSeekBar.setProgress(progress);// setProgress（）是在主线程中的
              mTextViewVideoCurSize.setText(MultimediaUtil._getVideoTime(progress * 1000));
            }
          });
        }
      }
    });
    ticker.start();
  }
}
