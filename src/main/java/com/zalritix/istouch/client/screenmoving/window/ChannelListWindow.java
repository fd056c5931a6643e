/*
 * Shows a channel list beside a pager of per-day program lists for the chosen channel, with a row
 * of date tabs above the pager, and opens a player window when a program is tapped. Loading is a
 * chain of HTTP callbacks: each one posts a WindowMessageID code through haveMessage, and
 * _onMessage handles it. CHANNEL fills the channel list and requests two program lists for the
 * first channel; DATE then rebuilds the date tabs, pages and visible list, and DATE_BOX fills a
 * second list that is used only for box URLs. mNextDatePos is the shared index that ties together
 * the selected tab, the pager page and the day read from both program lists. A timer, started
 * through the data-channel listener, posts REFRESH every 20 minutes to reload everything.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncChannelList;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncChannelList.ChannelData;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncChannelListCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramList;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramList.ProgramData;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramList.ProgramInfo;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramListBoxUrl;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramListBoxUrl.ProgramDataBox;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramListBoxUrl.ProgramInfoBox;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramListBoxUrlCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramListCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncShowDates.ShowDatesData;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.DbUtil;
import com.zalritix.istouch.client.screenmoving.utils.MapUtil;
import com.zalritix.istouch.client.screenmoving.utils.ServerTime;
import com.zalritix.istouch.client.screenmoving.utils.SharedPreferencesUtil;
import com.zalritix.istouch.client.screenmoving.window.adapter.ChannelListAdapter0;
import com.zalritix.istouch.client.screenmoving.window.adapter.ProgramListAdapter;
import com.zalritix.istouch.client.screenmoving.window.view.IndexChannelListView;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.istouch.framework.thread.BaseThread;
import com.zalritix.videoplus.client.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hooks into the window base class through the _init, _pause, _stop, _finish, _onKeyDown and
 * _onMessage overrides; all UI changes below happen in those hooks or in view listeners.
 */
public class ChannelListWindow extends ISTouchWindowAdapter {
    private static final String TAG = ChannelListWindow.class.getSimpleName();
    /**
     * Reset to false when _initData starts a reload, and set to true when the DATE or PROGRAM
     * message has been handled.
     */
    private boolean loadFlag = false;//数据是否加载完成
    private ViewPager mViewPagerProgram = null;
    /**
     * One inflated page per date tab, rebuilt by _setProgramPage; the pager adapter serves pages
     * from this list, so its size is the page count.
     */
    private ArrayList<View> mViewProgramPageList = new ArrayList<View>();
    private List<ChannelData> mCurChannelList = new ArrayList<ChannelData>();
    /**
     * Program list of the last loaded channel, one entry per day; date-tab clicks and page swipes
     * redraw from this cached copy without a new request.
     */
    private List<ProgramInfo> mCurProgramList = new ArrayList<ProgramInfo>();
    private LinearLayout mLayoutDates = null;
    /**
     * Tab index the selection was last drawn at; it is only updated at the end of
     * _changeProgramPage and is the start point of the tab translate animation.
     */
    private int mCurrentDatePos = 0; //当前日期位置
    /**
     * Index of the day being shown; _setDateList points it at today, and tab clicks or page swipes
     * change it. It indexes the date tabs, the pages, mCurProgramList and mCurProgramListBox.
     */
    private int mNextDatePos = 0; //翻页后日期位置
    /**
     * Number of date tabs, taken from mLayoutDates in _setProgramPage and used as the loop bound
     * in _changeProgramPage.
     */
    private int dateLen = 0;//日期的数量
    private List<Map<String, Object>> mDateList = new ArrayList<Map<String, Object>>();
    /**
     * Rows of the list currently shown, rebuilt by _setProgramListFromDate; item clicks index into
     * it by list position.
     */
    private List<Map<String, Object>> programList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> mHistoryList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> mChannelList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> mChannelGroupDataListName = new ArrayList<Map<String, Object>>();
    private List<List<Map<String, Object>>> mChannelGroupDataList = new ArrayList<List<Map<String, Object>>>();

    /**
     * Channel list data built by _setChannelData0: one group (name list) whose single child list
     * is mChannelList0, so group index 0 holds every channel.
     */
    private List<Map<String, Object>> mChannelList0 = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> mChannelGroupDataListName0 = new ArrayList<Map<String, Object>>();
    private List<List<Map<String, Object>>> mChannelGroupDataList0 = new ArrayList<List<Map<String, Object>>>();
    private HorizontalScrollView mHorizontalScrollDates;
    private ListView programListView = null;
    private IndexChannelListView mViewChannelList0 = null;
    /**
     * Current channel uuid; it is the argument of both program-list requests.
     */
    private String mCurChannel = null;
    private int mCurChannelID = -1;
    /**
     * Name of the channel just selected; it is copied into mCurChannelName only when a program
     * list arrives, so the name passed to the player matches the programs loaded.
     */
    private String mTempChannelName = null;
    private String mCurChannelName = null;
    private String mCurDate = null;
    private BaseThread mLoadThread = null;
    private ImageLoader imageLoader = null;
    private boolean isRefreshNeeded = false;
    private boolean isRefreshNeeded0 = false;
    /**
     * Step per tab index, used both for the tab animation offsets and for the horizontal scroll of
     * the date row.
     */
    private static final int DATE_DISTANCE = 115;
    public static final int INIT_CHANNEL_LIST = 0;
    public static final int UPDATE_CHANNEL_LIST = 1;
    public static int viewId = 0;
    public static int viewId0 = 0;
    public static int listSize = 0;
    private ChannelListAdapter0 adapter0;
    /**
     * Per-day program data from the box-URL request; it parallels mCurProgramList and is only used
     * to find a box URL for a clicked row.
     */
    private List<HttpGetAsyncProgramListBoxUrl.ProgramInfoBox> mCurProgramListBox = new ArrayList<HttpGetAsyncProgramListBoxUrl.ProgramInfoBox>();
    private List<Map<String, Object>> programListBox = new ArrayList<Map<String, Object>>();
    List<ProgramDataBox> programDataListTempBox;

