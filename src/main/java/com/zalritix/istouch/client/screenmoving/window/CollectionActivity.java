/*
 * Shows a user's collection list in a window. On start it reads the target uid and an isOther flag
 * from the launching intent, shows a loading dialog and issues a GET for the list. The async
 * callbacks parse the JSON reply into CollectionData items and post a Message through mHandler,
 * and _onMessage then binds a fresh CollectionAdapter and decides whether the edit button appears.
 * The edit button toggles an edit mode in which rows show checkboxes, a bottom bar offers
 * select-all and delete, and back leaves edit mode instead of closing. Delete sends one request
 * per item the adapter returns, and outside edit mode a row tap opens a screen chosen by the
 * item's object type.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.data.CollectionData;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.CollectionAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields stay null until findViewById() runs from _init, and collectionAdapter stays null
 * until the first list response is bound.
 */
public class CollectionActivity extends ISTouchWindowAdapter {

    private static final String TAG = CollectionActivity.class.getSimpleName();

    /**
     * Message ids for mHandler and the values _onMessage switches on: the two COLLECTION_HISTORY
     * ids report the list request, and ERROR reports a failed delete request.
     */
    private class WindowMessageID {
        private static final int COLLECTION_HISTORY_SUCCESS = 0X01;
        private static final int COLLECTION_HISTORY_ERROR = 0X02;
        public static final int ERROR = 0X03;
    }

