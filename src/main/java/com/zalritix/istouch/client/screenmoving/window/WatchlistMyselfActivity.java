/*
 * Shows the user's own watchlist and lets each row be rated good or bad. On start it requests the
 * server time and, only when preferences mark the user as logged in, the list with type=1. Every
 * callback reaches the UI only by posting messages to mHandler. _onMessage appends ADD_DATA
 * entries to personalList and, on each PARSER_END, passes the current timeToday to the adapter and
 * redraws. The adapter reports button taps through onClickCallBack, which sends a score for that
 * row via _addScore; the reply triggers the same redraw or the same error toast.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.entity.WatchlistItem;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UiUtil;
import com.zalritix.istouch.client.screenmoving.window.adapter.WatchlistMyselfAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistMyselfActivity extends ISTouchWindowAdapter implements WatchlistMyselfAdapter.ClickCallBack {

    private static final String TAG = WatchlistMyselfActivity.class.getSimpleName();

    private ListView lv;
    private WatchlistMyselfAdapter adapter;
    private ImageView backButton = null;
    private List<WatchlistItem> personalList = new ArrayList<WatchlistItem>();
    /**
     * Null until the server-time reply arrives. Any redraw that happens earlier passes null to the
     * adapter. The time callback writes this field and _onMessage reads it.
     */
    private String timeToday = null;

    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            _onMessage(msg);
        }
    };

    public class InsideMessageID {
        public static final int PARSER_ERROR = 0;
        public static final int PARSER_END = 1;
        public static final int PARSER_MENU_END = 2;
        public static final int ADD_DATA = 3;
    }

    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        _initView();
    }

    private void _initView() {
        setContentView(R.layout.activity_watchlist_myself);
        initView();
        // The server-time request runs in parallel with the list request; whichever ends last
        // redraws the list with the time.
        getTimeFromServer();
        BasePreferences bp = new BasePreferences(this);
        long uid = bp.getLongData("uid");
        JSONObject json = new JSONObject();
        try {
            json.put("tvTemplateId", ConstantValues.templateIdKanDian);
            json.put("vodTemplateId", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String templateId = json.toString();
        // When the user is not logged in, no list request and no loading dialog happen. The time
        // request above is still sent, and the list stays empty.
        boolean isLogin = bp.getBooleanData("isLogin");
        if (isLogin) {
            initData(String.valueOf(uid), templateId);
        }
    }

    /**
     * Expects a JSON array whose first object carries serverTime. optString yields an empty string
     * when that key is absent.
     */
    private void getTimeFromServer() {
        String url = ConstantValues.getInstance(this).getServerTime();
        HttpGetAsync async = new HttpGetAsync();
        async.start(new HttpGetAsyncCallback() {

            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // A body that is not an array throws JSONException, and so does an empty
                        // array at getJSONObject(0). Both are only printed, and no redraw message
                        // is sent.
                        JSONArray timeArray = new JSONArray(data);
                        JSONObject json = timeArray.getJSONObject(0);
                        timeToday = json.optString("serverTime");
                        // obtainMessage(what, arg1, arg2) sets what to 0, which _onMessage never
                        // reads. Because both args are PARSER_END, the message lands in the redraw
                        // branch.
                        mHandler.sendMessage(mHandler.obtainMessage(0, InsideMessageID.PARSER_END, InsideMessageID.PARSER_END));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed time request is silent: timeToday keeps its previous value and no toast is
            // shown.
            @Override
            public void onError(Exception error) {
            }
        }, url, null);

    }

    @Override
    protected void _resume() {
        super._resume();
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onPageStart("WatchlistMyselfActivity");
        MobclickAgent.onResume(this);

        MobclickAgent.onEvent(this, "WatchlistMyselfActivity");
        MobclickAgent.onEventBegin(this, "WatchlistMyselfActivity");
    }

    @Override
    protected void _pause() {
        super._pause();
        MobclickAgent.onPageEnd("WatchlistMyselfActivity");
        MobclickAgent.onPause(this);
    }

    protected void _finish() {
        super._finish();
        MobclickAgent.onEventEnd(this, "WatchlistMyselfActivity");
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                _closeWindow(R.anim.sm_mainmenu_window_show_in,
                        R.anim.sm_mainmenu_window_show_out);
                result = true;
                break;

            default:
                break;
        }

        Log.d(TAG, "_onKeyDown() end");
        return result;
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
                            // The time is handed over before notifyDataSetChanged so that the rows
                            // drawn next can use it.
                            adapter.setTodayTime(timeToday);
                            adapter.notifyDataSetChanged();
                            _stopLoadingDialog();
                            break;
                        case InsideMessageID.ADD_DATA:
                            WatchlistItem info = (WatchlistItem)msg.obj;
                            _addPersonalData(info, false);
                            break;
                    }
                    break;
            }
        }

        Log.d(TAG, "_onMessage() end");
    }

    /**
     * The notifyChange flag is not read. The entry is only appended, and the redraw waits for
     * PARSER_END.
     */
    private void _addPersonalData(WatchlistItem info, boolean notifyChange) {
        Log.d(TAG, "_addPsersonalData() start");

        personalList.add(info);

        Log.d(TAG, "_addPsersonalData() end");
    }

    private void initView() {

        findViewById();
        setListener();
    }

    private void initData(String userId, String templateId) {
        // Same request shape as the friends list, but with type=1. The reply is read under the
        // personalList key.
        String url = ConstantValues.getInstance(this).getWatchlist() + "?userId=" + userId
                + "&type=1" + "&templateId=" + templateId;
        _startLoadingDialog(getString(R.string.str_data_loading));
        HttpJsonGetAsync async = new HttpJsonGetAsync();
        async.start(new HttpGetAsyncCallback() {

            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Log.d(TAG, "onData");
                        JSONObject jo = new JSONObject(data);
                        JSONArray ja = jo.optJSONArray("personalList");

                        // A missing key or an empty array adds nothing, but the final PARSER_END
                        // still closes the dialog.
                        if ((ja != null) && (ja.length() > 0)) {
                            for (int i = 0; i < ja.length(); i++) {
                                WatchlistItem con = new WatchlistItem(ja.optJSONObject(i));
                                Message msg = new Message();
                                msg.arg1 = InsideMessageID.PARSER_END;
                                msg.arg2 = InsideMessageID.ADD_DATA;
                                msg.obj = con;
                                mHandler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        // Entries posted before the exception remain. Control still reaches the
                        // closing PARSER_END message.
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }

                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_END;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                mHandler.sendMessage(msg);
            }
        }, url, "");

    }

    private void _psrserXmlError() {
        Log.e(TAG, "_psrserXmlError() start");
        Toast.makeText(this, getString(R.string.sm_str_data_load_failed), Toast.LENGTH_SHORT)
                .show();
        Log.e(TAG, "_psrserXmlError() end");
    }

    private void findViewById() {
        lv = (ListView)findViewById(R.id.lv_watchlist_myself);
        // The activity is passed twice: as the context and as the ClickCallBack that receives the
        // good and bad button taps.
        adapter = new WatchlistMyselfAdapter(this, this);
        adapter.setDataList(personalList);
        lv.setAdapter(adapter);
        TextView tv = (TextView)findViewById(R.id.text_title);
        tv.setText(getString(R.string.str_watchlist_myself));
        findViewById(R.id.v_layout_top_line).setVisibility(View.GONE);
        backButton = (ImageView)findViewById(R.id.img_back);

    }

    private void setListener() {
        // A row tap only logs its position. Rating goes through onClickCallBack instead.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "click:" + position);
            }
        });
        lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _closeWindow(R.anim.sm_mainmenu_window_show_in, R.anim.sm_mainmenu_window_show_out);
            }
        });
    }

    private void _startLoadingDialog(String hint) {
        // 加载动画
        Loading.show(this, "", hint);
    }

    private void _stopLoadingDialog() {
        Loading.close();
    }

    @Override
    public void onClickCallBack(View v, int postion) {
        Log.i(TAG, "" + v.getId());
        Log.i(TAG, "position:" + postion);
        // Dispatches on the tapped view's id. Good sends score 1 and bad sends score 0; for
        // example, bad on row 2 calls _addScore(0, 2). Other ids are ignored.
        switch (v.getId()) {
            case R.id.ib_watchlist_myself_good:
                _addScore(1, postion);
                break;
            case R.id.ib_watchlist_myself_bad:
                _addScore(0, postion);
                break;
            default:
                break;
        }
    }

    /**
     * Builds form fields from the row at position and posts them with an auth key built from
     * stored preferences. position must be a valid index into personalList, or get throws
     * IndexOutOfBoundsException.
     */
    private void _addScore(int score, int position) {
        String url = ConstantValues.getInstance(this).getUSER_CENTER() + "/box_api/singleAddScore";
        BasePreferences pre = new BasePreferences(this);
        long uid = pre.getLongData("uid");
        String sk = pre.getStringData("sk");
        // The key is the uid, then "^", then the stored sk value. For example, uid 42 gives "42^"
        // followed by sk.
        String authkey = uid + "^" + sk;
        HttpHeaderPostAsync async = new HttpHeaderPostAsync();
        JSONObject param = new JSONObject();
        WatchlistItem item = personalList.get(position);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", String.valueOf(uid)));
        // oprUids carries the same uid as uid.
        params.add(new BasicNameValuePair("oprUids", String.valueOf(uid)));
        params.add(new BasicNameValuePair("score", String.valueOf(score)));
        params.add(new BasicNameValuePair("programId", item.getProgramSeriesId()));
        String type = item.getContentType();

        // Because the flag is set to true, any type other than "vod", including null, is sent as
        // "watchtv-replay". "vod" passes through unchanged.
        if (!"vod".equals(type)) {
            boolean isRecommendVodFlag = true;

            if (isRecommendVodFlag) {
                type = "watchtv-replay";
            } else {
                type = "watchtv-play";
            }
        }

        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("startTime", UiUtil.UTCTimeToString(item.getStartTime())));
        // The difference is divided by 1000 below and sent as whole seconds. Example: start
        // 1,000,000 and end 1,090,000 gives 90000 and sends "90". A span of 1,500 truncates to
        // "1".
        long duration = item.getEndTime() - item.getStartTime();

        // An end time before the start time sends a duration of 0 rather than a negative number.
        if (duration < 0) {
            duration = 0;
        }

        params.add(new BasicNameValuePair("duration", String.valueOf(duration / 1000)));
        async.start(new HttpGetAsyncCallback() {

            @Override
            public void onData(String data) {
                // The reply's code and message are only logged. Success or failure here does not
                // change personalList.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Log.d(TAG, "onData");
                        JSONObject jo = new JSONObject(data);
                        int code = jo.optInt("code");
                        String message = jo.optString("message");
                        Log.i(TAG, code + "");
                        Log.i(TAG, message + "message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }

                // A rating reply of any content triggers a redraw, which also passes timeToday to
                // the adapter again.
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_END;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                // A failed rating shows the same load-failed toast as a failed list request.
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                mHandler.sendMessage(msg);
            }
        }, url, params, authkey);

    }

}
