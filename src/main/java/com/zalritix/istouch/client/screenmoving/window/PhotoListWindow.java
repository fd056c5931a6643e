/*
 * Lists the photos of one device album in a grid, previews the chosen photo with swipe, step,
 * rotate and slideshow controls, and casts it to a TV. Each resume queries the MediaStore, keeps
 * only images whose parent folder matches a saved album name, sorts them newest first and binds
 * them to the grid. Grid taps, flings and buttons all go through showImage, which moves the shared
 * curPosition. Choosing a TV in the popup either serves the photo from the local HTTP service and
 * pushes its URL to a box on the same network, or uploads the file on a worker thread and sends
 * the returned URL as an XMPP message once _onMessage gets the upload result. Device discovery in
 * _init fills that popup from both LAN tags held by MainSlideTabActivity and the server's list of
 * TVs bound to the user.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatro.framework.MsManager;
import com.elvatro.framework.thread.HttpAsyncCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.istouch.client.screenmoving.api.EventCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.ConnectedInfo;
import com.zalritix.istouch.client.screenmoving.entity.Devices;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.remotescreen.RemoteMutilScreenSender;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.StringUtil;
import com.zalritix.istouch.client.screenmoving.window.adapter.ThumbnailImageAdapter;
import com.zalritix.istouch.client.screenmoving.window.localmultimedia.MultimediaUtil;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.elvatro.framework.udp.utility.NetUtility;
import com.zalritix.msg.xmpp.ComNode;
import com.zalritix.videoplus.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 图片列表页
 * 
 */
public final class PhotoListWindow extends ISTouchWindowAdapter {
    /**
     * Also serves as the analytics page and event name in _resume, _pause and _finish, so changing
     * it changes what is recorded.
     */
    protected final static String TAG = "PhotoListWindow";
    /**
     * Codes for Message.what. Within this class only UPLOAD_RESULT_MESSAGE and
     * UPLOAD_ERROR_MESSAGE are posted (by uploadFile) and handled (by _onMessage); the rest are
     * only mirrored in InsideMessageID.
     */
    protected final static int TIMEOUT_MESSAGE = 1;
    protected final static int PLAY_START_MESSAGE = 4;
    protected final static int UPDATE_UI_MESSAGE = 3;
    protected final static int LOAD_UI_MESSAGE = 2;
    protected final static int UPLOAD_RESULT_MESSAGE = 5;
    protected final static int UPLOAD_ERROR_MESSAGE = 6;

    /**
     * Static, so the selection is shared across instances; _init clears it for each new window. -1
     * means no photo is selected yet, and the cast and previous buttons check for that.
     */
    private static int curPosition = -1;

    /**
     * Each entry maps "name" to the display name and "path" to the absolute file path. Created in
     * _resume and set to null in _pause; showImage, _photoCastScreen and showSliding check for
     * null before use.
     */
    protected ArrayList<Map<String, String>> mPhotoInfoList = null;
    protected GridView mPhotoGridView = null;
    /**
     * Opened by the query in _asyncLoadPhotoList and closed again in _updatePhotoList, so it is
     * not kept open between resumes.
     */
    protected Cursor mCursor = null;
    private FrameLayout csLayoutview;
    /**
     * Slideshow flag: showSliding only advances while it is true, and every manual step, grid tap
     * or rotation clears it.
     */
    private boolean isSliding = false;
    /**
     * Set only after _photoCastScreen has pushed a URL to the box. While true, flings, the step
     * buttons and the slideshow also cast the new photo, and rotations are sent to the box.
     */
    private boolean isCastScreenState = false;

    /**
     * Built in _resume over the same list object as mPhotoInfoList, so clearing and refilling that
     * list in _updatePhotoList changes what the grid shows.
     */
    protected ThumbnailImageAdapter mPhotoListAdapter = null;

    private ListView tvListView;
    /**
     * Backed by tplist. Replaced on every initCastScreenView call, which can happen once from
     * initDeviceList and again on each discovery echo.
     */
    private ArrayAdapter<String> mAdapter;

    /**
     * Reused by setRotation; setRotate resets it each time, so no earlier angle carries over.
     */
    private Matrix matrix = new Matrix();
    /**
     * Scroll hints shown and hidden by the grid's scroll listener; both start hidden in _initView.
     */
    private LinearLayout upView;
    private LinearLayout downView;
    /**
     * Control bars made visible by showControllerLayout after a grid tap or a finished image load.
     */
    private LinearLayout top_layout = null;
    private LinearLayout bottom_layout = null;
    private PopupWindow mTvListPopupWindow;
    private ImageView backButton = null;

    /**
     * Names shown in the cast popup: server TV names plus LAN tags. A LAN tag contains ':';
     * onItemClick uses that to tell the two kinds apart.
     */
    private List<String> tplist = new ArrayList<String>();

    private ImageButton mImageBtnCastscreen, photoListBtnPlay, photoListBtnBefore, photoListBtnnext,
            photoListBtnLeftrotation, photoListBtnRightrotation, mButton;

    private ImageLoader imageLoader;
    private ImageView photoPreview;
    private GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener mGestureDetectorListener;

    /**
     * TVs bound to the user as returned by the server. A non-empty list is what lets the cast
     * button open the popup; LAN tags alone do not.
     */
    private List<Devices> devList = Collections.synchronizedList(new ArrayList<Devices>());
    /**
     * Server TV name to device. Read when a popup entry without ':' is chosen and when an upload
     * result arrives, through choicedTvName.
     */
    private Map<String, Devices> tvMap = new HashMap<String, Devices>();
    protected String serverTag = null;// 盒子对应的serverTag