    private ListView lv_Collection = null;
    /**
     * Edit mode flag. While it is true, btn_edit's text is the str_delete_cancel string, and every
     * mode change sets both together, because the back key tests this flag but the back and edit
     * buttons test the text.
     */
    private Boolean isEditor = false;
    /**
     * Last loaded list, replaced wholesale by each list response. Row clicks look items up by
     * position here, so it must match the list the adapter was built with.
     */
    private ArrayList<CollectionData> collectionDatas = new ArrayList<CollectionData>();
    private Button btn_edit = null;
    private ImageView backButton = null;
    private CollectionAdapter collectionAdapter;
    private RelativeLayout collectionBottom;
    private Button deleteButton;
    private CheckBox allCheckbox;
    private RelativeLayout allCheckLayout;
    /**
     * Target user id from the intent, or -1 when no "uid" extra was given; in that case requests
     * fall back to the stored "nmuid" preference.
     */
    private Long FromUid;
    /**
     * Defaults to true when the extra is missing, which keeps the edit button hidden; only an
     * explicit false lets the user edit.
     */
    private boolean isOther;

    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        _initView();
    }

    /**
     * The extras must be read before initData(), because the list request built there uses
     * FromUid. initView() runs first so the views exist when the response is bound.
     */
    private void _initView() {
        setContentView(R.layout.activity_collection_taipan);
        Intent intent = getIntent();
        FromUid = intent.getLongExtra("uid", -1);
        isOther = intent.getBooleanExtra("isOther", true);
        initView();
        initData();
    }

    @Override
    protected void _resume() {
        super._resume();
        MobclickAgent.updateOnlineConfig(this); // 友盟------------在线参数
        MobclickAgent.onPageStart("CollectionActivity"); // 友盟------------页面数据
        MobclickAgent.onResume(this); // 友盟------------页面数据
        MobclickAgent.onEvent(this, "CollectionActivity"); // 友盟------------页面数据
        // The duration event begun here is ended in _finish rather than _pause, so it is closed
        // only when the window finishes.
        MobclickAgent.onEventBegin(this, "CollectionActivity"); // 友盟页面时长统计
    }

    @Override
    protected void _pause() {
        super._pause();
        MobclickAgent.onPageEnd("CollectionActivity"); // 友盟------------页面数据
        MobclickAgent.onPause(this); // 友盟------------页面数据
    }

    @Override
    protected void _finish() {
        super._finish();
        MobclickAgent.onEventEnd(this, "CollectionActivity"); // 友盟页面时长统计
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        // Only the back key is consumed by returning true; any other key returns false.
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // In edit mode, back only leaves edit mode, restoring the delete icon and hiding the
            // bottom bar; the window stays open.
            if (isEditor) {
                isEditor = false;
                collectionAdapter.setCheckBox(isEditor);
                collectionAdapter.notifyDataSetChanged();
                lv_Collection.requestFocusFromTouch();
                collectionBottom.setVisibility(View.INVISIBLE);
                btn_edit.setText("");
                btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
            } else {
                // 关闭
                _closeWindow(R.anim.sm_mainmenu_window_show_in, R.anim.sm_mainmenu_window_show_out);
            }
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
        if (msg != null) {
            switch (msg.what) {
            case WindowMessageID.COLLECTION_HISTORY_SUCCESS:
                // The list may be empty or partial here, since onData reports success even after a
                // parse error.
                collectionDatas = (ArrayList<CollectionData>) msg.obj;
                setCollectionListData(collectionDatas);
                this._stopLoadingDialog();
                break;
            // Failure closes the loading dialog and shows a toast; the request is not re-issued.
            case WindowMessageID.COLLECTION_HISTORY_ERROR:
                Toast.makeText(this, this.getString(R.string.str_data_loading_error), Toast.LENGTH_LONG).show();
                this._stopLoadingDialog();
                break;
            // This one closes the dialog and shows a toast before loading the list again.
            case WindowMessageID.ERROR:
                Toast.makeText(this, this.getString(R.string.str_data_loading_error), Toast.LENGTH_LONG).show();
                this._stopLoadingDialog();
                getCollectionHistoryServer();
                // 请求 收藏列表 时发生异常
                break;
            }
        }
    }

    /** 界面初始化 **/
    private void initView() {
        findViewById();
        setListener();
    }

    /** 加载界面数据 **/
    private void initData() {
        _startLoadingDialog(getString(R.string.str_data_loading));
        this.getCollectionHistoryServer();
    }

    /**
     * Routes into the same error path as a failed request.
     */
    protected void sendGetRemoteCollectionError() {
        Message msg = Message.obtain();
        msg.what = WindowMessageID.COLLECTION_HISTORY_ERROR;
        msg.obj = null;
        this.haveMessage(msg);
    }

    // 获取收藏列表
    private void getCollectionHistoryServer() {
        // Request parameters are uid and type=all. Example: opened with no uid extra, FromUid is
        // -1, so the trimmed "nmuid" preference is sent, which is null if none is stored.
        String url = ConstantValues.getInstance(this).getQueryCollections();
        HttpGetAsync async = new HttpGetAsync();
        Map<String, String> map = new HashMap<String, String>();
        if (FromUid != -1) {
            map.put("uid", FromUid + "");
        } else {
            String nuid = new BasePreferences(this).getStringData("nmuid");
            if (nuid != null) {
                nuid = nuid.trim();
            }
            map.put("uid", nuid);
        }
        map.put("type", "all");
        HttpGetAsyncCallback callback = new HttpGetAsyncCallback() {

            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.what = WindowMessageID.COLLECTION_HISTORY_ERROR;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onData(String data) {
                // A null or empty body skips parsing, so the message carries whatever
                // collectionDatas already held, initially an empty list.
                if (!TextUtils.isEmpty(data)) {
                    Log.i(TAG, "collect data = " + data);
                    try {
                        // A new list is built so results are not appended to the previous one;
                        // each array element's "title_data" object becomes one CollectionData.
                        collectionDatas = new ArrayList<CollectionData>();
                        JSONArray collects = new JSONArray(data);
                        for (int i = 0; i < collects.length(); i++) {
                            JSONObject collect_titledata = collects.optJSONObject(i).optJSONObject("title_data");
                            CollectionData item = new CollectionData(collect_titledata);
                            collectionDatas.add(item);
                        }
                    } catch (JSONException e) {
                        // A parse error stops the loop but keeps the items added so far. For
                        // example, a failure at index 3 leaves the first 3 items, which are still
                        // sent below.
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }
                // The onData path sends the success id every time, so COLLECTION_HISTORY_ERROR
                // comes only from onError.
                Message msg = new Message();
                msg.obj = collectionDatas;
                msg.what = WindowMessageID.COLLECTION_HISTORY_SUCCESS;
                mHandler.sendMessage(msg);
            }
        };
        async.start(callback, url, map);
    }

    /**** 设置收藏列表数据 ****/
    private void setCollectionListData(ArrayList<CollectionData> CollectionList) {
        // 为数据集合CollectionList创建适配器adapter
        collectionAdapter = new CollectionAdapter(this, CollectionList, false);
        // 为ListView绑定适配器
        lv_Collection.setAdapter(collectionAdapter);

        // 是否显示编辑按钮
        if (collectionDatas.size() <= 0) {
            // With an empty list there is nothing to select, so edit is hidden and disabled.
            btn_edit.setEnabled(false);
            btn_edit.setVisibility(View.INVISIBLE);
        } else {
            // A non-empty list is editable only for the user's own collection (isOther false); for
            // another user's list the button is GONE.
            if (!isOther) {
                btn_edit.setVisibility(View.VISIBLE);
                btn_edit.setEnabled(true);
            } else {
                btn_edit.setVisibility(View.GONE);
                btn_edit.setEnabled(false);
            }
        }
    }

    // 初始化控件
    private void findViewById() {
        lv_Collection = (ListView) findViewById(R.id.listHistory);
        TextView tv = (TextView) findViewById(R.id.text_title);
        tv.setText(getString(R.string.str_collection_title));
        btn_edit = (Button) findViewById(R.id.btn_right);
        // Edit stays hidden until a list response decides its visibility in setCollectionListData.
        btn_edit.setVisibility(View.GONE);

        btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
        // 返回按钮
        backButton = (ImageView) findViewById(R.id.img_back);

        collectionBottom = (RelativeLayout) findViewById(R.id.rl_layout_bottom_all);
        // The bottom bar starts GONE; afterwards, edit mode toggles it between VISIBLE and
        // INVISIBLE.
        collectionBottom.setVisibility(View.GONE);
        deleteButton = (Button) findViewById(R.id.btn_layout_bottom_delete);
        allCheckbox = (CheckBox) findViewById(R.id.cb_layout_bottom);
        allCheckLayout = (RelativeLayout) findViewById(R.id.rl_layout_bottom_check);
        findViewById(R.id.v_layout_top_line).setVisibility(View.GONE);
    }

    private void setListener() {
        // 返回按钮监听定义
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel text shows edit mode is on; otherwise the window closes with the same
                // animations as the back key.
                if (btn_edit.getText().equals(CollectionActivity.this.getString(R.string.str_delete_cancel))) {
                    isEditor = false;
                    collectionAdapter.setCheckBox(isEditor);
                    collectionAdapter.notifyDataSetChanged();
                    lv_Collection.requestFocusFromTouch();
                    collectionBottom.setVisibility(View.INVISIBLE);
                    btn_edit.setText("");
                    btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
                } else {
                    // 关闭
                    _closeWindow(R.anim.sm_mainmenu_window_show_in, R.anim.sm_mainmenu_window_show_out);

                }
            }

        });
        // 删除 on Click
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each selected item is deleted with its own request. Successful responses are
                // only logged; a failed request loads the list again.
                ArrayList<CollectionData> epgidList = collectionAdapter.remoteDelete();
                if (epgidList != null && epgidList.size() > 0) {
                    for (CollectionData delete : epgidList) {
                        deleteCollectionDataFromBack(delete);
                    }
                }
                // Edit mode is left immediately, without waiting for the per-item requests started
                // above.
                isEditor = false;
                collectionAdapter.setCheckBox(isEditor);
                collectionBottom.setVisibility(View.INVISIBLE);
                btn_edit.setText("");
                btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
            }
        });
        // Ticking through this layout fires the checked-change listener and selects all; unticking
        // here clears all item checks, as a direct tap on the box does.
        allCheckLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (allCheckbox.isChecked()) {
                    Log.i(TAG, "has check all");
                    allCheckbox.setChecked(false);
                    collectionAdapter.allChoiceNot();
                    collectionAdapter.notifyDataSetChanged();
                } else {
                    Log.i(TAG, "has check all not");
                    allCheckbox.setChecked(true);
                }
            }
        });
        // Only the checked transition acts here: setChecked(true), from the layout or from the row
        // logic below, selects every item. Unchecking leaves item states to the onClick handlers.
        allCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.i(TAG, "check all");
                    collectionAdapter.allChoiceChekeds();
                    collectionAdapter.notifyDataSetChanged();
                }
            }
        });
        // Clears all items only when a direct tap unticks the box; a programmatic
        // setChecked(false) does not reach this listener.
        allCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!allCheckbox.isChecked()) {
                    Log.i(TAG, "check all not");
                    collectionAdapter.allChoiceNot();
                    collectionAdapter.notifyDataSetChanged();
                }
            }
        });
        // 收藏列表 Item点击监听
        lv_Collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In edit mode a tap toggles the row's checkbox and its adapter state instead of
                // opening anything.
                if (isEditor) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        collectionAdapter.setItemIsChecks(position, false);
                    } else {
                        checkBox.setChecked(true);
                        collectionAdapter.setItemIsChecks(position, true);
                    }
                    // Recomputes the select-all box. Example with 3 rows: checking the last
                    // unchecked row makes all true, and setChecked(true) fires the checked-change
                    // listener, which selects all. Unchecking one of 3 sets the box false, which
                    // the listeners ignore, so the other 2 stay checked.
                    Boolean isAllCheck = true;
                    for (int i = 0; i < collectionDatas.size(); i++) {
                        if (!collectionAdapter.getIsCheckeds().get(i)) {
                            isAllCheck = false;
                            break;
                        }
                    }
                    if (isAllCheck) {
                        allCheckbox.setChecked(true);
                    } else {
                        allCheckbox.setChecked(false);
                    }
                    return;
                }

                // Outside edit mode the row position indexes collectionDatas, the same list the
                // adapter was built with.
                CollectionData cd = collectionDatas.get(position);
                String programType = cd.mTitleData.objecttype;

                // A vod item opens a detail page whose URL concatenates the detail base, the epgid
                // and the template id. Object types other than vod and watchtv do nothing on tap.
                if (programType.equals("vod")) {
                    Intent intent = new Intent(CollectionActivity.this, TeleplayDetailWindow.class);
                    String url = ConstantValues.getInstance(CollectionActivity.this).getTODETAILS_URL() + cd.mTitleData.epgid
                            + ConstantValues.getInstance(CollectionActivity.this).getTEMPLATE_ID();
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (programType.equals("watchtv")) {
                    // An all-digit epgid such as "42" is passed as an int catgId to
                    // KandianDetailWindow. Anything else, including an empty epgid, opens the
                    // secondary menu with history set, the assort and last program ids, and
                    // datePoint "0".
                    if (cd.mTitleData.epgid.matches("[0-9]+")) {
                        Intent intent = new Intent(CollectionActivity.this, KandianDetailWindow.class);
                        intent.putExtra("catgId", Integer.parseInt(cd.mTitleData.epgid));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CollectionActivity.this, KandianSecondaryMenuActivity.class);
                        Bundle b = new Bundle();
                        b.putBoolean("history", true);
                        b.putString("epgId", cd.mTitleData.epgid);
                        b.putInt("assortId", cd.mTitleData.assortId);
                        b.putLong("lastProgramId", cd.mTitleData.lastProgramId);
                        b.putString("datePoint", "0");
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
            }
        });

        // 编辑按钮监听定义
        btn_edit.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // 根据当前是否处于编辑状态做不同的响应
                if (btn_edit.getText().equals(CollectionActivity.this.getString(R.string.str_delete_cancel))) {
                    isEditor = false;
                    collectionAdapter.setCheckBox(isEditor);
                    collectionBottom.setVisibility(View.INVISIBLE);
                    btn_edit.setText("");
                    btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
                } else {
                    // Entering edit mode replaces the icon with the cancel text, which this
                    // handler and the back button test to detect the mode.
                    btn_edit.setBackgroundResource(R.color.transparent);
                    btn_edit.setText(R.string.str_delete_cancel);
                    isEditor = true;
                    collectionAdapter.setCheckBox(isEditor);
                    collectionBottom.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    /**
     * Deletes one collected item on the server. It sends uid, chosen as for the list request, the
     * item's objecttype as type and its epgid as objectid.
     */
    private void deleteCollectionDataFromBack(CollectionData collectionData) {
        String url = ConstantValues.getInstance(this).getDeleteCollection();
        HttpGetAsync async = new HttpGetAsync();
        Map<String, String> map = new HashMap<String, String>();
        if (FromUid != -1) {
            map.put("uid", FromUid + "");
        } else {
            String nuid = new BasePreferences(this).getStringData("nmuid");
            if (nuid != null) {
                nuid = nuid.trim();
            }
            map.put("uid", nuid);
        }
        map.put("type", collectionData.mTitleData.objecttype);
        map.put("objectid", collectionData.mTitleData.epgid);
        HttpGetAsyncCallback callback = new HttpGetAsyncCallback() {

            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = new Message();
                // ERROR makes _onMessage show a toast and request the list again, so after a
                // failed delete the list is reloaded from the server.
                msg.what = WindowMessageID.ERROR;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    Log.i(TAG, "data is " + data);
                } else {
                    Log.i(TAG, "data is empty");
                }
            }
        };
        async.start(callback, url, map);
    }

    /**
     * Shows the loading dialog with an empty title and the given hint; _stopLoadingDialog closes
     * it in each _onMessage case.
     */
    private void _startLoadingDialog(String hint) {
        // 显示 等待 界面
        // 显示进度条界面
        Loading.show(this, "", hint);
    }

    private void _stopLoadingDialog() {
        // 停止LoadingDialog
        Loading.close();
    }
}
