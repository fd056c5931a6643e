/*
 * Plays a video stream in a BVideoView and overlays chat-room traffic on it: text messages scroll
 * across as danmaku and voice messages slide across as clickable items. Room messages arrive as a
 * broadcast, are turned into a Bundle and posted to handler, and each one is also forwarded over
 * XMPP to the currently selected TV device. The cast button fetches same-network TVs on a worker
 * thread, and _onMessage then either casts straight to a single device or shows a pick list.
 * Playback is started on a HandlerThread through EventHandler, which blocks on SYNC_Playing while
 * the player is not idle; onError and onCompletion release it. mUIHandler applies all timed UI
 * updates, including a 200 ms position-polling loop that onPrepared starts. Each exit path returns
 * the play position as "endStart" with result code 301.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvatro.framework.MsManager;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.ConnectedInfo;
import com.zalritix.istouch.client.screenmoving.entity.Devices;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.remotescreen.RemoteMutilScreenSender;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.window.adapter.ChatRoomFriendsAdapter;
import com.zalritix.istouch.client.screenmoving.window.adapter.MyChatAdapter;
import com.zalritix.istouch.client.screenmoving.window.adapter.VideoInfoAdapter;
import com.zalritix.istouch.client.screenmoving.window.view.CommonImageWithTextView;
import com.zalritix.istouch.client.screenmoving.window.view.HorizontalListView;
import com.zalritix.istouch.client.screenmoving.window.view.PlayerProgressBar;
import com.zalritix.istouch.client.screenmoving.xmpp.MUCManager;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.istouch.framework.dialog.Loading;
import com.elvatro.framework.udp.data.BytesStream;
import com.zalritix.msg.xmpp.ComNode;
import com.zalritix.msg.xmpp.MucMessageReceiver;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.msg.xmpp.VCardManager;
import com.zalritix.msg.xmpp.XmppMessageReceiver;
import com.zalritix.videoplus.client.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;

/**
 * All five player callbacks are registered on mVV in initUI. onPrepared, onError and onCompletion
 * move mPlayerStatus and SYNC_Playing, which the playback thread depends on.
 */
