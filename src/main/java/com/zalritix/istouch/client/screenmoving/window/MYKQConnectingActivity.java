/*
 * Searches the local network for TV devices that can receive casting, then moves to a success or
 * failure screen after a fixed wait. Every onResume runs initData. initData cancels any earlier
 * timer, clears the local and application device lists, restarts discovery and installs a callback
 * that copies MainSlideTabActivity's tag and IP lists as devices echo back. A Timer fires 15
 * seconds later on its own thread. If this activity is still on top, a nonempty tvNameList leads
 * through _onMessage to MYKQConnectSuccessActivity with the IP list, and an empty one opens
 * MYKQConnectFailActivity.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.istouch.client.screenmoving.api.EventCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.videoplus.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @Description:搜索局域网内可投屏电视
 */
public class MYKQConnectingActivity extends ISTouchWindowAdapter {
    private static final String TAG = MYKQConnectingActivity.class.getSimpleName();
    private ImageView  mImageBack;
    private int protocol;
    private Object ext;
    private Timer timer;
    /**
     * Delay in milliseconds before the search result is judged: 15 * 1000 = 15000.
     */
    private static final int TIME_LIMIT = 15 * 1000;
    /**
     * Holds one map per name, keyed "tvName". Each discovery echo appends a map for every entry of
     * the current tag list, so two echoes that see one and then two names leave three maps. Only
     * its size decides success or failure.
     */
    private List<Map<String, Object>> tvNameList = new ArrayList<>();
    /**
     * Reassigned on each echo to MainSlideTabActivity.tagList itself, not a copy, so edits made
     * through this field change that shared list.
     */
    private ArrayList<String> tvNames = new ArrayList<>();
    public static ArrayList<String> tagList = new ArrayList<String>();
    /**
     * Overwritten on each echo with MainSlideTabActivity.ipList and passed as "ipList" to the
     * success screen.
     */
    private static ArrayList<String> ipList = new ArrayList<String>();
    public static SharedPreferences ipSharePre = null;
    HashMap<String, String> hashMap = new HashMap<String, String>();
    
    private class WindowMessageID {
        private static final int GET_TVLIST_SUCCESS = 1;
    }

    protected String mServerTag = null;
    protected String serverTag = null;
    protected String mServerIp = null;
    protected String saveIp = null;

    /**
     * Builds the layout; initData runs from onResume. Each run starts a fresh search and schedules
     * another 15-second check.
     */
    protected void _init(Bundle savedInstanceState) {
        Log.d(TAG, "_init() start");
        super._init(savedInstanceState);
        this.initView();
        Log.d(TAG, "_init() end");
    }

    private void initData() {
        Log.d(TAG, "initData() start");
        // Cancelling first keeps a timer from an earlier onResume from opening a second result
        // screen.
        if (timer != null) {
            timer.cancel();
        }
        // Cleared before discovery restarts so names from an earlier search do not count toward
        // this one.
        tvNameList.clear();
        ((MainApplication) getApplication()).clearDevices();
        ((MainApplication) getApplication()).getApiManager().deviceDiscovery();
        Log.d(TAG, "MainSlideTabActivity == null" +(MainSlideTabActivity.mMainSlideTabActivity == null));
        ((MainApplication) getApplication()).setApiManagerCallback(new EventCallbackAdapter() {
            @Override
            public void onDeviceDiscoveryEcho(DeviceInfo deviceInfo, String tag) {
                MainSlideTabActivity.mMainSlideTabActivity._addDataToList(deviceInfo,tag);
                
                // protocol and ext are overwritten on each echo, so they hold the values of the
                // last device reported.
                protocol = deviceInfo.getProtocol();
                ext = deviceInfo.getExt();
                tvNames = MainSlideTabActivity.tagList;
                ipList = MainSlideTabActivity.ipList;
                Log.d(TAG, "tvNames.size:" + tvNames.size());
                for (String tvName : tvNames) {
                    Log.i(TAG, "tvName==" + tvName);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("tvName", tvName); 
                    tvNameList.add(map);
                }
            }

            @Override
            public void onConnectEcho(boolean connect) {
                if (connect) {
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
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Compares only the simple class name of the top activity. The result screen
                // therefore opens only if the user is still on this screen after 15 seconds;
                // otherwise the timer does nothing.
                String activity_name = getRunningActivityName(getApplicationContext());
                if ("MYKQConnectingActivity".equals(activity_name)) {
                    if(tvNameList.size()>0){
                        if (tvNameList == null || tvNameList.size() <= 0) {
                            return;
                        }
                        Message msg = Message.obtain();
                        msg.what = WindowMessageID.GET_TVLIST_SUCCESS;
                        haveMessage(msg);
                    }else{
                        Log.d(TAG, "搜索失败！");
                        // The failure screen is started directly from the Timer thread, not
                        // through the message path used for success.
                        Intent intent = new Intent();
                        intent.setClass(MYKQConnectingActivity.this,MYKQConnectFailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }, TIME_LIMIT);
        Log.d(TAG, "initData() end");
    }

    @Override
    protected void _onMessage(Message msg) {
        Log.d(TAG, "_onMessage() start");
        if (msg != null) {
            switch (msg.what) {
                case WindowMessageID.GET_TVLIST_SUCCESS:
                    // Passing the names through a HashSet drops duplicates but loses their order.
                    // Because tvNames is MainSlideTabActivity.tagList, that shared list is
                    // rewritten in place.
                    HashSet<String>  hs= new HashSet<String>(tvNames);  
                    tvNames.clear();
                    tvNames.addAll(hs);
                    Intent intent = new Intent(this,MYKQConnectSuccessActivity.class);
                    // Only the IP list goes to the success screen; the deduplicated names are not
                    // put in the intent.
                    intent.putStringArrayListExtra("ipList", ipList);
                    startActivity(intent);
                    break;
            }
        }
        Log.d(TAG, "_onMessage() end");
    }

    private void initView() {
        Log.d(TAG, "initView() start");
        this.setContentView(R.layout.mine_ykq_connecting);
        findViewById();
        setListener();
        Log.d(TAG, "initView() end");
    }

    private void findViewById() {
        Log.d(TAG, "findViewById() start");
        mImageBack = (ImageView) findViewById(R.id.img_back);
        TextView mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getString(R.string.m_ykq_connect));
        Log.d(TAG, "findViewById() end");
    }

    private void setListener() {
        Log.d(TAG, "setListener() start");

        mImageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                _closeWindow(false);
            }
        });

        Log.d(TAG, "setListener() end");
    }


    protected void onResume() {
        // initData runs here rather than in _init, so returning to this screen always restarts the
        // search and its timer.
        super.onResume();
        initData();
    }



    /**
     * Returns the part of the top activity's class name after the last dot, so
     * "a.b.MYKQConnectingActivity" gives "MYKQConnectingActivity". A name with no dot is returned
     * whole, because lastIndexOf gives -1 and the substring starts at 0. Only one task is
     * requested, and get(0) needs the list to be nonempty.
     */
    public static String getRunningActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        String runningActivity = runningTaskInfo.topActivity.getClassName();
        String contextActivity = runningActivity.substring(runningActivity.lastIndexOf(".") + 1);

        return contextActivity;

    }

    /**
     * Back closes the window through _closeWindow(false), the same as the back image, and the
     * method still returns false.
     */
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        boolean isKeyUpDown = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                _closeWindow(false);
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return isKeyUpDown;
    }

    static class SerializableMap implements Serializable {
        private Map<String, Object> map;

        public Map<String, Object> getMap() {
            return map;
        }

        public void setMap(Map<String, Object> map) {
            this.map = map;
        }
    }
}
