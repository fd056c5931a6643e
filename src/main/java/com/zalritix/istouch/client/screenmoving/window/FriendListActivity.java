/*
 * Shows the signed-in user's friend list, with a search filter, a count label and a pop-up menu
 * for inviting a friend, adding one or scanning a friend's code. Each resume starts a friend-list
 * request signed with the stored uid and sk. Its callback posts a message to mHandler, and
 * _onMessage then replaces datas, reapplies the current search text, refreshes the adapter and
 * asks a second endpoint which program each friend is watching. That second reply writes into the
 * same FriendLiebiao objects held in datas, and the adapter shows the change on its next notify. A
 * scanned code feeds addFriendFunction, whose success message reloads the list through initData.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.entity.ContactLiebiao;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.entity.FriendsIsWatchIng;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.FriendListViewAdapter;
import com.zalritix.istouch.client.screenmoving.window.adapter.PopAdapterWithIcon;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends ISTouchWindowAdapter {
    /**
     * Request code for the scanner started from the pop-up menu; onActivityResult acts only on
     * results carrying this code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final String TAG = FriendListActivity.class.getSimpleName();
    private ImageView imageBack;
    private ImageButton search;
    private EditText searchEdit;
    private Button add;
    private ListView friendListView;
    private FriendListViewAdapter adapter;
    /**
     * Full friend list from the last reply. Its contents are cleared and refilled in place rather
     * than reassigned, so the adapter and the item click handler keep pointing at the same list.
     */
    private ArrayList<FriendLiebiao> datas;
    private TextView textView;
    /**
     * Length of the users array from the latest reply with code "0", shown in the count label. It
     * is not reset when a reply fails, and it counts all friends, not only the filtered ones.
     */
    private int sum;
    private PopupWindow popupWindow;
    /**
     * Friends matching the search text, rebuilt on each non-empty search. It stays set after the
     * text is cleared, so readers also check the text length before using it.
     */
    private List<FriendLiebiao> filterResult;
    private TextView mTitle;
    
    /**
     * Values carried in arg2 of messages whose arg1 is 1; _onMessage ignores messages with any
     * other arg1.
     */
    public class InsideMessageID {
        public final static int PARSER_END_FRIEND = 0x0001;
        public final static int PARSER_END_WATCHING = 0x0002;
        public final static int PARSER_ERROR = 0x0003;
        public final static int ADD_END = 0x0004;
        public final static int ADD_ERROR = 0x0005;
    }
    
    @Override
    protected void _init(Bundle savedInstanceState) {
        Log.d(TAG, "_init() start");
        super._init(savedInstanceState);
        
        // 初始化界面
        initView();
        
        // mTitle and add are bound only by initView above, so these calls must come after it.
        mTitle.setText("朋友");
        add.setBackgroundResource(R.drawable.jiahao);
        
        Log.d(TAG, "_init() end");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume start");
        
        // initData only starts the request; its reply replaces datas on the main thread.
        initData();
        Log.d(TAG, "onResume end");
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the newest intent so that later getIntent calls return it instead of the one that
        // created the activity.
        setIntent(intent);
    }
    
    /**
     * 初始化界面
     */
    private void initView() {
        Log.d(TAG, "initView() start");
        // 加载布局
        setContentView(R.layout.friend_layout);
        findViewById();
        setListener();
        Log.d(TAG, "initView() end");
    }
    
    @Override
    protected void _onMessage(Message msg) {
        super._onMessage(msg);
        Log.d(TAG, "_onMessage() start");
        if (null != msg) {
            switch (msg.arg1) {
                case 1:
                    switch (msg.arg2) {
                        case InsideMessageID.PARSER_END_FRIEND:
                            // The list the adapter shows changes here, on the main thread, with its notify.
                            datas.clear();
                            datas.addAll((List<FriendLiebiao>) msg.obj);
                            // Reapplies the current search text, so a reload during a search still
                            // shows only the matches, now taken from the new data.
                            filterResult(searchEdit.getText().toString());
                            adapterUpdate();
                            // The watching request is built from the ids just loaded, so it must
                            // follow the refill. Its reply calls adapterUpdate again.
                            initWatchingData();
                            // The dialog closes here, before the watching data arrives;
                            // PARSER_END_WATCHING closes it a second time.
                            _stopLoadingDialog();
                            break;
                        case InsideMessageID.PARSER_END_WATCHING:
                            adapterUpdate();
                            _stopLoadingDialog();
                            break;
                        // Either request posts this on a transport error or on a code other than
                        // "0". In the code case the same callback then also posts its END message,
                        // so a failed friend-list reply still replaces datas with an empty list.
                        case InsideMessageID.PARSER_ERROR:
                            _stopLoadingDialog();
                            Toast.makeText(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
                            break;
                        case InsideMessageID.ADD_END:
                            Toast.makeText(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
                            // A successful add reloads the whole list, which shows the loading
                            // dialog again.
                            initData();
                            break;
                        case InsideMessageID.ADD_ERROR:
                            // Network failures and empty or unparseable replies carry an empty
                            // message, so the fixed fallback text is shown; a server rejection
                            // shows the server's own message.
                            if(TextUtils.isEmpty(msg.getData().getString("msg"))){
                                Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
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
    
    /**
     * Binds the views, attaches the search watcher and creates the adapter over a still-empty
     * datas list. The adapter exists before any request is made, so _onMessage can always notify
     * it.
     */
    private void findViewById() {
        Log.d(TAG, "findViewById() start");
        imageBack = (ImageView) findViewById(R.id.img_back);
        mTitle = (TextView) findViewById(R.id.text_title);
        add = (Button) findViewById(R.id.btn_right);
        search = (ImageButton) findViewById(R.id.friend_search_image);
        friendListView = (ListView) findViewById(R.id.friend_list_view);
        searchEdit = (EditText) findViewById(R.id.friend_search_edit);
        textView = (TextView) findViewById(R.id.friend_num);
        searchEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "s=" + s.toString());
                // Every edit refilters at once. Typing "Li" keeps friends whose name or nickname
                // contains "Li"; the match is case-sensitive, so "lily" is dropped.
                filterResult(s.toString());
            }
        });
        adapter = new FriendListViewAdapter(this);
        datas = new ArrayList<FriendLiebiao>();
        adapter.setDataList(datas);
        friendListView.setAdapter(adapter);
        Log.d(TAG, "findViewById() end");
        
        // The menu is built once here; showAsDropDown only positions and shows it later.
        initPop();
    }
    
    /**
     * Inflates the add menu. Its three rows open the invite screen, the add-friend screen with the
     * current list, and the code scanner, whose result returns to onActivityResult.
     */
    private void initPop() {
        // 获取自定义布局文件的视图
        View popupView =
                ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.popmenu_wrap_content, null);
        
        // 弹出式窗口列表注册监听器
        ListView listView = (ListView) popupView.findViewById(R.id.listView);
        // 适配器
        PopAdapterWithIcon mPopAdapter = new PopAdapterWithIcon(FriendListActivity.this);
        listView.setAdapter(mPopAdapter);
        // 为弹出列表注册监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent i = new Intent(FriendListActivity.this, InviteFriendVideoActivity.class);
                        startActivity(i);
                        break;
                    case 1:
                        Intent intent = new Intent(FriendListActivity.this, AddFriendActivity.class);
                        // Passes the full, unfiltered list as a Serializable extra, so the add
                        // screen knows the current friends.
                        intent.putExtra("friendList", datas);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intent2 = new Intent();
                        intent2.setClass(FriendListActivity.this, MipcaActivityCapture.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Started for a result; the scanned text arrives in onActivityResult under
                        // SCANNIN_GREQUEST_CODE.
                        startActivityForResult(intent2, SCANNIN_GREQUEST_CODE);
                        break;
                    default:
                        break;
                }
                // Runs for every row, including positions past 2, so any tap closes the menu.
                dismiss();
            }
        });
        // 创建一个PopupWindow
        popupWindow = new PopupWindow(popupView);
        // Measuring with zero specs (UNSPECIFIED) gives the list's natural size. The window takes
        // that width and a height of three times the measured height plus 10, so a measured height
        // of 40 gives (40 + 10) * 3 = 150 pixels.
        listView.measure(0, 0);
        popupWindow.setWidth(listView.getMeasuredWidth());
        popupWindow.setHeight((listView.getMeasuredHeight() + 10) * 3);
        popupWindow.setFocusable(true);
        // Color 0 is fully transparent, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // The scanner returns a JSON string under "result", and only its "userid" is used.
                // optLong turns a missing key into 0, which is still sent to addFriendFunction.
                // Malformed JSON is only logged, and nothing is sent.
                if (resultCode == RESULT_OK) {
                    String result = data.getExtras().getString("result");
                    try {
                        JSONObject json = new JSONObject(result);
                        ContactLiebiao ct = new ContactLiebiao();
                        ct.setUserId(json.optLong("userid"));
                        addFriendFunction(ct);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    
    /**
     * Posts the user's own uid and the scanned friend's id, with an auth key of the form uid^sk
     * passed as the extra argument; uid 42 and sk "abc" give "42^abc". Each outcome becomes an
     * ADD_END or ADD_ERROR message for _onMessage.
     */
    private void addFriendFunction(ContactLiebiao liebiao){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        BasePreferences pre = new BasePreferences(this);
        long uid = pre.getLongData("uid");
        String sk = pre.getStringData("sk");
        String authkey = uid + "^" + sk;
        params.add(new BasicNameValuePair("uid", uid+""));
        params.add(new BasicNameValuePair("friendUid", liebiao.getUserId()+""));
        HttpHeaderPostAsync async = new HttpHeaderPostAsync();
        async.start(new HttpGetAsyncCallback() {
            
            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = InsideMessageID.ADD_ERROR;
                Bundle b = new Bundle();
                b.putString("msg", "");
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // Any code other than the string "0", a missing code included, counts as a
                        // rejection and forwards the server's message.
                        if (!json.optString("code").equals("0")) {
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.arg2 = InsideMessageID.ADD_ERROR;
                            Bundle b = new Bundle();
                            b.putString("msg", json.optString("message"));
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.arg2 = InsideMessageID.ADD_END;
                            Bundle b = new Bundle();
                            b.putString("msg", json.optString("message"));
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.arg2 = InsideMessageID.ADD_ERROR;
                        Bundle b = new Bundle();
                        b.putString("msg", "");
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                }else{
                    Log.i(TAG, "data is empty");
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.arg2 = InsideMessageID.ADD_ERROR;
                    Bundle b = new Bundle();
                    b.putString("msg", "");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }, ConstantValues.getInstance(this).getADD_FRIEND(), params, authkey);
    }
    
    public void showAsDropDown(View parent) {
        // The four-argument overload that takes a gravity exists only from API 19, so older
        // devices fall back to offsets read from dimension resources.
        if (Build.VERSION.SDK_INT >= 19) {
            popupWindow.showAsDropDown(parent, 5,15, 5);
        } else {
            
            popupWindow.showAsDropDown(parent,
                    getResources().getDimensionPixelSize(R.dimen.sm_06_linearlayout_marginTop),
                    getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
        }
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
    }
    
    public void dismiss() {
        popupWindow.dismiss();
    }
    
    /**
     * Shows the loading dialog, then posts the uid with the uid^sk auth key to the friend-list
     * endpoint. The PARSER_END_FRIEND or PARSER_ERROR message closes the dialog.
     */
    public void initData() {
        _startLoadingDialog(getString(R.string.str_data_loading));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        BasePreferences pre = new BasePreferences(this);
        // Declared final because the anonymous callback passes it to each FriendLiebiao it builds.
        final long uid = pre.getLongData("uid");
        String sk = pre.getStringData("sk");
        String authkey = uid + "^" + sk;
        params.add(new BasicNameValuePair("uid", uid + ""));
        HttpHeaderPostAsync async = new HttpHeaderPostAsync();
        async.start(new HttpGetAsyncCallback() {
            
            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                Bundle b = new Bundle();
                b.putString("msg", error.getMessage());
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onData(String data) {
                List<FriendLiebiao> friends = new ArrayList<FriendLiebiao>();
                if (!TextUtils.isEmpty(data)) {
                    
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.optString("code").equals("0")) {
                            JSONArray array = json.optJSONArray("users");
                            // A missing users array yields 0 friends instead of an exception. sum
                            // is written before the message is posted, so the label set by
                            // adapterUpdate matches this reply.
                            sum = array != null ? array.length() : 0;
                            for (int i = 0; i < sum; i++) {
                                FriendLiebiao friendLiebiao = new FriendLiebiao(array.optJSONObject(i), uid);
                                
                                friends.add(friendLiebiao);
                                
                            }
                        } else {
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.arg2 = InsideMessageID.PARSER_ERROR;
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", json.optString("message"));
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged. The code below still posts
                        // PARSER_END_FRIEND with the friends added so far, which may be none.
                        e.printStackTrace();
                    }
                }else{
                    Log.i(TAG, "data is empty");
                }
                
                // Posted after every reply, even an empty or failed one, so datas is always
                // replaced by friends and the dialog closed.
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = InsideMessageID.PARSER_END_FRIEND;
                msg.obj = friends;
                mHandler.sendMessage(msg);
            }
        }, ConstantValues.getInstance(this).getGET_FRIENDS(), params, authkey);
    }
    
    /**
     * Joins the ids in datas with commas: ids 12, 34 and 56 give "12,34,56", and an empty list
     * gives an empty string. Unlike the other two requests, this one sends no auth key.
     */
    private void initWatchingData() {
        String friends = "";
        for (int i = 0; i < datas.size(); i++) {
            if (i == 0) {
                friends = datas.get(i).getUserId() + "";
            } else {
                friends = friends + "," + datas.get(i).getUserId();
            }
        }
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        long uid = new BasePreferences(this).getLongData("uid");
        params.add(new BasicNameValuePair("uid", uid + ""));
        params.add(new BasicNameValuePair("friendUids", friends));
        HttpPostAsync async = new HttpPostAsync();
        async.start(new HttpGetAsyncCallback() {
            
            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                Bundle b = new Bundle();
                b.putString("msg", error.getMessage());
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.optString("code").equals("0")) {
                            JSONArray array = json.optJSONArray("friendInfos");
                            // Entries that are not objects are skipped. setWatchIngData then
                            // writes program names straight into the FriendLiebiao objects in
                            // datas, which appear after the PARSER_END_WATCHING notify below.
                            if (array != null && array.length() > 0) {
                                List<FriendsIsWatchIng> list = new ArrayList<FriendsIsWatchIng>();
                                for (int i = 0; i < array.length(); i++) {
                                    if (array.optJSONObject(i) != null) {
                                        FriendsIsWatchIng friend = new FriendsIsWatchIng(array.optJSONObject(i));
                                        list.add(friend);
                                    }
                                }
                                
                                if (list.size() > 0) {
                                    setWatchIngData(list);
                                }
                            }
                        } else {
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.arg2 = InsideMessageID.PARSER_ERROR;
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", json.optString("message"));
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.i(TAG, "data is empty");
                }
                
                // Posted after every reply, successful or not, so the list is redrawn and the
                // dialog closed.
                Message msg = new Message();
                msg.arg1 = 1;
                msg.arg2 = InsideMessageID.PARSER_END_WATCHING;
                mHandler.sendMessage(msg);
            }
        }, ConstantValues.getInstance(this).getGET_WATCHING(), params);
    }
    
    /**
     * Redraws the list and rewrites the count label from sum, so 3 friends give 我的好友(共3人). The
     * label shows the full count even while a search filter is active.
     */
    private void adapterUpdate() {
        
        if (adapter == null) {
            adapter = new FriendListViewAdapter(this);
            
            adapter.setDataList(datas);
            friendListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        textView.setText("我的好友(共" + sum + "人)");
    }
    
    /**
     * Compares every friend with every watching entry. The first entry with an equal user id sets
     * that friend's program; friends with no match keep their earlier value.
     */
    private void setWatchIngData(List<FriendsIsWatchIng> list) {
        for (int i = 0; i < datas.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (datas.get(i).getUserId() == list.get(j).getUid()) {
                    datas.get(i).setSeeingSomeThing(list.get(j).getProgramName());
                    break;
                }
            }
        }
    }
    
    /**
     * An empty string restores datas. Otherwise a new filterResult is built from friends whose
     * name or nickname contains the text, and the adapter is pointed at it. Either way
     * notifyDataSetChanged redraws the list, so callers need not notify.
     */
    public void filterResult(String con) {
        if (!con.isEmpty()) {
            filterResult = new ArrayList<FriendLiebiao>();
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getName().contains(con) || datas.get(i).getNickName().contains(con)) {
                    filterResult.add(datas.get(i));
                }
            }
            adapter.setDataList(filterResult);
        } else {
            adapter.setDataList(datas);
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 设置监听
     */
    private void setListener() {
        Log.d(TAG, "setListener() start");
        // 返回监听
        
        imageBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                _closeWindow(false);
            }
        });
        
        add.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showAsDropDown(add);
            }
        });
        
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 搜索时列表显示的是过滤结果
                List<FriendLiebiao> shown =
                        (filterResult != null && searchEdit.getText().length() > 0) ? filterResult : datas;
                // position indexes the list the adapter currently shows, so the same choice of
                // list is made above. The chosen friend is passed whole as a Serializable under
                // "friend".
                FriendLiebiao liebiao = shown.get(position);
                Intent intent = new Intent(FriendListActivity.this, FriendInfoActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("friend", liebiao);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        Log.d(TAG, "setListener() end");
    }
    
    /**
     * 开始有Loading加载界面
     */
    private void _startLoadingDialog(String hint) {
        Loading.show(this, "", hint);
    }
    
    /**
     * 结束Loading加载提升
     */
    private void _stopLoadingDialog() {
        Loading.close();
    }
    
    /**
     * 监听返回菜单键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        boolean result = false;
        // Back finishes the activity directly and consumes the event. Any other key returns false
        // without calling the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
            default:
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return result;
    }
}