public class ChatRoomVideoPlayer extends ISTouchWindowAdapter  implements
BVideoView.OnPreparedListener, BVideoView.OnCompletionListener,
BVideoView.OnErrorListener, BVideoView.OnInfoListener,
BVideoView.OnPlayingBufferCacheListener{
	/**
	 * Devices reported on the same network, kept index-aligned with tplist, so a row position in
	 * the cast list picks the same entry here in doScreenCast.
	 */
	private List<Devices> devList = new ArrayList<Devices>();
	private ArrayList<Map<String, String>> friendListData;
	/**
	 * Action the receiver in initData listens for. The broadcast must carry a Bundle extra
	 * "message" whose int "type" is 1 and whose "body" is a JSON string, with the sender in
	 * "from".
	 */
	public static String ROOM_MESSAGE_RECEIVER="com.zalritix.istouch.client.screenmoving.window.chatroomvideoplay.message";
	private BroadcastReceiver messageRecivier;
	MyChatAdapter adapter;
	private Gson gson = new Gson();
	private TextView friendListTv;
	private HorizontalListView mFrindList;
	private FrameLayout csLayoutview;
	private ChatRoomFriendsAdapter friendAdapter;
	private ListView tvListView;
	private ImageButton mButton;
	private String mTitle;
	private RollTextView videoTitle;
	private boolean isDestroy;
	
	/**
	 * Backing list of mAdapter. The adapter holds this same instance, so it is changed in place
	 * with clear and addAll and then notifyDataSetChanged is called, rather than being replaced.
	 */
	private ArrayList<String> tplist = new ArrayList<String>();
	
    /**
     * Runs EVENT_PLAY on mHandlerThread's looper, so the blocking wait in EventHandler never
     * stalls the main thread. Both are quit in onDestroy and in _finish.
     */
    private EventHandler mEventHandler;
    private HandlerThread mHandlerThread;
    private final static int REQUEST_CODE = 10;
    private static final int RESULT_CODE = 112;
    
    private String videoName = null;
    /**
     * TV that forwarded danmaku and the danmaku on/off switch are sent to. It comes from the
     * "currentDevice" extra or is set by doScreenCast, and is handed back to the caller as JSON on
     * exit.
     */
    private Devices currentDevice;
    private String videoType;
    /**
     * Series data parsed from the "VideoInfoList" extra. sendCastMessage reads mPlayerList at
     * mCurVideoPosition, so that index must be within the list when casting.
     */
    private EpgDetailData epgDetailData;
    private String roomJid="";
    private boolean isJoin = false;
    private String roomFromId="";
    MucRoom room;
    ArrayList<HashMap<String, Object>> chatList = null;
    private Button btn_edit = null;
    private Button btn_send = null;
    private EditText edit_message = null;
    private ListView chatListView;
    private ImageButton backButton = null;
    private boolean isFirstShow = true;
    
    /**
     * Index into epgDetailData.mPlayerList. The field starts at -1, which _resume treats as having
     * no video to restart, but _initView overwrites it with the "startIndex" extra, defaulting to
     * 0.
     */
    protected int mCurVideoPosition = -1;
    private final String TAG = ChatRoomVideoPlayer.class.getSimpleName();
    
    private String AK = "YOUR_BAIDU_AK"; //替换成你的AK,SK
    private String SK = "YOUR_BAIDU_SK";
    private String mVideoSource = null;
    
    private FrameLayout mControllerBottom = null;
    private LinearLayout mControllerTop = null;
    private SeekBar mProgress = null;
    private TextView mDuration = null;
    private TextView mCurrPostion = null;
    private ImageView mDefaultBg = null;
    
    private static final String POWER_LOCK = "VideoList2Activity";
    private boolean isCastScreenState = false;

    private static final int ANIMATION_TIMEOUT = 1500;
    protected static final int SHOWTIME = 5000;
    protected static final int LOAD_VIDEOLIST_TIMEOUT = 10;
    
    protected Cursor mCursor = null;

    protected ImageButton mImagePlayBtn = null;
    protected ImageButton mImageBeforeBtn = null;
    protected ImageButton mImageNextBtn = null;

    protected VideoInfoAdapter mVideoInfoAdapter = null;
    
    /**
     * Position to resume from. EventHandler seeks to it only when it is greater than 0, and _pause
     * and onDestroy store the live position here before stopping.
     */
    private int mLastPos = 0;
    /**
     * Goes from IDLE to PREPARING in EventHandler, then to PREPARED in onPrepared. It returns to
     * IDLE on error, in _pause, and when the previous or next button or _resume resets playback.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    private BVideoView mVV = null;
    
    /**
     * Monitor shared between the playback thread, which waits on it while the player is busy, and
     * the player callbacks onError and onCompletion, which notify it.
     */
    private final Object SYNC_Playing = new Object();
    private PowerManager.WakeLock mWakeLock = null;
    private boolean mIsHwDecode = false;
    
    /**
     * what codes for mUIHandler follow; they must stay distinct from each other and from
     * InsideMessageID.HINT_BOTTOM (3), because they share one switch. EVENT_PLAY is used only with
     * mEventHandler.
     */
    private final int EVENT_PLAY = 0;
        
    private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
     
    private final int CHANAGE_PLAY_BUTTON_BG = 20;
    private final int CHANAGE_NEXT_BTN_BG_NOT = 30;
    private final int CHANAGE_PRE_BTN_BG_NOT = 40;
    private final int CHANAGE_NEXT_BTN_BG_YES = 50;
    private final int CHANAGE_PRE_BTN_BG_YES = 60;
    private final int UPDATE_MOVIE_INFO = 70;
    
    private final int PROGRESSBAR_VISIBLE = 80;
    private final int PROGRESSBAR_GONE = 90;
    
    /**
     * Whether the control bars are taken to be visible; onTouchEvent shows them when false and
     * hides them when true.
     */
    private boolean barShow = true;
    
    
    private String mVideoPosition = null;
    private String before = null;
    private String next = null;
    
    private long firstTime = 0;
    
    private BaseDanmakuParser mParser;
    private IDanmakuView mDanmakuView;
    private BasePreferences mSharePre;
    protected ImageButton mImagePlayback = null;
    protected ImageButton mImageStopBtn = null;
    protected ImageButton mImageBarrage = null;
    protected ImageButton mImagePlayinfo = null;
    protected ImageButton mImageBtntvconnect = null;
    protected ImageButton mImageCastScreen = null;
    protected TextView mTextViewVideoName = null;
    private final int LAYOUT_BG = 110;
    private PlayerProgressBar mProgressBar;
    private CommonImageWithTextView mNotifyView;
    private ImageButton toChatRoom;//返回互动大厅的按钮
    private RelativeLayout danmuLayout = null;
    protected boolean mIsNetWorkVideo = false;
    protected List<VideoInfo> mVideoInfoList = null;
    
    ArrayAdapter<String> mAdapter;
	@Override
	protected void _init(Bundle savedInstanceState) {
		// _initView runs before mSharePre exists. That works because the only mSharePre read in
		// initUI happens inside a click listener, which runs later.
		super._init(savedInstanceState);
		_initView();
		mSharePre = new BasePreferences(this);
		// The cast list views, mAdapter and xmppReceiver are created only when the stored
		// "isLogin" flag is true.
		boolean islogin = mSharePre.getBooleanData("isLogin");
		if(islogin){
			//init cast_screen_view
			initCastScreenView();
		}
	}

    /**
     * Reads the launch extras, builds the UI and the playback thread in _init2, then subscribes to
     * room messages in initData.
     */
    private void _initView() {
    	 setContentView(R.layout.controllerplaying);
        //获取传递过来的进度参数
        Intent intent = getIntent();
        
        
        if(intent != null){
        	// Start position handed over by the launching screen. EventHandler seeks here before
        	// the first start.
        	mLastPos = intent.getIntExtra("startTime", 0);
        	mVideoSource = intent.getStringExtra("url");
        	videoName = intent.getStringExtra("title");
        	isJoin = intent.getBooleanExtra("isJoin", false);
        	roomFromId = intent.getStringExtra("roomId");
        	
        	 //来自服务器的 视频数据
            
            String strVideoInfoList = intent.getStringExtra("VideoInfoList");
            epgDetailData = gson.fromJson(strVideoInfoList, new TypeToken<EpgDetailData>() {   }.getType());
            mCurVideoPosition = intent.getIntExtra("startIndex", 0);
            
            
            videoType = intent.getStringExtra("type");
        	currentDevice = gson.fromJson(intent.getStringExtra("currentDevice"), new TypeToken<Devices>() {   }.getType());
        	
        }
        
        // chatList is allocated before _init2 and initData, so it already exists when the first
        // room message arrives.
        chatList = new ArrayList<HashMap<String,Object>>();
        // _init2 must come first: it creates the views, the danmaku view and recordManager that
        // the message receiver registered in initData uses.
        _init2();
        initData();
        
        // For video types containing both "kandian_" and "channel_zuixin", the cast button is
        // hidden, so no cast list can be requested for them.
        if(videoType.contains("kandian_")&&videoType.contains("channel_zuixin")){
    		mImageCastScreen.setVisibility(View.GONE);
        }
    	 
    }
    /**
	 * Resume过程
	 */
	@Override
	protected void onResume() {
		// Applies the stored "DanMu" choice each time the window comes forward. This keeps the
		// overlay and its indicator icon in step with a toggle made earlier.
		super.onResume();
		boolean danmuFlag = mSharePre.getBooleanData("DanMu");
		if(danmuFlag){
			imgBtnDanmuNotify.setVisibility(View.VISIBLE);	
			mDanmakuView.show();
		}else{
			imgBtnDanmuNotify.setVisibility(View.GONE);	
			mDanmakuView.hide();
		}
	}
//接受消息
    private void initData() {
        // Takes the room held by MUCManager; here only its JID is kept, for logging.
        MucRoom room = MUCManager.getInstance().getRoom();
        ((MainApplication)getApplication()).getmUser();
        roomJid = room.getJID();
        Log.i(TAG, "join"+roomJid);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(ROOM_MESSAGE_RECEIVER);
        // With registerReceiver and no handler argument, onReceive runs on the main thread, so
        // posting to handler here keeps the same order as arrival.
        messageRecivier=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle messageBundle = intent.getBundleExtra("message");
				int type = messageBundle.getInt("type");
                switch (type){
                    
						case 1:{
							String bodys = messageBundle.getString("body");
	                        String from = messageBundle.getString("from");
	                        try {
								JSONObject body = new JSONObject(bodys);
								String content = body.optString("content");
	                            String video = body.optString("video_url");
	                            // optString returns an empty string for missing keys, so a message
	                            // is dropped only when both "content" and "video_url" are empty.
	                            // For example, {"content":"hi"} passes, and {"time":3} is dropped.
	                            if (!(TextUtils.isEmpty(content) && TextUtils.isEmpty(video))) {
	                                Message message = new Message();
	                                message.what = 1;
	                                Bundle data = new Bundle();
	                                data.putString("content", content);
	                                // Html.fromHtml turns the sender string into plain text, so
	                                // entities and tags in a nickname don't reach the overlay or
	                                // the TV.
	                                data.putString("from", Html.fromHtml(from).toString());
	                                data.putString("video_url", video);
	                                data.putInt("time", body.optInt("time"));

	                                boolean isMaster = false;
	                                User user = ((MainApplication) getApplication()).getmUser();
	                                // A message counts as the user's own (isMaster) when the plain
	                                // sender text equals the logged-in user's nickname. A
	                                // different display name therefore marks it as someone else's.
	                                if (Html.fromHtml(from).toString().equals(user.getNickName())) {
	                                    isMaster = true;
	                                } else {
	                                    isMaster = false;
	                                }
	                                data.putBoolean("isMaster", isMaster);
	                                message.setData(data);
	                                handler.sendMessage(message);

	                                // A non-empty "video_url" marks a voice message. That URL is
	                                // what addVoiceToLayout later attaches to the sliding item.
	                                String messageType = TextUtils.isEmpty(video) ? "text"
	                                        : "voice";
	                                // The local display was already posted above. The catch means
	                                // a failure while sending to the TV, such as when no device
	                                // has been chosen yet, does not stop the receiver.
	                                try {
	                                	sendDanmuMessageToTv(currentDevice, Html.fromHtml(from).toString(), content, messageType, isMaster);
									} catch (Exception e) {
										e.printStackTrace();
									}
	                            }
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                        
						}
                     break;
                        
							}
				
			}
        };
        registerReceiver(messageRecivier, filter);

    }
    /**
     * Appends one chat row to chatList as a map with keys "name", "message" and "isMaster". Any
     * adapter reading chatList must use these keys.
     */
    private void addTextToList(String message,String string, boolean isMaster)
	{
    	
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", string);
		map.put("message", message);
		map.put("isMaster", isMaster);
		chatList.add(map);
		
	}
    /**
     * 创建锁，初始化ui，开启handlerThrea
     */
    private void _init2() {
        // FULL_WAKE_LOCK keeps the screen and keyboard light on while held. _resume acquires it
        // and _pause releases it, so it is held only while the window is in the foreground.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
        		.newWakeLock(PowerManager.FULL_WAKE_LOCK, POWER_LOCK);
        initUI();
        // THREAD_PRIORITY_BACKGROUND keeps the waiting and player setup in EventHandler from
        // competing with UI work.
        mHandlerThread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
        // The buffering bar is requested through the queue, so it appears only after initUI has
        // hidden it. It stays up until onPrepared or an onInfo end-of-buffering event sends
        // PROGRESSBAR_GONE.
        this.mUIHandler.sendEmptyMessage(PROGRESSBAR_VISIBLE);// 显示进度条
        //初始化语音界面
        recordManager = new RecordManager(this);
    }
    
    private RecordManager recordManager;//语音管理类
    private RelativeLayout voice_layout;//语音布局
    
    private ImageButton imgBtnDanmuNotify;
    
    /**
     * Binds all views, wires the cast, danmaku, back and control listeners, and configures mVV and
     * the danmaku view. Only the first play request, sent later from _resume, starts playback.
     */
    private void initUI() {
        Log.d(TAG, "initUI() start");
        voice_layout = (RelativeLayout) findViewById(R.id.voice_layout);
        
        
        layoutBg = (LinearLayout) findViewById(R.id.layout_bg);
        Message msg = new Message();
        msg.what = LAYOUT_BG;
        // The background layout is hidden 200 ms after setup through LAYOUT_BG, so it covers the
        // player area only briefly during start-up.
        mUIHandler.sendMessageDelayed(msg, 200);
        
        mImagePlayBtn = (ImageButton) findViewById(R.id.imageBtnplay);

        mImageBeforeBtn = (ImageButton) findViewById(R.id.imageBtnbefore);
        // The previous and next buttons start dimmed to 30% alpha, not clickable, and gone. Only
        // the mUIHandler and _resume paths change them later.
        mImageBeforeBtn.setAlpha(0.3f);
        mImageBeforeBtn.setClickable(false);
        mImageBeforeBtn.setVisibility(View.GONE);

        mImageNextBtn = (ImageButton) findViewById(R.id.imageBtnNext);
        mImageNextBtn.setAlpha(0.3f);
        mImageNextBtn.setClickable(false);
        mImageNextBtn.setVisibility(View.GONE);

        mImageStopBtn = (ImageButton) findViewById(R.id.imageBtnExit);

        mImagePlayback = (ImageButton) findViewById(R.id.imageBtnback);
        
        // mControllerTop holds R.id.layoutBottom and mControllerBottom holds R.id.layoutTop. Every
        // show, hide and fade treats both together, so the pairing only matters if they are ever
        // handled separately.
        mControllerTop = (LinearLayout) findViewById(R.id.layoutBottom);
        mControllerBottom = (FrameLayout) findViewById(R.id.layoutTop);
        
        mProgress = (SeekBar) findViewById(R.id.seekBarBtn);
        mDuration = (TextView) findViewById(R.id.texttotaltime);
        mCurrPostion = (TextView) findViewById(R.id.textcurtime);
        mProgressBar = (PlayerProgressBar)findViewById(R.id.progressBar);
        mNotifyView = (CommonImageWithTextView)findViewById(R.id.control_notify_view);
        mProgressBar.setVisibility(View.GONE);
        mNotifyView.setVisibility(View.GONE);
        findViewById(R.id.notify_num).setVisibility(View.GONE);
        
        mImagePlayinfo = (ImageButton) findViewById(R.id.imageBtnInfo);
        mImagePlayinfo.setVisibility(View.GONE);
        
        toChatRoom = (ImageButton)findViewById(R.id.imageBtnApio);
        toChatRoom.setBackgroundResource(R.drawable.landscape_video);
        
        mImageCastScreen = (ImageButton) findViewById(R.id.imageBtnCastscreen);
        // Clears the previous results first, so a stale list is not shown while the new lookup
        // runs. The network call then runs off the main thread.
        mImageCastScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				devList.clear();
				tplist.clear();
				final MsManager msManager = MainApplication.getmMsManager();
    			final User user = ((MainApplication)getApplication()).getmUser();
    			
    			if(user!=null&&msManager!=null){
    	        	new Thread(new Runnable() {// 起线程操作
    	    			public void run() {
    	    					String result = msManager.getPhoneScreenProjection(String.valueOf(user.getUid()));
    	    					try {
    	    						// An empty or null server reply is treated as a failure and
    	    						// reported as CAST_LIST_ERROR, the same as a non-zero code or
    	    						// unparsable JSON.
    	    						if(TextUtils.isEmpty(result)){
                                    	Message msg=new Message();
                                    	msg.arg1=1;
                                    	msg.arg2=InsideMessageID.CAST_LIST_ERROR;
                                    	mHandler.sendMessage(msg);
                                    }else{
                                    	  JSONObject json = new JSONObject(result);
                  						// A reply code of 0 means success. The "message" field
                  						// then holds a nested JSON string that ConnectedInfo
                  						// parses into the device list.
                  						int code = json.optInt("code");
                  						if(code == 0){
                  							String object = json.optString("message");
                  							ConnectedInfo info = new ConnectedInfo(new JSONObject(object));
                  							final List<Devices> foundDevs = new ArrayList<Devices>();
                  							final List<String> foundNames = new ArrayList<String>();
                  							for (int i = 0; i < info.getList().size(); i++) {
                  								Devices device = info.getList().get(i);
                  								// Only devices whose state equals
                  								// "TOGETHER_SAME_NET" are offered. For example, a
                  								// list of three devices with one such device leads
                  								// straight to doScreenCast(0).
                  								if (device.getState().equals("TOGETHER_SAME_NET")) {
                  									foundDevs.add(device);
                                                      foundNames.add(device.getTvName());
                  								}
                  							}
                  							// The shared lists, which back mAdapter, are replaced
                  							// inside a Runnable posted to mHandler. The
                  							// CAST_LIST_OK message is sent to the same handler
                  							// afterwards, so the replacement runs first.
                  							mHandler.post(new Runnable() {
                  								@Override
                  								public void run() {
                  									devList.clear();
                  									tplist.clear();
                  									devList.addAll(foundDevs);
                  									tplist.addAll(foundNames);
                  								}
                  							});
                  							Message msg=new Message();
                  							msg.arg1=1;
                  							msg.arg2=InsideMessageID.CAST_LIST_OK;
                  							mHandler.sendMessage(msg);
                  						} else {
                  							Message msg=new Message();
                  							msg.arg1=1;
                  							msg.arg2=InsideMessageID.CAST_LIST_ERROR;
                  							msg.obj = json.optString("message");
                  							mHandler.sendMessage(msg);
                  						}
                                    }
    	    					} catch (JSONException e1) {
    	    						e1.printStackTrace();
    	    						Log.i(TAG, "error");
    	    						Message msg=new Message();
                                	msg.arg1=1;
                                	msg.arg2=InsideMessageID.CAST_LIST_ERROR;
                                	mHandler.sendMessage(msg);
    	    					}
    	    					
    	    			}
    	    		}).start();
    	        	
              	}else{
            		Toast.makeText(ChatRoomVideoPlayer.this, "用户信息错误，请重新登录", Toast.LENGTH_LONG).show();
            		_stopLoadingDialog();
            	}
              }
    	 });
        mTextViewVideoName = (TextView) findViewById(R.id.textName);
        //填充视频名称
        mTextViewVideoName.setText(this.videoName);
        
        findViewById(R.id.summary).setVisibility(View.GONE);
        imgBtnDanmuNotify = (ImageButton)findViewById(R.id.imageBtnBarr_notify);
        
        
        //注册ui监听
        registerCallbackForControl();
        //设置ak,sk,至官网注册，创建应用，可获得AK， SK
        BVideoView.setAKSK(AK, SK);
        mVV = (BVideoView) findViewById(R.id.video_view);
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setOnPlayingBufferCacheListener(this);
        mVV.setUserAgent("###MOBILE");
        // 0 硬解码，1 软解码
        mVV.setDecodeMode(mIsHwDecode ? 0
                : 1);
        
        Log.d(TAG, "initUI() end");
        
        
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        
        mImageBarrage = (ImageButton)findViewById(R.id.imageBtnBarr);
        // Flips the stored "DanMu" flag, shows or hides the overlay and its indicator, then tells
        // the current TV the new state. Nothing is sent when no device has been chosen.
        mImageBarrage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean danmuFlag = mSharePre.getBooleanData("DanMu");
				if(danmuFlag){
					danmuFlag = false;
					imgBtnDanmuNotify.setVisibility(View.GONE);
					mDanmakuView.hide();
				}else{
					danmuFlag = true;
					imgBtnDanmuNotify.setVisibility(View.VISIBLE);
					mDanmakuView.show();
				}
				mSharePre.setBooleanData("DanMu", danmuFlag);
				if(currentDevice!=null){
		    		sendDanmuSwitchStateToTv(currentDevice, danmuFlag);
				}
			}
		});

        // The global style draws outlined text with a stroke width of 3. Duplicate merging is
        // turned off, so identical messages from several users each appear.
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false);
        if (mDanmakuView != null) {
            // The parser is built from the bundled raw resource. The callback starts the danmaku
            // view once it is prepared, and live messages are then added on top through
            // addDanmaku.
            mParser = createParser(this.getResources().openRawResource(R.raw.comments));
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });
            // The view is hidden right after prepare; onResume and _resume show it again only if
            // the stored "DanMu" flag is true.
            mDanmakuView.prepare(mParser);
            mDanmakuView.hide();
        }
        
        
        // Returns the current position as "endStart" and the chosen device as JSON, with result
        // code 301. Gson writes "null" when no device is set.
        mImagePlayback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isDestroy = true;
				Intent intent = getIntent();
				intent.putExtra("endStart", mVV.getCurrentPosition());
				intent.putExtra("currentDevice", gson.toJson(currentDevice).toString());
				setResult(301, intent);
				_closeWindow(R.anim.sm_mainmenu_window_show_in,
                        R.anim.sm_mainmenu_window_show_out);		
			}
		});
        
	}
	/**
	 * Builds a right-to-left scrolling comment and adds it to the live overlay; handler's case 1
	 * calls this for text messages.
	 */
	private void addDanmaku(boolean islive,String text) {
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
       
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
        danmaku.isLive = islive;
        // The comment is stamped 3000 ms ahead of the view's current time, so it enters the
        // overlay about three seconds after being added.
        danmaku.time = mDanmakuView.getCurrentTime() + 3000;
        // Size scales with screen density: at density 2.0 it is 30 × 1.4 = 42, and at density 3.0
        // it is 30 × 2.4 = 72.
        danmaku.textSize =  30 *(mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.WHITE;
        
       mDanmakuView.addDanmaku(danmaku);
       
    }
    /**
     * Disables seeking, queues the previous and next buttons to turn off, and shows the play icon
     * with the play button made inert.
     */
    protected void _setNoClickable(){
    	Log.d(TAG , "_setNoClickable() start");
    	
    	// 更新progress
        mProgress.setEnabled(false);
    	
    	 // 重置按钮事件
        this.mUIHandler.sendEmptyMessage(CHANAGE_NEXT_BTN_BG_NOT);
        this.mUIHandler.sendEmptyMessage(CHANAGE_PRE_BTN_BG_NOT);
       
        mImagePlayBtn.setBackgroundResource(R.drawable.media_player_play);
        mImagePlayBtn.setClickable(false);
        
        Log.d(TAG , "_setNoClickable() end");
    }
    
    /**
     * This is called from EventHandler on the playback thread, so the previous and next changes go
     * through mUIHandler to run on its thread.
     */
    protected void _setClickable(){
    	Log.d(TAG , "_setClickable() start");
    	
        mUIHandler.sendEmptyMessage(CHANAGE_NEXT_BTN_BG_YES);
        mUIHandler.sendEmptyMessage(CHANAGE_PRE_BTN_BG_YES);
        
        // 重置按钮事件
        mImagePlayBtn.setClickable(true);
        
        Log.d(TAG , "_setClickable() end");
    }
    
    @Override
    protected void _stop() {
        super._stop();
        isDestroy = true;
    }
    
    @Override
    public void onDestroy() {
        // If the player has left IDLE, the position is saved and playback stopped before the
        // thread and listeners are torn down.
        super.onDestroy();
        if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            mLastPos = mVV.getCurrentPosition();
            mVV.stopPlayback();
        }
        // Quitting the looper drops any EVENT_PLAY still queued; a thread blocked in wait is not
        // woken by this.
        mHandlerThread.quit();
        if(messageRecivier!=null){
        unregisterReceiver(messageRecivier);
        }
        XmppConnection.getInstance().removeMessageReceiver(xmppReceiver);
        Log.v(TAG, "onDestroy");    
    }
 
    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:{
			isDestroy = true;
			Intent intent = getIntent();
			intent.putExtra("endStart", mVV.getCurrentPosition());
			intent.putExtra("currentDevice", gson.toJson(currentDevice).toString());
			setResult(301, intent);
			_closeWindow(R.anim.sm_mainmenu_window_show_in,
                    R.anim.sm_mainmenu_window_show_out);	
			}
        break;
        }
        
        Log.d(TAG, "_onKeyDown() end");
        return super._onKeyDown(keyCode, event);
    }
    
    @Override
    protected void _onMessage(Message msg) {
        Log.d(TAG, "_onMessage() start");
        
        if(msg != null) {
            switch(msg.arg1) {
            case 1: // 投屏消息
                switch(msg.arg2) {
                case InsideMessageID.CAST_LIST_OK:
                	
                	// With no device, the picker is hidden and the user is told to add one. With
                	// exactly one, it is cast to directly. With several, the list is refreshed and
                	// shown for a choice.
                	if(devList.size()==0){
                    	csLayoutview.setVisibility(View.INVISIBLE);
                    	_stopLoadingDialog();
                		Toast.makeText(this, "亲，无关联设备，请添加！", Toast.LENGTH_SHORT).show();
        				
                	}else if(devList.size()==1){
                		doScreenCast(0);
                    	Toast.makeText(this, "投屏到电视:"+tplist.get(0), Toast.LENGTH_SHORT).show();
                	}else{
                		mAdapter.notifyDataSetChanged();
                		csLayoutview.setVisibility(View.VISIBLE);
                	}
                	
                	
                    _stopLoadingDialog();
                    break;
                case InsideMessageID.CAST_LIST_ERROR:
                	Toast.makeText(this, "获取可投屏的TV出错", Toast.LENGTH_SHORT).show();
                	_stopLoadingDialog();
                    break;
                }
                break;
            // For TYPE 2, the leading int of the "MESSAGE" bytes is read as an id, and the switch
            // has only a default branch.
            case 2:
                Bundle bundle = msg.getData();
                int type = bundle.getInt("TYPE");
                
                switch(type) {
                case 2:
                	byte[] data = bundle.getByteArray("MESSAGE");
                    BytesStream stream = new BytesStream(data);
                    int id = stream.readInt();
                    switch(id) {
                    default:
                        break;
                    }
                    break;
                }
                
                break;
            
        	}
        }
        Log.d(TAG, "_onMessage() end");
    }
    /**
     * Builds the TV picker and registers an XMPP receiver; _init calls this only for logged-in
     * users.
     */
    private void  initCastScreenView() {
		csLayoutview=(FrameLayout)findViewById(R.id.castscreen);
		tvListView=(ListView)findViewById(R.id.tvList);
		mButton=(ImageButton)findViewById(R.id.dismiss_button);	
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				csLayoutview.setVisibility(View.GONE);
			
			}
		});
		
		// The adapter reads tplist directly, so row positions match devList indices as long as
		// both lists are filled together.
		mAdapter =new ArrayAdapter<String>(this,R.layout.tv_textview,R.id.TextId,tplist);
		tvListView.setAdapter(mAdapter);
		tvListView.setCacheColorHint(0);
		tvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				Toast.makeText(ChatRoomVideoPlayer.this, "投屏到电视", Toast.LENGTH_SHORT).show();
				csLayoutview.setVisibility(View.GONE);
				doScreenCast(position);
			}
		});
		// The receiver is added to the shared XmppConnection here and removed in onDestroy, so it
		// lives as long as the window does.
		xmppReceiver = new XmppMessageReceiver() {
			
			@Override
			public void onMessageReceived(com.zalritix.msg.xmpp.Message xmppMessage) {
				if (xmppMessage.getBody() != null) {
					xmppMessage.getType();
				}
			}
		};
		XmppConnection.getInstance().addMessageReceiver(xmppReceiver);
	}
	/** Detached at onDestroy. */
	private XmppMessageReceiver xmppReceiver;
	/**
	 * Makes the chosen TV the target for later danmaku forwarding and sends it the play command
	 * for the current episode.
	 */
	private void doScreenCast(int position) {
		currentDevice = devList.get(position);
		Devices dev = devList.get(position);
		sendCastMessage(epgDetailData, dev, 0,mSharePre.getBooleanData("DanMu"));
	}
	/**
	 * States the playback thread and player callbacks agree on; only IDLE lets EventHandler
	 * proceed without waiting.
	 */
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	}
	/**
	 * Builds an XMPP message from the logged-in user to one TV and sends it. The body is a JSON
	 * map describing what the TV should play; actionid is not included in it.
	 */
	private void sendCastMessage(EpgDetailData epgDetailData, Devices deviceInfo, int actionid, boolean haveDanmu) {
		com.zalritix.msg.xmpp.Message msg = new com.zalritix.msg.xmpp.Message();
		// 用户
		User user = ((MainApplication) getApplication()).getmUser();

		// 设置from
		ComNode from = new ComNode();
		from.setJid(user.getJid());
		from.setNickname(user.getNickName());
		from.setUid(user.getUid() + "");
		msg.setFrom(from);

		// 设置to
		ComNode[] tos = new ComNode[1];
		ComNode to = new ComNode();
		to.setUid(deviceInfo.getTvAnonymousUid());
		to.setNickname(deviceInfo.getTvName());
		to.setJid(deviceInfo.getjId());
		tos[0] = to;
		msg.setTo(tos);

		// 设置type
		msg.setType(RemoteMutilScreenSender.MESSAGE_TYPE_TO_TV_SCREEN);
		// 设置body
		msg.setSubject("send chatroom castscreen message");
		// Keys the TV side reads: stype, faceImg, content (episode name), playerType "onDemand",
		// action "play", the series and episode ids, startTime and haveDanmu.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("stype", 1);
		map.put("faceImg", user.getFaceImg()); //用户图像
		// Needs mCurVideoPosition to be a valid index into mPlayerList; with startIndex 2 and a
		// three-item list, the third episode's name and id are sent.
		map.put("content", epgDetailData.mPlayerList.get(mCurVideoPosition).mName); //节目名称
		map.put("playerType", "onDemand"); //点播
		map.put("action", "play"); //play表示播放
		map.put("programSeriesId", epgDetailData.mId); //视频剧Id
		map.put("programId", epgDetailData.mPlayerList.get(mCurVideoPosition).mId); //当前集Id
		// The phone's current play position goes along, so the TV can start from the same point.
		map.put("startTime", mVV.getCurrentPosition()); //当前播放时间
		map.put("haveDanmu", haveDanmu);
		msg.setBody(gson.toJson(map));
		XmppConnection conn = XmppConnection.getInstance();
		
		conn.sendMessage(msg);

	}
	 /**
	  * Forwards one chat message to a TV as a "danmu" body with sender, content, whether it is the
	  * user's own, and "text" or "voice".
	  */
	 private void sendDanmuMessageToTv(Devices devices, String who, String content, String type, boolean isMyself) {
			Log.d(TAG, "sendDanmuMessageToTv() start");
			com.zalritix.msg.xmpp.Message msg = new com.zalritix.msg.xmpp.Message();
			// 用户
			User mUser = ((MainApplication) getApplication()).getmUser();

			// 设置from
			ComNode from = new ComNode();
			from.setJid(mUser.getJid());
			from.setNickname(mUser.getNickName());
			from.setUid(mUser.getUid() + "");
			msg.setFrom(from);

			// 设置to
			ComNode[] tos = new ComNode[1];
			ComNode to = new ComNode();
			to.setJid(devices.getjId());
			to.setNickname(devices.getTvName());
			to.setUid(devices.getTvAnonymousUid());
			tos[0] = to;
			msg.setTo(tos);

			// 设置type
			msg.setType(RemoteMutilScreenSender.MESSAGE_TYPE_TO_TV_SCREEN);
			// 设置subject
			msg.setSubject("send danmu castScreen message");
			// 设置body
			try {
				// The JSONObject put calls only throw for values JSON cannot hold; if that
				// happens, the message goes out without a body.
				JSONObject body = new JSONObject();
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
		
		/**
		 * Tells the TV whether danmaku is on, as a body with playerType "danmuSwitch" and a
		 * boolean "action".
		 */
		private void sendDanmuSwitchStateToTv(Devices dev, boolean haveDanmu) {
			Log.d(TAG, "sendDanmuSwitchStateToTv() start");
			com.zalritix.msg.xmpp.Message msg = new com.zalritix.msg.xmpp.Message();
			// 用户
			User mUser = ((MainApplication) getApplication()).getmUser();

			// 设置from
			ComNode from = new ComNode();
			from.setJid(mUser.getJid());
			from.setNickname(mUser.getNickName());
			from.setUid(mUser.getUid() + "");
			msg.setFrom(from);

			// 设置to
			ComNode[] tos = new ComNode[1];
			ComNode to = new ComNode();
			to.setJid(dev.getjId());
			to.setNickname(dev.getTvName());
			to.setUid(dev.getTvAnonymousUid());
			tos[0] = to;
			msg.setTo(tos);

			// 设置type
			msg.setType(RemoteMutilScreenSender.MESSAGE_TYPE_TO_TV_SCREEN);
			// 设置subject
			msg.setSubject("send danmu switch state message");
			// 设置body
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
		
		private LinearLayout layoutBg;
		 /**
	     * 按下管制按钮按钮，按钮点击事件处理
	     */
	    private void registerCallbackForControl() {
	    	// Goes back to the chat hall with the position and device in the result, closing
	    	// without the animated transition and leaving isDestroy unchanged.
	    	toChatRoom.setOnClickListener(new View.OnClickListener() {
			//在视频播放界面进入互动大厅的按键，并传递视频播放的时间
			@Override
			public void onClick(View v) {
				Log.i(TAG, "toChatRoom");
				
				Intent intent = getIntent();
				intent.putExtra("endStart", mVV.getCurrentPosition());
				intent.putExtra("currentDevice", gson.toJson(currentDevice).toString());
				setResult(301, intent);
				_closeWindow(false);
			}
		});
	        
	        // Toggles between pause and resume based on isPlaying, and updates the icon to the
	        // action now available.
	        mImagePlayBtn.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	 if (mVV.isPlaying()) {
	                     
	                     mVV.pause();
	                     mImagePlayBtn.setBackgroundResource(R.drawable.media_player_play);
	                 } else {
	                     
	                     mVV.resume();
	                     mImagePlayBtn.setBackgroundResource(R.drawable.media_player_pause);
	                 }
	                    
	                    // Cancels any pending auto-hide, so the bars stay up after a press instead
	                    // of fading mid-interaction.
	                    _resetTimer();
	                
	            }
	        });
	        
	        // Stops playback, resets the state to IDLE with a zero start position, shows the
	        // loading dialog and zeroes both time labels. The next play request then starts from
	        // the beginning.
	        mImageBeforeBtn.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                
	            	mLastPos = 0;
	        		// 停止播放
	        		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
	        			mVV.stopPlayback();
	        		}
	        		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	        		_startLoadingDialog(getString(R.string.str_data_loading));
	        		updateTextViewWithTimeFormat(mCurrPostion, 0);
	        		updateTextViewWithTimeFormat(mDuration, 0);
	            }
	        });
	        
	        mImageNextBtn.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	mLastPos = 0;
	        		// 停止播放
	        		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
	        			mVV.stopPlayback();
	        		}
	        		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	        		_startLoadingDialog(getString(R.string.str_data_loading));
	        		updateTextViewWithTimeFormat(mCurrPostion, 0);
	        		updateTextViewWithTimeFormat(mDuration, 0);
	            }
	        });
	        
	        // onProgressChanged runs for both user drags and the polling loop's setProgress, so
	        // the current-time label follows either source.
	        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
	            
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress,
	                    boolean fromUser) {
	                updateTextViewWithTimeFormat(mCurrPostion, progress);
	            }
	            
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) {
	                // Stops the polling loop while dragging, otherwise each 200 ms update would
	                // pull the thumb back to the play position.
	                mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
	            }
	            
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) {
	                // Seeks to the thumb's value once released and restarts polling. The seek bar
	                // uses the same scale as mVV, since the polling loop sets its max from
	                // getDuration.
	                int iseekPos = seekBar.getProgress();
	                mVV.seekTo(iseekPos);
	                Log.v(TAG, "seek to " + iseekPos);
	                mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
	            }
	        };
	        mProgress.setOnSeekBarChangeListener(seekBarListener);

	        // Like the back button but without the device extra, and it closes without the
	        // animation.
	        mImageStopBtn.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	isDestroy = true;
	            	Intent intent = getIntent();
					intent.putExtra("endStart", mVV.getCurrentPosition());
					setResult(301, intent);
	            	_closeWindow(false);
	            }
	        });
	        
	       
	    }
	    
	    @Override
	    protected void _onWindowResult(int request, int result, Intent data) {
	        Log.d(TAG, "_onWindowResult() start");
	        
	        if(result == RESULT_OK) {
	            mLastPos = data.getIntExtra("startTime", mLastPos);
	            mCurVideoPosition = data.getIntExtra("startIndex", mCurVideoPosition);
	            Log.d(TAG, "mCurPosition = "+ mLastPos +" , mCurVideoPosition = " + mCurVideoPosition);
	        }
	        Log.d(TAG, "_onWindowResult() end");
	    }

	    /**
	     * Shows videoName again and resets both time labels to 00:00; mUIHandler calls it for
	     * UPDATE_MOVIE_INFO.
	     */
	    protected void _updataMovieName() {
	    	Log.d(TAG, "_updataMovieName() start");
	        mTextViewVideoName.setText(this.videoName);
	        updateTextViewWithTimeFormat(mCurrPostion, 0);
	        updateTextViewWithTimeFormat(mDuration, 0);
	        Log.d(TAG, "_updataMovieName() end");
	    }
	    
	    /**
	     * Fades both control bars from full to zero opacity over ANIMATION_TIMEOUT (1500 ms) and
	     * sets them GONE when the fade ends. barShow is left as it is.
	     */
	    private void _startHintBottomAnimation() {
	    	Log.d(TAG, "_startHintBottomAnimation() start");
	    	
	        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
	        AnimationSet animations = new AnimationSet(true);
	        animations.addAnimation(alpha);
	        animations.setDuration(ANIMATION_TIMEOUT);
	        
	        // One AnimationSet is shared by both bars, so its end callback hides both of them.
	        animations.setAnimationListener(new Animation.AnimationListener() {
	            
	            @Override
	            public void onAnimationStart(Animation animation) {
	            }
	            
	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            }
	            
	            @Override
	            public void onAnimationEnd(Animation animation) {
	                mControllerBottom.setVisibility(View.GONE);
	                mControllerTop.setVisibility(View.GONE);
	            }
	        });
	        mControllerBottom.startAnimation(animations);
	        mControllerTop.startAnimation(animations);
	        Log.d(TAG, "_startHintBottomAnimation() end");
	    }

	    /**
	     * Cancels a pending auto-hide by removing any queued HINT_BOTTOM from mUIHandler.
	     */
	    protected void _resetTimer() {
	        mUIHandler.removeMessages(InsideMessageID.HINT_BOTTOM);
	    }

	    /**
	     * Restarts the auto-hide countdown: any old HINT_BOTTOM is dropped, then a new one is
	     * queued SHOWTIME (5000 ms) ahead.
	     */
	    protected void _setTimer() {
	        Log.d(TAG, "_resetTimer() start");
	        _resetTimer();
	        Message msg = new Message();
	        msg.what = InsideMessageID.HINT_BOTTOM;
	        mUIHandler.sendMessageDelayed(msg, SHOWTIME);
	    }

	    /**
	     * Shows the shared Loading dialog with an empty title and the given hint.
	     */
	    private void _startLoadingDialog(String hint) {
	        Log.d(TAG, "_startLoadingDialog() start");
	        Loading.show(this, "", hint);
	        Log.d(TAG, "_startLoadingDialog() end");
	    }
	    
	    /**
	     * Checks isShowing first, so it can be called whether or not a dialog is up, as the
	     * several success and error paths do.
	     */
	    private void _stopLoadingDialog() {
	        Log.d(TAG, "_stopLoadingDialog() start");
	        if(Loading.isShowing()) {
	            Loading.close();
	        }
	        Log.d(TAG, "_stopLoadingDialog() end");
	    }
	    
	    /**
	     * startService returns null when no matching service can be found, which is logged and
	     * reported as false.
	     */
	    protected boolean _startHttpService() {
	        Log.d(TAG, "_startHttpService() start");
	        boolean result = false;
	        
	        Intent intent = new Intent(this, HttpService.class);  
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
	        if(startService(intent) == null) {
	            Log.e(TAG, "_startHttpService() failed!");
	        }else {
	            result = true;
	        }
	       
	        Log.d(TAG, "_startHttpService() end");
	        return result;
	    }
	    
	    /**
	     * CAST_LIST_OK and CAST_LIST_ERROR are arg2 values for _onMessage, and HINT_BOTTOM is a
	     * what code in mUIHandler; the other constants share a value and are not read in this
	     * window.
	     */
	    protected class InsideMessageID {
	        public static final int LOADED = 2;
	        public static final int UPDATE_CURTIME = 2;
	        public static final int UPDATE_TOTALTIME = 1;
	        public static final int CAST_LIST_ERROR = 7;
	        public static final int CAST_LIST_OK = 6;
	        public static final int HINT_BOTTOM = 3;
	        public static final int PLAY_START = 5;
	    }

	    
	    /**
	     * Ends the analytics page, releases the wake lock and stops polling. Only a prepared
	     * player has its position saved and is stopped, but the state is set to IDLE in every
	     * case.
	     */
	    @Override
	    protected void _pause() {
	    	Log.d(TAG, "_pause() start.");
	        super._pause();
	        //在视图处于停止状态时调用
	        MobclickAgent.onPageEnd( POWER_LOCK );
	    	MobclickAgent.onPause(this);
	        releaseWakeLock();
	        // the position updates stop with playback; onPrepared starts them again on resume
	        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
	        if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
	            mLastPos = mVV.getCurrentPosition();
	            mVV.stopPlayback();
	        }
	        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	        
	        Log.d(TAG, "_pause() end.");
	    }

	    /**
	     * isHeld is checked first because releasing a reference-counted wake lock that is not held
	     * throws.
	     */
	    private void releaseWakeLock() {
	        if (mWakeLock != null && mWakeLock.isHeld()) {
	            mWakeLock.release();
	        }
	    }

	    /**
	     * Runs on mHandlerThread. Starting a play may block until the previous playback reports
	     * completion or an error through SYNC_Playing.
	     */
	    class EventHandler extends Handler {
	        public EventHandler(Looper looper) {
	            super(looper);
	        }
	        
	        @Override
	        public void handleMessage(Message msg) {
	            switch(msg.what) {
	            case EVENT_PLAY:
	               
	                // If the player is still busy, this thread waits until onError or onCompletion
	                // notifies SYNC_Playing, and only then sets the new source.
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
	                // 设置播放url
	                // 注意，此处 mLastPos 如果不为0，表示从上一次的位置继续播放
	                mVV.setVideoPath(mVideoSource);
	                // The seek is applied before start, so a saved mLastPos of 90000 starts the
	                // stream there instead of at 0.
	                if (mLastPos > 0) {
	                    mVV.seekTo(mLastPos);
	                }
	                // 显示或者隐藏缓冲提示
	                mVV.showCacheInfo(false);
	                
	                // 开始播放
	                mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
	                // The status is set to PREPARING before start, so a later _pause or button
	                // press sees a non-idle player even before onPrepared arrives.
	                mVV.start();
	                _setClickable();
	                break;
	            }
	        }
	    }
	    
	    /**
	     * Reapplies the danmaku preference, the previous/next button states and the wake lock,
	     * then requests playback.
	     */
	    @Override
	    protected void _resume() {
	    	Log.d(TAG, "_resume() start.");
	        super._resume();
	        boolean danmuFlag = mSharePre.getBooleanData("DanMu");
			if(danmuFlag){
				imgBtnDanmuNotify.setVisibility(View.VISIBLE);	
				mDanmakuView.show();
			}else{
				imgBtnDanmuNotify.setVisibility(View.GONE);	
				mDanmakuView.hide();
			}
	        // "isBefore" and "isNext" in the "video_position" preferences control the buttons:
	        // "before_no" or "next_no" makes the button unclickable, and an empty value restores
	        // its icon and makes it clickable.
	        SharedPreferences settings = getSharedPreferences("video_position", MODE_PRIVATE);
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
	        	mImageNextBtn.setBackgroundResource(R.drawable.media_player_next);
	        	mImageNextBtn.setClickable(true);
	        }
	        //在视图处于继续状态时调用
	        MobclickAgent.updateOnlineConfig( this );
	        MobclickAgent.onPageStart(POWER_LOCK);
	        MobclickAgent.onResume(this);
	        MobclickAgent.onEvent(this, POWER_LOCK);
	    	MobclickAgent.onEventBegin(this, POWER_LOCK);
	        isDestroy = false;
	        // The lock is acquired only when not already held, so repeated resumes don't stack
	        // acquisitions.
	        if (mWakeLock != null && !mWakeLock.isHeld()) {
	            mWakeLock.acquire();
	        }
	        // On the first showing, playback is simply requested. On later resumes, the player is
	        // reset to IDLE and the labels zeroed first, but only when a video index is set.
	        if (!isFirstShow) {
	            if (mCurVideoPosition != -1) {
	                // 停止播放
	                if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
	                    mVV.stopPlayback();
	                }
	                mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	                
	                updateTextViewWithTimeFormat(mCurrPostion, 0);
	                updateTextViewWithTimeFormat(mDuration, 0);
	                // Any queued EVENT_PLAY is removed before one is sent, so two quick resumes
	                // leave a single start request in the queue.
	                if(mEventHandler.hasMessages(EVENT_PLAY)) {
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
	    
	    /**
	     * A finger lift toggles the control bars once playback has been requested. The event is
	     * always reported as consumed.
	     */
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        super.onTouchEvent(event);
	        if ((event.getAction() == MotionEvent.ACTION_UP) && 
	                (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE)) {
	        	updateControlBar(!barShow);
	        }
	        return true;
	    }

	    /**
	     * Showing the bars also starts the 5 s auto-hide countdown, and hiding them cancels it;
	     * barShow records the choice.
	     */
	    public void updateControlBar(boolean show) {
	        if(show) {
	            
	            _setTimer();
	            mControllerBottom.setVisibility(View.VISIBLE);
	            mControllerTop.setVisibility(View.VISIBLE);
	        } else {
	            
	            _resetTimer();
	            mControllerBottom.setVisibility(View.GONE);
	            mControllerTop.setVisibility(View.GONE);
	        }
	        barShow = show;
	    }
	    
	    @Override  
	    protected void onStop() {  
	        super.onStop();
	    	
	    }  
	
	    /**
	     * Cleans up when the window finishes: the queued runnable and auto-hide are removed,
	     * analytics is closed, the playback thread quits and the voice recorder is released.
	     */
	    @Override
	    protected void _finish() {
	    	super._finish();
	    	mHandler.removeCallbacks(runnableVideoList);
	    	mUIHandler.removeMessages(InsideMessageID.HINT_BOTTOM);
	    	MobclickAgent.onEventEnd(this, POWER_LOCK);
	    	Log.d(TAG, "_finish() start");
	    	isDestroy = true;
	    	mHandlerThread.quit();
	    	if(recordManager!=null){
	    		recordManager.releaseMediaRecorder();
	    	}
	    	Log.d(TAG, "_finish() end");

	    }
	    /**
	     * 更新播放时间显示
	     * 
	     * @param view TextView
	     * @param second 秒数
	     * 
	     */
	    private void updateTextViewWithTimeFormat(TextView view, int second) {
	        // Splits a count into hours, minutes and seconds. 3725 gives 01:02:05, and 125 gives
	        // 02:05 because the hour field is left out when it is zero.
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
	     * Created with the no-argument constructor, so it is bound to the looper of the thread
	     * that builds the window. Every view change queued from other threads runs there.
	     */
	    Handler mUIHandler = new Handler() {
	        
	        @Override
	        public void handleMessage(Message msg) {
	            
	            switch (msg.what) {
	            // Reads position and duration, updates both labels and the seek bar, then
	            // schedules itself again in 200 ms. The loop runs until onStartTrackingTouch,
	            // onError or _pause removes it.
	            case UI_EVENT_UPDATE_CURRPOSITION:
	                int currPosition = mVV.getCurrentPosition();
	                int duration = mVV.getDuration();
	                
	                updateTextViewWithTimeFormat(mCurrPostion, currPosition);
	                updateTextViewWithTimeFormat(mDuration, duration);
	                mProgress.setMax(duration);
	                mProgress.setProgress(currPosition);
	                
	                mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 200);
	                break;
	            
	            // Sent by onPrepared: shows the pause icon and starts the auto-hide countdown for
	            // the bars.
	            case CHANAGE_PLAY_BUTTON_BG:
	                mImagePlayBtn.setBackgroundResource(R.drawable.media_player_pause);
	                _setTimer();
	                break;
	            
	            case CHANAGE_NEXT_BTN_BG_NOT:
	                mImageNextBtn.setBackgroundResource(R.drawable.media_player_next);
	                mImageNextBtn.setClickable(false);
	                break;
	            
	            case CHANAGE_PRE_BTN_BG_NOT:
	                mImageBeforeBtn.setBackgroundResource(R.drawable.media_player_before);
	                mImageBeforeBtn.setClickable(false);
	                break;
	                
	            case CHANAGE_NEXT_BTN_BG_YES:
	                mImageNextBtn.setBackgroundResource(R.drawable.media_player_next);
	                mImageNextBtn.setClickable(true);
	                break;
	            
	            case CHANAGE_PRE_BTN_BG_YES:
	                mImageBeforeBtn.setBackgroundResource(R.drawable.media_player_before);
	                mImageBeforeBtn.setClickable(true);
	                break;
	            
	            // There is no break here, so after resetting the name and labels it runs on into
	            // LAYOUT_BG and also hides the background layout.
	            case UPDATE_MOVIE_INFO:
	            	_updataMovieName();
	            	
	            case LAYOUT_BG:
	            	layoutBg.setVisibility(View.GONE);
	            	break;
	            case InsideMessageID.HINT_BOTTOM:
	                _startHintBottomAnimation();
	                break;
	            case PROGRESSBAR_VISIBLE:
	            	mProgressBar.setVisibility(View.VISIBLE);
	                break;

	            case PROGRESSBAR_GONE:
	            	mProgressBar.setVisibility(View.GONE);
	                break;
	            }

	        }
	        
	    };
	    
	    /**
	     * Asks the application's ApiManager to report a player start; _finish removes it from
	     * mHandler if it is still queued.
	     */
	    Runnable runnableVideoList = new Runnable() {
			
			@Override
			public void run() {
				((MainApplication) getApplication()).getApiManager().playerStart();
			}
		};

	    /**
	     * Handles room events from the XMPP MUC layer the same way the broadcast path does:
	     * messages are parsed into a Bundle for handler, and joins and leaves are posted as
	     * "jid|nickname" strings.
	     */
	    private class RoomMessageRec implements MucMessageReceiver{

			@Override
			public void onMucMessageReceived(MucRoom mucRoom, com.zalritix.msg.xmpp.Message message, String from, Date time) {
				Log.i(TAG, "message"+message.getBody().toString());
				try {
					JSONObject body = new JSONObject(message.getBody());
					String content = body.optString("content");
					String video = body.optString("video_url");
					// Same filter as the broadcast receiver: a message is dropped only when both
					// content and video_url are empty.
					if (!(TextUtils.isEmpty(content) && TextUtils.isEmpty(video))) {
						Message handlerMessage = new Message();
						handlerMessage.what = 1;
						Bundle data = new Bundle();
						data.putString("content", content);
						data.putString("from", Html.fromHtml(from).toString());
						data.putString("video_url", video);
						data.putInt("time", body.optInt("time"));

						boolean isMaster = false;
						User user = ((MainApplication) getApplication()).getmUser();
						if (Html.fromHtml(from).toString().equals(user.getNickName())) {
							isMaster = true;
						} else {
							isMaster = false;
						}
						data.putBoolean("isMaster", isMaster);
						handlerMessage.setData(data);
						handler.sendMessage(handlerMessage);

						String messageType = TextUtils.isEmpty(video) ? "text" : "voice";
						// Unlike the broadcast path, this send is not wrapped in a catch, so a
						// failure here propagates to the MUC callback's caller.
						sendDanmuMessageToTv(currentDevice, Html.fromHtml(from).toString(), content, messageType, isMaster);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * what 2 marks a join and what 3 a leave; handler splits obj on the "|" separator.
			 */
			@Override
			public void onOccpantComes(MucRoom mucRoom, String jid, String nickName) {
				Log.i(TAG, "come arg1"+jid+"arg2"+nickName);
				Message msg=handler.obtainMessage(2);
				msg.obj=jid+"|"+nickName;
				handler.sendMessage(msg);
			}

			@Override
			public void onOccpantLeaved(MucRoom mucRoom, String jid, String nickName) {
				Log.i(TAG, "leave arg1"+jid+"arg2"+nickName);
				Message msg=handler.obtainMessage(3);
				msg.obj=jid+"|"+nickName;
				handler.sendMessage(msg);
			}
	    }

	     /**
	      * Created with the no-argument constructor and so bound to the constructing thread's
	      * looper. Overlay views are added here for each incoming room message.
	      */
	     Handler handler=new Handler(){
	    	 
	    	 @Override
	    	 public void handleMessage(Message msg) {
	    		 switch(msg.what){
	    		 // An empty "video_url" means text, shown as "sender : content" danmaku; otherwise
	    		 // it is a voice item that slides across the screen.
	    		 case 1:
	    			 Bundle msgContent = msg.getData();
    				 //文字信息
    				String video = msgContent.getString("video_url");
    				if(TextUtils.isEmpty(video)){
    					 
    					 addDanmaku(true, msgContent.getString("from")+" : "+msgContent.getString("content"));

    				}else{
    					//语音，添加layout
    					addVoiceToLayout(msgContent);
         			}

	    			 break;
	    			 
	    		 // The leaving user's vCard is looked up by JID, and any lookup error is printed
	    		 // and ignored. The map is built locally and not stored.
	    		 case 3: {
	    			// 有用户离开房间
	    			 String[] leaves=((String)msg.obj).split("\\|");
	    			 // The "|" was escaped because split takes a regular expression; "a@x|Bob"
	    			 // gives ["a@x", "Bob"].
	    			 Map<String, String> mapLeaves=new HashMap<String, String>();
	    			 VCardManager manager = XmppConnection.getInstance()
		    				.getvCardManager();
		    			String url="";
		    			try {
		    				VCard vcard = manager.retrieveVCard(leaves[0]);
			    			vcard.getPhotoVal();
		    				
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
	    			 mapLeaves.put("name", leaves[1]);
	    			 mapLeaves.put("imgUrl", url);
	    			 break;
	    		 }
	    			 
	    		 // For a joining user, the vCard photo is fetched; on any failure imgUrl stays
	    		 // empty, and the name and photo go into a local map.
	    		 case 2: {
	    			 //有用户进 入房间
	    			 String[] strs=((String)msg.obj).split("\\|");
	    			 Map<String, String> map=new HashMap<String, String>();
	    			 VCardManager manager = XmppConnection.getInstance()
		    				.getvCardManager();
		    			String imgUrl="";
		    			try {
		    				VCard vcard = manager.retrieveVCard(strs[0]);
		    				imgUrl =vcard.getPhotoVal();
		    				
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    			 map.put("name", strs[1]);
		    			 map.put("imgUrl", imgUrl);
	    			 break;
	    		 }
	    			 
	    			 
	    		 // Unhandled what codes fall through to the base handleMessage, which every case
	    		 // reaches after its break.
	    		 default:
					
	    		 }
	    		super.handleMessage(msg);
	    	 }

			// Voice items are shown only while the "DanMu" flag is on. When it is off, the message
			// is dropped rather than queued.
			private void addVoiceToLayout(Bundle msgContent) {
				boolean danmuFlag = mSharePre.getBooleanData("DanMu");
				if(danmuFlag){
				// Each voice message gets its own inflated row showing the sender and the "time"
				// value, added at the left of voice_layout.
				final LinearLayout item=(LinearLayout)LayoutInflater.from(ChatRoomVideoPlayer.this).inflate(R.layout.record_item, null);
				
				TextView textUser_= (TextView) item.findViewById(R.id.tv_user_);
				
				
				TextView recod_time = (TextView) item.findViewById(R.id.recod_time);
				recod_time.setText(msgContent.getInt("time")+"");
				textUser_.setText(msgContent.getString("from")+"");
								
				final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		          		RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
				voice_layout.addView(item, lp);
				// The audio URL is stored as the view's tag, so recordManager's shared click
				// listener can find what to play for whichever item is tapped.
				MyChatAdapter.MessageEntity entity = new MyChatAdapter.MessageEntity();
				entity.setVideo(msgContent.getString("video_url"));
				item.setTag(entity);
				item.setOnClickListener(recordManager.audioBtnOnClickListener);
				
				// The x position runs from one screen width to minus one width, so the item enters
				// from the right and leaves fully off the left edge.
				ValueAnimator animator=ValueAnimator.ofFloat(mDisplayMetrics.widthPixels,-mDisplayMetrics.widthPixels);
				animator.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					// When the slide ends or is cancelled, the click listener is cleared and the
					// view is removed, so finished items don't build up in voice_layout.
					@Override
					public void onAnimationEnd(Animator animation) {
						if(item!=null){
							item.setOnClickListener(null);
							voice_layout.removeView(item);
						}
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						if(item!=null){
							item.setOnClickListener(null);
							voice_layout.removeView(item);
						}
						
					}
				});
				
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						item.setX((Float) animation.getAnimatedValue());
					}
				});
				// Each item takes 20 s to cross; on a 1080-pixel-wide screen that is 2160 pixels,
				// about 108 pixels per second.
				animator.setDuration(20000);
				animator.start();
				}
			}
			// The width grows with message length: at density 2.0 a 30-unit message gives 30/60 ×
			// 200 + 160 = 260 pixels.
			public int getVoiceLayoutWidth(Context mContext,int time) {
				return (int)(time/60.0*dip2px(mContext,100)) + dip2px(mContext,80);
			}
			// Converts dp to pixels, rounding to the nearest whole pixel by adding 0.5 before
			// truncating: 100 dp at density 1.5 gives 150.5, which becomes 150.
			public int dip2px(Context context, float dpValue) {
			    final float scale = context.getResources().getDisplayMetrics().density;
			    return (int) (dpValue * scale + 0.5f);
			}
	     };
	    
	    /**
	     * Builds the danmaku parser that mDanmakuView.prepare needs; a null stream yields a parser
	     * that produces an empty set, so the view can still start.
	     */
	    private BaseDanmakuParser createParser(InputStream stream) {
	    	   
		    	   if (stream == null) {
		            
		    	        return new BaseDanmakuParser() {
		                  
		    	            @Override
		    	            protected Danmakus parse() {
		    	                return new Danmakus();
		    	            }
		    	        };
		    	    }
		    	   
		    	        // The TAG_BILI loader and BiliDanmukuParser are a matching pair; the
		    	        // parser reads whatever data source the loader produced.
		    	        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
		    	        
		    	        // If the loader rejects the data, the error is printed and a parser is
		    	        // still built over the loader's data source.
		    	        try {
		    	            loader.load(stream);
		    	       
		    	        } catch (IllegalDataException e) {
		    	            e.printStackTrace();
		    	        }
		    	        BaseDanmakuParser parser = new BiliDanmukuParser();
		    	        IDataSource<?> dataSource = loader.getDataSource();
		    	        parser.load(dataSource);
		    	        return parser;
		    	        
		    }
	    

		/**
		 * Sets the buffering bar from the percentage the player reports.
		 */
		@Override
		public void onPlayingBufferCache(int percent) {
			mProgressBar.setProgress(percent);
		}

		/**
		 * Only the start and end of buffering change anything here; every info code is reported as
		 * handled by returning true.
		 */
		@Override
		public boolean onInfo(int what, int extra) {
			switch (what) {
	        case 701: // 开始缓冲
	        	mUIHandler.sendEmptyMessage(PROGRESSBAR_VISIBLE);
	            break;
	        case 702: // 缓冲结束
	        	mUIHandler.sendEmptyMessage(PROGRESSBAR_GONE);
	            break;
	        default:
	            break;
	        }
	        return true;
		}

		/**
		 * Wakes a waiting EventHandler, marks the player IDLE so the next play request won't
		 * block, and stops position polling. Returning true reports the error as handled.
		 */
		@Override
		public boolean onError(int what, int extra) {
			Log.v(TAG, "onError");
		    synchronized (SYNC_Playing) {
		        SYNC_Playing.notify();
		    }
		    mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		    mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		    return true;
		}

		/**
		 * Only wakes the playback thread; mPlayerStatus is left unchanged here.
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
		 * Closes the loading dialog, hides the buffering bar, shows the pause icon, marks the
		 * player PREPARED and starts the 200 ms polling loop. The bar and icon changes are queued
		 * through mUIHandler.
		 */
		@Override
		public void onPrepared() {
			Log.v(TAG, "onPrepared");
		    _stopLoadingDialog();
		    mUIHandler.sendEmptyMessage(PROGRESSBAR_GONE);
		    mUIHandler.sendEmptyMessage(CHANAGE_PLAY_BUTTON_BG);
		    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		    mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
		}
}
