/*
 * Shows the detail of one pushed message, chosen by the "uid", "msgId" and "type" extras of the
 * launching Intent. _init builds the views, and initData then fetches the message JSON in the
 * background. Every network callback reports back only by posting a Message whose arg1 is
 * PARSER_END and whose arg2 gives the outcome, so _onMessage changes the screen on the main
 * thread. Type "6" starts a second fetch of program detail ("dianbo" or "kandian"), type "7" shows
 * a chat-room invitation, and type "11" plays a video inline. The action button reads the same
 * title, content, pId and type fields to pick where to go.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.util.DeviceUtils;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.istouch.client.screenmoving.entity.Program;
import com.zalritix.istouch.client.screenmoving.network.HttpDownloader;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.IniFile;
import com.zalritix.istouch.client.screenmoving.utils.TelePhoneUtils;
import com.zalritix.istouch.client.screenmoving.utils.video.SurfaceVideoView;
import com.zalritix.istouch.client.screenmoving.utils.video.ToastUtils;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the inline SurfaceVideoView's prepare, play-state, error,
 * info, completion and click events, so all the video callbacks below act on mVideoView.
 */
public class MessageDetailActivity extends ISTouchWindowAdapter implements MediaPlayer.OnPreparedListener,
        SurfaceVideoView.OnPlayStateListener, MediaPlayer.OnErrorListener, View.OnClickListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

    private final static String TAG = MessageDetailActivity.class.getSimpleName();
    private ImageView backButton = null;
    private ImageView topImage;
    private TextView messageContent;
    private Button seeButton;
    private String title;
    /**
     * Raw "content" string from the message JSON; it is itself JSON and is parsed again wherever a
     * field of it is needed.
     */
    private String content;
    private String pId;
    /**
     * Both start as "" so updateView still has non-null text and image path if the detail response
     * is empty or fails to parse.
     */
    private String mImagePath = "";
    private String mInformation = "";
    private String type;
    private ImageLoader imageLoader;
    /**
     * Stays null until a kandian detail response parses fully; the action button does nothing for
     * kandian shares while it is null.
     */
    private KandianContent kandianContent;
    private SurfaceVideoView mVideoView;
    private View mRoot;
    private View mPlayerStatus;
    private View mLoading;
    private String mPath;
    /**
     * The "type" field inside content; for message type "6" it chooses between the dianbo and
     * kandian detail requests.
     */
    private String mShareProgramType;
    /**
     * Codes carried in Message.arg1/arg2. PARSER_END is used twice: as the arg1 of every callback
     * message, and as the arg2 meaning the message itself parsed.
     */
    public class InsideMessageID {
        public static final int PARSER_ERROR = 0;// 解析过程中出错
        public static final int PARSER_END = 1;// 消息数据解析完毕
        public static final int PARSER_MENU_END = 2;
        public static final int ADD_DATA = 3;
        public static final int PARSER_DETAIL_END = 4;// 详情页数据获取完毕
    }
    /**
     * Created with the no-arg constructor while the activity is built on the main thread, so
     * messages posted from network callbacks run _onMessage on that thread, where touching views
     * is allowed.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            _onMessage(msg);
        }
    };
    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        _initView();

        imageLoader = ImageLoader.getInstance();
    }

    private void _initView() {
        setContentView(R.layout.activity_message_detail);
        initView();
        Intent intent = getIntent();
        String uid = intent.getStringExtra("uid");
        String msgId = intent.getStringExtra("msgId");
        // type is kept in a field because both _onMessage and the action button branch on it; it
        // is compared with equals, so it must be present in the Intent.
        type = intent.getStringExtra("type");

        initData(uid, msgId);
    }

    @Override
    protected void _resume() {
        super._resume();
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onPageStart("MessageDetailActivity"); // 统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "MessageDetailActivity");
        // The timed event begun here is closed by onEventEnd in _finish, so each opening of the
        // page is timed once.
        MobclickAgent.onEventBegin(this, "MessageDetailActivity");
    }

    @Override
    protected void _pause() {
        super._pause();
        MobclickAgent.onPageEnd("MessageDetailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void _finish() {
        super._finish();
        MobclickAgent.onEventEnd(this,"MessageDetailActivity");
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                _closeWindow(R.anim.sm_mainmenu_window_show_in, R.anim.sm_mainmenu_window_show_out);
                result = true;
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return result;
    }

    private void initView() {
        findViewById();
        setListener();
    }

    /**
     * Builds the request by plain concatenation, without URL encoding. For example, uid "5" and
     * msgId "9" give the XMPP base followed by "/message/detail?uid=5&msgId=9".
     */
    private void initData(String uid, String msgId) {
        _startLoadingDialog(getString(R.string.str_data_loading));
        String s = String.valueOf(ConstantValues.getInstance(this).XMPP);
        String xmppString = s + "/message/detail?uid=" + uid + "&msgId=" + msgId;
        HttpJsonGetAsync async = new HttpJsonGetAsync();
        async.start(new HttpGetAsyncCallback() {

            @Override
            public void onData(String data) {
                Log.i(TAG,"Message Detail = "+data);
                // The "content" string is parsed a second time because pId and the share type live
                // inside it. optString returns "" for missing keys rather than null.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Log.d(TAG, "onData");
                        JSONObject json = new JSONObject(data);
                        title = json.optString("title");
                        content = json.optString("content");
                        JSONObject contentJson = new JSONObject(content);
                        pId = contentJson.optString("pId");
                        mShareProgramType = contentJson.optString("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.arg1 = InsideMessageID.PARSER_END;
                        msg.arg2 = InsideMessageID.PARSER_ERROR;
                        mHandler.sendMessage(msg);
                        return;
                    }

                } else {
                    Message msg = new Message();
                    msg.arg1 = InsideMessageID.PARSER_END;
                    msg.arg2 = InsideMessageID.PARSER_ERROR;
                    mHandler.sendMessage(msg);
                    Log.i(TAG, "data is empty");
                    return;
                }
                // Reached only when both the outer JSON and the nested content parsed, so
                // _onMessage may rely on title, content, pId and mShareProgramType being set.
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_END;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Exception error) {
                Log.d(TAG, "ERROR:"+error.getMessage());
                error.printStackTrace();
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                mHandler.sendMessage(msg);
            }
        }, xmppString, null);
    }

    /**
     * Requests dianbo detail from the details base URL followed directly by pId and the template
     * id. Unlike initData, an empty body or bad JSON still posts PARSER_DETAIL_END, so updateView
     * then shows whatever mImagePath and mInformation hold.
     */
    private void initDianBoXiangQing() {
        _startLoadingDialog(getString(R.string.str_data_loading));
        final String mUrl = ConstantValues.getInstance(this).getTODETAILS_URL() + pId + ConstantValues.getInstance(this).getTEMPLATE_ID();
        final HttpJsonGetAsync async = new HttpJsonGetAsync();
        async.start(new HttpGetAsyncCallback() {

            @Override
            public void onError(Exception error) {
                Log.i(TAG,String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        mImagePath = json.optString("picurl");
                        mInformation = json.optString("information");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_DETAIL_END;
                mHandler.sendMessage(msg);
            }
        }, mUrl, "");
    }

    /**
     * Builds a URL of the form base?templateId=T&catgId=<pId>&start=0&limit=40. It opens no
     * loading dialog of its own; the one from initData is already closed when this runs.
     */
    private void initKanDianXiangQing() {
        Log.d(TAG, "initKanDianXiangBo() start");
        StringBuffer buf = new StringBuffer();
        buf.append(ConstantValues.getInstance(this).getKAN_DIAN_DETAIL());// 取得看点详情接口地址
        buf.append("?");
        buf.append("templateId=");
        buf.append(ConstantValues.templateIdKanDian);
        buf.append("&catgId=");
        buf.append(pId);
        buf.append("&start=0&limit=40");
        String url = buf.toString();
        HttpJsonGetAsync getProgramDetail = new HttpJsonGetAsync();
        getProgramDetail.start(new HttpGetAsyncCallback() {
            @Override
            public void onError(Exception error) {
                Log.i(TAG,String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        mImagePath = json.optString("img");
                        mInformation = json.optString("desc");
                        // Built from the same JSON after the image and description are read. If
                        // the constructor throws, those two fields keep their new values but
                        // kandianContent stays null.
                        kandianContent = new KandianContent(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_DETAIL_END;
                mHandler.sendMessage(msg);
            }
        }, url, "");
        Log.d(TAG, "initKanDianXiangBo() end");
    }

    /**
     * Runs only for type "6" after a detail request; the button label is set to the play string
     * whatever the response held.
     */
    private void updateView() {

        imageLoader.displayImage(mImagePath, topImage);

        messageContent.setText(mInformation);
        seeButton.setText(getString(R.string.str_details_play));

    }

    @Override
    protected void _onMessage(Message msg) {
        Log.d(TAG, "_onMessage() start");
        if (msg != null) {
            switch (msg.arg1) {

                case InsideMessageID.PARSER_END:
                    switch (msg.arg2) {
                        case InsideMessageID.PARSER_ERROR:
                            _stopLoadingDialog();
                            _psrserXmlError();
                            break;
                        case InsideMessageID.PARSER_END:
                            _stopLoadingDialog();
                            // For shares, the image is shown and the scroll view is placed below
                            // it. Any share type other than "dianbo" or "kandian" fetches nothing,
                            // and the screen keeps its layout defaults.
                            if (type.equals("6")){
                                topImage.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.BELOW,R.id.iv_message_detail_img);
                                ScrollView message = (ScrollView)findViewById(R.id.iv_message);
                                message.setLayoutParams(params);
                                if (mShareProgramType.equals("dianbo")) {
                                    initDianBoXiangQing();
                                } else if (mShareProgramType.equals("kandian")) {
                                    initKanDianXiangQing();
                                }

                            } else if (type.equals("7")){
                                // Chat-room invitations show only the title text; the button label
                                // becomes the join string.
                                topImage.setVisibility(View.GONE);
                                messageContent.setText(title);
                                seeButton.setText(getString(R.string.now_join));
                            } else if (type.equals("11")){
                                seeButton.setText(getString(R.string.save));
                                topImage.setVisibility(View.GONE);
                                messageContent.setText(title);
                                // For type "11" the video area is shown and the "url" from content
                                // is played. A released view has to be reopened, while a live one
                                // only needs start. Bad content JSON leaves the area shown with no
                                // source.
                                mRoot.setVisibility(View.VISIBLE);
                                try {
                                    JSONObject json = new JSONObject(content);
                                    String url = json.optString("url");
                                    if (mVideoView != null) {
                                        mVideoView.setVideoPath(url);
                                        if (mVideoView.isRelease()) {
                                            mVideoView.reOpen();
                                        } else {
                                            mVideoView.start();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                        case InsideMessageID.PARSER_DETAIL_END:
                            _stopLoadingDialog();
                            updateView();
                            break;
                    } /* end switch */
                    break;
            }
        }
        Log.d(TAG, "_onMessage() end");
    }

    /**
     * 服务端数据获取或解析失败，提示加载失败
     */
    private void _psrserXmlError() {
        // Shared by every failure path: an empty response, bad JSON or a network error from the
        // message request or either detail request.
        Log.e(TAG, "_psrserXmlError() start");
        Toast.makeText(this, getString(R.string.sm_str_data_load_failed), Toast.LENGTH_SHORT)
                .show();
        Log.e(TAG, "_psrserXmlError() end");
    }

    /**
     * Looks up all views and wires this activity as the video listener. It has to run before
     * setListener, which uses backButton and seeButton.
     */
    private void findViewById() {
        ((TextView)findViewById(R.id.text_title)).setText("消息详情");
        backButton = (ImageView) findViewById(R.id.img_back);
        topImage = (ImageView) findViewById(R.id.iv_message_detail_img);
        messageContent = (TextView) findViewById(R.id.tv_message_detail_msg);
        seeButton = (Button) findViewById(R.id.btn_message_detail_see);
        mVideoView = (SurfaceVideoView) findViewById(R.id.videoview);
        mPlayerStatus = findViewById(R.id.play_status);
        mLoading = findViewById(R.id.loading);

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);
        // Sets the video height to the screen width in pixels, e.g. 1080 on a 1080-pixel-wide
        // screen, so a full-width view is square.
        mVideoView.getLayoutParams().height = DeviceUtils.getScreenWidth(this);
        mRoot = findViewById(R.id.root);
    }

    private void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _closeWindow(R.anim.sm_mainmenu_window_show_in, R.anim.sm_mainmenu_window_show_out);
            }
        });
        seeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branches match those in _onMessage: type "6" opens the shared program, "7"
                // joins the chat room and "11" downloads the video.
                if (type.equals("6")) {

                    if (mShareProgramType.equals("dianbo")) {
                        // Passes the same URL that initDianBoXiangQing requested, and marks the
                        // launch as coming from a shared message with "xmppShare".
                        Intent intent = new Intent(MessageDetailActivity.this,TeleplayDetailWindow.class);
                        String url = ConstantValues.getInstance(MessageDetailActivity.this).getTODETAILS_URL() + pId
                                + ConstantValues.getInstance(MessageDetailActivity.this).getTEMPLATE_ID();
                        intent.putExtra("url", url);
                        intent.putExtra("xmppShare", true);
                        startActivity(intent);
                    } else if (mShareProgramType.equals("kandian") && kandianContent != null) {
                        Gson gson = new Gson();
                        // On Wi-Fi each program plays from its full URL; otherwise the mobile URL
                        // is used, unless it is empty, in which case the full URL is the fallback.
                        boolean flag = TelePhoneUtils.getInstance().getWiFiOrNot(MessageDetailActivity.this);
                        List<VideoInfo> list = new ArrayList<VideoInfo>();
                        for (int i = 0; i < kandianContent.getProgrames().size(); i++) {
                            final Program prom = kandianContent.getProgrames().get(i);
                            final VideoInfo vInfo = new VideoInfo();
                            vInfo.setDisplayName(prom.getProgramName());
                            if (flag || TextUtils.isEmpty(prom.getProgramMobileUrl())) {
                                vInfo.setPath(prom.getProgramUrl());
                            } else {
                                vInfo.setPath(prom.getProgramMobileUrl());
                            }
                            vInfo.setId(Integer.parseInt(prom.getProgramId()));// 点播Id参数
                            // 需要数字类型
                            list.add(vInfo);
                        }
                        // The playlist travels as a JSON string extra, serialized with the list's
                        // generic type so Gson keeps the element type.
                        final String strVideoInfoList = gson.toJson(list, new TypeToken<List<VideoInfo>>() {}.getType());

                        // Called before starting a player window, as in the type "7" branch.
                        MainApplication.getInstance().reomveVideoWindow();
                        Intent intent = new Intent(MessageDetailActivity.this,KanDianVideoPlayerWindow.class);
                        intent.putExtra("VideoInfoList", strVideoInfoList);
                        intent.putExtra("type", "kandian_dianbo");
                        // Playback starts at the first program from time 0; CLEAR_TOP is added to
                        // the Intent so an existing player window above in the task is reused
                        // instead of stacked.
                        final Bundle b = new Bundle();
                        b.putSerializable("content", kandianContent);
                        b.putLong("startTime", 0);
                        b.putInt("startIndex", 0);
                        intent.putExtras(b);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (type.equals("7")) {
                    MainApplication.getInstance().reomveVideoWindow();
                    Intent intent = new Intent(MessageDetailActivity.this,ChatRoomActivity.class);
                    // Expects the title to hold a name between 《 and 》: "Join 《Show》 now" gives
                    // "Show". Without both brackets, substring throws.
                    String str = title.substring((title.indexOf("《")+1), title.indexOf("》"));
                    intent.putExtra("title", str);
                    intent.putExtra("isJoin",true);
                    JSONObject json;
                    try {
                        // The room fields come from content. "epgData" is passed under
                        // "VideoInfoList" and "videoType" under "type". If content is not valid
                        // JSON the chat room is not opened.
                        json = new JSONObject(content);
                        String roomId = json.optString("roomId");
                        String url = json.optString("url");
                        int startTime = json.optInt("startTime");
                        String videoType = json.optString("videoType");
                        String epgData = json.optString("epgData");
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("url", url);
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("VideoInfoList", epgData);
                        intent.putExtra("type", videoType);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }  else if (type.equals("11")) {
                    JSONObject json;
                    try {
                        json = new JSONObject(content);
                        String url = json.optString("url");
                        // Downloads on a background thread, because network I/O is not allowed on
                        // the main thread; the result is reported by the task's onPostExecute.
                        new DownloadFileTask().execute(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });

    }

    private void _startLoadingDialog(String hint) {
        // Loading is shown and closed through static calls, so each close ends whichever dialog is
        // showing, and duplicate closes are made.
        Loading.show(this,"",hint);
    }

    private void _stopLoadingDialog() {
        Loading.close();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mVideoView.setVolume(SurfaceVideoView.getSystemVolumn(this));
        mVideoView.start();
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mVideoView.dispatchKeyEvent(this, event);
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        if (isPlaying) {
            mPlayerStatus.setVisibility(View.GONE);
        } else {
            mPlayerStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isFinishing();
        finish();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoview:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                break;
            case R.id.root:
                ToastUtils.showLongToast("视频地址："+mPath);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isFinishing()) {
            mVideoView.reOpen();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (DeviceUtils.hasJellyBean()) { mVideoView.setBackground(null); } else { mVideoView.setBackgroundDrawable(null); }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if(!isFinishing()) {
                    mVideoView.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if(!isFinishing()) {
                    mVideoView.start();
                }
                break;
        }
        return false;
    }
    /**
     * Takes the URL as params[0], downloads it to the application's file path in doInBackground,
     * and hands the returned path to onPostExecute on the main thread.
     */
    public class DownloadFileTask extends AsyncTask<String, Integer, String>{
        @Override
        protected String doInBackground(String... params) {
            final HttpDownloader downloader = new HttpDownloader();
            String path = downloader.downFile(params[0], IniFile.getFilePath(MainApplication.getInstance()));
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty path counts as failure; it is only printed to standard output, and
            // the user sees no toast.
            if (result != null && !result.equals("")) {
                ToastUtils.showLongToast("视频地址："+result);
                Toast.makeText(MessageDetailActivity.this, new File(result).toString(), Toast.LENGTH_SHORT).show();
            } else {
                System.out.println("test=====语音文件下载失败====="+result);
            }
        }
    }
}
