/*
 * Remote control panel for a video played through the app's API manager, with the phone showing
 * progress and sending commands. initView registers eventlbCallbackAdapter as the API callback and
 * starts mLiveSeekUpdateThread with SEEK_UPDATE_TIME. Each run of that thread asks for the player
 * state and, while the last state is 1, for the seek position, then posts a time update. The echo
 * callbacks write the shared fields mMediaPlayerState, intCurPosition and intDuration, and
 * _onMessage copies intCurPosition into the label and the seek bar. The seek bar counts seconds:
 * durations are divided by 1000 and positions are multiplied by 1000 before formatting. The cast
 * and stop buttons end the panel with a result carrying startTime, and _finish stops the thread.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.api.EventCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.utils.CustomThread;
import com.zalritix.istouch.client.screenmoving.utils.SharedPreferencesUtil;
import com.zalritix.istouch.client.screenmoving.window.localmultimedia.MultimediaUtil;
import com.zalritix.videoplus.client.R;

public class VideoLookingBackPanel extends ISTouchWindowAdapter{
    private String videoUrl = null;
    private String videoName = null;
    private String videoChannelName = null;
    /**
     * True until the first cast click, and guards the one-time window removal and result.
     */
    private boolean isCastScreenState = true;
    /**
     * Local guess of the play state. It starts true and only flips on button clicks, never from
     * player echoes.
     */
    private boolean isPlaying = true;
    private TextView txtName,txtChanelName;
    private ImageButton imageBtnCastscreen;
    private ImageView imageBtnback;
    private ImageButton mImagePlayBtn;
    private ImageButton mImageBtnStop;
    /**
     * Start offset in seconds from the "startTime" extra. It is applied once when the player
     * reports state 1 and then reset to 0, so 0 means no pending seek.
     */
    private int intStartTime;

    protected TextView mTextViewVideoSize = null;
    protected TextView mTextViewVideoCurSize = null;
    protected SeekBar mSeekBar = null;
    /**
     * Holds -1 before any drag, the dragged second after a drag, and 0 once the player has reached
     * it (see onGetSeekEcho).
     */
    protected int mSeekPosition = -1;
    protected final static int SEEK_UPDATE_TIME = 1000;
    private int intCurPosition = 0;
    /**
     * Stays -1 until the first state echo arrives.
     */
    protected int mMediaPlayerState = -1;
    private int intDuration = 0;
    protected CustomThread mLiveSeekUpdateThread = new CustomThread() {

        @Override
        protected void _execute() {
            ((MainApplication) getApplication()).getApiManager().getPlayerState();
            // The seek request and the UI message only go out while the last reported state is 1.
            if(mMediaPlayerState == 1){
                ((MainApplication) getApplication()).getApiManager().getSeek();            
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = 2;
                // intCurPosition is in seconds, so it is multiplied by 1000 before formatting. The
                // message carries only the text, and _onMessage reads the position from the field.
                msg.obj = MultimediaUtil._getVideoTime(intCurPosition*1000);
                haveMessage(msg);
            }
        }
    };
    
    protected EventCallbackAdapter eventlbCallbackAdapter = new EventCallbackAdapter() {

        @Override
        public boolean onGetSeekEcho(int seek) {
            // Holds the shown position at a dragged target until the player catches up, so the bar
            // does not jump back. Example: after a drag to 300, an echo of 120 keeps 300. An echo
            // of 301 then shows 301 and resets mSeekPosition to 0, after which every echo is taken
            // as is.
            if(seek >= mSeekPosition){
                intCurPosition = seek;
                mSeekPosition = 0;
            }else{
                intCurPosition = mSeekPosition;
            }
            return false;
        }

        @Override
        public boolean onGetPlayerStateEcho(int state) {
            mMediaPlayerState = state;
            // The pending start seek is sent only once, on the first state 1 echo after opening.
            if(mMediaPlayerState == 1 && intStartTime != 0){
                ((MainApplication) getApplication()).getApiManager().playerSeek(intStartTime);
                intStartTime = 0;
            }
            return false;
        }

        @Override
        public boolean onShowVideoEcho(String videotitle, int duration) {
            // Updates only when the reported duration changes. Example: 125000 sets the bar
            // maximum to 125, matching positions in seconds.
            if(intDuration == 0 || intDuration != duration){
                intDuration = duration;
                mTextViewVideoSize.setText(MultimediaUtil._getVideoTime(duration));
                mSeekBar.setMax(duration/1000);
            }
            return false;
        }
        
    };
        
   public interface OpenVideoPlayerListener {
        public void openVideoPlayer(Context context);
    }

    /**
     ********************** * 功 能： 初始化入口函数 参 数： 无 返 回： 无
     **********************/
    @Override
    protected void _init(Bundle savedInstanceState) {
        // Unlike the QR screen, super._init runs here before the window flags are added.
        super._init(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        isScrollShowMenu = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            videoUrl = intent.getStringExtra("video_url");
            videoName = intent.getStringExtra("video_name");
            videoChannelName = intent.getStringExtra("video_channel_name");
            // A missing extra gives 0, so no start seek is made.
            intStartTime = intent.getIntExtra("startTime", 0);
        }
        initView();
    }

    protected void _resume() {
        super._resume();
        // The names are reapplied on every resume.
        txtName.setText(videoName);
        txtChanelName.setText(videoChannelName);
    };

    @Override
    protected void _finish() {
        super._finish();
        // Stops the polling, so no more state or seek requests go out after the panel ends.
        mLiveSeekUpdateThread.stopThread();
    }

    /**
     *********************** * 功 能： 初始化界面元素 参 数： 返 回： 
     **********************/
    private void initView() {
        setContentView(R.layout.live_video_control_panel);
        mTextViewVideoSize = (TextView) findViewById(R.id.texttotaltime);
        mTextViewVideoCurSize = (TextView) findViewById(R.id.textcurtime);
        mTextViewVideoCurSize.setText(MultimediaUtil._getVideoTime(0));
        mTextViewVideoSize.setText(MultimediaUtil._getVideoTime(0));
        mSeekBar = (SeekBar) findViewById(R.id.seekBarBtn);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in seconds. Storing it in mSeekPosition before seeking lets
                // onGetSeekEcho ignore stale echoes from before the jump.
                int nPos = seekBar.getProgress();
                mSeekPosition = nPos;
                ((MainApplication) getApplication()).getApiManager().playerSeek(mSeekPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        
        ((MainApplication) getApplication()).setApiManagerCallback(eventlbCallbackAdapter);
        imageBtnback=(ImageView)findViewById(R.id.imageBtnback);
        imageBtnback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				_closeWindow(true);
			}
        
        });
        txtName=(TextView)findViewById(R.id.local_textName);
        txtChanelName=(TextView)findViewById(R.id.videoChannelName);
        imageBtnCastscreen=(ImageButton)findViewById(R.id.imageBtnCastscreen);
        imageBtnCastscreen.setOnClickListener(new View.OnClickListener (){
        	
			@Override
			public void onClick(View v) {
				// Only the first click removes the video window and sets a result. Later clicks
				// just close. The phone goes on from the position the TV reached.
				if(isCastScreenState){
					// 停止视频全屏播放
					MainApplication.getInstance().reomveVideoWindow();
					isCastScreenState=false;
					Intent i = new Intent(VideoLookingBackPanel.this, LookBackVideoPlayerWindow.class);
					i.putExtra("startTime", intCurPosition);
		            // -1 is Activity.RESULT_OK, and the extra carries the last shown position in
		            // seconds.
		            setResult(-1, i);
				}
				_closeWindow(true);
			}
        	
        });
        
        mImagePlayBtn=(ImageButton)findViewById(R.id.imageBtnplay);
        mImagePlayBtn.setOnClickListener(new View.OnClickListener (){
        	
			@Override
			public void onClick(View v) {
				// Toggles from the local flag only, so it can disagree with the player if the
				// state changes elsewhere.
				if(isPlaying){
					((MainApplication) getApplication()).getApiManager().playerPause();
			        mImagePlayBtn.setBackgroundResource(R.drawable.local_castscreen_control_play);
			        isPlaying=false;
				}else{
					((MainApplication) getApplication()).getApiManager().playerStart();
			        mImagePlayBtn.setBackgroundResource(R.drawable.local_castscreen_control_pause);
			        isPlaying=true;
				}
			};        	
        });
        
        mImageBtnStop=(ImageButton)findViewById(R.id.imageBtnStop);
        mImageBtnStop.setOnClickListener(new View.OnClickListener (){
        	
			@Override
			public void onClick(View v) {
		    	// Saves the video identity and position to shared preferences before closing.
		    	SharedPreferencesUtil.setValue(getApplicationContext(),"video_name", videoName);
		    	SharedPreferencesUtil.setValue(getApplicationContext(),"video_url", videoUrl);
		    	SharedPreferencesUtil.setValue(getApplicationContext(),"video_channel_name", videoChannelName);
		    	// While the start seek is still pending, the requested start is saved instead of
		    	// the current position. Example: opened with startTime 90 and closed before any
		    	// state 1 echo, this saves 90.
		    	int position = intStartTime != 0 ? intStartTime : intCurPosition;
		    	SharedPreferencesUtil.setValue(getApplicationContext(),"startTime", position);
				// 停止视频全屏播放
				MainApplication.getInstance().reomveVideoWindow();
				Intent i = new Intent(VideoLookingBackPanel.this, LookBackVideoPlayerWindow.class);
				i.putExtra("startTime", position);
				// Marks this result as a stop, unlike the result of the cast button.
				i.putExtra("is_quite", true);
				setResult(-1, i);
				_closeWindow(false);
				
			}
        
        });
        // Started last, after every view that _onMessage uses has been found.
        mLiveSeekUpdateThread.startThread(SEEK_UPDATE_TIME);
    }
    /********************************************************
     * 功 能： 接收子界面消息 参 数： msg 消息内容 返 回： 
     *******************************************************/
    protected void _onMessage(Message msg) {
        if (msg != null) {
            switch (msg.arg1) {
            case 1:
                switch (msg.arg2) {
                case 2:
                    // The UI updates only while the thread reports its flag as set.
                    if (mLiveSeekUpdateThread.getFlag()) {                            
                        String strTime = (String) msg.obj;
                        mTextViewVideoCurSize.setText(strTime);
                        // The bar position comes from the field, not from msg.obj.
                        mSeekBar.setProgress(intCurPosition);
                    } 
                    break;
                }
                break;
            }
        }
    }    
    
    /***********************************
     * 功 能： 按键侦听事件
     * 参 数： key 按键值
     * 返 回： boolean  始终返回true
     *********************************/
    public boolean onKeyDown(int key, KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                this._closeWindow(false);
                break;            
        }
        // Returns true for every key, so all key presses are consumed here, and only back closes
        // the panel.
        return true;
    }
}