    /**
     * Taken from the last discovery echo, but overwritten with 1 and null before each login
     * broadcast in the popup handler.
     */
    private int protocol;
    private Object ext;
    /**
     * Last bitmap the preview finished loading. setRotation replaces it with a rotated copy, so
     * turns accumulate: two right turns show it at 180 degrees.
     */
    private Bitmap curBitmap;
    /**
     * Starts as a fresh empty list in initDeviceList and is replaced by
     * MainSlideTabActivity.tagList on each discovery echo.
     */
    private ArrayList<String> tvNames = null;// 连接得到的tv名称

    /**
     * Text of the last popup entry chosen; _onMessage looks it up in tvMap to address the XMPP
     * message after an upload.
     */
    private String choicedTvName;// 投屏的tv名称

    /**
     * Views are built before discovery starts because initCastScreenView, reached from
     * initDeviceList, sets the adapter on tvListView created in _initView.
     */
    @Override
    protected void _init(final Bundle savedInstanceState) {
        super._init(savedInstanceState);
        Log.d(TAG, "_init() start");
        curPosition = -1;
        // 初始化界面
        this._initView();
        // 扫描所有的设备
        this.initDeviceList();
        Log.d(TAG, "_init() end");
    }

    @Override
    protected void _resume() {
        super._resume();
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, TAG);
        MobclickAgent.onEventBegin(this, TAG);
        // The list, loader and adapter are rebuilt on every resume because _pause drops them, so
        // the album is re-read each time the window comes back.
        mPhotoInfoList = new ArrayList<Map<String, String>>();
        imageLoader = ((MainApplication) getApplication()).ImageLoaderGetInstance();
        mPhotoListAdapter = new ThumbnailImageAdapter(imageLoader, this, mPhotoInfoList);
        this._asyncLoadPhotoList();
    }

    /**
     * Releases the photo list, loader and adapter; _resume recreates all three before loading
     * again.
     */
    @Override
    protected void _pause() {
        super._pause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        mPhotoInfoList.clear();
        mPhotoInfoList = null;
        imageLoader = null;
        mPhotoListAdapter = null;
    }

    /**
     * Removes any queued slideshow step and playerStart call so neither runs after the window has
     * finished.
     */
    @Override
    protected void _finish() {
        super._finish();
        mHandler.removeCallbacks(runnableCastScreen);
        mHandler.removeCallbacks(showSliding);
        MobclickAgent.onEventEnd(this, TAG);
    }

    /**
     * Inflates the layout and wires every control. The popup, cast button, gesture detector, step
     * and rotate buttons and grid listeners all read and move curPosition, isSliding and
     * isCastScreenState.
     */
    protected void _initView() {
        Log.d(TAG, "_initView() start");
        setContentView(R.layout.sm_photolist_window);

        upView = (LinearLayout) findViewById(R.id.up_view);
        downView = (LinearLayout) findViewById(R.id.down_view);
        upView.setVisibility(View.GONE);
        downView.setVisibility(View.GONE);
        // 整个控件区域
        this.top_layout = (LinearLayout) findViewById(R.id.top_layout);
        this.bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        // 页面title
        TextView tv = (TextView) findViewById(R.id.text_title);
        tv.setText(getString(R.string.sm_str_pictures));
        // 返回键
        this.backButton = (ImageView) findViewById(R.id.img_back);
        // 隐藏右侧按钮

        Button btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.GONE);
        View view = findViewById(R.id.v_layout_top_line);
        view.setVisibility(View.GONE);
        // 返回键监听
        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                _closeWindow(R.anim.sm_mainmenu_window_show_in, R.anim.sm_mainmenu_window_show_out);
            }
        });

        // 查找到的tv列表；
        View popView = getLayoutInflater().inflate(R.layout.activity_tv_list, null);
        popView.setAlpha(0.9f);
        // The popup spans the full width and wraps its content; it holds the cast frame, the TV
        // list and a close button.
        mTvListPopupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        csLayoutview = (FrameLayout) popView.findViewById(R.id.castscreen);
        tvListView = (ListView) popView.findViewById(R.id.tvList);
        mButton = (ImageButton) popView.findViewById(R.id.dismiss_button);
        // tv投屏列表关闭键的监听；
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Hiding the cast frame on close keeps it hidden until the cast button makes it
                // visible again.
                csLayoutview.setVisibility(View.GONE);
                mTvListPopupWindow.dismiss();

            }
        });
        mTvListPopupWindow.setFocusable(true);
        tvListView.setSelector(new ColorDrawable(0));
        // A non-null background together with setFocusable(true) lets the popup close on an
        // outside touch or the back key.
        mTvListPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // 投屏按钮
        mImageBtnCastscreen = (ImageButton) this.findViewById(R.id.imageBtnCastscreen);
        // 点击投屏按钮开始投屏
        mImageBtnCastscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Three cases: no photo chosen shows a toast; while casting, a press only clears
                // isCastScreenState, so later navigation stops following on the TV; otherwise the
                // cast frame is shown and the popup opens if the server returned any bound TV.
                if (curPosition < 0) {
                    Toast.makeText(PhotoListWindow.this, PhotoListWindow.this.getResources().getString(R.string.sm_select_cs_file), Toast.LENGTH_LONG).show();
                } else if (isCastScreenState) {
                    isCastScreenState = false;
                } else {
                    csLayoutview.setVisibility(View.VISIBLE);
                    if (devList.size() > 0) {
                        int x = 0;
                        int y = 150;
                        // Placed at the top of the window, 150 pixels down, and also anchored
                        // below the cast button.
                        mTvListPopupWindow.showAtLocation(v, Gravity.TOP, x, y);
                        mTvListPopupWindow.showAsDropDown(v);
                    } else {
                        Toast.makeText(PhotoListWindow.this, "没有关联设备", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        this.photoPreview = (ImageView) this.findViewById(R.id.photoPreview);
        // Only onFling acts; every other callback returns false or does nothing.
        this.mGestureDetectorListener = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(final MotionEvent e) {
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(final MotionEvent e) {
            }

            // 滑动图片监听
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                // The fling direction comes from its start and end x: starting at x=300 and ending
                // at x=100 counts as a left swipe and shows the next photo. Equal x returns false,
                // leaving the event unhandled.
                if (e1.getX() > e2.getX()) {// 向左滑，显示下一张
                    // With 5 photos, a left swipe at index 4 does nothing. With nothing chosen
                    // (curPosition -1) a left swipe shows index 0. The cast goes first and
                    // receives the target index directly.
                    if (curPosition < mPhotoInfoList.size() - 1) {
                        if (isCastScreenState) {
                            _photoCastScreen(curPosition + 1);
                        }
                        showImage(curPosition + 1);
                    }
                } else if (e1.getX() < e2.getX()) {// 向右滑，显示上一张
                    if (curPosition > 0) {
                        if (isCastScreenState) {
                            _photoCastScreen(curPosition - 1);
                        }
                        showImage(curPosition - 1);
                    }
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onDown(final MotionEvent e) {
                return false;
            }
        };

        this.mGestureDetector = new GestureDetector(this.mGestureDetectorListener);
        this.mGestureDetector.setIsLongpressEnabled(true);

        // Because onDown returns false, the detector does not claim ACTION_DOWN. Being
        // long-clickable makes the view's own handling consume it, so the later move and up events
        // still reach this listener and a fling can be detected.
        this.photoPreview.setLongClickable(true);
        this.photoPreview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return PhotoListWindow.this.mGestureDetector.onTouchEvent(event);
            }
        });

        photoListBtnBefore = (ImageButton) findViewById(R.id.photoListBtnBefore);
        photoListBtnBefore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // While casting, index curPosition - 1 is cast before the bounds check; at index 0
                // that is -1, which _photoCastScreen ignores.
                if (curPosition < 0) {
                    Toast.makeText(PhotoListWindow.this, getString(R.string.sm_select_cs_file), Toast.LENGTH_LONG).show();
                } else {
                    if (isCastScreenState) {
                        _photoCastScreen(curPosition - 1);
                    }
                    if (curPosition > 0 && mPhotoInfoList.size() > curPosition) {
                        showImage(curPosition - 1);

                        // A manual step stops the slideshow and puts the play icon back; an
                        // already queued showSliding then does nothing because it checks
                        // isSliding.
                        isSliding = false;
                        photoListBtnPlay.setImageResource(R.drawable.media_player_play);
                    }
                }
            }
        });

        photoListBtnLeftrotation = (ImageButton) findViewById(R.id.photoListBtnLeftrotation);
        photoListBtnLeftrotation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 270 degrees is a quarter turn to the left. Only the preview bitmap is rotated,
                // not the file; the box is told separately.
                isSliding = false;
                setRotation(270);
                if (isCastScreenState) {
                    // 通知屏保左旋
                    ((MainApplication) getApplication()).getApiManager().setRotation(270);
                }
            }
        });

        photoListBtnPlay = (ImageButton) findViewById(R.id.photoListBtnPlay);
        photoListBtnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starting shows the current photo again and schedules the first step 5000 ms
                // later; with nothing chosen, showImage(-1) returns and the first step shows index
                // 0. Pausing only clears the flag, so a queued step still runs once and stops
                // itself.
                if (isSliding) {
                    isSliding = false;
                    photoListBtnPlay.setImageResource(R.drawable.media_player_play);
                } else {
                    isSliding = true;
                    showImage(curPosition);
                    mHandler.postDelayed(showSliding, 5000);// 五秒后执行显示下一张
                    photoListBtnPlay.setImageResource(R.drawable.media_player_pause);
                }
            }
        });

        photoListBtnRightrotation = (ImageButton) findViewById(R.id.photoListBtnRightrotation);
        photoListBtnRightrotation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                isSliding = false;
                setRotation(90);
                if (isCastScreenState) {
                    // 通知屏保右旋
                    ((MainApplication) getApplication()).getApiManager().setRotation(90);
                }
            }
        });

        photoListBtnnext = (ImageButton) findViewById(R.id.photoListBtnnext);
        photoListBtnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The cast receives curPosition + 1; _photoCastScreen ignores it once it reaches
                // the list size.
                if (isCastScreenState) {
                    _photoCastScreen(curPosition + 1);
                }
                // At the last index, for example 4 of 5 photos, the test passes but showImage(5)
                // returns without change, and the slideshow is still stopped.
                if (curPosition < mPhotoInfoList.size()) {
                    showImage(curPosition + 1);

                    isSliding = false;
                    photoListBtnPlay.setImageResource(R.drawable.media_player_play);
                }
            }
        });

        mPhotoGridView = (GridView) findViewById(R.id.gridViewPhotoList);
        mPhotoGridView.setSelector(new ColorDrawable(0)); // 背景透明
        // 点击GridView中的图片，在屏幕中间显示该图片
        mPhotoGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                showControllerLayout();

                isSliding = false;
                showImage(position);
                photoListBtnPlay.setImageResource(R.drawable.media_player_play);
            }
        });

        mPhotoGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // While dragging, both hints show. When scrolling stops at the top both hide; at
                // the bottom only upView stays. Stopping in the middle leaves both as dragging set
                // them, and a fling state changes nothing.
                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE: {
                    if (view.getFirstVisiblePosition() == 0) {
                        upView.setVisibility(View.GONE);
                        downView.setVisibility(View.GONE);
                    } else if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        upView.setVisibility(View.VISIBLE);
                        downView.setVisibility(View.GONE);
                    }
                    break;
                }
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                    upView.setVisibility(View.VISIBLE);
                    downView.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        });
        // Placeholder shown until a photo is chosen.
        this.photoPreview.setImageResource(R.drawable.photo_castscreen_background);

        Log.d(TAG, "_initView() end");
    }

    // 连接设备
    private void initDeviceList() {
        Log.d(TAG, "initDeviceList() start");
        tvNames = new ArrayList<String>();
        // 清空上一次搜索TV的内容
        MainApplication.clearDevices();
        // 查询设备服务
        ((MainApplication) getApplication()).getApiManager().deviceDiscovery();
        Log.d(TAG, "MainSlideTabActivity == null" + (MainSlideTabActivity.mMainSlideTabActivity == null));
        // 设置查询监听
        ((MainApplication) getApplication()).setApiManagerCallback(new EventCallbackAdapter() {

            @Override
            public void onDeviceDiscoveryEcho(final DeviceInfo deviceInfo, final String tag) {
                // Relies on MainSlideTabActivity.mMainSlideTabActivity being set, as logged just
                // above; tvNames then becomes its tag list.
                MainSlideTabActivity.mMainSlideTabActivity._addDataToList(deviceInfo, tag);
                // 服务平台ip
                protocol = deviceInfo.getProtocol();
                ext = deviceInfo.getExt();
                tvNames = MainSlideTabActivity.tagList;
                Log.d(TAG, "tvNames.size:" + tvNames.size());
                initCastScreenView();
            }

            @Override
            public void onConnectEcho(final boolean isConnected) {
                if (isConnected) {
                    Log.d(TAG, "connect   success +++++++++++++++");
                } else {
                    Log.d(TAG, "connect   dissuccess ------------");
                }
            }

            @Override
            public void onDisconnect() {
                Log.d(TAG, "onDisconnect   ------------");
            }

        });
        // When no echo has replaced tvNames yet, the server query runs right away, so bound TVs
        // can be listed even without any LAN discovery.
        if (tvNames.size() == 0) {
            // 初始化列表，初始化adpter
            initCastScreenView();
        }
        Log.d(TAG, "initDeviceList() end");
    }

    /**
     * Requests the TVs bound to the user's uid and merges them with the LAN tags into tplist.
     * mAdapter is assigned right after the request is issued; the response is applied through
     * runOnUiThread, where mAdapter.notifyDataSetInvalidated runs.
     */
    private void initCastScreenView() {// 初始化投屏设备列表
        Log.d(TAG, "initCastScreenView() start");
        User user = ((MainApplication) getApplication()).getmUser();
        MsManager mMsManager = MainApplication.getmMsManager();
        mMsManager.getPhoneScreenProjectionAsync("" + user.getUid(), new HttpAsyncCallback() {
            @Override
            public void onData(final String json) {
                Log.d(TAG, "uid = " + user.getUid());
                Log.d(TAG, "device result = " + json);
                // called on a pool thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // Neither devList nor tplist is cleared here, so entries from earlier calls stay;
                // repeated names in tplist are removed by the set step below.
                try {
                    if (!TextUtils.isEmpty(json)) {
                        Log.d(TAG, "devList is not empty");
                        JSONObject result = new JSONObject(json);
                        // Code 0 means success, and "message" then holds a JSON string that
                        // ConnectedInfo parses into the device list.
                        if (result.optInt("code") == 0) {
                            String msg = result.optString("message");
                            ConnectedInfo connectedInfo = new ConnectedInfo(new JSONObject(msg));
                            for (int i = 0; i < connectedInfo.getList().size(); i++) {
                                devList.add(connectedInfo.getList().get(i));
                                tplist.add(connectedInfo.getList().get(i).getTvName());
                                tvMap.put(connectedInfo.getList().get(i).getTvName(), connectedInfo.getList().get(i));
                            }
                        }
                        // ipList is read by the same index as tagList. A server TV whose name is
                        // contained in a tag gets that tag's LAN IP, its name cut to the text
                        // before the first ':' (so the tag must contain one) and state
                        // TOGETHER_SAME_NET.
                        List<String> tagList = MainSlideTabActivity.tagList;
                        List<String> ipList = MainSlideTabActivity.ipList;
                        for (int i = 0; i < tagList.size(); i++) {// 更新局域网ip
                            String serverIp = ipList.get(i);
                            String mTvName = tagList.get(i);
                            if (devList.size() > 0) {
                                for (int j = 0; j < devList.size(); j++) {
                                    String tvName = devList.get(j).getTvName();
                                    if (mTvName.contains(tvName)) {
                                        Log.d(TAG, "mTvName = " + mTvName + "; tvName = " + tvName);
                                        devList.get(j).setIntranetIp(serverIp);
                                        devList.get(j).setTvName(mTvName.substring(0, tagList.get(i).indexOf(":")));
                                        devList.get(j).setState("TOGETHER_SAME_NET");
                                    } else {
                                        // The tag is added once for each server TV it does not
                                        // match, so with two TVs, a tag matching one of them still
                                        // lands in tplist; the removal loop below drops it again.
                                        tplist.add(mTvName);
                                    }
                                }
                            } else if (devList.size() == 0) {
                                tplist.add(tagList.get(i));
                            }
                        }
                        // Removes repeated names; the popup order then follows the HashSet
                        // iteration, not the order of insertion.
                        Set<String> set = new HashSet<String>(tplist);
                        tplist.clear();
                        tplist.addAll(set);
                        // An entry with ':' that contains a different entry is removed, and i--
                        // with break re-checks the element that moved into slot i. For example,
                        // "Living" and "Living:abc" leave only "Living", so a TV found both ways
                        // appears once, under its server name.
                        for(int i=0; i<tplist.size(); i++){
                            for(int j=0; j<tplist.size(); j++){
                                String itemI = tplist.get(i);
                                String itemJ = tplist.get(j);
                                if(itemI.contains(":")){
                                    if(!itemI.equals(itemJ) && itemI.contains(itemJ)){
                                        tplist.remove(itemI);
                                        i--;
                                        break;
                                    }
                                }
                            }
                        }
                        mAdapter.notifyDataSetInvalidated();
                    } else {
                        Log.d(TAG, "devList is empty");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "error");
                }
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                Log.i(TAG, "on error");
                // called on a pool thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotoListWindow.this, "无可投屏的TV！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });

        // 设置显示数据
        mAdapter = new ArrayAdapter<String>(this, R.layout.tv_textview, R.id.TextId, tplist);
        tvListView.setAdapter(mAdapter);
        tvListView.setCacheColorHint(0);
        tvListView.setOnItemClickListener(new OnItemClickListener() {

            // An entry containing ':' is a LAN tag; any other entry is a server TV name resolved
            // through tvMap, whose state picks LAN casting or upload. Any other state does nothing
            // more than dismiss the popup.
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                List<String> ipList = MainSlideTabActivity.ipList;
                Toast.makeText(PhotoListWindow.this, "投屏到电视", Toast.LENGTH_SHORT).show();
                mTvListPopupWindow.dismiss();
                TextView tv = (TextView) view.findViewById(R.id.TextId);
                String tvName = tv.getText().toString();
                choicedTvName = tvName;
                if (tvName.contains(":")) {
                    // The box IP is found at the tag's index in tagList, and hashMap maps that IP
                    // to the box's server tag.
                    mServerIp = ipList.get(MainSlideTabActivity.tagList.indexOf(tvName));
                    String serverTag = MainSlideTabActivity.hashMap.get(mServerIp);
                    // serTag, the text before '(', is only logged; the full serverTag is what gets
                    // broadcast and stored.
                    String serTag = serverTag.substring(0, serverTag.indexOf("("));
                    Log.d(TAG, "mServerIp=" + mServerIp + ">>serverTag=" + serverTag + ">>serTag=" + serTag);
                    protocol = 1;
                    ext = null;
                    // The broadcast and the stored address must precede _photoCastScreen, which
                    // refuses to cast without a server address in the application.
                    MainSlideTabActivity.mMainSlideTabActivity._sendLoginServerInfoISTouchBroadcast(mServerIp, "", protocol, ext, serverTag);// 发送广播
                    ((MainApplication) getApplication()).setmServerAddr(mServerIp);
                    ((MainApplication) getApplication()).setTag(serverTag);
                    // 给盒子一个播放指令
                    _photoCastScreen(curPosition);
                } else {
                    String state = tvMap.get(tvName).getState();
                    Log.d(TAG, "state:" + state);
                    if (state.equals("TOGETHER_SAME_NET")) {// 同一个网
                        mServerIp = tvMap.get(tvName).getIntranetIp();
                        Log.d(TAG, "盒子 ip：" + mServerIp);
                        // A server TV on the same network is cast like a LAN tag, but only when
                        // its intranet IP maps to a known server tag.
                        String serverTag = MainSlideTabActivity.hashMap.get(mServerIp);
                        if (serverTag != null && serverTag.length() > 0) {
                            String serTag = serverTag.substring(0, serverTag.indexOf("("));
                            Log.d(TAG, "mServerIp=" + mServerIp + ">>serverTag=" + serverTag + ">>serTag=" + serTag);
                            protocol = 1;
                            ext = null;
                            MainSlideTabActivity.mMainSlideTabActivity._sendLoginServerInfoISTouchBroadcast(mServerIp, "", protocol, ext, serverTag);// 发送广播
                            ((MainApplication) getApplication()).setmServerAddr(mServerIp);
                            ((MainApplication) getApplication()).setTag(serverTag);

                            // 给盒子一个播放指令
                            _photoCastScreen(curPosition);
                        } else {
                            Toast.makeText(PhotoListWindow.this, "网络状态不好，请更换其他网络再尝试！", Toast.LENGTH_SHORT).show();
                        }

                    } else if (state.equals("TOGETHER_DIFF_NET")) {// 不同的网
                        // curPosition is at least 0 here, since the cast button opens the popup
                        // only after a photo was chosen. The upload runs on its own thread and its
                        // result comes back through _onMessage.
                        final String filePath = mPhotoInfoList.get(curPosition).get("path").toString();
                        Log.e("TAG", "path = " + filePath);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "上传图片");
                                uploadFile(user.getUid() + "", "picture", filePath);// 上传图片
                            }
                        }).start();
                    } else if (state.equals("UNTOGETHER_ONLINE")) {
                        final String filePath = mPhotoInfoList.get(curPosition).get("path").toString();
                        Log.e("TAG", "path = " + filePath);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                uploadFile(user.getUid() + "", "picture", filePath);// 上传图片
                            }
                        }).start();
                    }
                }

            }

        });
        Log.d(TAG, "initCastScreenView() end");
    }

    /**
     * Posts the file as the multipart part "userfile" to the upload endpoint with phoneUid and
     * type as query parameters, and blocks until it completes, so callers run it off the UI
     * thread. The outcome is reported as a Message using the codes that _onMessage handles.
     */
    public void uploadFile(final String phoneUid, final String type, final String filePath) {
        Log.d(TAG, "uploadFile() start");

        HttpClient httpclient = new DefaultHttpClient();
        // Both the connection timeout and the read timeout are 30 seconds.
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000); // 请求超时
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000); // 读取超时

        String logpath = (ConstantValues.MC + "/yst-ms-facade/ms_selfFile_upload?phoneUid=" + phoneUid + "&type=" + type);
        HttpPost httppost = new HttpPost(logpath);
        MultipartEntity multipartEntity = new MultipartEntity();
        File file = new File(filePath);
        ContentBody cbFile = new FileBody(file);
        multipartEntity.addPart("userfile", cbFile);
        httppost.setEntity(multipartEntity);
        HttpResponse response;
        try {
            response = httpclient.execute(httppost);
            Log.d(TAG, "uploadFile() response statecode = " + response.getStatusLine().getStatusCode());
            // Only status 200 posts UPLOAD_RESULT_MESSAGE. Other statuses, ClientProtocolException
            // and IO errors post UPLOAD_ERROR_MESSAGE.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                String strResult = inStream2String(is);
                Log.e(TAG, "uploadFile result = " + strResult);
                Log.d(TAG, "uploadFile() upload result = " + strResult);
                Message msg = Message.obtain();
                msg.obj = strResult;
                msg.what = UPLOAD_RESULT_MESSAGE;
                this.haveMessage(msg);
            } else {
                Log.d(TAG, "uploadFile() first failed.");
                Message msg = Message.obtain();
                msg.what = UPLOAD_ERROR_MESSAGE;
                this.haveMessage(msg);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = UPLOAD_ERROR_MESSAGE;
            this.haveMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = UPLOAD_ERROR_MESSAGE;
            this.haveMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the client's connections on every path, including failures.
            httpclient.getConnectionManager().shutdown();
        }
        Log.d(TAG, "uploadLog() end.");
    }

    // 将输入流转化为 String 型
    private String inStream2String(final InputStream inputstream) throws Exception {
        Log.d(TAG, "inStream2String() start.");
        String result = null;
        if (inputstream != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputstream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            result = new String(baos.toByteArray());
        } else {
            Log.d(TAG, "inStream2String() inputStream is null");
        }
        Log.d(TAG, "inStream2String() end.");
        return result;
    }

    // 发送投屏消息
    private void sendCastScreenMessage(final Devices device, final String url) {
        Log.d(TAG, "sendCastScreenMessage() start");
        com.zalritix.msg.xmpp.Message message = new com.zalritix.msg.xmpp.Message();
        User mUser = ((MainApplication) getApplication()).getmUser();
        ComNode from = new ComNode();
        from.setJid(mUser.getJid());
        from.setNickname(mUser.getNickName());
        from.setUid(mUser.getUid() + "");
        message.setFrom(from);

        ComNode[] tos = new ComNode[1];
        ComNode to = new ComNode();
        to.setJid(device.getjId());
        to.setNickname(device.getTvName());
        to.setUid(device.getTvAnonymousUid());
        tos[0] = to;
        message.setTo(tos);
        message.setType(RemoteMutilScreenSender.MESSAGE_TYPE_TO_TV_SCREEN);
        message.setSubject("send photo castScreen message");
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("stype", 2);
            body.put("faceImg", mUser.getFaceImg());
            body.put("content", "本地文件投屏（图片投屏）");
            body.put("playerType", "photo");
            body.put("action", "play");
            body.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setBody(body.toString());

        XmppConnection conn = XmppConnection.getInstance();
        conn.sendMessage(message);
        Log.d(TAG, "sendCastScreenMessage() end");
    }

    // 显示大图片
    private void showImage(final int position) {
        if (mPhotoInfoList == null || mPhotoInfoList.size() == 0) {
            return;
        }

        if (position < 0 || position >= mPhotoInfoList.size()) {
            return;
        }

        // Loads the local file through the shared image loader into the preview; the listener
        // keeps the decoded bitmap for rotation.
        ImageLoader.getInstance().displayImage("file:///" + mPhotoInfoList.get(position).get("path"), photoPreview, new ImageLoadingImpl() {
            @Override
            public void onLoadingStarted(final String imageUri, final View view) {
                view.setBackgroundResource(R.drawable.photo_default);
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // curBitmap changes only when loading completes, while curPosition changes at once
                // below, so setRotation works on whichever bitmap last finished loading.
                curBitmap = loadedImage;
                showControllerLayout();
            }
        });

        curPosition = position;
    }

    /**
     * isShown is also false while a parent is hidden; setting VISIBLE again then has no further
     * effect.
     */
    private void showControllerLayout() {
        if (!this.top_layout.isShown()) {
            this.top_layout.setVisibility(View.VISIBLE);
        }

        if (!this.bottom_layout.isShown()) {
            this.bottom_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before any image has loaded. Otherwise it makes a filtered, rotated copy of
     * curBitmap and keeps it, so a 90 then a 270 turn returns to the start.
     */
    private void setRotation(final int rotation) {
        if (curBitmap != null) {
            matrix.setRotate(rotation);
            curBitmap = Bitmap.createBitmap(curBitmap, 0, 0, curBitmap.getWidth(), curBitmap.getHeight(), matrix, true);
            photoPreview.setImageBitmap(curBitmap);
        }
    }

    /**
     * Empty listener so showImage only overrides the callbacks it needs.
     */
    public class ImageLoadingImpl implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(final String imageUri, final View view) {
        }

        @Override
        public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(final String imageUri, final View view) {
        }
    }

    /**
     * The MediaStore query and the list building run on the calling thread. Only external-storage
     * images are queried, with no selection and no sort order; filtering by album and sorting
     * happen in _updatePhotoList.
     */
    protected void _asyncLoadPhotoList() {
        Log.d(TAG, "_asyncLoadPhotoList() start");

        // 查询本机内存卡中存储的图片信息
        String[] thumbColumns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME };
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // 查询保存在外部内存卡中的图片
        mCursor = this.getContentResolver().query(imageUri, // 查询的数据库表的URI
                thumbColumns, // 要查询的列
                null, // 查询的条件，相当于sql的where的参数
                null, // 查询条件的具体对象，相当于where的值
                null); // 排序条件

        this._updatePhotoList();

        Log.d(TAG, "_asyncLoadPhotoList() end");
    }

    /**
     * Keeps a row only when its file's parent folder name equals the "ablumName" preference, then
     * sorts newest first, closes the cursor and binds the adapter. With no rows the cursor is
     * closed, the list stays empty and no adapter is set.
     */
    protected void _updatePhotoList() {
        Log.d(TAG, "_updatePhotoList() start");

        mPhotoInfoList.clear();
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            do {
                Map<String, String> map = new HashMap<String, String>();
                // 遍历所有图片
                String strName = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                String strPath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                File sourceFile = new File(strPath);
                String parentName = sourceFile.getParentFile().getName();
                Log.d(TAG, "相册名字：" + parentName);
                BasePreferences preferences = new BasePreferences(this);
                String ablumName = preferences.getStringData("ablumName");
                Log.d(TAG, "相册名字2：" + ablumName);
                if (parentName.equals(ablumName)) {
                    map.put("name", strName);// 图片名字
                    Log.d("lixx", "name:" + strName);
                    map.put("path", strPath);// 图片的路径
                    mPhotoInfoList.add(map);
                }
            } while (mCursor.moveToNext());

            // 对文件列表排序功能:按日期时间
            Collections.sort(mPhotoInfoList, new FileComparator());

            if (mCursor != null && !mCursor.isClosed()) { // 关闭游标
                mCursor.close();
            }

            // 将数据源绑定到Adapter
            mPhotoGridView.setAdapter(mPhotoListAdapter);
        } else if (mCursor != null) {
            mCursor.close();
        }
        Log.d(TAG, "_updatePhotoList---mPhotoInfoList.size:" + mPhotoInfoList.size());
        Log.d(TAG, "_updatePhotoList() end");
    }

    /**
     * Back closes the window with the menu animations; every key, back included, is still passed
     * on to the superclass.
     */
    @Override
    protected boolean _onKeyDown(final int keyCode, final KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            this._closeWindow(R.anim.sm_mainmenu_window_show_in, R.anim.sm_mainmenu_window_show_out);
            break;
        }
        default:
            break;
        }

        Log.d(TAG, "_onKeyDown() end");
        return super._onKeyDown(keyCode, event);
    }

    // 按文件修改时间从新到旧排序
    private class FileComparator implements java.util.Comparator<Map<String, String>> {
        @Override
        public int compare(final Map<String, String> lhs, final Map<String, String> rhs) {
            // lastModified is read from disk on each comparison; a missing file reports 0 and so
            // sorts after every existing one.
            File file1 = new File(lhs.get("path"));
            File file2 = new File(rhs.get("path"));

            // A larger lastModified sorts first. Comparing 1000 with 2000 returns 1, so the 2000
            // file comes first. Equal times return 0.
            if (file1.lastModified() < file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() > file2.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * IP of the box chosen in the popup, set before _photoCastScreen runs.
     */
    protected String mServerIp = null;// 盒子ip

    protected void _photoCastScreen(final int preCurPosition) {
        Log.d(TAG, "_photoCastScreen() start.");
        String serverAddr = ((MainApplication) this.getApplication()).getmServerAddr();
        if (!StringUtil.isEmpty(serverAddr)) {
            // 遍历本地路径来构造HTTP访问的相对路径
            if (mPhotoInfoList == null) {
                return;
            }

            int position = preCurPosition;
            if (position >= 0 && mPhotoInfoList.size() > position) {
                String strMediaFilePath = mPhotoInfoList.get(position).get("path").toString();
                Log.e("TAG", "path = " + strMediaFilePath);
                if (strMediaFilePath != null && strMediaFilePath.length() > 0) {
                    // Check _startHttpService again
                    String strLocalResourceRoot = HttpService.getRootPath();
                    int iHttpServerPort = HttpService.getPort();
                    String strLocalIP = NetUtility.getWifiIp(this);
                    Log.d(TAG, "lv  root 1 = " + strLocalResourceRoot);
                    // While the root is empty, up to four rounds (i = 3 down to 0) try to start
                    // the service, twice if the first start returns null, and re-read root and
                    // port. At i = -1 it falls back to the external storage directory with a
                    // trailing '/' and HttpService.DEFAULT_PORT.
                    for (int i = 3; StringUtil.isEmpty(strLocalResourceRoot); i--) {
                        if (i < 0) {
                            strLocalResourceRoot = Environment.getExternalStorageDirectory().toString() + "/";
                            iHttpServerPort = HttpService.DEFAULT_PORT;
                            break;
                        }
                        if (!this._startHttpService()) {
                            Log.e(TAG, "_init(): _startNetworkService() http failed");
                            this._startHttpService();
                        }

                        strLocalResourceRoot = HttpService.getRootPath();
                        Log.d(TAG, "lv  root 2 =  " + strLocalResourceRoot);
                        iHttpServerPort = HttpService.getPort();
                    }

                    // A file outside the served root cannot be reached over HTTP, so the user gets
                    // a toast and the popup closes.
                    if (strMediaFilePath.startsWith(strLocalResourceRoot)) {
                        // 构造盒子可以解析的HTTP URL
                        strLocalResourceRoot = strLocalResourceRoot.replaceAll(" ", "");
                        // replaceFirst treats the root as a regular expression and removes its
                        // first match, leaving the path relative to the served root.
                        strMediaFilePath = strMediaFilePath.replaceFirst(strLocalResourceRoot, "");
                        // Port -1 means no valid port; skipping here also leaves isCastScreenState
                        // unchanged.
                        if (strLocalResourceRoot != null && iHttpServerPort != -1 && // 有效端口
                                strLocalIP != null && strLocalIP.length() > 0) {
                            String uploadUrl = "http://" + strLocalIP + ":" + iHttpServerPort + "/";
                            uploadUrl += strMediaFilePath;
                            try {
                                uploadUrl = MultimediaUtil._encode(uploadUrl, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                // 编码失败时使用未编码的地址
                            }
                            uploadUrl = StringUtil.switch2Unicode(uploadUrl);
                            // 通知盒子显示图片
                            Log.d("lixp", "uploadUrl === " + uploadUrl);
                            ((MainApplication) getApplication()).getApiManager().showPix(uploadUrl, false);
                            mHandler.postDelayed(runnableCastScreen, 2000);
                            isCastScreenState = true;
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.sm_str_online_play_fail), Toast.LENGTH_LONG).show();
                        mTvListPopupWindow.dismiss();
                    }
                }
            }
        } else {
            // No server address is stored until a TV is chosen in the popup, so casting before
            // that only shows this toast.
            Toast.makeText(this, R.string.str_noconnect_notice, Toast.LENGTH_LONG).show();
        }

        Log.d(TAG, "_photoCastScreen() end");
    }

    /**
     * An upload result with code 0 carries the photo URL in "message", which is sent over XMPP to
     * the TV named by choicedTvName. Every branch, success or failure, dismisses the popup.
     */
    @Override
    protected void _onMessage(final Message msg) {
        Log.d(TAG, "_onMessage() start");
        if (msg != null) {
            switch (msg.what) {
            case UPLOAD_RESULT_MESSAGE:// 上传成功
                String result = (String) msg.obj;
                Log.e(TAG, "onMessage() result 上传结果：: " + result);
                if (result == null) {
                    Toast.makeText(this, "投屏失败", Toast.LENGTH_SHORT).show();
                    mTvListPopupWindow.dismiss();
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        if (code == 0) {
                            String photoUrl = json.optString("message");
                            // 投屏
                            sendCastScreenMessage(tvMap.get(choicedTvName), photoUrl);
                            mTvListPopupWindow.dismiss();
                        } else {
                            Toast.makeText(this, "投屏失败", Toast.LENGTH_SHORT).show();
                            mTvListPopupWindow.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "投屏失败", Toast.LENGTH_SHORT).show();
                        mTvListPopupWindow.dismiss();
                    }
                }
                break;
            case UPLOAD_ERROR_MESSAGE:// 上传出错
                Toast.makeText(this, "投屏失败", Toast.LENGTH_SHORT).show();
                mTvListPopupWindow.dismiss();
                break;
            default:
                break;
            }
        }

        Log.d(TAG, "_onMessage() end");
    }

    /**
     * startService returns null when no matching service is found; only that counts as failure
     * here, not whether the service has finished starting.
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

    /**
     * Aliases for the message codes above; TIMEOUT is the literal 1, the same value as
     * TIMEOUT_MESSAGE.
     */
    protected class InsideMessageID {
        public static final int TIMEOUT = 1;
        public static final int LOADED = LOAD_UI_MESSAGE;
        public static final int UPDATE = UPDATE_UI_MESSAGE;
        public static final int PLAY_START = PLAY_START_MESSAGE;

        public static final int UPLOAD_RESULT = UPLOAD_RESULT_MESSAGE;// 上传结果
        public static final int ERROR = UPLOAD_ERROR_MESSAGE;// 上传错误
    }

    /**
     * Advances one photo every 5000 ms while isSliding is set and a next photo exists. At the last
     * photo it stops rescheduling but leaves isSliding and the pause icon as they were, so the
     * next play press pauses first.
     */
    private Runnable showSliding = new Runnable() {

        @Override
        public void run() {
            if (isSliding && mPhotoInfoList != null && curPosition + 1 < mPhotoInfoList.size()) {
                showImage(curPosition + 1);

                if (isCastScreenState) {
                    // showImage has already moved curPosition, so this casts the photo just shown.
                    _photoCastScreen(curPosition);
                }

                mHandler.postDelayed(showSliding, 5000);
            } else {
                Log.d(TAG, "幻灯片播放结束");
            }
        }
    };

    /**
     * Tells the box to start playing; posted 2000 ms after each showPix and removed in _finish.
     */
    Runnable runnableCastScreen = new Runnable() {

        @Override
        public void run() {
            ((MainApplication) getApplication()).getApiManager().playerStart();
        }

    };
}
