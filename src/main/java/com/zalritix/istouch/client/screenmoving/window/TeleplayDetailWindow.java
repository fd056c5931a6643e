/*
 * Shows the detail page of one on-demand video title and starts its playback. _init reads the
 * intent extras, builds the layout only when neither isHistory nor xmppShare is set, and loads the
 * title either from the XML detail parser (when the "gallery" extra is "gallery") or from a JSON
 * request into mDetailData. Every network callback reports back by sending mHandler a Message with
 * arg1 1 and an InsideMessageID in arg2, which _onMessage dispatches on. The bookmark request sets
 * mStartIndex and mStartTime, which the episode grid highlight, the player launch and the player's
 * returned result all share. Collecting a title first asks the backend whether it is already
 * collected and only then submits it.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.CollectionData;
import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.data.WatchedData;
import com.zalritix.istouch.client.screenmoving.database.CollectionRecord;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpGetEpgDetail;
import com.zalritix.istouch.client.screenmoving.network.HttpGetEpgDetailCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpGetScoreRecord;
import com.zalritix.istouch.client.screenmoving.network.HttpGetScoreRecordCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpGetSelectCollection;
import com.zalritix.istouch.client.screenmoving.network.HttpGetSelectCollectionCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpGetSetCollection;
import com.zalritix.istouch.client.screenmoving.network.HttpGetSetCollectionCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.TextAdapter;
import com.zalritix.istouch.client.screenmoving.window.view.MyScrollView;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.istouch.framework.xml.PullXmlParserError;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the underscore-prefixed methods of ISTouchWindowAdapter. It also uses that class's
 * inherited mHandler as the single channel through which background callbacks hand results to
 * _onMessage.
 */
public final class TeleplayDetailWindow extends ISTouchWindowAdapter {

    protected static final String TAG = TeleplayDetailWindow.class.getSimpleName();

    private TextView mTitle;

    /**
     * Holds the value of the "gallery" intent extra. Only the exact string "gallery" selects the
     * XML loader in _loadDataFromXml; null or any other value selects the JSON loader.
     */
    private String comeFrom = null;

    /**
     * Holds the loaded title. A loader callback fills it before sending PARSER_END. Most methods
     * below dereference it directly, so they are only reached once loading has produced it.
     */
    private EpgDetailData mDetailData = null;

    /**
     * Detail address taken from the "url" extra and passed unchanged to whichever loader
     * _loadDataFromXml picks.
     */
    protected String mUrl = null;

    protected boolean mIsClose = false;

    protected ImageView mImageBack = null;

    protected TextView mTextName = null;
    protected TextView mTextDuration = null;

    protected ImageView mImageMovieThum = null;
    protected ImageView mMovieThumPlay = null;

    protected ImageView mImageStar1 = null;
    protected ImageView mImageStar2 = null;
    protected ImageView mImageStar3 = null;
    protected ImageView mImageStar4 = null;
    protected ImageView mImageStar5 = null;

    protected TextView mTextDirector = null;
    protected TextView mTextActors = null;

    protected MyViewGroup mActorGroup = null;

    protected TextView mTextTypeHint = null;
    protected TextView mTextType = null;
    protected TextView mTextYears = null;
    protected TextView mTextInformation = null;

    protected MyScrollView mScrollList = null;
    protected MyScrollView mScrollInfo = null;

    protected TextAdapter mAdapterPlay = null;
    protected ArrayList<HashMap<String, Object>> mPlaylistItem = new ArrayList<HashMap<String, Object>>();
    protected GridView mGridPlay = null;

    protected Button mBtnPlayList = null;
    protected Button mBtnInformation = null;
    protected Button mBtnCollect = null;
    protected Button mBtnPlay = null;

    protected LinearLayout mLayoutTV = null;
    protected FrameLayout mScrollParent = null;
    protected TextView mLayoutMovie = null;

    /**
     * Resume position passed to the player as "startTime". It comes either from the integer part
     * of a bookmark's datePoint or from the "startTime" the player returns. It applies only to the
     * episode at mStartIndex.
     */
    protected int mStartTime = 0;

    /**
     * Index into both mPlaylistItem and mDetailData.mPlayerList of the last watched episode. Its
     * grid row carries PointData 1 and a blank label. It is set from the bookmark's detailsid or
     * from the player's returned "startIndex".
     */
    protected int mStartIndex = 0;

    protected boolean isFirstChange = false;

    private LinearLayout upView = null;

    private LinearLayout downView = null;

    private ImageLoader mImageLoader = null;

    /**
     * When true, PARSER_END launches playback immediately after the page is handled.
     */
    private boolean isPushed = false;

    /**
     * Set from the "ISHISTORY" extra. Like xmppShare, it makes this window skip its layout, fetch
     * the bookmark, launch the player at it and then finish.
     */
    private boolean isHistory = false;

    private boolean xmppShare = false;

    /**
     * Codes carried in Message.arg2; _onMessage only looks at them when arg1 is 1.
     */
    private class InsideMessageID {
        public static final int PARSER_ERROR = 0;
        public static final int PARSER_END = 1;
        public static final int UPDATA_THUM = 4;
        public static final int UPDATA_SCORE = 5;
        public static final int COLLECTION_RESULT = 6;
        public static final int UPDATE_POINT = 7;
        public static final int SELECT_COLLECTIN = 8;
    }

