/*
 * Shows a video in a small floating window that the user can drag around the screen. The
 * constructor reads the start time, source URL and index from the launching Intent, inflates the
 * layout, sets up the BVideoView player and starts playback, then starts a background
 * HandlerThread for EventHandler. Dragging moves the window by changing the WindowManager layout
 * params passed in through setParams. A release close to the press point counts as a tap: it
 * reopens ChatRoomActivity at the current position and removes the window. The close button
 * removes the window and leaves the chat room.
 */
package com.zalritix.istouch.client.screenmoving.window.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.window.ChatRoomActivity;
import com.zalritix.istouch.client.screenmoving.window.RollTextView;
import com.zalritix.istouch.client.screenmoving.xmpp.MUCManager;
import com.zalritix.videoplus.client.R;

import java.lang.reflect.Field;

/**
 * 播放视频的小悬浮窗。
 *
 */
public class SmallVideoView extends LinearLayout {
	private RollTextView videoTitle;
    /**
     * 记录当前视频位置
     */
	protected int mCurVideoPosition = -1;

    private final String TAG = ChatRoomActivity.class.getSimpleName();
    /** 视频AK */
    private String AK = "YOUR_ACCESS_KEY";

    /** 播放器状态 */
    private enum PLAYER_STATUS {
        /** 空闲 */
        PLAYER_IDLE,
        /** 正在准备 */
        PLAYER_PREPARING,
        /** 准备就绪 */
        PLAYER_PREPARED
    };

    /**
     * Shared between EventHandler on its background thread and the player's prepared callback.
     * EVENT_PLAY waits on SYNC_Playing whenever this is not idle.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

    private String SK = "YOUR_SECRET_KEY";

   
    
    private String mTitle;

    /**
     * 视频源地址
     */
    private String mVideoSource = null;

    /**
     * 底部控制栏
     */
    private RelativeLayout mControllerBottom = null;
    /**
     * 顶部控制栏
     */
    private RelativeLayout mControllerTop = null;
    /**
     * 中部控制栏
     */
    private LinearLayout mControllerMiddle = null;
    /**
     * 进度条
     */
    private SeekBar mProgress = null;
    /**
     * 视频总长度
     */
    private TextView mDuration = null;
    /**
     * 视频当前位置
     */
    private TextView mCurrPostion = null;
    /**
     * 默认图片
     */
    private ImageView mDefaultBg = null;

    /**
     * 硬解还是软解
     */
    private boolean mIsHwDecode = false;

    /**
     * 同步播放
     */
    private final Object SYNC_Playing = new Object();

    /**
     * 接收消息的handler
     */
    private EventHandler mEventHandler;

    /**
     * 接收消息的线程
     */
    private HandlerThread mHandlerThread;

    /**
     * 起始播放位置
     */
    private int mLastPos = 0;
    /**
     * 视频播放View
     */
    private BVideoView mVV;
    private Intent intent;
    private Context context;

    /**
     * The only message code EventHandler acts on; it ignores all other codes.
     */
    private static final int EVENT_PLAY = 0;

    /**
     * 记录小悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public static int viewHeight;

    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams mParams;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;

    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;

	public BVideoView getmVV() {
		return mVV;
	}

	public void setmVV(BVideoView mVV) {
		this.mVV = mVV;
	}

	
	/**
	 * initData runs first and the layout is inflated before initView, because initView passes
	 * mVideoSource and mLastPos to the inflated video_view and starts playback at once.
	 */
	public SmallVideoView(Context context, Intent intent) {
        super(context);
        this.context = context;
        this.intent = intent;
        initData(intent);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.small_video_view, this);
        View view = findViewById(R.id.small_window_layout);
        // Stores the declared layout-param size of the window root in static fields that all
        // instances share. If the layout uses match_parent or wrap_content, these are negative
        // constants, not pixels.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        mVV = (BVideoView) findViewById(R.id.video_view);
	    findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The window is removed before the room is left. A failure to leave is only
				// logged, so the window still closes.
				MainApplication.getInstance().reomveVideoWindow();
				try {
					MUCManager.getInstance().getRoom().leave();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		initView();
        mHandlerThread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        // The handler runs on the background thread's looper, so EventHandler's blocking wait does
        // not hold up the UI thread.
        mEventHandler = new EventHandler(mHandlerThread.getLooper());

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the background looper when the window goes away, and any EventHandler messages
        // still queued are dropped.
        mHandlerThread.quit();
    }

