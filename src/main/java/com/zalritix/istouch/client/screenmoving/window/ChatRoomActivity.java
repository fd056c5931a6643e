/*
 * Plays a video in a BVideoView while the user chats in a multi-user XMPP room, and can hand the
 * video and the chat's danmu over to a TV. _init reads the intent extras, builds the views, joins
 * or creates the MucRoom, and prepares the player and a background HandlerThread whose
 * EventHandler starts playback when _resume posts EVENT_PLAY. Room callbacks are repacked as
 * Messages to mUIHandler, which updates the chat list, the member strip and the playback labels.
 * Cast-device lookup runs on a worker thread and reports back through mHandler with arg1 = 1,
 * which _onMessage decodes. mPlayerStatus and the SYNC_Playing monitor are shared by UI code,
 * player callbacks and the event thread; EVENT_PLAY waits on SYNC_Playing until onCompletion or
 * onError notifies it.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionListener;
import com.baidu.cyberplayer.core.BVideoView.OnErrorListener;
import com.baidu.cyberplayer.core.BVideoView.OnInfoListener;
import com.baidu.cyberplayer.core.BVideoView.OnPlayingBufferCacheListener;
import com.baidu.cyberplayer.core.BVideoView.OnPreparedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvatro.framework.MsManager;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.entity.ConnectedInfo;
import com.zalritix.istouch.client.screenmoving.entity.Devices;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.remotescreen.RemoteMutilScreenSender;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ToastUtil;
import com.zalritix.istouch.client.screenmoving.window.adapter.ChatRoomFriendsAdapter;
import com.zalritix.istouch.client.screenmoving.window.adapter.ChatRoomFriendsAdapter.MemberData;
import com.zalritix.istouch.client.screenmoving.window.adapter.MyChatAdapter;
import com.zalritix.istouch.client.screenmoving.window.adapter.MyChatAdapter.MessageEntity;
import com.zalritix.istouch.client.screenmoving.window.adapter.VideoInfoAdapter;
import com.zalritix.istouch.client.screenmoving.window.view.HorizontalListView;
import com.zalritix.istouch.client.screenmoving.xmpp.MUCManager;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.istouch.framework.dialog.Loading;
import com.elvatro.framework.udp.data.BytesStream;
import com.zalritix.msg.xmpp.MucMessageReceiver;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.msg.xmpp.VCardManager;
import com.zalritix.msg.xmpp.XmppMessageReceiver;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;

/**
 * Implements the BVideoView listener interfaces and MucMessageReceiver itself, so initUI registers
 * this activity directly with mVV and initData registers it with the room.
 */