    /**
     * Builds views before data so the placeholder channel list and the list widgets exist when the
     * first network callback arrives. The data-channel listener stops any running timer before
     * _refreshData creates a new one, because _refreshData overwrites the timer fields without
     * cancelling them.
     */
    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        Log.d(TAG, "_init() start");
        // 设置window的样式
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        _initView();
        _initData();
        MainSlideTabActivity.IDataChannelChange dataChannelInstance = new MainSlideTabActivity.IDataChannelChange() {
            @Override
            public void _dataChannelChange() {
                _stopTimer();
                _refreshData();
            }

            @Override
            public void _dataChannelStop() {
                _stopTimer();
            }
        };
        MainSlideTabActivity.setOnDataChannelChangeListener(dataChannelInstance);
        Log.d(TAG, "_init() end");
    }

    @Override
    protected void _finish() {
        Log.d(TAG, "_finish() start");
        // Puts the stored list positions back to the same defaults _initData writes: -1 for the
        // unsuffixed keys and 0 for the keys ending in 0.
        SharedPreferencesUtil.setValue(getApplicationContext(), "mGroupPosition", -1);
        SharedPreferencesUtil.setValue(getApplicationContext(), "mGroupPosition0", 0);

        SharedPreferencesUtil.setValue(getApplicationContext(), "mChildPosition", -1);
        SharedPreferencesUtil.setValue(getApplicationContext(), "mChildPosition0", 0);
        Log.d(TAG, "_finish() end");
    }

    @Override
    protected void _resume() {
        Log.d(TAG, "_resume() start");
        Log.d(TAG, "_resume() end");
    }

    @Override
    protected void _pause() {
        Log.d(TAG, "_pause() start");
        // Stops the refresh timer so REFRESH messages are not posted while the window is paused.
        _stopTimer();
        Log.d(TAG, "_pause() end");
    }

    @Override
    protected void _stop() {
        Log.d(TAG, "_stop() start");
        _stopTimer();
        Log.d(TAG, "_stop() end");
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acts only on the first back event, not on auto-repeats. While the loading dialog
                // is up, back closes the dialog instead of the window. The event is still passed
                // on to the base class afterwards.
                if (event.getRepeatCount() == 0) {
                    if (Loading.isShowing()) {
                        _stopLoadingDialog();
                    } else {
                        _closeWindow(false);
                    }
                }
                break;
            default:
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return super._onKeyDown(keyCode, event);
    }

    @Override
    protected void _onMessage(Message msg) {
        Log.d(TAG, "_onMessage() start");
        if (null != msg) {
            Log.d(TAG, "_onMessage() msg.what = " + msg.what);
            switch (msg.what) {
                case WindowMessageID.DATE:
                    // DATE carries the raw per-day program list, and the date tabs are derived
                    // from it: each day's mPlayDate becomes one ShowDatesData, so there is exactly
                    // one tab and one page per day.
                    List<ProgramInfo> programInfoTemp = (List<ProgramInfo>) msg.obj;
                    loadFlag = true;
                    Log.d(TAG, "programInfoTemp size ===" + programInfoTemp.size());
                    List<ShowDatesData> showDataTemp = new ArrayList<ShowDatesData>();
                    for (int i = 0; i < programInfoTemp.size(); i++) {
                        ShowDatesData data = new ShowDatesData();
                        data.mDate = programInfoTemp.get(i).mPlayDate;
                        showDataTemp.add(data);
                    }
                    msg.what = WindowMessageID.DATE;
                    msg.obj = showDataTemp;
                    // _setDateList resets both positions and points mNextDatePos at today's index;
                    // _setProgramPage then creates the matching pages.
                    _setDateList((List<ShowDatesData>) msg.obj);
                    _setProgramPage();
                    // ViewPager reports onPageSelected only when the item actually changes, and a
                    // fresh adapter starts on page 0. So when today is index 0 the restyle is
                    // called directly; otherwise setCurrentItem fires onPageSelected, which
                    // restyles.
                    if (mNextDatePos == 0) {
                        _changeProgramPage();
                    } else {
                        mViewPagerProgram.setCurrentItem(mNextDatePos);
                    }
                    // Called again here with the new list because programListView is chosen inside
                    // _changeProgramPage, which has just run.
                    _setProgramListFromDate(programInfoTemp);
                    _stopLoadingDialog();
                    break;
                case WindowMessageID.CHANNEL:
                    Log.d(TAG, "ny_debug 1");
                    // Fills the channel list, which also selects the first channel into
                    // mCurChannel, and then requests both program lists for it. A false return
                    // from either start becomes an error message at once; later failures arrive
                    // through the callbacks.
                    _setChannelData0((List<ChannelData>) msg.obj);
                    if (!_getProgramList(mCurChannel)) {
                        Message msg1 = Message.obtain();
                        msg1.what = WindowMessageID.ERROR;
                        haveMessage(msg1);
                    }
                    if (!_getProgramListBoxUrl(mCurChannel)) {
                        Message msg1 = Message.obtain();
                        msg1.what = WindowMessageID.ERROR_BOX;
                        haveMessage(msg1);
                    }
                    break;
                case WindowMessageID.PROGRAM:
                    // Redraws both lists for the current day from the program list in the message
                    // and the cached box list.
                    _setProgramListFromDate((List<ProgramInfo>) msg.obj);
                    _setProgramListFromDateBox(mCurProgramListBox);
                    loadFlag = true;
                    _stopLoadingDialog();
                    break;
                case WindowMessageID.ERROR:
                    Toast.makeText(this, getString(R.string.str_data_loading_error), Toast.LENGTH_LONG).show();
                    _stopLoadingDialog();
                    break;
                case WindowMessageID.REFRESH:
                    // The timer tick reloads everything from the channel list down, which resets
                    // the stored positions and the date selection.
                    _initData();
                    break;
                case WindowMessageID.ERROR_BOX:
                    // A box-list failure only closes the dialog; unlike ERROR, it shows no toast,
                    // and the main program list stays usable.
                    _stopLoadingDialog();
                    break;
                case WindowMessageID.DATE_BOX:
                    List<ProgramInfoBox> programInfoTempBox = (List<ProgramInfoBox>) msg.obj;
                    // Only rebuilds programListBox for the current day; nothing is redrawn because
                    // box rows are never displayed, only looked up on item clicks.
                    _setProgramListFromDateBox(programInfoTempBox);
                    _stopLoadingDialog();
                    break;
            }
        }
        Log.d(TAG, "_onMessage() end");
    }

    /**
     * 初始化视图
     */
    private void _initView() {
        Log.d(TAG, "_initView() start");
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.channel_list_window);
        // Group点击事件
        mViewChannelList0 = (IndexChannelListView) findViewById(R.id.viewChannelList_0);
        // Returning false keeps the default expand/collapse behaviour; the handler only clears the
        // stored unsuffixed positions.
        mViewChannelList0.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                SharedPreferencesUtil.setValue(getApplicationContext(), "mGroupPosition", -1);
                SharedPreferencesUtil.setValue(getApplicationContext(), "mChildPosition", -1);
                return false;
            }
        });
        // Child点击事件
        mViewChannelList0.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    SharedPreferencesUtil.setValue(getApplicationContext(), "mGroupPosition", -1);
                    SharedPreferencesUtil.setValue(getApplicationContext(), "mChildPosition", -1);
                    isRefreshNeeded0 = false;
                    int childPosition1 = SharedPreferencesUtil.getIntValue(getApplicationContext(), "mChildPosition0");
                    Log.d(TAG, "childPosition1==== " + childPosition1);
                    int start = mViewChannelList0.getFirstVisiblePosition();
                    int end = mViewChannelList0.getLastVisiblePosition();
                    // getChildAt indexes visible rows only, so i runs from 0 to end - start; only
                    // rows with a tag lose their background, and the tapped row is then darkened
                    // to 75% alpha.
                    for (int i = 0; i <= end - start; i++) {
                        View viewChannel = mViewChannelList0.getChildAt(i);
                        if (viewChannel.getTag() != null) {
                            viewChannel.setBackgroundResource(0);
                        }
                    }
                    v.setBackgroundResource(R.color.black);
                    v.setAlpha(0.75F);
                    Log.d(TAG, "childPosition2==== " + childPosition);
                    SharedPreferencesUtil.setValue(getApplicationContext(), "mGroupPosition0", groupPosition);
                    SharedPreferencesUtil.setValue(getApplicationContext(), "mChildPosition0", childPosition);
                    // The uuid, name and numeric id are read from the child map built by
                    // MapUtil.getChannelMap; the placeholder map from _setChannelData0(null) holds
                    // id 0 and empty strings.
                    mCurChannel = mChannelGroupDataList0.get(groupPosition).get(childPosition).get("uuid").toString();
                    mTempChannelName = mChannelGroupDataList0.get(groupPosition).get(childPosition).get("channelName").toString();
                    mCurChannelID = Integer.parseInt(mChannelGroupDataList0.get(groupPosition).get(childPosition).get("channelId").toString());
                    if (!_getProgramList(mCurChannel)) {
                        Message msg = Message.obtain();
                        msg.what = WindowMessageID.ERROR;
                        haveMessage(msg);
                    }
                    Log.d(TAG, "ny_debug mViewChannelList0" + ".onchildlclick");
                    if (!_getProgramListBoxUrl(mCurChannel)) {
                        Message msg = Message.obtain();
                        msg.what = WindowMessageID.ERROR_BOX;
                        haveMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = WindowMessageID.ERROR;
                    haveMessage(msg);
                }
                return false;
            }
        });
        mLayoutDates = (LinearLayout) findViewById(R.id.layoutDates);
        mHorizontalScrollDates = (HorizontalScrollView) findViewById(R.id.horizontalScrollDates);
        mViewPagerProgram = (ViewPager) findViewById(R.id.viewPagerProgram);
        // Swiping to a page makes its index the current day, restyles the tabs, picks that page's
        // ListView, and redraws both lists from the cached data.
        mViewPagerProgram.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                mNextDatePos = arg0;
                _changeProgramPage();
                _setProgramListFromDate(mCurProgramList);
                _setProgramListFromDateBox(mCurProgramListBox);
            }
        });
        // The image loader must be fetched before _setChannelData0, which hands it to the channel
        // adapter.
        imageLoader = ((MainApplication) getApplication()).ImageLoaderGetInstance();
        // Passing null builds a single placeholder channel so the list has content before any data
        // arrives.
        _setChannelData0(null);
        Log.d(TAG, "_initView() end");
    }

    /**
     * 初始化数据
     */
    private void _initData() {
        Log.d(TAG, "_initData() start");
        // Copies three saved strings into ConstantValues statics before the channel request is
        // started.
        BasePreferences pre = new BasePreferences(this);
        ConstantValues.MOBILE_LIVE = pre.getStringData("live");
        ConstantValues.LIVE_EPG = pre.getStringData("liveId");
        ConstantValues.BIMS_MOBILE_PROJECTION_LIVE_DOMAIN = pre.getStringData("liveDomain");
        // The dialog only appears when isChannelDiaShowing1 is true; see _startLoadingDialog.
        _startLoadingDialog(getString(R.string.str_data_loading));
        loadFlag = false;
        SharedPreferencesUtil.setValue(getApplicationContext(), "mGroupPosition", -1);
        SharedPreferencesUtil.setValue(getApplicationContext(), "mGroupPosition0", 0);

        SharedPreferencesUtil.setValue(getApplicationContext(), "mChildPosition", -1);
        SharedPreferencesUtil.setValue(getApplicationContext(), "mChildPosition0", 0);
        // A false return means the request was not started, so the error is reported at once;
        // otherwise results come back as CHANNEL or ERROR.
        if (!_getChannelList()) {
            Message message = Message.obtain();
            message.what = WindowMessageID.ERROR;
            haveMessage(message);
        }
        Log.d(TAG, "_initData() end");
    }

    /**
     * 定时刷新数据，每20分钟刷新一次
     */
    protected void _refreshData() {
        // The first REFRESH is posted 2 s after scheduling, then every 20 * 60 * 1000 = 1,200,000
        // ms. The Timer is created as a daemon. Any previous timer must be stopped first, because
        // these fields are simply replaced.
        task = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = WindowMessageID.REFRESH;
                haveMessage(msg);
            }
        };
        timer = new Timer(true);
        timer.schedule(task, 2 * 1000, 20 * 60 * 1000);
    }

    /**
     * 停止定时
     */
    protected void _stopTimer() {
        // Each field is cancelled and then nulled; the null checks let this run when no timer was
        // ever started, and purge drops the cancelled task from the timer queue.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private TimerTask task;

    private Timer timer;

    /**
     * 获取频道列表
     *
     * @return 是否成功
     */
    private boolean _getChannelList() {
        Log.d(TAG, "_getChannelList() start");
        HttpGetAsyncChannelList getAsyncChannelList = new HttpGetAsyncChannelList();
        // The returned flag only says whether the request was launched. Data or failure arrives
        // later in the callback, which stores the list and posts CHANNEL or ERROR to _onMessage.
        boolean result = getAsyncChannelList.start(new HttpGetAsyncChannelListCallback() {
            @Override
            public void onChannelListData(List<ChannelData> channelListTemp) {
                mCurChannelList = channelListTemp;
                Message msg = Message.obtain();
                msg.what = WindowMessageID.CHANNEL;
                msg.obj = channelListTemp;
                haveMessage(msg);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = WindowMessageID.ERROR;
                haveMessage(msg);
            }
        });

        Log.d(TAG, "_getChannelList() end");
        return result;
    }

    /**
     * 获取节目列表
     */
    private boolean _getProgramList(String channel) {
        Log.d(TAG, "_getProgramList() start");
        // Shows the loading dialog; it is closed when the DATE or ERROR message is handled. On
        // success the pending channel name becomes current and the per-day list is cached in
        // mCurProgramList before DATE is posted.
        _startLoadingDialog(getString(R.string.str_data_loading));
        HttpGetAsyncProgramList getAsyncProgramList = new HttpGetAsyncProgramList();
        boolean result = getAsyncProgramList.start(new HttpGetAsyncProgramListCallback() {
            @Override
            public void onProgramListData(List<ProgramInfo> programListTemp) {
                mCurChannelName = mTempChannelName;
                mCurProgramList = programListTemp;
                Message msg = Message.obtain();
                msg.what = WindowMessageID.DATE;
                msg.obj = programListTemp;
                haveMessage(msg);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = WindowMessageID.ERROR;
                haveMessage(msg);
            }
        }, channel);

        Log.d(TAG, "_getProgramList() end");
        return result;
    }

    /**
     * 获取节目列表box地址
     */
    private boolean _getProgramListBoxUrl(String channel) {
        // Runs in parallel with _getProgramList for the same channel. On success the result is
        // cached in mCurProgramListBox and posted as DATE_BOX; on failure, as ERROR_BOX.
        boolean result = false;
        _startLoadingDialog(getString(R.string.str_data_loading));
        HttpGetAsyncProgramListBoxUrl getAsyncProgramListBoxUrl = new HttpGetAsyncProgramListBoxUrl();
        result = getAsyncProgramListBoxUrl.start(new HttpGetAsyncProgramListBoxUrlCallback() {
            @Override
            public void onProgramListDataBox(List<ProgramInfoBox> programListBoxTemp) {
                mCurChannelName = mTempChannelName;
                mCurProgramListBox = programListBoxTemp;
                Message msg = Message.obtain();
                msg.what = WindowMessageID.DATE_BOX;
                msg.obj = programListBoxTemp;
                haveMessage(msg);
                Log.d(TAG, "633  programListBoxTemp.size()=" + programListBoxTemp.size());
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = WindowMessageID.ERROR_BOX;
                haveMessage(msg);

            }
        }, channel, this);
        return result;
    }

    /**
     * 节目单日期列表
     *
     * @param dateList
     */
    private void _setDateList(List<ShowDatesData> dateList) {
        // Rebuilds the tab row from scratch, so tabs, mDateList and pages stay aligned by index.
        // Both positions start at 0 and move to today's index when it is found.
        Log.d(TAG, "_setDateList() start");
        mCurrentDatePos = 0;
        mNextDatePos = 0;
        mLayoutDates.removeAllViewsInLayout();
        mDateList = new ArrayList<Map<String, Object>>();
        if (null != dateList) {
            int i;
            for (i = 0; i < dateList.size(); i++) {
                // Each map from MapUtil.getDateMap supplies "dateStr", which is read below as
                // seconds since the epoch.
                mDateList.add(MapUtil.getDateMap(dateList.get(i)));
            }
        }
        Log.d(TAG, "mDateList Size ====" + dateList.size());
        for (int i = 0; i < mDateList.size(); i++) {
            Map<String, Object> dateItem = mDateList.get(i);
            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE");
            // The seconds value is multiplied by 1000 for Date, then formatted as the full weekday
            // name in the default locale, with a fixed prefix substring replaced in the result.
            long lcc_time1 = Long.valueOf(dateItem.get("dateStr").toString());
            String weekStr = sdf1.format(new Date(lcc_time1 * 1000)).replace("星期", "周");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            long lcc_time = Long.valueOf(dateItem.get("dateStr").toString());
            String dateStr = sdf.format(new Date(lcc_time * 1000));
            // A day whose yyyy-MM-dd text is contained in the server play date becomes the
            // selected index and is labelled with the "today" string. If several days match, the
            // last one wins; if none match, mNextDatePos stays 0. For example, with seven days and
            // a match at index 3, mNextDatePos ends as 3.
            if (ServerTime.getServerPlayDate().contains(dateStr)) {
                mNextDatePos = i;
                weekStr = getResources().getString(R.string.str_today);
                Log.d("TAG", dateStr);
            }
            _generateWeekDateItem(weekStr, dateStr);
        }
        Log.d(TAG, "mLayoutDates count ====" + mLayoutDates.getChildCount());
        Log.d(TAG, "_setDateList() start");
    }

    /**
     * 生成日历项
     */
    private void _generateWeekDateItem(String weekStr, String dateStr) {
        Log.d(TAG, "_generateWeekDateItem() start");
        // Tabs with an empty weekday or date text are skipped, which would shift tab indexes
        // against the day list, so both strings are expected to be filled.
        if (weekStr != null && weekStr.length() > 0 && dateStr != null && dateStr.length() > 0) {
            LinearLayout layout = new LinearLayout(this);
            int w = 120;
            // Tab height follows the measured height of the date row, and the weekday text takes
            // the upper half of it.
            int h = mLayoutDates.getMeasuredHeight();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            params.setMargins(13, 0, 0, 0);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView tvWeek = new TextView(this);
            LinearLayout.LayoutParams paramsWeek = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h / 2);
            tvWeek.setLayoutParams(paramsWeek);
            tvWeek.getPaint().setFakeBoldText(true);
            tvWeek.setTextSize(14);
            tvWeek.setTextColor(getResources().getColor(R.color.channel_background));
            tvWeek.setText(weekStr);
            tvWeek.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            TextView tvDate = new TextView(this);
            LinearLayout.LayoutParams paramsDate = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvDate.setLayoutParams(paramsDate);
            tvDate.setTextSize(11);
            tvDate.setTextColor(getResources().getColor(R.color.channel_background));
            // Drops the year: for yyyy-MM-dd the text after the first hyphen, MM-dd, is shown.
            tvDate.setText(dateStr.substring(dateStr.indexOf("-") + 1, dateStr.length()));
            tvDate.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            ImageView sjImageView = new ImageView(this);
            sjImageView.setImageResource(R.drawable.sanjiao_channel);
            sjImageView.setPadding(0, 20, 0, 0);
            // Child order matters: _changeProgramPage reads index 0 as the weekday, 1 as the date
            // and 2 as the marker image.
            layout.addView(tvWeek);
            layout.addView(tvDate);
            layout.addView(sjImageView);
            mLayoutDates.addView(layout);
        } else {
            Log.e(TAG, "_generateWeekDateItem(): weekStr or dateStr is null");
        }
        Log.d(TAG, "_generateWeekDateItem() end");
    }

    /**
     * 频道列表
     *
     * @param channelList
     */
    private void _setChannelData0(List<ChannelData> channelList) {
        Log.d(TAG, "_setChannelData0() start");
        // New list objects are created on each call, so the adapter built below never shares lists
        // with an earlier adapter.
        mChannelGroupDataList0 = new ArrayList<List<Map<String, Object>>>();
        mChannelGroupDataListName0 = new ArrayList<Map<String, Object>>();
        mChannelList0 = new ArrayList<Map<String, Object>>();
        DbUtil.getDbChannelList(this);
        if (null != channelList) {
            // Add channel
            for (int i = 0; i < channelList.size(); i++) {
                mChannelList0.add(MapUtil.getChannelMap(channelList.get(i)));
            }
            Map<String, Object> groupMap = new HashMap<String, Object>();
            groupMap.put("channelTitle", getResources().getString(R.string.str_channel));
            mChannelGroupDataListName0.add(groupMap);
        } else {
            // Without data, one group gets a single placeholder child holding id 0 and empty logo,
            // name and uuid, so the list still renders with its header.
            Map<String, Object> groupMap = new HashMap<String, Object>();
            groupMap.put("channelTitle", getResources().getString(R.string.str_channel));
            mChannelGroupDataListName0.add(groupMap);
            Map<String, Object> channelMap = new HashMap<String, Object>();
            channelMap.put("channelId", 0);
            channelMap.put("channelLogo", "");
            channelMap.put("channelName", "");
            channelMap.put("uuid", "");
            mChannelList0.add(channelMap);
        }
        mChannelGroupDataList0.add(mChannelList0);
        mViewChannelList0.setHeaderView(getLayoutInflater().inflate(R.layout.index_channel_header, mViewChannelList0, false));
        // Group rows bind "channelTitle" to the title view; child rows are given the "channelName"
        // and "channelLogo" keys with a single icon view id.
        adapter0 = new ChannelListAdapter0(this, mViewChannelList0, mChannelGroupDataListName0,
                R.layout.index_channel_group, new String[]{"channelTitle"}, new int[]{R.id.channel_title},
                mChannelGroupDataList0, R.layout.index_channel_child,
                new String[]{"channelName", "channelLogo"}, new int[]{R.id.channel_item_icon});
        mViewChannelList0.setAdapter(adapter0);
        adapter0.setImageLoader(imageLoader);
        //默认选中第一个
        if (null != channelList) {
            mCurChannel = mChannelGroupDataList0.get(0).get(0).get("uuid").toString();
            mTempChannelName = mChannelGroupDataList0.get(0).get(0).get("channelName").toString();
            mCurChannelID = Integer.parseInt(mChannelGroupDataList0.get(0).get(0).get("channelId").toString());
            // Expanding every group is posted to the main looper with a 1 ms delay, so it runs
            // after the current message, once the new adapter is attached.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    for (int i = 0; i < mChannelGroupDataListName0.size(); i++) {
                        mViewChannelList0.expandGroup(i);
                    }
                }
            }, 1);
            Log.d(TAG, "_setChannelData()0 end");
        }
    }

    /**
     * 节目列表
     */
    private void _setProgramListFromDate(List<ProgramInfo> programListTemp) {
        Log.d(TAG, "_setProgramListFromDate() start");
        // A fresh row list and adapter are created on each call, and the adapter is attached only
        // when the current page's ListView exists.
        programList = new ArrayList<Map<String, Object>>();
        SimpleAdapter adapter = new ProgramListAdapter(this, programList,
                R.layout.index_program_item, new String[]{"programName", "startTime", "endTime"},
                new int[]{R.id.program_name, R.id.play_time, R.id.play_state});
        if (programListView != null) {
            programListView.setAdapter(adapter);
            List<ProgramData> programDataListTemp;
            programDataListTemp = new ArrayList<ProgramData>();
            Log.d("lixp", "980 programListTemp.size()=" + programListTemp.size() + ">mNextDatePos=" + mNextDatePos);
            // Uses the day at mNextDatePos from the per-day list, so that index must exist in
            // programListTemp.
            programDataListTemp = programListTemp.get(mNextDatePos).mProgramData;
            Log.d("lixp", "981 programDataListTemp.size ==" + programDataListTemp.size());
            int schedule = 0;
            for (int i = 0; i < programDataListTemp.size(); i++) {
                programList.add(MapUtil.getProgramMap(programDataListTemp.get(i)));
                Map<String, Object> programMap = programList.get(i);
                // Start and end are in seconds; they are turned into milliseconds and shifted back
                // by the application delay offset. Example: start 1000 and end 4600 with a 0 delay
                // give 1,000,000 to 4,600,000 ms, and the row counts as on air if the current time
                // lies strictly inside that range.
                long beginTimeMillis = Long.parseLong(programMap.get("startTime").toString().trim()) * 1000;
                long endTimeMillis = Long.parseLong(programMap.get("endTime").toString().trim()) * 1000;
                long delayTimeMillis = MainApplication.getDelayTimeMillis();
                beginTimeMillis = beginTimeMillis - delayTimeMillis;
                endTimeMillis = endTimeMillis - delayTimeMillis;
                // A program counts as on air only when the current time lies strictly between its
                // start and end.
                if (System.currentTimeMillis() > beginTimeMillis && System.currentTimeMillis() < endTimeMillis) {
                    schedule = i;
                }
            }
            // Scrolls to the on-air row; when several rows match, the last one wins, and when none
            // does, the list stays at row 0.
            programListView.setSelection(schedule);
            Log.d(TAG, "_setProgramListFromDate() end");
        } else {
            Log.e(TAG, "programListView==null");
        }
    }

    /**
     * 节目列表
     */
    private void _setProgramListFromDateBox(List<ProgramInfoBox> programListTempBox) {

        // Picks the same day index as the main list, but falls back to an empty list when the box
        // data has fewer days. Row positions are expected to line up with programList, because
        // clicks look up the box URL by the same position.
        programListBox = new ArrayList<Map<String, Object>>();
        List<ProgramDataBox> programDataListTempBox;
        programDataListTempBox = new ArrayList<ProgramDataBox>();
        if (programListTempBox.size() > mNextDatePos) {
            Log.d("lixp", "1022 programListTempBox.size()=" + programListTempBox.size() + ">mNextDatePos=" + mNextDatePos);
            programDataListTempBox = programListTempBox.get(mNextDatePos).mProgramDataBox;
        }
        Log.d("lixp", "1021 programDataListTempBox.size ==" + programDataListTempBox.size());
        for (int i = 0; i < programDataListTempBox.size(); i++) {
            programListBox.add(MapUtil.getProgramMapBox(programDataListTempBox.get(i)));
        }

    }

    /**
     * 切换节目单页面
     */
    private void _setProgramPage() {
        Log.d(TAG, "_setProgramPage() start");
        // Rebuilds one page per tab currently in the date row, so the page count always equals
        // dateLen.
        mViewProgramPageList = new ArrayList<View>();
        dateLen = mLayoutDates.getChildCount();
        for (int i = 0; i < dateLen; i++) {
            mViewProgramPageList.add(getLayoutInflater().inflate(R.layout.index_program_list, null));
            // The tab's view id is set to its index so the click handler can recover the day index
            // from getId.
            mLayoutDates.getChildAt(i).setId(i);
            mLayoutDates.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tab makes it the current day, moves the pager, which also fires
                    // onPageSelected when the page changes, and redraws both lists.
                    mNextDatePos = v.getId();
                    Log.d(TAG, "ny_debug mNextDatePos = " + mNextDatePos);
                    mViewPagerProgram.setCurrentItem(mNextDatePos);
                    _setProgramListFromDate(mCurProgramList);
                    _setProgramListFromDateBox(mCurProgramListBox);
                }
            });
        }
        // The adapter serves cached page views and uses the View-based PagerAdapter callbacks;
        // each page view is its own key object, so isViewFromObject is an identity check.
        mViewPagerProgram.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(View v, int position, Object obj) {
                // Removal is skipped for positions beyond the current tab count, which can happen
                // once the tabs have been rebuilt with fewer days.
                if (position < mLayoutDates.getChildCount()) {
                    ((ViewPager) v).removeView(mViewProgramPageList.get(position));
                }
            }

            @Override
            public void finishUpdate(View arg0) {
            }

            @Override
            public int getCount() {
                return mViewProgramPageList.size();
            }

            @Override
            public Object instantiateItem(View v, int position) {
                ((ViewPager) v).addView(mViewProgramPageList.get(position));
                return mViewProgramPageList.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void restoreState(Parcelable arg0, ClassLoader arg1) {
            }

            @Override
            public Parcelable saveState() {
                return null;
            }

            @Override
            public void startUpdate(View arg0) {
            }
        });
        Log.d(TAG, "_setProgramPage() end");
    }

    /**
     * 更新 日期状态变化
     */
    private void _changeProgramPage() {
        // The selected tab gets full opacity, the channel_background colour and a visible marker;
        // the others turn light blue at 50% alpha with bold text and a hidden marker.
        for (int j = 0; j < dateLen; j++) {
            LinearLayout mDateItem = (LinearLayout) mLayoutDates.getChildAt(j);
            TextView tvWeek = (TextView) mDateItem.getChildAt(0);
            TextView tvDate = (TextView) mDateItem.getChildAt(1);
            ImageView sjImage = (ImageView) mDateItem.getChildAt(2);
            if (j == mNextDatePos) {
                sjImage.setVisibility(View.VISIBLE);
                tvWeek.setTextColor(getResources().getColor(R.color.channel_background));
                tvWeek.setAlpha(1f);
                tvDate.setTextColor(getResources().getColor(R.color.channel_background));
                tvDate.setAlpha(1f);
            } else {
                sjImage.setVisibility(View.INVISIBLE);
                tvWeek.setTextColor(getResources().getColor(R.color.lightblue));
                tvWeek.setAlpha(0.5f);
                tvDate.setTextColor(getResources().getColor(R.color.lightblue));
                tvDate.setAlpha(0.5f);
                TextPaint tpW = tvWeek.getPaint();
                TextPaint tpD = tvDate.getPaint();
                tpW.setFakeBoldText(true);
                tpD.setFakeBoldText(true);
            }
        }
        // 设置动画
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation animTrans = new TranslateAnimation(mCurrentDatePos * DATE_DISTANCE, mNextDatePos * DATE_DISTANCE, 0, 0);
        animSet.addAnimation(animTrans);
        animSet.setFillBefore(true);
        animSet.setFillAfter(true);
        animSet.setDuration(100);
        Log.d("lixp", "mNextDatePos==" + mNextDatePos);
        // Picks the ListView from the page at mNextDatePos, or null when that index has no page,
        // in which case the listener, date and scroll updates below are skipped and
        // mCurrentDatePos keeps its old value.
        programListView = mNextDatePos < mViewProgramPageList.size() ? (ListView) mViewProgramPageList.get(mNextDatePos).findViewById(R.id.list_view) : null;
        if (programListView == null) {
            Log.e(TAG, "programListView==null");
        } else {
            // Click Program Item
            programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // On tap, the row gives the name, the main URL and, when the box list has that
                    // position, the box URL. These go into the player intent together with the
                    // channel name and the row map serialized to JSON with Gson.
                    String progName = programList.get(position).get("programName").toString();
                    String progURL = null;
                    String progBoxURL = null;
                    Log.d(TAG, "ny_debug + position = " + position + " progName = " + progName);
                    if (programList.size() > position) {
                        Log.d("lixp", "programList.size()  position === " + position + ">>programList.size()=" + programList.size());
                        progURL = programList.get(position).get("programUrl").toString();
                    }
                    Intent intent = new Intent();
                    if (programListBox.size() != 0 && programListBox != null && programListBox.size() > position) {
                        Log.d("lixp", "programListBox.size()  position === " + position + ">>programListBox.size()=" + programListBox.size());
                        progBoxURL = programListBox.get(position).get("programUrl").toString();
                    }
                    Log.d("lixp", "1123 tpdz  progBoxURL=" + progBoxURL);
                    Log.d("lixp", "1124 bdbf  progURL=" + progURL);
                    Log.i(TAG, "uuid:" + mCurChannel);
                    // Start Play Window
                    intent.putExtra("video_channel_name", mCurChannelName);
                    intent.putExtra("video_name", progName);
                    intent.putExtra("video_url", progURL);
                    intent.putExtra("video_url_box", progBoxURL);
                    // Clears the stored video name, URL, channel name and start time before the
                    // player is started.
                    SharedPreferencesUtil.setValue(getApplicationContext(), "video_name", null);
                    SharedPreferencesUtil.setValue(getApplicationContext(), "video_url", null);
                    SharedPreferencesUtil.setValue(getApplicationContext(), "video_channel_name", null);
                    SharedPreferencesUtil.setValue(getApplicationContext(), "startTime", 0);
                    String urltype = programList.get(position).get("urlType").toString();
                    Gson gson = new Gson();
                    intent.putExtra("VideoInfoList", gson.toJson(programList.get(position)));
                    // A "none" URL type means the program cannot be played yet, so a toast is
                    // shown instead. "play" starts the player as live, and any other type starts
                    // it as a replay.
                    if (!urltype.equalsIgnoreCase("none")) {
                        if ("play".equals(urltype)) {
                            // 直播
                            intent.putExtra("isLive", true);
                        } else {
                            // 回看
                            intent.putExtra("isLive", false);
                        }
                        // Removes any existing video window before starting the replay/live
                        // player, so only one player window stays open.
                        MainApplication.getInstance().reomveVideoWindow();
                        intent.setClass(ChannelListWindow.this, LookBackVideoPlayerWindow.class);
                        _startWindow(intent, false);
                    } else {
                        // 未播放
                        Toast.makeText(ChannelListWindow.this, getString(R.string.str_unplayed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Remembers the raw seconds string of the selected day when it is within the date
            // list.
            if (mDateList != null && mNextDatePos < mDateList.size()) {
                mCurDate = mDateList.get(mNextDatePos).get("dateStr").toString();
            }
            // 滚动日期栏，使选中日期的前一项位于最左侧
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Scrolls the row so the tab before the selected one sits at the left edge.
                    // For example, index 3 gives 3 * 115 - 115 = 230 px; index 0 gives -115, which
                    // HorizontalScrollView clamps to 0. The scroll is posted 50 ms later, after
                    // the current call finishes.
                    mHorizontalScrollDates.scrollTo((mNextDatePos) * DATE_DISTANCE - DATE_DISTANCE, 0);
                }
            }, 50);
            mCurrentDatePos = mNextDatePos;
        }
    }

    /**
     * 加载数据
     *
     * @param columnId
     * @param beginTime
     */
    protected void _asyncLoadDb(final String columnId, final long beginTime) {
        // Runs on a BaseThread: its _done step records mCurChannelID with the current time through
        // DbUtil and then stops the thread. The columnId and beginTime arguments are not read in
        // this body.
        Log.d(TAG, "_asyncLoad() start");

        mLoadThread = null;
        mLoadThread = new BaseThread(0) {
            @Override
            protected void _init() {

            }

            @Override
            protected void _finish() {

            }

            @Override
            protected void _done() {
                DbUtil.AddOrUpdateDbChannel(ChannelListWindow.this, mCurChannelID, System.currentTimeMillis());
                this.stop();
            }

            @Override
            protected void _interrupted() {
                // Interrupts the thread's underlying main thread when the base thread reports an
                // interruption.
                this.mMainThread.interrupt();
            }
        };
        mLoadThread.setPriority(Thread.NORM_PRIORITY);
        mLoadThread.start();
        Log.d(TAG, "_asyncLoad() end");
    }


    private void _startLoadingDialog(String hint) {
        // The dialog is shown only while this static flag is true; the close call below runs
        // regardless of whether it was shown.
        if (ChannelListWindow.isChannelDiaShowing1) {
            Loading.show(this, "", hint);
        }
    }

    /**
     * Default false, so this window shows no loading dialog until the flag is set to true.
     */
    protected static boolean isChannelDiaShowing1 = false;

    /**
     * 同步框关闭
     */
    private void _stopLoadingDialog() {
        // Called on every success and error path, and by back-key handling while the dialog shows.
        Loading.close();
    }

    /**
     * 消息处理ID
     */
    private class WindowMessageID {
        public static final int DATE = 1;
        public static final int CHANNEL = 2;
        public static final int PROGRAM = 3;
        public static final int ERROR = 4;
        public static final int REFRESH = 5;
        public static final int ERROR_BOX = 6;
        public static final int DATE_BOX = 7;
    }

}
