/*
 * Lists the applications reported by the server and starts one when its row is tapped. _init
 * registers an echo callback with the application's API manager and builds the views. When a
 * connection exists, _refreshList clears the lists, shows a loading dialog with a timeout and
 * requests the app list. Each reported app passes through _addDataToList into two index-aligned
 * lists, the maps shown by the SimpleAdapter and the AppInfo objects used on click, and a message
 * then makes _onMessage refresh the adapter.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalritix.android.mtpi.business.appmgr.AppManager;
import com.zalritix.istouch.client.screenmoving.api.EventCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.window.view.GeneralTitleCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.window.view.GeneralTitleLayout;
import com.zalritix.istouch.framework.common.Define;
import com.zalritix.istouch.framework.dialog.Loading;
import com.elvatro.framework.udp.utility.NetUtility;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * APP列表窗口。显示服务器端应用程序列表。
 */
public class AppListWindow extends ISTouchWindowAdapter {

    /** 窗口TAG */
    protected final static String TAG = "AppListWindow";
    /** 密码最大长度 */
    protected final static int PASSWORD_MAX = 32;
    /** 搜索Loading超时时间 */
    protected final static int SEARCH_LOADING_TIMEOUT = 5 * 1000;
    /** 登录Loading超时时间 */
    protected final static int LOGIN_LOADING_TIMEOUT = 5 * 1000;

    /** 窗口内部消息标识 */
    protected class InsideMessageID {
        /** 超时 */
        public final static int TIMEOUT = 1;
        /** 更新数据 */
        public final static int UPDATE_DATA = 2;
    }

    /** 加载框超时 */
    Runnable runnableTimeout = new Runnable() {
        @Override
        public void run() {
            // Only closes the loading dialog. _startLoadingDialog posts it delayed as the timeout,
            // and the echo callback posts it at once when the list arrives, so either path ends
            // the dialog.
            _stopLoadingDialog();
        }
    };

    private LinearLayout mUpView = null;
    private LinearLayout mDownView = null;
    private GeneralTitleLayout generalTitle = null;