public class ChatRoomActivity extends ISTouchWindowAdapter implements
		OnPreparedListener, OnCompletionListener, OnErrorListener,
		OnClickListener, OnInfoListener, OnPlayingBufferCacheListener,
		MucMessageReceiver {

	private RollTextView videoTitle;
	private ImageButton mButton;
	/**
	 * Built only in initCastScreenView, which _init calls only when the "isLogin" preference is
	 * true; mAdapter, tvListView and csLayoutview are created in the same place.
	 */
	private PopupWindow mTvListPopupWindow;
	ArrayAdapter<String> mAdapter;
	private ListView tvListView;

	private ImageButton mImageCastScreen;
	private ImageButton imgBtnLandscapeVideo, imgBtnDanmu;
	private FrameLayout csLayoutview;
	
	private Button btn_change;
	/**
	 * Bound to mHandlerThread's looper in _init2, so EVENT_PLAY can block on SYNC_Playing without
	 * holding up the UI thread.
	 */
	private EventHandler mEventHandler;
	private HandlerThread mHandlerThread;
	private ProgressBar progressBar;
	private String mTitle;
	private Button mRecordButton;
	private RecordManager recordManager;
	private ListView chatListView;
	/**
	 * Room id from the "roomId" extra; initData joins this room when isJoin or the "isCreate"
	 * extra is set, instead of creating a fresh one.
	 */
	private String roomFromId = "";
	private boolean isJoin = false;
	/**
	 * Set from room.getJID() at the end of initData and passed to InviteFriendActivity; it stays
	 * "" when no room was created.
	 */
	private String roomJid = "";
	private ChatRoomFriendsAdapter friendAdapter;
	private HorizontalListView mFrindList;
	/**
	 * Backs friendAdapter. initData adds the invite placeholder first, so it sits at index 0; the
	 * member count shown is size() - 1 and a click on position 0 opens the invite screen.
	 */
	private ArrayList<MemberData> friendListData;
	private TextView friendListTv;
	/**
	 * Used as the wake-lock tag and also as the page and event name given to MobclickAgent in
	 * _pause, _resume and _finish.
	 */
	private static final String POWER_LOCK = "VideoList2Activity";
	private String videoName = null;

	/**
	 * Delay in ms before a HINT_BOTTOM message fades out the controller bars; see _setTimer.
	 */
	protected static final int SHOWTIME = 5000;
	protected static final int LOAD_VIDEOLIST_TIMEOUT = 10;;
	/**
	 * Kept as the raw JSON string so it can be forwarded unchanged to InviteFriendActivity and
	 * ChatRoomVideoPlayer, besides being parsed into epgDetailData.
	 */
	private String strVideoInfoList; // 视频列表信息
	private int curVideoPosition;
	private Gson gson = new Gson();
	/**
	 * TV chosen through doScreenCast or returned by ChatRoomVideoPlayer in onActivityResult; null
	 * until then, and the danmu switch is sent to a TV only when this is set.
	 */
	private Devices currentDevice;
	/**
	 * devList and tplist are parallel: tplist.get(i) is the TV name of devList.get(i), and tplist
	 * is the list shown by mAdapter, so a click on popup row i casts to devList.get(i).
	 */
	private List<Devices> devList = new ArrayList<Devices>();
	private ArrayList<String> tplist = new ArrayList<String>();
	private ImageButton imageBtnBarr_notify;
	private BasePreferences mSharePre;
	private Button btn_edit = null;
	private EditText edit_message = null;
	private Button btn_send = null;
	private ImageView backButton = null;
	private boolean isFirstShow = true;
	/**
	 * Index into epgDetailData.mPlayerList of the episode playing; comes from "startIndex", is
	 * updated by _onWindowResult and is read by sendCastMessage to pick the episode name and id.
	 */
	protected int mCurVideoPosition = -1;

	private final String TAG = ChatRoomActivity.class.getSimpleName();

	/**
	 * what-codes for mUIHandler; ENTER_ROOM and EXIT_ROOM carry "jid|nickname" in obj, built by
	 * onOccpantComes and onOccpantLeaved.
	 */
	private final static int ENTER_ROOM = 22;// 进入聊天室
	private final static int EXIT_ROOM = 33;//退出聊天室
	public static final int UPDATE_MOVIE_INFO = 70; //更新影片信息

	/**
	 * Carries a Bundle with content, from, video_url, time and isMaster, filled by
	 * onMucMessageReceived and unpacked into addTextToList.
	 */
	private final static int HAD_MESSAGE = 111;
	// 演播百度视频所需要的AK SK
	private String AK = "YOUR_BAIDU_AK";
	/**
	 * AK and SK are handed to BVideoView.setAKSK in initUI before the video view is looked up.
	 */
	private String SK = "YOUR_BAIDU_SK";
	/**
	 * Stream address from the "url" extra; EVENT_PLAY passes it to setVideoPath, and it is
	 * forwarded to the invite, video-window and full-screen screens.
	 */
	private String mVideoSource = null;

	// 播放控制栏
	private RelativeLayout mControllerBottom = null;
	private RelativeLayout mControllerTop = null;
	private LinearLayout mControllerMiddle = null;
	// 拖动条
	private SeekBar mProgress = null;
	private TextView mDuration = null;
	private TextView mCurrPostion = null;
	private ImageView mDefaultBg = null;
	// 投屏的状态
	private boolean isCastScreenState = false;
	protected Cursor mCursor = null;
	protected ImageButton mImagePlayBtn = null; // 播放按钮
	protected ImageButton mImageBeforeBtn = null;// 上一集按钮
	protected ImageButton mImageNextBtn = null;// 下一集按钮
	protected VideoInfoAdapter mVideoInfoAdapter = null; // Adapter
	/**
	 * Resume position for the player, in the unit getCurrentPosition returns; saved by _pause and
	 * onDestroy, reset to 0 by the previous and next buttons, overwritten by onActivityResult and
	 * _onWindowResult, and sought to by EVENT_PLAY when above 0.
	 */
	private int mLastPos = 0;
	private static final int REQUEST_CODE = 10;

	/**
	 * IDLE means there is nothing to stop; EVENT_PLAY sets PREPARING just before start(),
	 * onPrepared sets PREPARED, and _pause, onError and the previous/next buttons put it back to
	 * IDLE.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	// 百度播放器 需要用到Surface来做显示, 所以显示的View继承SurfaceView
	private BVideoView mVV = null;
	/**
	 * Monitor that EVENT_PLAY waits on while mPlayerStatus is not IDLE; onCompletion and onError
	 * call notify on it so the event thread can go on to the next setVideoPath.
	 */
	private final Object SYNC_Playing = new Object();
	/**
	 * A FULL_WAKE_LOCK built in _init2, acquired in _resume when not held and released in _pause,
	 * so the screen stays on while this window is in front.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Fed to setDecodeMode in initUI; with false the player gets mode 1.
	 */
	private boolean mIsHwDecode = false;
	/**
	 * The only what-code EventHandler acts on; _resume removes a pending one before posting again
	 * so at most one waits in the queue.
	 */
	private final int EVENT_PLAY = 0; // 开始播放事件

	private final static int ANIMATION_TIMEOUT = 1500;

	/**
	 * Parsed from strVideoInfoList in _initView; Gson yields null when the extra is absent, and
	 * doScreenCast then skips sending the cast message.
	 */
	private EpgDetailData epgDetailData;

	/**
	 * Value of the "type" extra; values containing "kandian_" or equal to "channel_zuixin" hide
	 * the cast button, and _setNoClickable disables seeking for some of these types.
	 */
	private String videoType;
	private String mVideoPosition = null;
	/**
	 * Read from the "video_position" preferences in _resume; "before_no" and "next_no" make the
	 * matching button non-clickable there.
	 */
	private String before = null;
	private String next = null;

	// 需要更新UI的方法集合
	protected class InsideMessageID {
		public static final int UPDATE_TOTALTIME = 1;
		public static final int UPDATE_CURTIME = 2;
		public static final int HINT_BOTTOM = 3;
		public static final int LOADED = 2;
		public static final int PLAY_START = 5; // 开始播放
		public static final int PLAY_BUFFER_START = 6; // 加载数据
		public static final int PLAY_BUFFER_END = 7; // 加载数据完毕
		public static final int CAST_LIST_OK = 8; // 获取投屏设备成功
		public static final int CAST_LIST_ERROR = 9; // 获取可投屏投备出错
	};

	// 播放器的状态：空 准备时 准备成功时
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	};
	
	/**
	 * mUIHandler handles MESSAGE_VOICE_RESULT, MESSAGE_VOICE_ERROR, CHANGE_RECORD_IMG,
	 * SDCARD_NOT_EXIST and TOO_LONG_VOICE_LENGTH; _init2 passes mUIHandler to recordManager.
	 */
	public static final int MESSAGE_VOICE_RESULT = 90;
	public static final int MESSAGE_VOICE_ERROR = 100;
	/**
	 * The CHANAGE_* codes are posted by onPrepared, _setNoClickable and _setClickable, so the
	 * button icons and clickability change inside mUIHandler.handleMessage.
	 */
	public static final int CHANAGE_PLAY_BUTTON_BG = 20;
	public static final int CHANAGE_NEXT_BTN_BG_NOT = 30;
	public static final int CHANAGE_PRE_BTN_BG_NOT = 40;
	public static final int CHANAGE_NEXT_BTN_BG_YES = 50;
	public static final int CHANAGE_PRE_BTN_BG_YES = 60;

	public static final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	public static final int PROGRESSBAR_VISIBLE = 80;
	public static final int SDCARD_NOT_EXIST = 7;
	public static final int NETWORK_BAD = 6;
	public static final int TOO_LONG_VOICE_LENGTH = 11;
	public static final int TOO_SHORT_VOICE_LENGTH = 8;
	public static final int MOVE_UP_TO_CANCEL_SEND = 9;
	public static final int CHG_RECORD_TIME = 2; // 更改时间显示
	public static final int CHG_RECORD_BG = 12; // 语音图片的变化
	public static final int CHANGE_RECORD_IMG = 110;

	/**
	 * _initView must run before _init2 because _init2 reads adapter and mRecordButton, which
	 * findViewById creates; mSharePre is built afterwards, and the "DanMu" preference is forced to
	 * true every time the window opens.
	 */
	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		// Keeps the soft keyboard closed when the window appears, even though the chat input field
		// is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		_initView();
		_init2();

		mSharePre = new BasePreferences(this);
		mSharePre.setBooleanData("DanMu", true);
		boolean islogin = mSharePre.getBooleanData("isLogin");
		if (islogin) {
			// 初始化投屏
			initCastScreenView();
		}
	}

	/**
	 * Loads the layout, copies the launch extras into fields, then sets up views and the room; the
	 * extras must be read first because findViewById uses videoName and videoType.
	 */
	private void _initView() {
		setContentView(R.layout.activity_chatroom_window);
		// 从启动的Intent中读取视频地址、起始位置和聊天室信息
		Intent intent = getIntent();
		// startTime defaults to 0 and startIndex to 0 when absent; getStringExtra leaves url,
		// title, roomId, VideoInfoList and type null if missing.
		if (intent != null) {
			mLastPos = intent.getIntExtra("startTime", 0);
			mVideoSource = intent.getStringExtra("url");
			videoName = intent.getStringExtra("title");
			isJoin = intent.getBooleanExtra("isJoin", false);
			roomFromId = intent.getStringExtra("roomId");
			strVideoInfoList = intent.getStringExtra("VideoInfoList");
			mCurVideoPosition = intent.getIntExtra("startIndex", 0);
			videoType = intent.getStringExtra("type");
			epgDetailData = gson.fromJson(strVideoInfoList,
					new TypeToken<EpgDetailData>() {
					}.getType());
		}
		// Created before initView because findViewById wraps this list in the MyChatAdapter.
		chatList = new ArrayList<>();
		initView();
		// initData runs after initView because it adds the invite placeholder to friendListData,
		// which findViewById allocates.
		initData();
	}

	/**
	 * Picks the room in one of three ways, wires it to MUCManager and this activity, joins it, and
	 * schedules the first member listing.
	 */
	private void initData() {
		User self = ((MainApplication) this.getApplication()).getmUser();
		// Joining: the room named by roomFromId is opened with our nickname.
		if (isJoin) {
			Log.i(TAG, "isjoin" + roomFromId);
			room = XmppConnection.getInstance().createRoom(roomFromId,self.getNickName());
		} else {
			boolean isCreate = false;
			Intent intent = getIntent();
			if (intent != null) {
				isCreate = intent.getBooleanExtra("isCreate", false);
			}
			// Neither joining nor marked as created: a new room name is built from our uid and the
			// current millisecond time, e.g. uid 42 at time 1234 gives "42-1234", so repeated
			// opens get distinct rooms.
			if (!isCreate) {
				Log.i(TAG, "is not join");
				long currentTime = System.currentTimeMillis();
				room = XmppConnection.getInstance()
						.createRoom(
								new StringBuilder().append(self.getUid())
										.append("-").append(currentTime)
										.toString(), self.getNickName());
			} else {
				roomFromId = intent.getStringExtra("roomId");
				room = XmppConnection.getInstance().createRoom(roomFromId,self.getNickName());
			}
		}
		// MUCManager keeps the room so the send button and MESSAGE_VOICE_RESULT can reach it
		// through MUCManager.getInstance().getRoom().
		MUCManager.getInstance().setRoom(room);
		Log.i(TAG, "join" + roomJid);
		if (room != null) {
			// The receiver is added before join, so callbacks raised while joining are delivered
			// to this activity.
			room.addReceiver(this);
		}
		// Added before any member so it stays at index 0, which the item click listener and the
		// size() - 1 count rely on.
		MemberData mems = new ChatRoomFriendsAdapter.MemberData();
		mems.setName("邀请");
		friendListData.add(mems);
		if (room != null) {
			room.join(self.getNickName());
		}
		// initMembers runs 3000 ms after join was issued; occupants announced earlier through
		// onOccpantComes are already in friendListData and are skipped by its contains check.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				User self = ((MainApplication) ChatRoomActivity.this
						.getApplication()).getmUser();
				initMembers(self.getNickName());
			}
		}, 3000);
		// Left as "" when createRoom returned null.
		if (room != null) {
		roomJid = room.getJID();
		}
	}

	MucRoom room;

	/**
	 * Body is expected to be JSON; a non-JSON body throws JSONException and the message is
	 * dropped, as is one with neither "content" nor "video_url". arg2 is the sender nickname,
	 * HTML-decoded before use.
	 */
	@Override
	public void onMucMessageReceived(MucRoom arg0,
			com.zalritix.msg.xmpp.Message arg1, String arg2, Date arg3) {
		Log.i(TAG, "message" + arg1.getBody().toString());
		try {
			JSONObject body = new JSONObject(arg1.getBody());
			String content = body.optString("content");
			String video = body.optString("video_url");
			
			if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(video)) {
				Message message = new Message();
				message.what = HAD_MESSAGE;
				Bundle data = new Bundle();
				data.putString("content", content);
				data.putString("from", Html.fromHtml(arg2).toString());
				data.putString("video_url", video);
				// optInt gives 0 when the body has no "time", as for text messages built by the
				// send button.
				data.putInt("time", body.optInt("time"));
				User user = ((MainApplication) this.getApplication()).getmUser();
				boolean isMaster;
				// isMaster marks messages whose sender nickname equals ours, so our own messages
				// coming back from the room are flagged.
				if (Html.fromHtml(arg2).toString().equals(user.getNickName())) {
					isMaster = true;
				} else {
					isMaster = false;
				}
				data.putBoolean("isMaster", isMaster);
				message.setData(data);
				// The chat list is changed only in mUIHandler via HAD_MESSAGE, not in this
				// callback.
				mUIHandler.sendMessage(message);
				
				String msgType;
				// A message with a video_url is a recorded voice clip (see MESSAGE_VOICE_RESULT),
				// so it is labelled "voice" for the TV; everything else is "text".
				if (TextUtils.isEmpty(video)) {
					msgType = "text";
				} else {
					msgType = "voice";
				}
				// 广播给全屏投屏Activity
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The full-screen player receives the raw body and unparsed sender through
				// ROOM_MESSAGE_RECEIVER with type 1.
				bundle.putInt("type", 1);
				bundle.putString("body", arg1.getBody());
				bundle.putString("from", arg2);
				intent.putExtra("message", bundle);
				intent.setAction(ChatRoomVideoPlayer.ROOM_MESSAGE_RECEIVER);
				this.sendBroadcast(intent);
				// 发送弹幕到TV
				try {
					// Any exception from the TV send, including when no TV has been chosen and
					// currentDevice is null, is caught here so the chat update and broadcast
					// already done stay in effect.
					sendDanmuMessageToTv(currentDevice, Html.fromHtml(arg2)
							.toString(), content, msgType, isMaster);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOccpantComes(MucRoom arg0, String jid, String nickName) {
		Log.i(TAG, "come arg1" + jid + "arg2" + Html.fromHtml(nickName).toString());
		Message msg = mUIHandler.obtainMessage(ENTER_ROOM);
		msg.obj = new StringBuilder().append(jid).append("|")
				.append(Html.fromHtml(nickName).toString()).toString();
		mUIHandler.sendMessage(msg);
	}

	@Override
	public void onOccpantLeaved(MucRoom arg0, String jid, String nickName) {
		Log.i(TAG, "leave arg1" + jid + "arg2" + nickName);
		Message msg = mUIHandler.obtainMessage(EXIT_ROOM);
		msg.obj = new StringBuilder().append(jid).append("|")
				.append(Html.fromHtml(nickName).toString()).toString();
		mUIHandler.sendMessage(msg);
	}

	/**
	 * 初始化成员
	 */
	private void initMembers(String nickNames) {
		try {
			List<String> listMember = room.listMember();
			if (listMember != null && listMember.size() > 0) {
				String roomJID = room.getJID();
				for (String nickname : listMember) {
					nickname = Html.fromHtml(nickname).toString();
					String jid = new StringBuilder().append(roomJID).append("/")
							.append(nickname).toString();
					MemberData mem = new MemberData();
					VCardManager manager = XmppConnection.getInstance()
							.getvCardManager();
					String url = "";
					try {
						VCard vcard = manager.retrieveVCard(jid);
						url = vcard.getPhotoVal();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mem.setName(nickname);
					mem.setUrl(url);
					// Duplicate detection relies on MemberData equality; the count label subtracts
					// the invite placeholder, e.g. placeholder plus two members shows "2".
					if (!friendListData.contains(mem)) {
						friendListData.add(mem);
						friendListTv.setText(String.valueOf(friendListData
								.size() - 1));
						SpannableString tSS = new SpannableString(
								nickname
										+ " "
										+ getString(R.string.join_chatroom));
						ForegroundColorSpan fColSpan = new ForegroundColorSpan(
								getResources().getColor(
										R.color.channel_background));
						tSS.setSpan(fColSpan, 0, nickname.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// The adapter is notified once, after the whole loop.
				friendAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		findViewById();
		setListener();
	}

	/**
	 * This no-argument method overloads Activity.findViewById(int); the calls inside with an id
	 * argument go to the framework lookup, not here.
	 */
	private void findViewById() {
		TextView tv = (TextView) findViewById(R.id.text_title);
		tv.setText(videoName);
		btn_edit = (Button) findViewById(R.id.btn_right);
		btn_edit.setVisibility(View.VISIBLE);
		// The right-hand title button is reused as the leave-room button; its listener in
		// setListener needs two presses.
		btn_edit.setText("退出");
		backButton = (ImageView) findViewById(R.id.img_back);
		View view = findViewById(R.id.v_layout_top_line);
		view.setVisibility(View.GONE);
		mRecordButton = (Button) findViewById(R.id.btn_record);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.INVISIBLE);

		edit_message = (EditText) findViewById(R.id.et_send_message);
		btn_send = (Button) findViewById(R.id.btn_send_message);
		btn_change = (Button) findViewById(R.id.btn_change_state);
		chatListView = (ListView) findViewById(R.id.lv_charRoom);
		friendListTv = (TextView) findViewById(R.id.tv_total);
		// chatList must exist here; the adapter shows whatever addTextToList appends.
		adapter = new MyChatAdapter(this, chatList);
		chatListView.setAdapter(adapter);
		findViewById(R.id.v_layout_top_line).setVisibility(View.GONE);
		mFrindList = (HorizontalListView) findViewById(R.id.browse_list);
		friendListData = new ArrayList<MemberData>();
		friendAdapter = new ChatRoomFriendsAdapter(getApplicationContext(),
				friendListData);
		mFrindList.setAdapter(friendAdapter);
		//投屏按钮
        mImageCastScreen = (ImageButton) findViewById(R.id.imageBtnCastscreen);
        // Casting is hidden for types containing "kandian_" or equal to "channel_zuixin"; _resume
        // applies the same check again.
        if(videoType.contains("kandian_")|| videoType.equals("channel_zuixin")){
        	mImageCastScreen.setVisibility(View.GONE);
        }
	}

	/**
	 * Time of the last press of the leave control, shared by btn_edit and the back key: a press at
	 * 10000 ms and another at 11500 ms differ by 1500 ≤ 2000, so the second leaves the room.
	 */
	private long firstTime = 0;

	/**
	 * Wires the member strip, the back and leave buttons, the send button and the cast button;
	 * mImageCastScreen is assigned in findViewById, which runs first.
	 */
	private void setListener() {
		// 点击第一项邀请好友
		mFrindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Position 0 is the invite placeholder; other member entries do nothing
						// when clicked.
						if (position == 0) {
							Intent intent = new Intent(ChatRoomActivity.this,
									InviteFriendActivity.class);
							intent.putExtra("roomId", roomJid);
							intent.putExtra("startTime", mLastPos);
							intent.putExtra("url", mVideoSource);
							intent.putExtra("title", videoName);
							intent.putExtra("VideoInfoList", strVideoInfoList);
							intent.putExtra("type", videoType);
							try {
								// Names are joined with commas and the trailing comma cut off,
								// e.g. [invite, ann] gives "invite,ann"; the placeholder's own
								// name is included in the list.
								if ((friendListData != null && friendListData
										.size() > 0)) {
									StringBuilder names = new StringBuilder();
									for (int i = 0; i < friendListData.size(); i++) {
										MemberData memberData = friendListData
												.get(i);
										String name = memberData.getName();
										names.append(name).append(",");
									}
									String nameList = names.substring(0,
											names.lastIndexOf(","));
									intent.putExtra("friendList", nameList);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							startActivity(intent);
						}

					}

				});
		// Reopens the video window at the current playback position through
		// MainApplication.createVideoWindow and closes this one without leaving the room.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("startTime", mVV.getCurrentPosition());
				MainApplication.getInstance().createVideoWindow(intent);
				_closeWindow(R.anim.sm_mainmenu_window_show_in,
						R.anim.sm_mainmenu_window_show_out);
			}
		});
		btn_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// First press only shows a hint and records the time; a second press within 2000
				// ms leaves the room and closes the window.
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 2000) {
					Toast.makeText(ChatRoomActivity.this, "再按一次退出聊天室",
							Toast.LENGTH_SHORT).show();
					firstTime = secondTime;
				} else {
					if (room != null) {
						room.leave();
					}
					_closeWindow(R.anim.sm_mainmenu_window_show_in,
							R.anim.sm_mainmenu_window_show_out);
				}
			}
		});

		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input sends nothing. The text is not added to chatList here; it appears
				// when the room delivers it back through onMucMessageReceived, flagged isMaster.
				String message = edit_message.getText().toString();
				if (!TextUtils.isEmpty(message)) {
					adapter.notifyDataSetChanged();
					chatListView.setSelection(chatList.size() - 1);
					edit_message.setText("");
					// Text messages use the same JSON shape as voice messages, with an empty
					// video_url, so receivers tell them apart by which field is set.
					JSONObject json = new JSONObject();
					try {
						json.put("content", message);
						json.put("video_url", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MUCManager.getInstance().getRoom().sendMessage(json.toString());
				} 
			}
		});
		// 点击投屏事件
				mImageCastScreen.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both lists are cleared before the lookup; the worker thread later
						// refills them by a post on mHandler.
						devList.clear();
						tplist.clear();
						final MsManager msManager = MainApplication.getmMsManager();
						final User user = ((MainApplication) getApplication()).getmUser();
						// Without a user or MsManager no lookup is started and the user is told to
						// log in again.
						if (user == null || msManager == null) {
							Toast.makeText(ChatRoomActivity.this, "用户信息错误，请重新登录",Toast.LENGTH_LONG).show();
							_stopLoadingDialog();
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// getPhoneScreenProjection runs on this worker thread; an
									// empty result, a non-zero "code" or unparsable JSON each end
									// in CAST_LIST_ERROR.
									String result = msManager.getPhoneScreenProjection(user.getUid()+ "");
									try {
										if (TextUtils.isEmpty(result)) {
											Message msg = new Message();
											msg.arg1 = 1;
											msg.arg2 = InsideMessageID.CAST_LIST_ERROR;
											mHandler.sendMessage(msg);
										} else {
											JSONObject json = new JSONObject(result);
											if (json.optInt("code") == 0) {
												String object = json.optString("message");
												// The "message" field holds a further JSON string
												// that ConnectedInfo parses into the device list.
												ConnectedInfo info = new ConnectedInfo(new JSONObject(object));
												final List<Devices> foundDevs = new ArrayList<Devices>();
												final List<String> foundNames = new ArrayList<String>();
												for (int i = 0; i < info.getList().size(); i++) {
													Devices device = info.getList().get(i);
													// 关联登录的设备
													if (device.getState().equals("TOGETHER_SAME_NET")) {
														foundDevs.add(device);
														foundNames.add(device.getTvName());
													}
												}
												// The lists are filled by a post on mHandler and
												// CAST_LIST_OK is sent to the same handler
												// afterwards, so in queue order the lists are
												// updated before _onMessage checks devList.size().
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														devList.clear();
														tplist.clear();
														devList.addAll(foundDevs);
														tplist.addAll(foundNames);
													}
												});
												Message msg = new Message();
												msg.arg1 = 1;
												msg.arg2 = InsideMessageID.CAST_LIST_OK;
												mHandler.sendMessage(msg);
											} else {
												Message msg = new Message();
												msg.arg1 = 1;
												msg.arg2 = InsideMessageID.CAST_LIST_ERROR;
												// obj carries the server's message text; the
												// CAST_LIST_ERROR branch of _onMessage shows a fixed
												// toast instead.
												msg.obj = json.optString("message");
												mHandler.sendMessage(msg);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Log.i(TAG, "error");
										Message msg = new Message();
										msg.arg1 = 1;
										msg.arg2 = InsideMessageID.CAST_LIST_ERROR;
										mHandler.sendMessage(msg);
									}
								}
							}).start();
						}
					}

				});
	}

	/**
	 * Appends one entry to chatList; callers must notify adapter and scroll themselves, as
	 * HAD_MESSAGE does.
	 */
	private void addTextToList(String message, String string,
			boolean isMaster, String video, int time) {
		MessageEntity msg = new MessageEntity();
		msg.setMessage(message);
		msg.setName(string);
		msg.setMaster(isMaster);
		msg.setVideo(video);
		msg.setTime(time);
		chatList.add(msg);
	}

	MyChatAdapter adapter;
	ArrayList<MessageEntity> chatList = null;

	// 对播放器参数进行初始化
	private void _init2() {
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK, POWER_LOCK);
		initUI();
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
		mUIHandler.sendEmptyMessage(PROGRESSBAR_VISIBLE);
		recordManager = new RecordManager(this);
		recordManager.setHandler(mUIHandler);
		recordManager.setRecordButton(mRecordButton);
		adapter.setRecodPlayListener(recordManager.audioBtnOnClickListener);
	}

	// 初始化播放界面和播放器
	private void initUI() {
		Log.d(TAG, "initUI() start");
		mDefaultBg = (ImageView) findViewById(R.id.imageThumb);
		mDefaultBg.setVisibility(View.VISIBLE);
		imgBtnLandscapeVideo = (ImageButton) findViewById(R.id.landscape_video);
		imgBtnDanmu = (ImageButton) findViewById(R.id.imageBtnDanmu);
		imageBtnBarr_notify = (ImageButton) findViewById(R.id.imageBtnBarr_notify);
		videoTitle = (RollTextView) findViewById(R.id.textName);
		mImagePlayBtn = (ImageButton) findViewById(R.id.imageBtnplay);
		mImageBeforeBtn = (ImageButton) findViewById(R.id.imageBtnbefore);
		mImageBeforeBtn.setVisibility(View.GONE);
		mImageNextBtn = (ImageButton) findViewById(R.id.imageBtnNext);
		mImageNextBtn.setVisibility(View.GONE);
		mControllerTop = (RelativeLayout) findViewById(R.id.layoutTop);
		mControllerMiddle = (LinearLayout) findViewById(R.id.layoutMiddle);
		mControllerBottom = (RelativeLayout) findViewById(R.id.layoutBottom);
		mDuration = (TextView) findViewById(R.id.texttotaltime);
		mCurrPostion = (TextView) findViewById(R.id.textcurtime);
		mProgress = (SeekBar) findViewById(R.id.seekBarBtn);
		registerCallbackForControl();

		BVideoView.setAKSK(AK, SK);
		mVV = (BVideoView) findViewById(R.id.video_view);
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnPlayingBufferCacheListener(this);
		mVV.setUserAgent("###MOBILE");
		// 0 为硬解码, 1 为软解码
		mVV.setDecodeMode(mIsHwDecode ? 0 : 1);
		_setNoClickable();
		Log.d(TAG, "initUI() end");
	}

	// 界面消息处理
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Self-rescheduling poll: every 200 ms while mPlayerStatus is not IDLE it refreshes
			// both labels and the seek bar, e.g. position 75 and duration 3700 show "01:15" and
			// "01:01:40". onError and a seek-bar drag remove pending polls.
			case InsideMessageID.UPDATE_TOTALTIME: {
				int curPosition = mVV.getCurrentPosition();
				int duration = mVV.getDuration();
				updateTextViewWithTimeFormat(mCurrPostion, curPosition);
				updateTextViewWithTimeFormat(mDuration, duration);
				mProgress.setMax(duration);
				mProgress.setProgress(curPosition);
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
					mUIHandler.sendEmptyMessageDelayed(
							InsideMessageID.UPDATE_TOTALTIME, 200);
				}
			}
				break;
			case InsideMessageID.HINT_BOTTOM:
				_startHintBottomAnimation();
				break;
			// Sent from onPrepared: the play button shows the pause icon and the 5000 ms hide
			// timer starts.
			case CHANAGE_PLAY_BUTTON_BG:
				mImagePlayBtn.setBackgroundResource(R.drawable.media_player_pause);
				_setTimer();
				break;
			case CHANAGE_NEXT_BTN_BG_NOT:
				mImageNextBtn
						.setBackgroundResource(R.drawable.media_player_next);
				mImageNextBtn.setClickable(false);
				break;
			case CHANAGE_PRE_BTN_BG_NOT:
				mImageBeforeBtn
						.setBackgroundResource(R.drawable.media_player_before);
				mImageBeforeBtn.setClickable(false);
				break;
			case CHANAGE_NEXT_BTN_BG_YES:
				mImageNextBtn
						.setBackgroundResource(R.drawable.media_player_next);
				mImageNextBtn.setClickable(true);
				break;
			case CHANAGE_PRE_BTN_BG_YES:
				mImageBeforeBtn
						.setBackgroundResource(R.drawable.media_player_before);
				mImageBeforeBtn.setClickable(true);
				break;
			// obj is the uploaded clip URL and arg1 its length; both go to the room as a message
			// with empty content, and any failure, such as no room in MUCManager, is only logged.
			case MESSAGE_VOICE_RESULT: {
				String data = (String) msg.obj;
				int time = msg.arg1;
				JSONObject json = new JSONObject();
				try {
					json.put("content", "");
					json.put("video_url", data);
					json.put("time", time);
					MUCManager.getInstance().getRoom().sendMessage(json.toString());
					Log.i(TAG, "upload video url:" + data);
					
				} catch(Exception e){
					e.printStackTrace();
					Log.i(TAG, "upload video url:" + e.getMessage());
				}
				
			}
				break;
			case UPDATE_MOVIE_INFO:
				_updataMovieName();
				break;
			case MESSAGE_VOICE_ERROR:
				Toast.makeText(getApplicationContext(), "语音上传失败", Toast.LENGTH_LONG).show();
				Log.i(TAG, "upload video fail");
				break;
			case CHANGE_RECORD_IMG:
				recordManager.refleshRecordWave(msg);
				break;
			case SDCARD_NOT_EXIST:
				Toast.makeText(ChatRoomActivity.this, "SD卡不存在", Toast.LENGTH_LONG).show();
				break;
			case TOO_LONG_VOICE_LENGTH:
				Toast.makeText(ChatRoomActivity.this, "录音时长应在60秒以内", Toast.LENGTH_LONG).show();
				break;
			// Appends the received message and scrolls the list to its last entry.
			case HAD_MESSAGE: {
				Bundle msgContent = msg.getData();
				addTextToList(msgContent.getString("content"),
						msgContent.getString("from"),
						msgContent.getBoolean("isMaster"),
						msgContent.getString("video_url"),
						msgContent.getInt("time"));
				adapter.notifyDataSetChanged();
				chatListView.setSelection(chatList.size() - 1);
			}
				break;
			case ENTER_ROOM: {
				// split takes a regular expression, so the "|" separator must be escaped; strs[0]
				// is the occupant JID and strs[1] the nickname.
				String[] strs = ((String) msg.obj).split("\\|");
				MemberData map = new MemberData();
				VCardManager manager = XmppConnection.getInstance()
						.getvCardManager();
				String url = "";
				try {
					VCard vcard = manager.retrieveVCard(strs[0]);
					url = vcard.getPhotoVal();
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.setName(strs[1]);
				map.setUrl(url);
				// A member already present is neither re-added nor announced, so repeated presence
				// from one person shows one toast.
				if (!friendListData.contains(map)) {
					friendListData.add(map);
					friendAdapter.notifyDataSetChanged();
					try {
						friendListTv.setText(String.valueOf(friendListData
								.size() - 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					SpannableString tSS = new SpannableString(strs[1] + " "
							+ getString(R.string.join_chatroom));
					ForegroundColorSpan fColSpan = new ForegroundColorSpan(
							getResources().getColor(
									R.color.channel_background));
					tSS.setSpan(fColSpan, 0, strs[1].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ToastUtil.showMessage(ChatRoomActivity.this, tSS,
							Toast.LENGTH_SHORT);
				}
			}
				break;
			case EXIT_ROOM:
				// Removes the first member whose name equals the nickname; the count is refreshed
				// and a leave toast shown even when no entry matched.
				String[] strLeaves = ((String) msg.obj).split("\\|");
				Iterator<MemberData> ite = friendListData.iterator();
				while (ite.hasNext()) {
					MemberData m =  ite.next();
					if (strLeaves[1] != null && strLeaves[1].equals(m.getName())) {
						ite.remove();
						break;
					}
				}
				friendAdapter.notifyDataSetChanged();
				try{
					friendListTv.setText(String.valueOf(friendListData
							.size() - 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
				SpannableString tSS = new SpannableString(strLeaves[1] + " "
						+ getString(R.string.leave_chatroom));
				ForegroundColorSpan fColSpan = new ForegroundColorSpan(
						getResources().getColor(
								R.color.channel_background));
				tSS.setSpan(fColSpan, 0, strLeaves[1].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ToastUtil.showMessage(ChatRoomActivity.this, tSS,
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void _stop() {
		super._stop();
		isDestroy = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The position is saved and playback stopped only if something is active. The room
		// receiver and the chat receiver are detached so no callbacks arrive after destroy.
		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
			mLastPos = mVV.getCurrentPosition();
			mVV.stopPlayback();
		}
		// HandlerThread.quit drops any EVENT_PLAY still queued; _finish calls quit as well, and a
		// second quit has no effect.
		mHandlerThread.quit();
		// Detaching the room receiver and the chat receiver keeps callbacks from reaching this
		// destroyed activity.
		if (room != null) {
			room.removeReceiver(this);
		}
		XmppConnection.getInstance().removeMessageReceiver(xmppReceiver);
		Log.v(TAG, "onDestroy");
	}

	private boolean isDestroy;

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = false;
			isDestroy = true;
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(ChatRoomActivity.this, "再按一次退出聊天室",
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				result = true;
			} else {
				if (room != null) {
					room.leave();
				}
				_closeWindow(R.anim.sm_mainmenu_window_show_in,
						R.anim.sm_mainmenu_window_show_out);
			}
		} else {
			result = super._onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * arg1 is a category: 1 means arg2 holds an InsideMessageID, as sent by onInfo and the cast
	 * lookup; 2 means the Bundle holds an int "TYPE" and, for type 2, a "MESSAGE" byte array whose
	 * first int is read as an id.
	 */
	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (msg != null) {
			switch (msg.arg1) {
			case 1: {
				switch (msg.arg2) {
				case InsideMessageID.PLAY_BUFFER_START:
					progressBar.setVisibility(View.VISIBLE);
					break;
				case InsideMessageID.PLAY_BUFFER_END:
					progressBar.setVisibility(View.INVISIBLE);
					break;
				/* 播放投屏部分 */
				case InsideMessageID.CAST_LIST_OK:
					if (devList.size() == 0) {
										csLayoutview.setVisibility(View.INVISIBLE);
										_stopLoadingDialog();
										Toast.makeText(ChatRoomActivity.this, "亲，无关联设备，请添加！",
												Toast.LENGTH_SHORT).show();
									} else if (devList.size() == 1) {
										doScreenCast(0);
										Toast.makeText(ChatRoomActivity.this,
												"投屏到电视:" + tplist.get(0), Toast.LENGTH_SHORT)
												.show();
									} else {
										mAdapter.notifyDataSetChanged();
										csLayoutview.setVisibility(View.VISIBLE);
										mTvListPopupWindow.showAtLocation(mImageCastScreen,
												Gravity.TOP, 0, 150);
										mTvListPopupWindow.showAsDropDown(mImageCastScreen);
									}
									_stopLoadingDialog();
					break;
			// The server message text carried in obj is not shown; the toast text is fixed.
			case InsideMessageID.CAST_LIST_ERROR:
				Toast.makeText(ChatRoomActivity.this, "获取可投屏的TV出错", Toast.LENGTH_SHORT).show();
				_stopLoadingDialog();
				break;
				default:
					break;
				}
			}
				break;
			case 2: {
				Bundle bundle = msg.getData();
				int type = bundle.getInt("TYPE");
				switch (type) {
				case 2: {
					byte[] data = bundle.getByteArray("MESSAGE");
					BytesStream stream = new BytesStream(data);
					int id = stream.readInt();
					switch (id) {
					default:
						break;
					}
				}
					break;
				default:
					break;
				}
			}
				break;
			default:
				break;
			}
		}
		Log.d(TAG, "_onMessage() end");
	}

	/**
	 * Restarts this activity with the stream URL, a "network" type and startTime in a Bundle
	 * merged into the extras, then calls _closeWindow(false).
	 */
	private void _startPlayLandscapeWindow(int startTime) {
		Log.i(TAG, "_startPlayLandscapeWindow() start.");
		Intent intent = new Intent(this, ChatRoomActivity.class);
		intent.putExtra("videoUrl", mVideoSource);

		intent.putExtra("videoName", videoName);
		intent.putExtra("type", "network");

		Bundle b = new Bundle();
		b.putInt("startTime", startTime);
		intent.putExtras(b);
		startActivity(intent);
		_closeWindow(false);
		Log.i(TAG, "_startPlayLandscapeWindow() end.");
	}

	/**
	 * Installs the click listeners for the player controls and the seek-bar listener; called from
	 * initUI after all control views are found.
	 */
	private void registerCallbackForControl() {
		// Hands the full playback and cast state to ChatRoomVideoPlayer with request code 300;
		// onActivityResult takes the position and device back when it returns result 301.
		imgBtnLandscapeVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "landscape");
				Intent intent = new Intent(ChatRoomActivity.this, ChatRoomVideoPlayer.class);
				intent.putExtra("title", videoName);
				intent.putExtra("url", mVideoSource);
				if (mVV != null) {
					intent.putExtra("startTime", mVV.getCurrentPosition());
				}
				intent.putExtra("VideoInfoList", strVideoInfoList);
				intent.putExtra("startIndex", mCurVideoPosition);
				intent.putExtra("type", videoType);
				// currentDevice is sent as JSON; Gson writes "null" when no TV has been chosen.
				intent.putExtra("currentDevice", gson.toJson(currentDevice)
						.toString());
				startActivityForResult(intent, 300);
			}
		});
		// Flips the stored "DanMu" flag: stored true hides the indicator and stores false, and the
		// reverse; the new state is sent to the TV only when one is selected.
		imgBtnDanmu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "danmu");
				boolean danmuFlag = false;
				danmuFlag = mSharePre.getBooleanData("DanMu");
				if (danmuFlag) {
					imageBtnBarr_notify.setVisibility(View.GONE);
					danmuFlag = false;
				} else {
					imageBtnBarr_notify.setVisibility(View.VISIBLE);
					danmuFlag = true;
				}
				mSharePre.setBooleanData("DanMu", danmuFlag);
				if (currentDevice != null) {
					// 发送弹幕开关消息给TV
					sendDanmuSwitchStateToTv(currentDevice, danmuFlag);
				}
			}

		});
		
		mImagePlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause and resume act on mVV directly and leave mPlayerStatus as it is;
				// _resetTimer cancels a pending hide of the control bars.
				if (mVV.isPlaying()) {
					mVV.pause();

					mImagePlayBtn
							.setBackgroundResource(R.drawable.media_player_play);
				} else {
					mVV.resume();
					mImagePlayBtn
							.setBackgroundResource(R.drawable.media_player_pause);
				}
				_resetTimer();
			}
		});
		// Previous and next share this reset: position 0, playback stopped if active, status IDLE,
		// loading dialog shown and both time labels set to 00:00.
		mImageBeforeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLastPos = 0;
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
					mVV.stopPlayback();
				}
				mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
				_startLoadingDialog(getString(R.string.str_data_loading));
				updateTextViewWithTimeFormat(mCurrPostion, 0);
				updateTextViewWithTimeFormat(mDuration, 0);
			}
		});
		mImageNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLastPos = 0;
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
					mVV.stopPlayback();
				}

				mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
				_startLoadingDialog(getString(R.string.str_data_loading));
				updateTextViewWithTimeFormat(mCurrPostion, 0);
				updateTextViewWithTimeFormat(mDuration, 0);
			}
		});
		// While the thumb is dragged the 200 ms poll is removed so it cannot move the thumb; on
		// release the player seeks to the thumb and polling restarts. The current-time label
		// follows the thumb during the drag.
		OnSeekBarChangeListener osbc1 = new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				int iseekPos = arg0.getProgress();
				mVV.seekTo(iseekPos);
				Log.v(TAG, "seek to " + iseekPos);
				mUIHandler.sendEmptyMessage(InsideMessageID.UPDATE_TOTALTIME);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				mUIHandler.removeMessages(InsideMessageID.UPDATE_TOTALTIME);
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				updateTextViewWithTimeFormat(mCurrPostion, arg1);
			}
		};
		mProgress.setOnSeekBarChangeListener(osbc1);
	}

	@Override
	protected void _onWindowResult(int request, int result, Intent data) {
		Log.d(TAG, "_onWindowResult() start");
		if (result == RESULT_OK) {
			mLastPos = data.getIntExtra("startTime", mLastPos);
			mCurVideoPosition = data.getIntExtra("startIndex", mCurVideoPosition);
			Log.d(TAG, "mCurPosition = " + mLastPos + " , mCurVideoPosition = " + mCurVideoPosition);
		}
		Log.d(TAG, "_onWindowResult() end");
	}

	/**
	 * 弹幕投屏 初始化View
	 */
	private void initCastScreenView() {
		View view = getLayoutInflater()
				.inflate(R.layout.activity_tv_list, null);
		view.setAlpha(0.9f);
		mTvListPopupWindow = new PopupWindow(view,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		csLayoutview = (FrameLayout) view.findViewById(R.id.castscreen);
		tvListView = (ListView) view.findViewById(R.id.tvList);
		mButton = (ImageButton) view.findViewById(R.id.dismiss_button);
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				csLayoutview.setVisibility(View.GONE);
				mTvListPopupWindow.dismiss();
			}
		});
		mTvListPopupWindow.setFocusable(true);
		// A ColorDrawable of 0 is fully transparent, used here for the list selector, the popup
		// background and the cache colour hint.
		tvListView.setSelector(new ColorDrawable(0));
		mTvListPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mAdapter = new ArrayAdapter<String>(this, R.layout.tv_textview,
				R.id.TextId, tplist);
		tvListView.setAdapter(mAdapter);
		tvListView.setCacheColorHint(0);
		tvListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(ChatRoomActivity.this, "投屏到电视", Toast.LENGTH_SHORT)
						.show();
				csLayoutview.setVisibility(View.GONE);
				mTvListPopupWindow.dismiss();
				doScreenCast(position);
			}
		});

		xmppReceiver = new XmppMessageReceiver() {
					@Override
					public void onMessageReceived(
							com.zalritix.msg.xmpp.Message arg0) {
						if (arg0.getBody() != null) {
							arg0.getType();
						}
					}
				};
		// Registration happens only here, so xmppReceiver is null when the user was not logged in
		// at _init.
		XmppConnection.getInstance().addMessageReceiver(xmppReceiver);
	}

	/** Detached at onDestroy. */
	private XmppMessageReceiver xmppReceiver;

	/**
	 * 投屏到所选设备
	 * 
	 * @param position
	 */
	private void doScreenCast(int position) {
		currentDevice = devList.get(position);
		Devices dev = devList.get(position);
		if (epgDetailData != null && dev != null) {
			sendCastMessage(epgDetailData, dev, 0,
					mSharePre.getBooleanData("DanMu"));
		}
	}

	/**
	 * Sends one XMPP message to the TV node built from the device's JID, TV name and anonymous
	 * uid. The Gson-built body names the series, the episode at mCurVideoPosition (which must be a
	 * valid index into mPlayerList), the player's current position and the danmu flag.
	 */
	private void sendCastMessage(EpgDetailData epgDetailData, Devices devices,
			int videoPos, boolean haveDanmu) {
		com.zalritix.msg.xmpp.Message msg = new com.zalritix.msg.xmpp.Message();
		User mUser = ((MainApplication) getApplication()).getmUser();
		com.zalritix.msg.xmpp.ComNode from = new com.zalritix.msg.xmpp.ComNode();
		from.setJid(mUser.getJid());
		from.setNickname(mUser.getNickName());
		from.setUid(new StringBuilder().append(mUser.getUid()).toString());
		msg.setFrom(from);
		com.zalritix.msg.xmpp.ComNode[] tos = new com.zalritix.msg.xmpp.ComNode[1];
		com.zalritix.msg.xmpp.ComNode to = new com.zalritix.msg.xmpp.ComNode();
		to.setUid(devices.getTvAnonymousUid());
		to.setNickname(devices.getTvName());
		to.setJid(devices.getjId());
		tos[0] = to;
		msg.setTo(tos);
		msg.setType(RemoteMutilScreenSender.MESSAGE_TYPE_TO_TV_SCREEN);
		msg.setSubject("send chatroom castscreen message");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("stype", 1);
		map.put("faceImg", mUser.getFaceImg());
		// content is the episode name and programId the episode id, both taken from the entry at
		// mCurVideoPosition.
		map.put("content", epgDetailData.mPlayerList.get(mCurVideoPosition).mName);
		map.put("playerType", "onDemand");
		map.put("action", "play");
		map.put("programSeriesId", epgDetailData.mId);

		map.put("programId", epgDetailData.mPlayerList.get(mCurVideoPosition).mId);
		map.put("startTime", mVV.getCurrentPosition());
		map.put("haveDanmu", haveDanmu);
		msg.setBody(gson.toJson(map));
		XmppConnection conn = XmppConnection.getInstance();
		conn.sendMessage(msg);
	}

	/***
	 * 发送弹幕到电视
	 */
	private void sendDanmuMessageToTv(Devices devices, String who,
			String content, String type, boolean isMyself) {
		Log.d(TAG, "sendDanmuMessageToTv() start");
		com.zalritix.msg.xmpp.Message msg = new com.zalritix.msg.xmpp.Message();
		User mUser = ((MainApplication) getApplication()).getmUser();
		com.zalritix.msg.xmpp.ComNode from = new com.zalritix.msg.xmpp.ComNode();
		from.setJid(mUser.getJid());
		from.setNickname(mUser.getNickName());
		from.setUid(new StringBuilder().append(mUser.getUid()).toString());
		msg.setFrom(from);
		com.zalritix.msg.xmpp.ComNode[] tos = new com.zalritix.msg.xmpp.ComNode[1];
		com.zalritix.msg.xmpp.ComNode to = new com.zalritix.msg.xmpp.ComNode();
		to.setJid(devices.getjId());
		to.setNickname(devices.getTvName());
		to.setUid(devices.getTvAnonymousUid());
		tos[0] = to;
		msg.setTo(tos);
		msg.setType(RemoteMutilScreenSender.MESSAGE_TYPE_TO_TV_SCREEN);// 透传类型
		msg.setSubject("send danmu castScreen message");
		JSONObject body = new JSONObject();
		try {
			body.put("from", who);
			body.put("content", content);
			body.put("isMyself", isMyself);
			body.put("type", type);
			body.put("playerType", "danmu");
			msg.setBody(body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XmppConnection conn = XmppConnection.getInstance();
		conn.sendMessage(msg);
		Log.d(TAG, "sendDanmuMessageToTv() end");
	}

	/***
	 * 发送弹幕开关状态到电视
	 */
	private void sendDanmuSwitchStateToTv(Devices dev, boolean haveDanmu) {
		Log.d(TAG, "sendDanmuSwitchStateToTv() start");
		com.zalritix.msg.xmpp.Message msg = new com.zalritix.msg.xmpp.Message();
		User mUser = ((MainApplication) getApplication()).getmUser();
		com.zalritix.msg.xmpp.ComNode from = new com.zalritix.msg.xmpp.ComNode();
		from.setJid(mUser.getJid());
		from.setNickname(mUser.getNickName());
		from.setUid(new StringBuilder().append(mUser.getUid()).toString());
		msg.setFrom(from);
		com.zalritix.msg.xmpp.ComNode[] tos = new com.zalritix.msg.xmpp.ComNode[1];
		com.zalritix.msg.xmpp.ComNode to = new com.zalritix.msg.xmpp.ComNode();
		to.setJid(dev.getjId());
		to.setNickname(dev.getTvName());
		to.setUid(dev.getTvAnonymousUid());
		tos[0] = to;
		msg.setTo(tos);
		msg.setType(RemoteMutilScreenSender.MESSAGE_TYPE_TO_TV_SCREEN);// 透传类型
		msg.setSubject("send danmu switch state message");
		JSONObject body = new JSONObject();
		try {
			body.put("playerType", "danmuSwitch");
			body.put("action", haveDanmu);
			msg.setBody(body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XmppConnection conn = XmppConnection.getInstance();
		conn.sendMessage(msg);
		Log.d(TAG, "sendDanmuSwitchStateToTv() end");
	}

	/**
	 * Formats a count of seconds, dropping hours when zero: 3725 gives hh 1, mm 2, ss 5 and
	 * "01:02:05"; 125 gives "02:05".
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second) {
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	/**
	 * The field is kept after release, so _resume can acquire it again.
	 */
	private void releaseWakeLock() {
		if (mWakeLock != null) {
			// The isHeld check matters because releasing a wake lock that is not held throws a
			// RuntimeException.
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	/** 视频活动间跳转 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 300 and 301 are the request and result codes used with ChatRoomVideoPlayer; an
		// "endStart" of 0 keeps the current mLastPos, and the TV chosen in full screen becomes
		// currentDevice here.
		if (requestCode == 300 && resultCode == 301) {
			int position = data.getIntExtra("endStart", 0);
			if (position != 0) {
				mLastPos = position;
			}
			mVV.seekTo(mLastPos);
			String deviceString = data.getStringExtra("currentDevice");
			currentDevice = gson.fromJson(deviceString,
					new TypeToken<Devices>() {
					}.getType());
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void _pause() {
		Log.d(TAG, "_pause() start.");
		super._pause();
		MobclickAgent.onPageEnd(POWER_LOCK);
		MobclickAgent.onPause(this);
		releaseWakeLock();
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			mLastPos = mVV.getCurrentPosition();
			mVV.stopPlayback();
		}
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		Log.d(TAG, "_pause() end.");
	}

	@Override
	protected void _resume() {
		Log.d(TAG, "_resume() start.");
		super._resume();
		if(videoType.contains("kandian_")|| videoType.equals("channel_zuixin")){
        	mImageCastScreen.setVisibility(View.GONE);
        }
		// 根据弹幕状态设置弹幕按钮的UI
		boolean danMuFlag = false;
		danMuFlag = mSharePre.getBooleanData("DanMu");
		if (danMuFlag) {
			imageBtnBarr_notify.setVisibility(View.VISIBLE);
		} else {
			imageBtnBarr_notify.setVisibility(View.GONE);
		}

		SharedPreferences settings = this.getSharedPreferences("video_position", Context.MODE_PRIVATE);
		before = settings.getString("isBefore", "");
		next = settings.getString("isNext", "");
		if (before != null && before.equals("before_no")) {
			mImageBeforeBtn.setClickable(false);
		}
		if (before == "") {
			mImageBeforeBtn.setBackgroundResource(R.drawable.media_player_before);
			mImageBeforeBtn.setClickable(true);
		}
		if (next != null && next.equals("next_no")) {
			mImageNextBtn.setClickable(false);
		}
		if (next == "") {
			mImageNextBtn
					.setBackgroundResource(R.drawable.media_player_next);
			mImageNextBtn.setClickable(true);
		}

		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onPageStart(POWER_LOCK);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, POWER_LOCK);
		MobclickAgent.onEventBegin(this, POWER_LOCK);
		isDestroy = false;
		if (mWakeLock != null) {
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}
		}
		if (isFirstShow == false) {
			// A pending EVENT_PLAY is removed before the new one is sent, so only one start
			// request waits in the queue.
			if (mCurVideoPosition != -1) {
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
					mVV.stopPlayback();
				}
				mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
				updateTextViewWithTimeFormat(mCurrPostion, 0);
				updateTextViewWithTimeFormat(mDuration, 0);
				if (mEventHandler.hasMessages(EVENT_PLAY)) {
					mEventHandler.removeMessages(EVENT_PLAY);
				}
				mEventHandler.sendEmptyMessage(EVENT_PLAY);
				Log.d(TAG, "_resume() end.");
			}
		} else {
			mEventHandler.sendEmptyMessage(EVENT_PLAY);
		}
		Log.d(TAG, "_resume() end.");
	}

	// 开始或停止隐藏播放控制条
	private boolean barShow = true;

	// 抬起手指时切换控制栏的显示
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP
				&& mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
			updateControlBar(!barShow);
		}
		return true;
	}

	// 显示和隐藏顶部控制栏
	public void updateControlBar(boolean show) {
		if (show) {
			_setTimer();
			mControllerBottom.setVisibility(View.VISIBLE);
			mControllerMiddle.setVisibility(View.VISIBLE);
			mControllerTop.setVisibility(View.VISIBLE);
		} else {
			_resetTimer();
			mControllerBottom.setVisibility(View.GONE);
			mControllerMiddle.setVisibility(View.GONE);
			mControllerTop.setVisibility(View.GONE);
		}
		barShow = show;
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void _finish() {
		super._finish();

		mHandler.removeCallbacks(runnableVideoList);
		mUIHandler.removeMessages(InsideMessageID.HINT_BOTTOM);
		MobclickAgent.onEventEnd(this, POWER_LOCK);
		Log.d(TAG, "_finish() start");
		isDestroy = true;
		mHandlerThread.quit();
		if (recordManager != null) {
			recordManager.releaseMediaRecorder();
		}
		Log.d(TAG, "_finish() end");
	}

	@Override
	public void onPlayingBufferCache(int arg0) {

	}

	/**
	 * 处理播放器的额外的提示信息. <br/>
	 * 
	 * @param what
	 *            播放器提示的信息类型
	 * @param extra
	 *            播放器额外信息的标记
	 * @return boolean true 表示接收并处理了该信息, false 表示未处理.
	 */
	@Override
	public boolean onInfo(int what, int extra) {
		Log.i(TAG, "what:" + what + "extra:" + extra);
		switch (what) {
		case 701: { // 开始缓冲
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 1;
			msg.arg2 = InsideMessageID.PLAY_BUFFER_START;
			mHandler.sendMessage(msg);
		}
			break;
		case 702: { // 缓冲结束
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 1;
			msg.arg2 = InsideMessageID.PLAY_BUFFER_END;
			mHandler.sendMessage(msg);
		}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean isErrored = false;

	/**
	 * 监听到视频播放出错. <br/>
	 * 
	 * @param what
	 *            错误类型码 <br/>
	 * @param extra
	 *            错误信息扩展码 <br/>
	 */
	@Override
	public boolean onError(int what, int extra) {
		Log.v(TAG, "onError");
		if (what != 305
				&& what != 301
				&& what != -110) {
			synchronized (SYNC_Playing) {
				SYNC_Playing.notify();
			}
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			mUIHandler.removeMessages(InsideMessageID.UPDATE_TOTALTIME);

		} else {
			synchronized (SYNC_Playing) {
				SYNC_Playing.notify();
			}
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			mUIHandler.removeMessages(InsideMessageID.UPDATE_TOTALTIME);
			if (!isErrored) {
				isErrored = !isErrored;
				Toast.makeText(this, "播放出错！", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	/**
	 * 监听到一次播放逻辑结束动作.
	 */
	@Override
	public void onCompletion() {
		Log.v(TAG, "onCompletion Start ");
		synchronized (SYNC_Playing) {
			SYNC_Playing.notify();
		}
		Log.v(TAG, "onCompletion end ");
	}

	/**
	 * 当视频播放器准备播放时.
	 */
	@Override
	public void onPrepared() {
		Log.v(TAG, "onPrepared");
		_stopLoadingDialog();
		mUIHandler.sendEmptyMessage(CHANAGE_PLAY_BUTTON_BG);
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		mUIHandler.sendEmptyMessage(InsideMessageID.UPDATE_TOTALTIME);
	}

	// 自定义播放器路由事件
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
				// 等待上一次播放结束
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
					synchronized (SYNC_Playing) {
						try {
							SYNC_Playing.wait();
							Log.v(TAG, "wait player status to idle");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				mVV.setVideoPath(mVideoSource);
				if (mLastPos > 0) {
					mVV.seekTo(mLastPos);
				}
				mVV.showCacheInfo(false);
				// PREPARING is set before start(). onPrepared later raises it to PREPARED, which is
				// the only state in which _pause saves the position.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				mVV.start();
				_setClickable();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * In the shown code it is used only by _finish, which removes pending posts of it from
	 * mHandler.
	 */
	Runnable runnableVideoList = new Runnable() {
		@Override
		public void run() {
			((MainApplication) getApplication()).getApiManager().playerStart();
		}
	};

	/**
	 * Run for UPDATE_MOVIE_INFO; only resets both time labels to 00:00.
	 */
	protected void _updataMovieName() {
		Log.d(TAG, "_updataMovieName() start");
		updateTextViewWithTimeFormat(mCurrPostion, 0);
		updateTextViewWithTimeFormat(mDuration, 0);
		Log.d(TAG, "_updataMovieName() end");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 根据弹幕状态设置弹幕按钮的UI
		boolean danMuFlag = false;
		danMuFlag = mSharePre.getBooleanData("DanMu");
		if (danMuFlag) {
			imageBtnBarr_notify.setVisibility(View.VISIBLE);
		} else {
			imageBtnBarr_notify.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes any pending HINT_BOTTOM before posting a new one, so repeated calls push the hide
	 * back by 5000 ms rather than queueing several fades.
	 */
	protected void _setTimer() {
		Log.d(TAG, "_resetTimer() start");
		_resetTimer();
		Message msg = new Message();
		msg.what = InsideMessageID.HINT_BOTTOM;
		mUIHandler.sendMessageDelayed(msg, SHOWTIME);
	}

	protected void _resetTimer() {
		mUIHandler.removeMessages(InsideMessageID.HINT_BOTTOM);
	}

	/**
	 * One 1500 ms fade-out AnimationSet is started on all three bars; when it ends they are set
	 * GONE, since an alpha animation alone does not change visibility.
	 */
	private void _startHintBottomAnimation() {
		Log.d(TAG, "_startHintBottomAnimation() start");
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		AnimationSet animations = new AnimationSet(true);
		animations.addAnimation(alpha);
		animations.setDuration(1500);
		animations.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				mControllerBottom.setVisibility(View.GONE);
				mControllerTop.setVisibility(View.GONE);
				mControllerMiddle.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		mControllerBottom.startAnimation(animations);
		mControllerTop.startAnimation(animations);
		mControllerMiddle.startAnimation(animations);
		Log.d(TAG, "_startHintBottomAnimation() end");
	}

	/**
	 * Seeking is disabled for types containing "kandian_zuixin" or equal to "channel_zuixin", and
	 * enabled otherwise; the play button stays unclickable until _setClickable.
	 */
	protected void _setNoClickable() {
		Log.d(TAG, "_setNoClickable() start");
		if(videoType.contains("kandian_zuixin")|| videoType.equals("channel_zuixin")){
			mProgress.setEnabled(false);
		}else{
			mProgress.setEnabled(true);
		}
		mUIHandler.sendEmptyMessage(CHANAGE_NEXT_BTN_BG_NOT);
		mUIHandler.sendEmptyMessage(CHANAGE_PRE_BTN_BG_NOT);
		mImagePlayBtn.setBackgroundResource(R.drawable.media_player_play);
		mImagePlayBtn.setClickable(false);
		Log.d(TAG, "_setNoClickable() end");
	}

	/**
	 * Called from EventHandler after start(); the icon changes are posted to mUIHandler.
	 */
	protected void _setClickable() {
		Log.d(TAG, "_setClickable() start");
		mUIHandler.sendEmptyMessage(CHANAGE_NEXT_BTN_BG_YES);
		mUIHandler.sendEmptyMessage(CHANAGE_PRE_BTN_BG_YES);
		mImagePlayBtn.setClickable(true);
		Log.d(TAG, "_setClickable() end");
	}

	private void _startLoadingDialog(String hint) {
		Log.d(TAG, "_startLoadingDialog() start");
		// Loading.show and close are static, so one dialog is shared; _stopLoadingDialog closes it
		// only when it is showing.
		Loading.show(this, "", hint);
		Log.d(TAG, "_startLoadingDialog() end");
	}

	private void _stopLoadingDialog() {
		Log.d(TAG, "_stopLoadingDialog() start");
		if (Loading.isShowing()) {
			Loading.close();
		}
		Log.d(TAG, "_stopLoadingDialog() end");
	}

	/**
	 * startService returns null when the service cannot be found, which this reports as false.
	 */
	protected boolean _startHttpService() {
		Log.d(TAG, "_startHttpService() start");
		boolean result = false;
		Intent intent = new Intent(this, HttpService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startService(intent) == null) {
			Log.e(TAG, "_startHttpService() failed!");
		} else {
			result = true;
		}
		Log.d(TAG, "_startHttpService() end");
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_state:
			if (edit_message.getVisibility() == View.VISIBLE) {
				edit_message.setVisibility(View.INVISIBLE);
				mRecordButton.setVisibility(View.VISIBLE);
			} else {
				edit_message.setVisibility(View.VISIBLE);
				mRecordButton.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}

	}

}
