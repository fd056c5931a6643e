/*
 * Loads the watchlist entries of the user's friends from the server once, when the window starts,
 * and shows them in a list. _initView binds the views, reads the uid from preferences, builds a
 * JSON template-id string and takes the friend map from the application, then initData sends an
 * asynchronous GET with type=3. The request callback only posts messages to mHandler: one ADD_DATA
 * per parsed entry, then one closing PARSER_END. _onMessage applies them in arrival order,
 * appending to friendList and redrawing once at the end.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.WatchlistItem;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.WatchlistFriendsAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistFriendsActivity extends ISTouchWindowAdapter {

    private static final String TAG = WatchlistFriendsActivity.class.getSimpleName();
    private ListView lv;
    private WatchlistFriendsAdapter adapter;
    /**
     * Static, so it is shared by every instance. It is reassigned from the application on each
     * _initView and handed to the adapter only in the PARSER_END branch.
     */
    private static Map<Long, String> friendMap;
    private ImageView backButton = null;
    /**
     * Created once and never replaced, because the adapter receives this same reference in
     * findViewById and later additions go into it.
     */
    private List<WatchlistItem> friendList = new ArrayList<WatchlistItem>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. Every
     * message the network callbacks post is therefore handled on that thread, through _onMessage.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            _onMessage(msg);
        }
    };

    /**
     * arg1 is PARSER_END on every message this class sends, and arg2 picks the action. PARSER_END
     * is used as a value in both slots.
     */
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
        setContentView(R.layout.activity_watchlist_friends);
        initView();
        BasePreferences bp = new BasePreferences(this);
        long uid = bp.getLongData("uid");
        // The result is a JSON object string holding tvTemplateId and vodTemplateId "4". initData
        // places it into the query string exactly as built.
        JSONObject json = new JSONObject();
        try {
            json.put("tvTemplateId", ConstantValues.templateIdKanDian);
            json.put("vodTemplateId", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String templateId = json.toString();
        MainApplication app = (MainApplication)getApplicationContext();
        // The map is read here, but the adapter only receives it when PARSER_END arrives.
        friendMap = app.getFriendMap();
        initData(String.valueOf(uid), templateId);
    }

    @Override
    protected void _resume() {
        super._resume();
        // The page and session start here are paired with onPageEnd and onPause in _pause.
        // onEventBegin is paired with onEventEnd in _finish.
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onPageStart("WatchlistFriendsActivity");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "WatchlistFriendsActivity");
        MobclickAgent.onEventBegin(this, "WatchlistFriendsActivity");
    }

    @Override
    protected void _pause() {
        super._pause();
        MobclickAgent.onPageEnd("WatchlistFriendsActivity");
        MobclickAgent.onPause(this);
    }

    protected void _finish() {
        super._finish();
        MobclickAgent.onEventEnd(this, "WatchlistFriendsActivity");
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        boolean result = false;

        // Only the back key is consumed: it closes the window with the same animations as the back
        // button. Any other key returns false.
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
            // Example: a reply with two entries yields ADD_DATA, ADD_DATA, PARSER_END, so
            // friendList holds 2 items before the single redraw.
            switch (msg.arg1) {
                case InsideMessageID.PARSER_END:
                    switch (msg.arg2) {
                        case InsideMessageID.PARSER_ERROR:
                            _stopLoadingDialog();
                            _psrserXmlError();
                            break;
                        case InsideMessageID.PARSER_END:
                            adapter.setFriendMap(friendMap);
                            adapter.notifyDataSetChanged();
                            _stopLoadingDialog();
                            break;
                        case InsideMessageID.ADD_DATA:
                            WatchlistItem info = (WatchlistItem)msg.obj;
                            // The notifyChange flag is not read. Adding an entry never redraws the
                            // list; that waits for PARSER_END.
                            _addFriendData(info, false);
                            break;
                    }
                    break;
            }
        }

        Log.d(TAG, "_onMessage() end");
    }

    private void _addFriendData(WatchlistItem info, boolean notifyChange) {
        Log.d(TAG, "_addPsersonalData() start");

        friendList.add(info);

        Log.d(TAG, "_addPsersonalData() end");
    }

    private void initView() {

        findViewById();
        setListener();
    }

    private void initData(String userId, String templateId) {
        // Example result: <watchlist URL>?userId=42&type=3&templateId={...}.
        String url = ConstantValues.getInstance(this).getWatchlist() + "?userId=" + userId
                + "&type=3" + "&templateId=" + templateId;
        // The dialog stays up until the handler sees either PARSER_END or PARSER_ERROR.
        _startLoadingDialog(getString(R.string.str_data_loading));
        HttpJsonGetAsync async = new HttpJsonGetAsync();
        async.start(new HttpGetAsyncCallback() {

            @Override
            public void onData(String data) {
                // A null or empty body skips parsing but still reaches the final PARSER_END, so
                // the dialog closes and the list stays as it was.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Log.d(TAG, "onData");
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.optJSONArray("friendWatchList");

                        // optJSONArray returns null when the key is missing or is not an array.
                        // Both cases add nothing.
                        if ((jsonArray != null) && (jsonArray.length() > 0)) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                WatchlistItem con = new WatchlistItem(
                                        jsonArray.optJSONObject(i));
                                Message msg = new Message();
                                msg.arg1 = InsideMessageID.PARSER_END;
                                msg.arg2 = InsideMessageID.ADD_DATA;
                                msg.obj = con;
                                mHandler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed. Control still falls through to
                        // PARSER_END, and any entries already posted stay in the list.
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }

                // This is sent after every ADD_DATA message from the same callback. The handler
                // therefore redraws only once all entries have been appended.
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_END;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Exception error) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // failing.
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
        // The adapter is created and attached before any data arrives. Until the first PARSER_END,
        // the list shows friendList as empty.
        lv = (ListView)findViewById(R.id.lv_watchlist_friends);
        adapter = new WatchlistFriendsAdapter(this);
        adapter.setDataList(friendList);
        lv.setAdapter(adapter);
        TextView tv = (TextView)findViewById(R.id.text_title);
        tv.setText(getString(R.string.str_watchlist_friends));
        findViewById(R.id.v_layout_top_line).setVisibility(View.GONE);
        backButton = (ImageView)findViewById(R.id.img_back);

    }

    private void setListener() {
        // Passing true, true pauses Universal Image Loader requests both while the list is dragged
        // and while it flings.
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

}