    @Override
    protected void _init(Bundle bundle) {
        // The base class's _init runs before getIntent and getApplication are used here.
        super._init(bundle);

        Log.d(TAG, "_init() start");

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        comeFrom = intent.getStringExtra("gallery");

        isPushed = intent.getBooleanExtra("isPushed", false);// 查找推送推送，其他的直接来到的不在此范围
        isHistory = intent.getBooleanExtra("ISHISTORY", false);
        xmppShare = intent.getBooleanExtra("xmppShare", false);

        mImageLoader = ((MainApplication) getApplication()).ImageLoaderGetInstance();

        // 将这个字段“xmppShare，isHistory” put进intent，主要是针对共享和播放历史记录的情况要做些特殊处理
        if (!isHistory && !xmppShare) {
            // In history or share mode no layout is inflated, so every view field stays null.
            // Message handling must therefore check the same two flags before touching views.
            _initView();

            _startLoadingDialog(getString(R.string.str_data_loading));
        }

        // 加载数据
        _loadDataFromXml();

        Log.d(TAG, "_init() end");
    }

    @Override
    protected void _resume() {
        // These Umeng analytics calls are paired with onPageEnd and onPause in _pause and with
        // onEventEnd in _finish, all under the same page and event name.
        MobclickAgent.updateOnlineConfig(this);

        MobclickAgent.onPageStart("TeleplayDetailWindow");

        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "TeleplayDetailWindow");
        MobclickAgent.onEventBegin(this, "TeleplayDetailWindow");
    }

    @Override
    protected void _pause() {
        MobclickAgent.onPageEnd("TeleplayDetailWindow");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void _finish() {
        super._finish();

        MobclickAgent.onEventEnd(this, "TeleplayDetailWindow");
    }

    @Override
    protected void _onWindowResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "_onWindowResult() start");

        if (data != null) {
            switch (requestCode) {
            case 2:
                // The resume time is taken even when the playlist is empty, so a later
                // callVideoPlay still uses it.
                mStartTime = data.getIntExtra("startTime", 0);

                // With an empty playlist, get(mStartIndex) would throw, so the row swap is skipped
                // entirely.
                if (mPlaylistItem.size() > 0) {
                    HashMap<String, Object> lastItem = mPlaylistItem.get(mStartIndex);
                    lastItem.put("PointData", -1);

                    String name = null;
                    // Labels are one-based and two digits wide, as in _updataPageData: index 0
                    // gives "01", 8 gives "09" and 9 gives "10".
                    if (mStartIndex < 9) {
                        name = "0" + (mStartIndex + 1);
                    } else {
                        name = String.valueOf(mStartIndex + 1);
                    }
                    lastItem.put("ItemName", name);

                    // The returned index must lie inside mPlaylistItem, or the get just below
                    // throws IndexOutOfBoundsException.
                    mStartIndex = data.getIntExtra("startIndex", 0);
                    HashMap<String, Object> item = mPlaylistItem.get(mStartIndex);
                    item.put("PointData", 1);
                    item.put("ItemName", "");

                    mAdapterPlay.notifyDataSetChanged();
                }
                break;
            }
        }

        Log.i(TAG, "_onWindowResult() end");
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");

        boolean ret = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            _closeWindow(false);

            ret = true;
            break;
        default:
            break;
        }

        Log.d(TAG, "_onKeyDown() end");

        return ret;
    }

    @Override
    protected void _onMessage(Message msg) {
        Log.d(TAG, "_onMessage() start");

        if (null != msg) {
            switch (msg.arg1) {
            case 1:// 异步回掉
                switch (msg.arg2) {
                case InsideMessageID.PARSER_END:
                    _stopLoadingDialog();

                    // In normal mode _updataPageData fills the page and then requests the bookmark
                    // itself. In history or share mode there is no page, so the bookmark is
                    // requested directly, and its UPDATE_POINT starts the player.
                    if (!isHistory && !xmppShare) {
                        _updataPageData();
                    } else {
                        _getPointData();
                    }

                    // Pushed entries play with mStartIndex and mStartTime as they stand, without
                    // waiting for the bookmark just requested.
                    if (isPushed) {
                        callVideoPlay();
                    }
                    break;
                case InsideMessageID.PARSER_ERROR:
                    _stopLoadingDialog();
                    _psrserXmlError();
                    break;
                case InsideMessageID.UPDATA_SCORE:
                    // The score is the number of stars to light, counting from the first. For
                    // example, 3 lights stars 1 to 3. Values outside 1 to 5 change nothing, and
                    // stars lit earlier are never switched back here.
                    int score = (Integer) msg.obj;
                    switch (score) {
                    case 1:
                        mImageStar1.setImageResource(R.drawable.detail_star_s);
                        break;
                    case 2:
                        mImageStar1.setImageResource(R.drawable.detail_star_s);
                        mImageStar2.setImageResource(R.drawable.detail_star_s);
                        break;
                    case 3:
                        mImageStar1.setImageResource(R.drawable.detail_star_s);
                        mImageStar2.setImageResource(R.drawable.detail_star_s);
                        mImageStar3.setImageResource(R.drawable.detail_star_s);
                        break;
                    case 4:
                        mImageStar1.setImageResource(R.drawable.detail_star_s);
                        mImageStar2.setImageResource(R.drawable.detail_star_s);
                        mImageStar3.setImageResource(R.drawable.detail_star_s);
                        mImageStar4.setImageResource(R.drawable.detail_star_s);
                        break;
                    case 5:
                        mImageStar1.setImageResource(R.drawable.detail_star_s);
                        mImageStar2.setImageResource(R.drawable.detail_star_s);
                        mImageStar3.setImageResource(R.drawable.detail_star_s);
                        mImageStar4.setImageResource(R.drawable.detail_star_s);
                        mImageStar5.setImageResource(R.drawable.detail_star_s);
                        break;
                    }
                    break;
                case InsideMessageID.COLLECTION_RESULT:
                    String text = getString(R.string.str_collection_failed);

                    _stopLoadingDialog();

                    int ret = (Integer) msg.obj;
                    // Only the value 1 shows the success text; every other value leaves the
                    // failure text.
                    if (ret == 1) {
                        text = getString(R.string.str_collection_ok);
                    }

                    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                    break;

                case InsideMessageID.SELECT_COLLECTIN:
                    // Second step of collecting, answering the query from queryCollectionFromBack.
                    // A value of 1 means the title is already collected, and the toast reads "this
                    // program is already collected". Any other value submits the title through
                    // addCollectionToBack, whose reply arrives as COLLECTION_RESULT.
                    int collection = (Integer) msg.obj;

                    // 查询收藏的返回数据为1表示已经收藏成功。
                    if (collection == 1) {
                        _stopLoadingDialog();
                        Toast.makeText(this, "该节目已经收藏！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (mDetailData != null) {
                            addCollectionToBack(mDetailData);
                        }
                    }
                    break;

                case InsideMessageID.UPDATE_POINT:
                    if (!isHistory && !xmppShare) {
                        // Only multi-source titles (series) mark the last watched episode in the
                        // grid. mStartIndex must be a valid row of mPlaylistItem here.
                        if (mDetailData.mPlayerList.size() > 1) {
                            HashMap<String, Object> item = mPlaylistItem.get(mStartIndex);
                            item.put("PointData", 1);
                            item.put("ItemName", "");

                            mAdapterPlay.notifyDataSetChanged();
                        }
                    } else {
                        // In history or share mode this is where playback starts, at the bookmark
                        // just read, and _startPlayWindow then finishes this window.
                        callVideoPlay();
                    }
                    break;

                default:
                    break;
                }
                break;
            default:
                break;
            }
        }

        Log.d(TAG, "_onMessage() end");
    }

    @SuppressLint("ResourceAsColor")
    private void _initView() {
        Log.d(TAG, "_initView() start");

        setContentView(R.layout.dianbo_detail_window);

        mImageBack = (ImageView) findViewById(R.id.img_back);
        mImageBack.setOnClickListener(new View.OnClickListener() {// 退出监听
                    @Override
                    public void onClick(View v) {
                        _closeWindow(false);
                    }
                });

        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText("点播详情页");

        mTextName = (TextView) findViewById(R.id.textName);

        mImageMovieThum = (ImageView) findViewById(R.id.imageMovieThum);

        mImageStar1 = (ImageView) findViewById(R.id.imageStar1);
        mImageStar2 = (ImageView) findViewById(R.id.imageStar2);
        mImageStar3 = (ImageView) findViewById(R.id.imageStar3);
        mImageStar4 = (ImageView) findViewById(R.id.imageStar4);
        mImageStar5 = (ImageView) findViewById(R.id.imageStar5);

        mTextDirector = (TextView) findViewById(R.id.textDirector);
        mTextActors = (TextView) findViewById(R.id.textActors);
        mTextType = (TextView) findViewById(R.id.textType);
        mTextYears = (TextView) findViewById(R.id.textYears);
        mTextInformation = (TextView) findViewById(R.id.textInfomation);
        mTextInformation.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Each grid cell shows the map's "ItemName" in textName and its "PointData" in imagePoit.
        // Later changes go through mPlaylistItem followed by notifyDataSetChanged.
        mAdapterPlay = new TextAdapter(TeleplayDetailWindow.this, mPlaylistItem, R.layout.dateil_window_listitem,
                new String[] { "ItemName", "PointData" }, new int[] { R.id.textName, R.id.imagePoit });
        mGridPlay = (GridView) findViewById(R.id.gridTvInfoList);
        mGridPlay.setAdapter(mAdapterPlay);
        mGridPlay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 有效才能播放
                if (mDetailData.mPlayerList.get(position).mId != null) {
                    // 点击的是上次观看的剧集时从记录的时间继续播放
                    if (mStartIndex == position) {
                        _startPlayWindow(position, mStartTime);
                    } else {
                        _startPlayWindow(position, 0);
                    }
                }
            }
        });

        mBtnPlayList = (Button) findViewById(R.id.btnPlayList);
        mBtnPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two tab buttons swap which background marks the selected tab and show either
                // the episode grid or the information text, never both.
                mBtnPlayList.setBackgroundResource(R.drawable.detatil_tvreview_select);
                mBtnInformation.setBackgroundResource(R.drawable.detatil_tvreview_unselect);

                mGridPlay.setVisibility(View.VISIBLE);
                mTextInformation.setVisibility(View.GONE);
            }
        });

        mBtnInformation = (Button) findViewById(R.id.btnInfomation);
        mBtnInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnPlayList.setBackgroundResource(R.drawable.detatil_tvreview_unselect);
                mBtnInformation.setBackgroundResource(R.drawable.detatil_tvreview_select);

                mGridPlay.setVisibility(View.GONE);
                mTextInformation.setVisibility(View.VISIBLE);
            }
        });

        mBtnCollect = (Button) findViewById(R.id.btnCollect);
        mBtnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行收藏操作
                if (mDetailData != null) {
                    // First step of collecting: the backend is queried, and the SELECT_COLLECTIN
                    // case in _onMessage decides whether to submit.
                    addCollectionToCheck(mDetailData);
                }
            }
        });

        mBtnPlay = (Button) findViewById(R.id.btnPlay);
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVideoPlay();
            }
        });

        Button btnShare = (Button) findViewById(R.id.fenxiang);

        // 判断用户是否已登录
        BasePreferences preferences = new BasePreferences(TeleplayDetailWindow.this);
        // Login state is read once, when the view is built. A login made later is not seen by this
        // button until the layout is built again.
        final boolean isLogin = preferences.getBooleanData("isLogin");

        if (!isLogin) {
            // Logged-out users see the share button at half opacity, and the click handler below
            // ignores their taps.
            btnShare.setAlpha(0.5f);
        }

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    // The share screen receives the title id, its name and the fixed program type
                    // "dianbo".
                    Intent intent = new Intent(TeleplayDetailWindow.this, MovieShareActivity.class);
                    intent.putExtra("mId", mDetailData.mId);
                    intent.putExtra("mName", mDetailData.mMovieName);
                    intent.putExtra("shareProgramType", "dianbo");
                    startActivity(intent);
                }
            }
        });

        Log.d(TAG, "_initView() end");
    }

    /**
     * Fills the page from mDetailData and builds one grid row per player entry. It then requests
     * the bookmark and loads the poster.
     */
    private void _updataPageData() {
        Log.i(TAG, "_updataPageData() start.");

        // If the title has neither actors nor sources, nothing is shown; the loading dialog has
        // already been closed by PARSER_END.
        if (mDetailData.mActorList.size() != 0 || mDetailData.mPlayerList.size() != 0) {

            mTextName.setText(mDetailData.mMovieName);

            mTextDirector.setText(_getStringFormList(mDetailData.mDirectorList));
            mTextActors.setText(_getStringFormList(mDetailData.mActorList));

            for (int i = 0; i < mDetailData.mActorList.size(); i++) {
            }

            mTextInformation.setText(mDetailData.mInformation);
            mTextYears.setText(mDetailData.mReleaseDate);

            // A title with exactly one source is treated as a film, so its information text is
            // made visible. The class list is shown in both cases.
            if (mDetailData.mPlayerList.size() == 1) {
                mTextInformation.setVisibility(View.VISIBLE);
                mTextType.setText(_getStringFormList(mDetailData.mClassList));
            } else {
                mTextType.setText(_getStringFormList(mDetailData.mClassList));
            }

            // Row labels follow the same two-digit, one-based rule as _onWindowResult: i 0 gives
            // "01" and i 11 gives "12". Every row starts with PointData -1, meaning not yet
            // watched.
            for (int i = 0; i < mDetailData.mPlayerList.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                String name = null;
                if (i < 9) {
                    name = "0" + (i + 1);
                } else {
                    name = String.valueOf(i + 1);
                }

                map.put("ItemName", name);
                map.put("ItemPath", mDetailData.mPlayerList.get(i).mUrl);
                // 初始全部为-1,默认显示都没看
                map.put("PointData", -1);

                // HashMap equality compares contents, so a row equal in label, path and PointData
                // to an existing one is not added again. A row already marked with PointData 1 no
                // longer matches and can gain a duplicate.
                if (!mPlaylistItem.contains(map)) {
                    if (mPlaylistItem.add(map)) {
                        Log.d(TAG, "_updataPageData() add success");
                    }
                }
            }

            mAdapterPlay.notifyDataSetChanged();

            // The bookmark is requested only after the rows exist, because UPDATE_POINT indexes
            // mPlaylistItem with mStartIndex.
            _getPointData();

            // Universal Image Loader fetches the poster from mThumPath asynchronously into the
            // thumbnail view.
            mImageLoader.displayImage(mDetailData.mThumPath, mImageMovieThum);

            Log.d(TAG, "_updataPageData() end.");
            
        }
    }

    /**
     * Appends a placeholder source whose name is empty and whose URL is the position as text. It
     * adds a matching grid row with an empty label, unless an equal row already exists.
     */
    private void _addNullPlayData(int position) {
        Log.d(TAG, "_addNullPlayData() start.");

        EpgDetailData.PlayerInfo info = new EpgDetailData.PlayerInfo();
        info.mName = "";
        info.mUrl = String.valueOf(position);
        mDetailData.mPlayerList.add(info);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemName", info.mName);
        map.put("ItemPath", info.mUrl);
        map.put("PointData", -1);

        if (!mPlaylistItem.contains(map)) {
            if (mPlaylistItem.add(map)) {
                Log.d(TAG, "_updataPageData() add success");
            }
        }

        Log.d(TAG, "_addNullPlayData() end.");
    }

    /**
     * Joins at most the first three entries, each followed by a newline. For example,
     * ["A","B","C","D"] gives "A\nB\nC\n", and an empty list gives "". The list must not be null.
     */
    private String _getStringFormList(ArrayList<String> list) {
        Log.d(TAG, "_getStringFormList() start.");

        String str = "";

        if (list.size() > 3) {
            for (int i = 0; i < 3; i++) {
                str += list.get(i) + "\n";
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                str += list.get(i) + "\n";
            }
        }

        Log.d(TAG, "_getStringFormList() end.");

        return str;
    }

    /**
     * Two loaders share one contract. Each stores its result in mDetailData and then sends
     * PARSER_END, or sends PARSER_ERROR, so that _onMessage can close the dialog.
     */
    private void _loadDataFromXml() {
        Log.i(TAG, "_loadDataFromXml() start. comeFrom=" + comeFrom);

        Log.i(TAG, "details mUrl = " + mUrl);
        if (comeFrom != null && comeFrom.equals("gallery")) {
            HttpGetEpgDetail getData = new HttpGetEpgDetail();
            getData.start(new HttpGetEpgDetailCallback() {

                @Override
                public void startDocument() {
                }

                @Override
                public void endDocument(EpgDetailData eEpgDetailData) {
                    // The data is stored before the message is sent, so _onMessage finds it when
                    // PARSER_END is handled.
                    mDetailData = eEpgDetailData;

                    Message message = new Message();
                    message.arg1 = 1;
                    message.arg2 = InsideMessageID.PARSER_END;
                    mHandler.sendMessage(message);
                }

                @Override
                public void haveError(PullXmlParserError error) {
                    Message message = new Message();
                    message.arg1 = 1;
                    message.arg2 = InsideMessageID.PARSER_ERROR;
                    mHandler.sendMessage(message);
                }
            }, mUrl);
        } else {
            HttpJsonGetAsync async = new HttpJsonGetAsync();
            async.start(new HttpGetAsyncCallback() {

                @Override
                public void onError(Exception error) {

                    Log.i(TAG, String.valueOf(error.getMessage()));

                    Message message = new Message();
                    message.arg1 = 1;
                    message.arg2 = InsideMessageID.PARSER_ERROR;
                    mHandler.sendMessage(message);

                }

                @Override
                public void onData(String data) {

                    if (!TextUtils.isEmpty(data)) {
                        try {
                            // A body that is not a JSON object throws at once, before mDetailData
                            // is replaced.
                            JSONObject jsonObject = new JSONObject(data);

                            mDetailData = new EpgDetailData();
                            mDetailData.mId = jsonObject.optString("id");
                            mDetailData.mMovieName = jsonObject.optString("name");
                            // The length gets the suffix "分钟" (minutes), so "90" becomes "90分钟". A
                            // missing field gives just the suffix.
                            mDetailData.mLength = jsonObject.optString("length") + "分钟";
                            // The type is fixed to "vod" and is later sent as the "type" parameter
                            // of the bookmark and collection queries.
                            mDetailData.mType = "vod";
                            mDetailData.mCpcode = jsonObject.optString("cpcode");
                            mDetailData.mProgramCount = jsonObject.optString("programCount");
                            String calss = jsonObject.optString("programClass");
                            // split takes a regular expression, so the pipe is escaped to split on
                            // a literal "|". For example, "A|B" gives two entries. An empty or
                            // missing field still gives one empty entry, because "".split returns
                            // [""].
                            String result[] = calss.split("\\|");
                            for (int i = 0; i < result.length; i++) {
                                mDetailData.mClassList.add(result[i]);
                            }

                            String zone = jsonObject.optString("zone");
                            String resultZone[] = zone.split("\\|");
                            for (int i = 0; i < resultZone.length; i++) {
                                mDetailData.mZoneList.add(resultZone[i]);
                            }

                            String actor = jsonObject.optString("actor");
                            String[] resultactor = actor.split("\\|");
                            for (int i = 0; i < resultactor.length; i++) {
                                mDetailData.mActorList.add(resultactor[i]);
                            }

                            String director = jsonObject.optString("director");
                            String resultdirector[] = director.split("\\|");
                            for (int i = 0; i < resultdirector.length; i++) {
                                mDetailData.mDirectorList.add(resultdirector[i]);
                            }

                            // Unlike the optString calls, getString throws JSONException when
                            // "releaseDate" is missing, which ends parsing early.
                            String date = jsonObject.getString("releaseDate");
                            mDetailData.mReleaseDate = date;

                            mDetailData.mThumPath = jsonObject.optString("picurl");
                            mDetailData.mInformation = jsonObject.optString("information");
                            mDetailData.mDefinition = jsonObject.optString("definition");
                            mDetailData.mRelationlist = jsonObject.optString("relationlist");

                            // getJSONArray also throws when "sources" is missing, so such a title
                            // ends up with no player entries.
                            JSONArray mSources = jsonObject.getJSONArray("sources");
                            for (int i = 0; i < mSources.length(); i++) {
                                JSONObject playInf = mSources.getJSONObject(i);
                                EpgDetailData.PlayerInfo mPlayinfo = new EpgDetailData.PlayerInfo();
                                mPlayinfo.mId = playInf.optString("id");
                                mPlayinfo.mName = playInf.optString("name");
                                mPlayinfo.mUrl = playInf.optString("actionURL");
                                mPlayinfo.mAction = playInf.optString("action");
                                // optLong gives 0 when "fileSize" is missing or not a number.
                                mPlayinfo.mFileSize = playInf.optLong("fileSize");
                                mDetailData.mPlayerList.add(mPlayinfo);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.i(TAG, "data is empty");
                    }

                    // A message is sent in every case, so the loading dialog is always closed.
                    // mDetailData then holds whatever was parsed before the failure, or the old
                    // value if the body was empty; if it holds nothing, PARSER_ERROR is sent.
                    Message message = new Message();
                    message.arg1 = 1;
                    message.arg2 = mDetailData != null ? InsideMessageID.PARSER_END : InsideMessageID.PARSER_ERROR;
                    mHandler.sendMessage(message);
                }
            }, mUrl, "");
        }

        Log.d(TAG, "_loadDataFromXml() end.");
    }

    /**
     * Requests the user's score for this title, using the application UUID and the title id. The
     * score is sent as UPDATA_SCORE. Errors are ignored, so the stars stay as they were.
     */
    private void _getScoreRecord() {
        Log.d(TAG, "_getScoreRecord() start.");

        HttpGetScoreRecord scoreRecord = new HttpGetScoreRecord();
        HttpGetScoreRecordCallback callback = new HttpGetScoreRecordCallback() {
            @Override
            public void onScoreRecordData(HttpGetScoreRecord.ScoreRecordData data) {
                Message message = new Message();
                message.arg1 = 1;
                message.arg2 = InsideMessageID.UPDATA_SCORE;
                message.obj = data.mScore;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(Exception e) {

            }
        };
        final MainApplication application = (MainApplication) getApplication();
        scoreRecord.start(callback, MainApplication.getmUUID(), mDetailData.mId);

        Log.d(TAG, "_getScoreRecord() end.");
    }

    /**
     * Asks whether this title is already collected and sends the answer as SELECT_COLLECTIN. A
     * failed request is sent as 0, which _onMessage treats as not collected, so it goes on to
     * submit.
     */
    private void _getSelectCollection() {
        Log.d(TAG, "_getSelectCollection() start.");

        HttpGetSelectCollection selectCollection = new HttpGetSelectCollection();
        HttpGetSelectCollectionCallback callback = new HttpGetSelectCollectionCallback() {
            @Override
            public void onSelectCollection(int data) {
                Log.d(TAG, "restult HttpGetSelectCollection data = " + data);

                Message message = new Message();
                message.arg1 = 1;
                message.arg2 = InsideMessageID.SELECT_COLLECTIN;
                message.obj = data;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(Exception e) {
                Message message = new Message();
                message.arg1 = 1;
                message.arg2 = InsideMessageID.SELECT_COLLECTIN;
                message.obj = 0;
                mHandler.sendMessage(message);
            }
        };
        final MainApplication application = (MainApplication) getApplication();
        selectCollection.start(callback, MainApplication.getmUUID(), mDetailData.mId);

        Log.d(TAG, "_getSelectCollection() end.");
    }

    /**
     * Submits the collection record built by _getCollectData. The service's reply is sent as
     * COLLECTION_RESULT.
     */
    private void _collectionData() {
        Log.d(TAG, "_collectionData() start.");

        HttpGetSetCollection collection = new HttpGetSetCollection();
        collection.start(new HttpGetSetCollectionCallback() {

            @Override
            public void onCollectionData(final int collection) {
                Log.d(TAG, "onCollectionData() collectin = " + collection);

                Message message = new Message();
                message.arg1 = 1;
                message.arg2 = InsideMessageID.COLLECTION_RESULT;
                message.obj = collection;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(Exception e) {
                Message message = new Message();
                message.arg1 = 1;
                message.arg2 = InsideMessageID.COLLECTION_RESULT;
                message.obj = 1;
                mHandler.sendMessage(message);
            }
        }, _getCollectData());

        Log.d(TAG, "_collectionData() end.");
    }

    /**
     * Writes the collection record to the local CollectionRecord store. The store is opened before
     * the single update and closed before the result message is sent.
     */
    private void _addCollectionToDb() {
        Log.d(TAG, "_addCollectionToDb() start.");

        int collection = 1;
        CollectionRecord record = new CollectionRecord();
        record.open(this);
        if (record.updateDataItem(_getCollectData())) {
            collection = 0;
        }
        record.close();

        Message message = new Message();
        message.arg1 = 1;
        message.arg2 = InsideMessageID.COLLECTION_RESULT;
        message.obj = collection;
        mHandler.sendMessage(message);

        Log.d(TAG, "_addCollectionToDb() end.");
    }
    
   
   //数据查询的方法
   private void queryCollectionFromBack(final EpgDetailData mDetailData) {
       String url = ConstantValues.getInstance(this).getQueryCollectionItem();
	   final HttpGetAsync async = new HttpGetAsync();
	   BasePreferences bp = new BasePreferences(this);
	   final Map<String, String> map = new HashMap<String, String>();
	   long uid = bp.getLongData("uid");
	   //用户未登录则使用临时ID
	   String nuid = bp.getStringData("nmuid");
	   // A stored uid of -1 is taken as no logged-in user, and the temporary "nmuid" is sent in
	   // its place.
	   if (uid != -1) {
		   map.put("uid", uid + "");
	   } else {
		   map.put("uid", nuid);
	   }
	   map.put("type", mDetailData.mType);
	   Log.i(TAG, "mDetailData.type=" + mDetailData.mType);
	   map.put("objectid", mDetailData.mId);
	   async.start(new HttpGetAsyncCallback() {
		
		@Override
		public void onError(Exception error) {
			Log.i(TAG, String.valueOf(error.getMessage()));
			
			Message message = new Message();
		    message.arg1 = 1;
		    message.arg2 = InsideMessageID.PARSER_ERROR;
		    mHandler.sendMessage(message);
		}

		@Override
		public void onData(String data) {
			if (!TextUtils.isEmpty(data)) {
				 int flag = Integer.parseInt(data);

				 Message message = new Message();
			     message.arg1 = 1;
			     message.arg2 = InsideMessageID.SELECT_COLLECTIN;
			     message.obj = flag;
			     mHandler.sendMessage(message);
			     
			     Log.i(TAG, "queryCollectionFromBack data is =" + data);
			} else {
				Message message = new Message();
			    message.arg1 = 1;
			    message.arg2 = InsideMessageID.SELECT_COLLECTIN;
			    message.obj = 0;
			    mHandler.sendMessage(message);
			    
				Log.i(TAG, "queryCollectionFromBack data is empty");
			}
		}	   
	   }, url, map);
  }


    // 对应增加电影或电视剧的收藏
    private void addCollectionToCheck(EpgDetailData mDetailData) {
        queryCollectionFromBack(mDetailData);
    }

    // 未收藏时把收藏提交给后台
    private void addCollectionToBack(EpgDetailData mDetailData) {
        Log.d(TAG, "addCollectionToBack() start.");

        String url = ConstantValues.getInstance(this).getAddCollection();
        final HttpGetAsync async = new HttpGetAsync();
        final Map<String, String> map = new HashMap<String, String>();
        BasePreferences bp = new BasePreferences(this);
        long uid = bp.getLongData("uid");
        String nuid = bp.getStringData("nmuid");
        if (uid != -1) {
            map.put("uid", uid + "");
        } else {
            map.put("uid", nuid);
        }
        map.put("opertype", "collection");
        map.put("objectid", mDetailData.mId);
        map.put("objectname", mDetailData.mMovieName);
        map.put("objecttype", "vod");
        map.put("objectext", mDetailData.mThumPath);

        // 演员参数
        String actors = "";
        int i = -1;
        // Joins the actors with "|" and no separator before the first. For example, ["A","B"]
        // gives "A|B", and an empty list gives "".
        while (++i < mDetailData.mActorList.size()) {
            if (i == 0) {
                actors += mDetailData.mActorList.get(i);
            } else {
                actors += "|" + mDetailData.mActorList.get(i);
            }
        }

        // 导演参数
        String directors = "";
        i = -1;
        while (++i < mDetailData.mDirectorList.size()) {
            if (i == 0) {
                directors += mDetailData.mDirectorList.get(i);
            } else {
                directors += "|" + mDetailData.mDirectorList.get(i);
            }
        }

        map.put("objecdirector", directors);
        map.put("objecactor", actors);
        
        async.start(new HttpGetAsyncCallback() {
            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
            }

            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    Log.i(TAG, "addCollectionToBack data is =" + data);
                } else {
                    Log.i(TAG, "addCollectionToBack data is empty");
                }

                // A COLLECTION_RESULT is sent for every reply, empty or not, so the success or
                // failure toast is always shown. A network error sends nothing.
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = InsideMessageID.COLLECTION_RESULT;
                // A body that is not an integer leaves 0, which the handler shows as a failed
                // collection.
                int type = 0;
                try {
                    type = Integer.parseInt(data);
                } catch (Exception e) {
                }
                msg.obj = type;
                mHandler.sendMessage(msg);
            }
        }, url, map);

        Log.d(TAG, "addCollectionToBack() end.");
    }

    /**
     * Builds the record sent by _collectionData and stored by _addCollectionToDb. The title id
     * serves as both object id and EPG id.
     */
    private CollectionData _getCollectData() {
        Log.d(TAG, "_getCollectData() start");

        CollectionData data = new CollectionData();

        data.mType = "add";

        final MainApplication application = (MainApplication) getApplication();
        data.mUserId = MainApplication.getmUUID();

        data.mOperType = "collection";
        data.mObjectId = mDetailData.mId;
        data.mObjectName = mDetailData.mMovieName;

        data.mObjectAction = "GetMovieDetail";

        // 区别是电影还是电视剧
        if (mDetailData.mPlayerList.size() == 1) {
            data.mObjectType = "movie";
        } else {
            data.mObjectType = "tv";
        }
        data.mObjectText = mDetailData.mThumPath;

        data.mEpgId = mDetailData.mId;

        String temp = "";
        int count = 0;
        // Joins the directors with "%7c", the percent-encoded pipe. For example, ["A","B"] gives
        // "A%7cB", and an empty list gives "".
        while (count < mDetailData.mDirectorList.size()) {
            if (count == 0) {
                temp = mDetailData.mDirectorList.get(count);
            } else {
                temp = temp + "%7c" + mDetailData.mDirectorList.get(count);
            }
            count++;
        }
        data.mDirectors = temp;

        temp = "";
        count = 0;
        while (count < mDetailData.mActorList.size()) {
            if (count == 0) {
                temp = mDetailData.mActorList.get(count);
            } else {
                temp = temp + "%7c" + mDetailData.mActorList.get(count);
            }
            count++;
        }

        data.mActors = temp;

        Log.d(TAG, "_getCollectData() end");

        return data;
    }

    /**
     * Fetches the user's watched records for this title and sets mStartIndex and mStartTime from
     * the matching one. It ends by sending UPDATE_POINT, including when no bookmark exists: an
     * empty body, the body "0", an empty array or no matching record.
     */
    private void _getPointData() {
        //取书签的代码
        String url = ConstantValues.getInstance(this).getQueryWatchedItem();
        final HttpGetAsync async = new HttpGetAsync();
        final Map<String, String> map = new HashMap<String, String>();
        BasePreferences bp = new BasePreferences(this);
        long uid = bp.getLongData("uid");
        //若用户未登陆，则这里的用户ID是临时ID
        /*若用户登陆则用户ID是用户 ID*/
        String nuid = bp.getStringData("nmuid");
        if (uid != -1) {
            map.put("uid", uid + "");
        } else {
            map.put("uid", nuid);//这里是nmuid的，是临时ID
        }
        map.put("objectid", mDetailData.mId);
        map.put("type", mDetailData.mType);
        Log.i(TAG, "mDetail.mType" + mDetailData.mType);
        async.start(new HttpGetAsyncCallback() {
          
          @Override
          public void onError(Exception error) {
              Log.i(TAG, String.valueOf(error.getMessage()));
              // A failed request is handled like a missing bookmark, so playback can still start
              // from the default point.
              Message msg = new Message();
              msg.arg1 = 1;
              msg.arg2 = InsideMessageID.UPDATE_POINT;
              mHandler.sendMessage(msg);
          }
          
          @Override
          public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    // The body "0" stands for no records and skips JSON parsing.
                    if (!data.equals("0")) {
                        try {
                            JSONArray array = new JSONArray(data);
                
                            if (array.length() == 0) {
                                Log.i(TAG, "data is empty;---------array.length()==0");
                                Message msg = new Message();
                                msg.arg1 = 1;
                                msg.arg2 = InsideMessageID.UPDATE_POINT;
                                mHandler.sendMessage(msg);
                             } else {
                                boolean found = false;
                                for (int i = 0; i < array.length(); i++) {
                                    WatchedData item = new WatchedData();
                                    JSONObject jsonItem = array.optJSONObject(i);
                                    item.mVedioType = jsonItem.optString("type");
                                    item.mEpgId = jsonItem.optString("objectid");
                                    item.mObjectId = jsonItem.optString("objectid");
                                    item.mDatePoint = jsonItem.optString("datePoint");
                                    item.mUserId = jsonItem.optString("uid");
                                    item.mDetailsId = jsonItem.optInt("detailsid");
                
                                    String str = jsonItem.optString("titleData");
                                    // titleData arrives as a JSON string nested inside the record
                                    // and is parsed a second time. A JSONException here or above
                                    // is only printed, and no UPDATE_POINT follows it.
                                    JSONObject titleData = new JSONObject(str);
                
                                    item.mTitleData.mType = titleData.optString("type");// 播放历史的时候需要
                                    item.mTitleData.mPicurl = titleData.optString("picurl");// 播放历史的时候需要
                                    item.mTitleData.mTitle = titleData.optString("title");// 播放历史的时候需要
                                    item.mTitleData.mActor = titleData.optString("actor");// 播放历史的时候需要
                                    item.mTitleData.mDirectors = titleData.optString("director");// 播放历史的时候需要
                
                                    // Only a record whose objectid equals this title's id sets the
                                    // resume point and sends UPDATE_POINT. If no record matches,
                                    // UPDATE_POINT is sent once after the loop with the default
                                    // point.
                                    if (item.mEpgId.equals(mDetailData.mId)) {
                                        if (!item.mDatePoint.trim().equals("")) {
                                            String datePoint = item.mDatePoint;
                                            // Only the integer part of the position is kept. For
                                            // example, "125.7" becomes 125, and "125" stays as it
                                            // is.
                                            if (datePoint.contains(".") && datePoint.indexOf(".") > 0) {
                                                datePoint = datePoint.substring(0, datePoint.indexOf("."));
                                            }
                                            mStartTime = Integer.valueOf(datePoint);
                                        }
                
                                        // The record's detailsid becomes the index of the episode
                                        // to highlight and resume. It must be a valid row index
                                        // when UPDATE_POINT is handled.
                                        mStartIndex = item.mDetailsId;
                                        found = true;
                
                                        Message msg = new Message();
                                        msg.arg1 = 1;
                                        msg.arg2 = InsideMessageID.UPDATE_POINT;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Log.d(TAG, "_getPointData() no point.");
                                    }
                                    
                                }
                                if (!found) {
                                    Message msg = new Message();
                                    msg.arg1 = 1;
                                    msg.arg2 = InsideMessageID.UPDATE_POINT;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.arg2 = InsideMessageID.UPDATE_POINT;
                        mHandler.sendMessage(msg);
                    }
                  } else {
                      Log.i(TAG, "data is empty");
                      Message msg = new Message();
                      msg.arg1 = 1;
                      msg.arg2 = InsideMessageID.UPDATE_POINT;
                      mHandler.sendMessage(msg);
                  }
          }
      }, url, map);

    }

    /**
     * Launches the player for one episode. The existing video window is removed first, and the
     * whole mDetailData is passed as JSON under "VideoInfoList", with the index and start time in
     * the extras.
     */
    private void _startPlayWindow(int index, int time) {
        Log.i(TAG, "_startPlayWindow() start.");

        // 删除之前的播放界面
        MainApplication.getInstance().reomveVideoWindow();

        int startTime = time;

        Gson gson = new Gson();
        // Gson serialises every field of mDetailData, including the full player list, so the
        // player can switch episodes without fetching the detail again.
        String strVideoInfoList = gson.toJson(mDetailData);

        Intent intent = new Intent(this, VideoPlayerWindow.class);
        intent.putExtra("VideoInfoList", strVideoInfoList);
        intent.putExtra("type", "network");

        Bundle b = new Bundle();
        b.putInt("startTime", startTime);
        b.putInt("startIndex", index);
        intent.putExtras(b);

        // 从播放历史或分享进入时直接播放并关闭详情页
        if (!isHistory && !xmppShare) {
            // Request code 2 brings the player's result back to _onWindowResult, which moves the
            // grid highlight. In history or share mode no result is wanted, and this window
            // finishes once the player is started.
            _startWindowForResult(intent, 2, false);
        } else {
            startActivity(intent);
            finish();
        }

        Log.i(TAG, "_startPlayWindow() end.");
    }

    private void _psrserXmlError() {
        Log.d(TAG, "_psrserXmlError() start");

        Toast.makeText(this, getString(R.string.sm_str_data_load_failed), Toast.LENGTH_LONG).show();

        Log.d(TAG, "_psrserXmlError() end");
    }

    /**
     * Skipped while the window is finishing, so no dialog is shown for a window that is closing.
     */
    protected void _startLoadingDialog(String text) {
        Log.d(TAG, "_startLoadingDialog() start");

        if (!isFinishing()) {
            Loading.show(this, "", text);
        }

        Log.d(TAG, "_startLoadingDialog() end");
    }

    /**
     * Also skipped while finishing, so PARSER_END arriving after the window has started to close
     * does not call Loading.close.
     */
    protected void _stopLoadingDialog() {
        Log.d(TAG, "_stopLoadingDialog() start");

        if (!isFinishing()) {
            Loading.close();
        }

        Log.d(TAG, "_stopLoadingDialog() end");
    }

    /**
     * Plays the stored episode from the stored position. It does nothing until mDetailData has
     * been set.
     */
    private void callVideoPlay() {
        if (mDetailData != null) {
            _startPlayWindow(mStartIndex, mStartTime);
        }
    }

}