    /** APP列表视图 */
    protected ListView mListApps = null;
    /** APP列表适配器 */
    protected SimpleAdapter mListAdapter = null;
    /** APP名称列表 */
    protected ArrayList<HashMap<String, Object>> mAppNameList = null;
    /** APP信息列表 */
    protected List<AppManager.AppInfo> mAppInfoList = new ArrayList<AppManager.AppInfo>();
    /** 当前的服务器地址 */
    protected String mServer = null;

    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);

        Log.d(TAG, "_init() start");

        // 设置消息回调
        ((MainApplication) getApplication())
                .setApiManagerCallback(new EventCallbackAdapter() {
                    @Override
                    public boolean onGetAppListEcho(
                            ArrayList<AppManager.AppInfo> pAppList) {
                        // Each reported app is added one at a time; _addDataToList drops repeats,
                        // so an echo that repeats an earlier name and package pair adds no
                        // duplicate rows.
                        for (int i = 0; i < pAppList.size(); i++) {
                            _addDataToList(pAppList.get(i).mName,
                                    pAppList.get(i).mPackageName);
                        }
                        // 关闭等待框
                        mHandler.removeCallbacks(runnableTimeout);
                        // Removing the pending delayed run before posting it now closes the dialog
                        // immediately and keeps the earlier timeout from running a second time.
                        mHandler.post(runnableTimeout);
                        return false;
                    }
                });

        // 初始化窗口视图
        _initView();

        // 查询数据
        if (NetUtility.getConnectState(this)) {
            // The list is requested only when NetUtility reports a connection; offline, the window
            // opens with an empty list and no loading dialog.
            _refreshList();
        }

        Log.d(TAG, "_init() end");
    }

    @Override
    protected void _finish() {
        super._finish();
        // 取消等待框计时器
        mHandler.removeCallbacks(runnableTimeout);
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");

        boolean bRet = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back closes the window with the main-menu animations and returns true so the key is
            // consumed; any other key returns false.
            _closeWindow(R.anim.sm_mainmenu_window_show_in,
                    R.anim.sm_mainmenu_window_show_out);
            bRet = true;
            break;
        default:
            break;
        }

        Log.d(TAG, "_onKeyDown() end");
        return bRet;
    }

    @Override
    protected boolean _onTouchEvent(MotionEvent event) {
        Log.d(TAG, "_onTouchEvent() start");

        // Touch events are never consumed here; the method always returns false.
        boolean bResult = false;

        Log.d(TAG, "_onTouchEvent() end");

        return bResult;
    }

    @Override
    protected void _onMessage(Message pMsg) {
        Log.d(TAG, "_onMessage() start");

        if (pMsg != null) {
            // Dispatch is on arg1 and arg2, not what. _addDataToList sends arg1 1 and arg2 2, the
            // only pair acted on, and it refreshes the adapter after the lists change.
            switch (pMsg.arg1) {
            case 1:
                switch (pMsg.arg2) {
                case 2:
                    // 更新列表
                    mListAdapter.notifyDataSetChanged();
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

    /**
     * 初始化视图
     */
    protected void _initView() {
        Log.d(TAG, "_initView() start");

        setContentView(R.layout.applist_window);

        mUpView = (LinearLayout) findViewById(R.id.up_view);
        mDownView = (LinearLayout) findViewById(R.id.down_view);
        mUpView.setVisibility(View.GONE);
        mDownView.setVisibility(View.GONE);

        // 初始化应用数组
        mAppNameList = new ArrayList<HashMap<String, Object>>();

        // 初始全局标题
        generalTitle = (GeneralTitleLayout) findViewById(R.id.titleView);
        generalTitle.setCallback(new GeneralTitleCallbackAdapter() {

            @Override
            public void imageBackInterface() {
                _closeWindow(true);
            }
        });

        // 初始化应用列表
        mListAdapter = new SimpleAdapter(this, mAppNameList,
                R.layout.applist_window_item, new String[] { "NAME" },
                new int[] { R.id.textViewName });
        mListApps = (ListView) findViewById(R.id.listViewAppList);
        mListApps.setDivider(null);
        // The adapter holds mAppNameList itself, so rows appended to that list appear after
        // notifyDataSetChanged, with each map's NAME value filling textViewName.
        mListApps.setAdapter(mListAdapter);
        mListApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pArg0, View pArg1,
                    int pPosition, long pArg3) {
                AppManager.AppInfo vAppInfo = null;
                // Row positions index mAppInfoList directly, which works because _addDataToList
                // appends to both lists together; a position outside its range does nothing.
                if (pPosition >= 0 && pPosition < mAppInfoList.size()) {
                    vAppInfo = mAppInfoList.get(pPosition);
                    if (vAppInfo != null) {
                        _sendStartAppMessage(vAppInfo.mPackageName);
                    } else {
                        Log.e(TAG,
                                "mListDevices::onItemClick(): get device info error");
                    }
                }
            }
        });
        mListApps.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Dragging shows both indicators. Settling at the top hides both, settling at the
                // last item shows only the up indicator, and settling anywhere else keeps what was
                // shown. For example, with 20 rows, stopping with row 19 visible and row 0
                // scrolled away leaves up shown and down hidden.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mUpView.setVisibility(View.VISIBLE);
                    mDownView.setVisibility(View.VISIBLE);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getFirstVisiblePosition() == 0) {
                        mUpView.setVisibility(View.GONE);
                        mDownView.setVisibility(View.GONE);
                    } else if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        mUpView.setVisibility(View.VISIBLE);
                        mDownView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }
            }
        });
        Log.d(TAG, "_initView() end");
    }

    /**
     * 添加数据到列表框中
     * 
     * @param pAppName
     *            应用名称
     * @param pAppPackageName
     *            应用包名
     */
    protected void _addDataToList(String pAppName, String pAppPackageName) {
        Log.d(TAG, "_addDataToList() start");

        AppManager.AppInfo vAppInfo = null;
        HashMap<String, Object> vHashMap = null;

        vAppInfo = new AppManager.AppInfo(pAppPackageName, pAppName);
        vHashMap = new HashMap<String, Object>();
        vHashMap.put("NAME", vAppInfo.mName);
        vHashMap.put("PACKAGE", vAppInfo.mPackageName);

        // HashMap equality compares entries, so a map with the same NAME and PACKAGE as an
        // existing row counts as present and the app is skipped; two reports of one app add only
        // one row.
        if (!mAppNameList.contains(vHashMap)) {
            if (mAppNameList.add(vHashMap)) {
                // The AppInfo is appended only when the map was added, which keeps both lists the
                // same length and in the same order for onItemClick.
                mAppInfoList.add(vAppInfo);

                // 通知更新数据
                Message vMsg = new Message();
                vMsg.arg1 = 1;
                vMsg.arg2 = 2;
                haveMessage(vMsg);
            }
        }

        Log.d(TAG, "_addDataToList() end");
    }

    /**
     * 启动搜索框
     * 
     * @param pHint
     *            提示字符串
     * @param pTimeOut
     *            超时值
     */
    protected void _startLoadingDialog(String pHint, int pTimeOut) {
        Log.d(TAG, "_startLoadingDialog() start");

        // Shows the dialog with an empty title and the given hint, then schedules runnableTimeout
        // after pTimeOut milliseconds (5000 for SEARCH_LOADING_TIMEOUT), so the dialog closes even
        // if no reply arrives.
        Loading.show(this, "", pHint);
        // 设置超时事件
        mHandler.postDelayed(runnableTimeout, pTimeOut);

        Log.d(TAG, "_startLoadingDialog() end");
    }

    /**
     * 停止搜索框
     */
    protected void _stopLoadingDialog() {
        Log.d(TAG, "_stopLoadingDialog() start");

        Loading.close();

        Log.d(TAG, "_stopLoadingDialog() end");
    }

    /**
     * 刷新列表
     */
    protected void _refreshList() {
        Log.d(TAG, "_refreshList() start");

        // 清除list列表
        mAppNameList.clear();
        mAppInfoList.clear();

        // 显示加载等待框
        _startLoadingDialog(getString(R.string.str_data_loading),
                SEARCH_LOADING_TIMEOUT);

        _sendGetServerAppInfoMessage();

        Log.d(TAG, "_refreshList() end");
    }

    /**
     * 发送获取服务器程序列表消息
     */
    protected void _sendGetServerAppInfoMessage() {
        Log.d(TAG, "_sendGetServerAppInfoMessage() start");
        // 发送获取APP列表消息
        ((MainApplication) getApplication()).getApiManager().getAppList();
        Log.d(TAG, "_sendGetServerAppInfoMessage() end");
    }

    /**
     * 发送启动程序消息
     */
    protected void _sendStartAppMessage(String pPackageName) {
        Log.d(TAG, "_sendStartAppMessage() start");
        // 发送启动APP消息
        ((MainApplication) getApplication()).getApiManager().startApp(
                pPackageName);
        Log.d(TAG, "_sendStartAppMessage() end");
    }

    /**
     * 发送设置状态广播消息
     */
    protected void _sendSetStateISTouchBroadcast(String pServer) {
        Log.d(TAG, "_sendGetStateISTouchBroadcast() start");

        // 创建Bundle
        Bundle vBundle = new Bundle();
        // 添加消息类型
        vBundle.putInt("TYPE", 4);
        // 添加状态
        vBundle.putString("STATE", pServer);

        // 发送广播
        ((MainApplication) getApplication()).sendISTouchBroadcast(
                Define.NetworkService.class.getName(), vBundle);

        Log.d(TAG, "_sendGetStateISTouchBroadcast() end");
    }

}