    private void initData(Intent intent) {
    	if (intent != null) {
    		// startTime is the playback position later passed to seekTo. With a null Intent the
    		// defaults remain: start at 0 and a null source.
    		mLastPos = intent.getIntExtra("startTime", 0);
    		mVideoSource = intent.getStringExtra("url");
    		mCurVideoPosition = intent.getIntExtra("startIndex", 0);
    	}
        
    }

    
    /**
     * 初始化View
     */
    private void initView() {
        BVideoView.setAKSK(AK, SK);
        mVV = (BVideoView) findViewById(R.id.video_view);

        mVV.setOnPreparedListener(new BVideoView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
            }
        });


        mVV.setOnCompletionListener(new BVideoView.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Log.v(TAG, "onCompletion Start ");
                Log.v(TAG, "onCompletion end ");

            }
        });

        // Any player error removes the window through SmallVideoWindow, and returning true marks
        // the error as handled.
        mVV.setOnErrorListener(new BVideoView.OnErrorListener() {
			@Override
			public boolean onError(int what, int extra) {
				 Log.v(TAG, "onError");
				 SmallVideoWindow.removeWindow(MainApplication.getInstance());
				return true;
			}
        });

        mVV.setOnInfoListener(new BVideoView.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra) {
            	
                return true;
            }
        });
        mVV.setOnPlayingBufferCacheListener(new BVideoView.OnPlayingBufferCacheListener() {
            @Override
            public void onPlayingBufferCache(int arg0) {
            }
        });
        mVV.setUserAgent("###MOBILE");
        // 0 is passed when hardware decoding is on and 1 otherwise. mIsHwDecode is false, so 1 is
        // used.
        mVV.setDecodeMode(mIsHwDecode ? 0 : 1);
        // ************************以下代码为播放单个视频************************
        mVV.setVideoPath(mVideoSource);
        Log.d(TAG, "smallVideo source:" + mVideoSource);
        // Seeks only for a positive start position, so a startTime of 0 plays from the beginning.
        if (mLastPos > 0) {
            mVV.seekTo(mLastPos);
        }
        // ******************************结束***********************************
        mVV.showCacheInfo(false);
        mVV.start();
    }

    /**
     * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
     *
     * @param params
     *            小悬浮窗的参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // Raw coordinates are relative to the screen. Subtracting the status bar height
                // puts y in the same frame as the window params.
                yDownInScreen = event.getRawY() -getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_UP:
                Log.d("FloatYKQWindowView", "xInView = " + xInView + "; yInView = " + yInView + "; xDownInSreen = "
                        + xDownInScreen + " ; yDownInScreen = " + yDownInScreen + "; xInScreen = " + xInScreen + "; yInScreen = "
                        + yInScreen+ "; viewWidth = " + mParams.x + "; viewHeight = "+ mParams.y);
                int drawableWidth = getResources().getDrawable(R.drawable.float_ykq).getIntrinsicWidth();
                int drawableHeight = getResources().getDrawable(R.drawable.float_ykq).getIntrinsicHeight();
                Log.d("FloatYKQWindowView", "drawableWidth = " + drawableWidth + "; drawableHeight = " + drawableHeight);
                // A release counts as a tap when the last move point (the press point if there was
                // no move) lies within half the float_ykq drawable's size of the press point on
                // each axis. With a 60x60 drawable and a press at (100,200), a last point of
                // (120,215) opens the chat room and (140,200) does not. setParams must be called
                // before the first release, because mParams is logged here.
                if(xDownInScreen <= (xInScreen+drawableWidth/2) &&
                        xDownInScreen >= (xInScreen-drawableWidth/2) &&
                        yDownInScreen <= (yInScreen+drawableHeight/2) && yDownInScreen >= (yInScreen-drawableHeight/2) ) {
                    openSearchSTBWindow();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                updateViewPosition();
                break;
            default:
                break;
        }
        // Consumes every event so the gesture keeps coming to this view after ACTION_DOWN.
        return true;
    }
    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        // Keeps the finger at the same spot inside the window. A press at (20,30) in the view
        // followed by a move to screen (300,500) puts the window origin at (280,470).
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
    }

    private void openSearchSTBWindow() {
        // Reuses the launching Intent and replaces startTime with the current position, so
        // ChatRoomActivity resumes where the small player is. FLAG_ACTIVITY_NEW_TASK lets the
        // activity start from a context that is not an Activity.
        intent.setClass(context, ChatRoomActivity.class);
        intent.putExtra("startTime", mVV.getCurrentPosition());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.d(TAG, "openSearchSTBWindow:" + mVV.getCurrentPosition());
        MainApplication.getInstance(). reomveVideoWindow();
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // Reads the internal status_bar_height dimension by reflection once and keeps it in the
        // static field. If reflection fails, the result stays 0 and the next call tries again.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
    /**
     * EventHandler，处理消息，并发起播放操作
     *
     */
    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the player is not idle, this background thread blocks on SYNC_Playing until
            // another thread notifies it. It then sets the source, seeks when needed and starts,
            // in the same steps as initView.
            switch (msg.what) {
            case EVENT_PLAY:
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
                /**
                 * 设置播放url
                 */
                mVV.setVideoPath(mVideoSource);

                if (mLastPos > 0) {
                    mVV.seekTo(mLastPos);
                }
                mVV.showCacheInfo(false);

                // Set before start() is called. onPrepared moves the state on to PREPARED once the
                // player is ready.
                mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                mVV.start();
                break;
            default:
                break;
            }
        }
    }
}
