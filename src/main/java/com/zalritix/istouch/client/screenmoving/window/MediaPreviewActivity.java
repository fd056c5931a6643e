/*
 * Plays a recorded video given by the "path" extra and, on confirmation, uploads the file and then
 * sends its URL as a message. Playback runs in a SurfaceVideoView that reports preparing, play
 * state, errors, info and completion back to this activity. The video starts when prepared, loops
 * by reopening on completion, and pauses or resumes with the activity through mNeedResume. The yes
 * button calls sendVideoInBack, whose upload callback posts MESSAGE_VIDEO_RESULT with the URL, or
 * MESSAGE_VIDEO_ERROR, to mHandler. _onMessage turns a result into sendMessage, which posts the
 * URL inside the "json" extra to the XMPP sendMessage endpoint and reports SEND_INVITE or
 * PARSER_ERROR the same way.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.camera.util.StringUtils;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpPostFileAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpXmppPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.video.SurfaceVideoView;
import com.zalritix.videoplus.client.R;

import org.json.JSONObject;

public class MediaPreviewActivity extends BaseActivity implements SurfaceVideoView.OnPlayStateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    /**
     * 日志输出的标记
     */
    protected static final String TAG = "MediaPreviewActivity";
    private SurfaceVideoView mVideoView;
    private String mPath;
    private View mTitleLeft;
    private TextView mTime;
    private View mPlayerStatus;
    private HttpPostFileAsync mHttp;
    /**
     * Set only when onPause actually paused a playing video, so onResume restarts playback in that
     * case and not after a pause the user chose.
     */
    private boolean mNeedResume;
    private View mLoading;

    @SuppressLint("InlinedApi") @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        // Added before setContentView so the layout is drawn under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mPath = getIntent().getStringExtra("path");
        // Returning here, before setContentView, leaves mVideoView and the other views null. The
        // null checks in onResume, onPause and onDestroy cover that case while finish() takes
        // effect.
        if (StringUtils.isEmpty(mPath)) {
            Toast.makeText(this, "文件无效,请重新录制", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_media_preview);
        mTitleLeft = (ImageView) findViewById(R.id.titleLeft);
        mTime = (TextView) findViewById(R.id.time);
        mTitleLeft.setOnClickListener(this);
        mVideoView = (SurfaceVideoView) findViewById(R.id.videoview);
        mPlayerStatus = findViewById(R.id.play_status);
        mLoading = findViewById(R.id.loading);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setVideoPath(mPath);
        mHttp = new HttpPostFileAsync();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null && mNeedResume) {
            // Cleared first so a later resume without a new pause does not restart playback.
            mNeedResume = false;
            // A released player is reopened from the path; otherwise start continues from where
            // pause left it.
            if (mVideoView.isRelease())
                mVideoView.reOpen();
            else
                mVideoView.start();
        }

    }

    @Override
    protected void _onMessage(Message message) {
        super._onMessage(message);
        switch (message.what) {
            case InsideMessageID.SEND_INVITE:
                Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
                finish();
                break;
            case InsideMessageID.PARSER_ERROR:
                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
                break;
            // Exceptions from sendMessage, such as a "json" extra that is not valid JSON, are only
            // printed here, so no toast appears.
            case InsideMessageID.MESSAGE_VIDEO_RESULT:
                try {
                    String url = (String) message.obj;
                    sendMessage(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case InsideMessageID.MESSAGE_VIDEO_ERROR:
                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }


    private void sendVideoInBack() {
        User user = MainApplication.getInstance().getmUser();
        // Unlike the emptiness check in _init, this checks the file itself through
        // FileUtils.checkFile. On failure it returns before showProgress and before any upload
        // starts.
        if (!FileUtils.checkFile(mPath)) {
            Toast.makeText(this, "文件无效,请重新录制", Toast.LENGTH_LONG).show();
            return;
        }
        showProgress("", "发送中...");
        // Uploads the file at mPath to RecordManager.UPLOAD_URL with the user's uid as text. The
        // callbacks do no UI work and only post what codes to mHandler.
        mHttp.start(new HttpGetAsyncCallback() {
            @Override
            public void onError(Exception error) {
                Message msg = Message.obtain();
                msg.what = InsideMessageID.MESSAGE_VIDEO_ERROR;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onData(String data) {
                try {
                    JSONObject oj = new JSONObject(data);
                    // A missing code becomes "null" through String.valueOf and is not treated as
                    // success. A code other than "0" reports MESSAGE_VIDEO_ERROR. A numeric code fails
                    // the String cast and goes to the catch, which reports MESSAGE_VIDEO_ERROR.
                    String code = (String) oj.opt("code");
                    if (String.valueOf(code).equals("0")) {
                        Message msg = Message.obtain();
                        // The "message" field is taken as the URL. opt gives null if the field is
                        // absent, and that null is passed on to sendMessage.
                        String url = (String) oj.opt("message");
                        msg.obj = url;
                        msg.what = InsideMessageID.MESSAGE_VIDEO_RESULT;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = InsideMessageID.MESSAGE_VIDEO_ERROR;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = InsideMessageID.MESSAGE_VIDEO_ERROR;
                    mHandler.sendMessage(msg);
                }
            }

        }, RecordManager.UPLOAD_URL, String.valueOf(user.getUid()), "view", mPath);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only a playing video, and recording that in mNeedResume, lets onResume tell a
        // pause caused by leaving the screen from one the user chose.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mNeedResume = true;
            mVideoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (this.mVideoView != null) {
            this.mVideoView.release();
        }
        mVideoView = null;
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Volume is set from the system level read through SurfaceVideoView.getSystemVolumn before
        // playback starts. The loading view is hidden once start is called.
        mVideoView.setVolume(SurfaceVideoView.getSystemVolumn(this));
        mVideoView.start();
        mLoading.setVisibility(View.GONE);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys are also forwarded to the video view. The event still goes to super,
                // so default key handling is not skipped.
                mVideoView.dispatchKeyEvent(this, event);
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        this.mPlayerStatus.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any playback error closes the screen. By the MediaPlayer contract, returning false marks
        // the error unhandled, which leads on to the completion callback. Because finish() has
        // already run, onCompletion sees isFinishing() and skips reOpen.
        finish();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeft:
                finish();
                break;
            case R.id.videoview:
                if (mVideoView.isPlaying())
                    mVideoView.pause();
                else
                    mVideoView.start();
                break;
            case R.id.no_button:
                finish();
                break;
            case R.id.yes_button:
                // Only the yes button starts the upload; no_button closes the screen like the back
                // arrow.
                sendVideoInBack();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reopening on completion makes the preview loop. The isFinishing check stops it from
        // reopening while the activity closes.
        if (!isFinishing())
            mVideoView.reOpen();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // On the first rendered frame the view's background is cleared so the video shows.
            // setBackground exists from Jelly Bean on; older devices use setBackgroundDrawable.
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (DeviceUtils.hasJellyBean()) {
                    mVideoView.setBackground(null);
                } else {
                    mVideoView.setBackgroundDrawable(null);
                }
                break;
            // Playback pauses while buffering and restarts when buffering ends, unless the
            // activity is finishing.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isFinishing())
                    mVideoView.pause();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isFinishing())
                    mVideoView.start();
                break;
        }
        return false;
    }

    private void sendMessage(String url) throws Exception {
        String jsondData = getIntent().getStringExtra("json");
        // The "json" extra supplies the message body. Its "content" is set to a JSON string, not a
        // nested object, so url u gives content as the text {"url":"u"}.
        JSONObject jb = new JSONObject(jsondData);
        JSONObject j = new JSONObject();
        j.put("url", url);
        jb.put("content", j.toString());

        BasePreferences pre = new BasePreferences(MediaPreviewActivity.this);
        long uid = pre.getLongData("uid");
        String sk = pre.getStringData("sk");
        // The auth key joins the stored uid and sk with a caret, so uid 42 and sk k give "42^k".
        String authkey = uid + "^" + sk;

        HttpXmppPostAsync async = new HttpXmppPostAsync();
        async.start(new HttpGetAsyncCallback() {
            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.what = InsideMessageID.PARSER_ERROR;
                Bundle data = new Bundle();
                data.putString("msg", error.getMessage());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onData(String data) {
                // Any nonempty reply counts as success; its content is not parsed.
                if (!TextUtils.isEmpty(data)) {
                    Log.d(TAG, "data=" + data);
                    Message msg = new Message();
                    msg.what = InsideMessageID.SEND_INVITE;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = InsideMessageID.PARSER_ERROR;
                    mHandler.sendMessage(msg);
                    Log.i(TAG, "data is empty");
                }
            }

        }, ConstantValues.getInstance(this).XMPP + "/sendMessage", jb, authkey);
    }

    /**
     * What codes shared by the network callbacks and _onMessage: 41 for a sent message, 31 for a
     * failed send, 42 for a failed upload, and 43 for an upload result whose obj is the URL.
     */
    public class InsideMessageID {
        public static final int PARSER_END_FRIEND = 11;
        public static final int PARSER_END_WATCHING = 21;
        public static final int PARSER_ERROR = 31;
        public static final int SEND_INVITE = 41;
        public static final int MESSAGE_VIDEO_ERROR = 42;
        public static final int MESSAGE_VIDEO_RESULT = 43;
    }
}
