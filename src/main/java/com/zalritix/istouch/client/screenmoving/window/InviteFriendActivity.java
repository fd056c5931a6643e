/*
 * Shows the user's friends in a selectable grid and sends the chosen ones an invitation to watch a
 * video together. _init reads the launch extras, builds the views, then starts an asynchronous
 * friend fetch. Both network callbacks post Messages to mHandler, and _onMessage turns them into a
 * grid refresh, a friend-count title or a toast. Selection lives on each FriendLiebiao in lieBiao,
 * which the grid click listener, the select-all checkbox and the send button all share. If no room
 * id was passed, sending first creates one and opens ChatRoomActivity; it then posts the invite to
 * the XMPP sendMessage endpoint and closes the window.
 */
package com.zalritix.istouch.client.screenmoving.window;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.camera.util.StringUtils;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpXmppPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.ToastUtil;
import com.zalritix.istouch.client.screenmoving.window.adapter.FriendGridAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends ISTouchWindowAdapter {
    /**
     * Names from the comma-separated "friendList" extra. A fetched friend whose name matches one
     * of them is marked not checkable; the field stays null when the extra is missing.
     */
    private String[] mFriendList;
    FriendGridAdapter adapter;
    TextView txt;
    MucRoom room;
    private Button button;
    CheckBox check;
    private GridView gridView;
    /**
     * Comes from the "roomId" extra; when that is empty, the send button replaces it with a new
     * "<uid>-<millis>" id.
     */
    private String roomId;
    private String videoTitle;
    /**
     * Defaults to 0 when the extra is absent; passed unchanged both to ChatRoomActivity and into
     * the invite content.
     */
    private int startTime;
    private String url;
    private String strVideoInfoList;
    private String videoType;
    private final String TAG="InviteFriendActivity";
    /**
     * Codes carried in Message.arg1/arg2. Every sender in this class sets arg1 to
     * PARSER_END_FRIEND and uses arg2 to pick the outcome.
     */
    public class InsideMessageID{
        /** 解析结束 **/
        public static final int PARSER_END_FRIEND=1;
        public static final int PARSER_END_WATCHING=2;
        /** 解析异常**/
        public static final int PARSER_ERROR=3;
        /** 发送邀请*/
        public static final int SEND_INVITE=4;
        
    }
    private String friendTitle=null;
    /**
     * The only list the grid shows: filled by the friend-fetch callback, toggled by grid clicks
     * and the select-all box, and read by the send button.
     */
    List<FriendLiebiao> lieBiao=new ArrayList<FriendLiebiao>();
    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        Log.d(TAG, "_init() start");
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        startTime = intent.getIntExtra("startTime", 0);
        roomId = intent.getStringExtra("roomId");
        videoTitle = intent.getStringExtra("title");
        strVideoInfoList = intent.getStringExtra("VideoInfoList");
        videoType = intent.getStringExtra("type");
        try {
            // When "friendList" is missing, split is called on null and throws; the catch leaves
            // mFriendList null, which _initData treats as "exclude nobody".
            mFriendList = intent.getStringExtra("friendList").split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both a null and an empty roomId count as first use, so sending will create a new room.
        if (TextUtils.isEmpty(roomId)) {
            isFirst=true;
        } else {
            isFirst=false;
        }
        // _initView must run before _initData: the fetch result reaches _onMessage, which uses
        // adapter and txt, and both are created in _initView.
        _initView();
        _initData();
        
        Log.d(TAG, "_init() end");
    }
    
    @Override
    protected void _finish() {
        Log.d(TAG, "_finish() start");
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
        Log.d(TAG, "_pause() end");
    }
    
    @Override
    protected void _stop() {
        Log.d(TAG, "_stop() start");
        Log.d(TAG, "_stop() end");
    }
    
    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Reacts only to the first press, not to auto-repeats of a held key. While the
                // Loading dialog is showing, the window is not closed; the event is passed to
                // super in every case.
                if (event.getRepeatCount() == 0) {
                    if (!Loading.isShowing()) {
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
            // Only arg1 == PARSER_END_FRIEND is handled; arg2 then selects refresh, error toast or
            // invite-sent toast.
            switch (msg.arg1) {
                case InsideMessageID.PARSER_END_FRIEND:
                    switch (msg.arg2) {
                        case InsideMessageID.PARSER_END_FRIEND:// 刷新好友显示
                            adapter.setDataList(lieBiao);
                            adapter.notifyDataSetChanged();
                            // For example, 12 fetched friends gives the title "好友列表（共12人）".
                            friendTitle="好友列表（"+"共"+lieBiao.size()+"人）";
                            txt.setText(friendTitle);
                            break;
                        case InsideMessageID.PARSER_ERROR:
                            // Senders that attach no Bundle (empty reply, JSON parse failure)
                            // leave the "msg" string null here.
                            Toast.makeText(getApplicationContext(),
                                    msg.getData().getString("msg"),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case InsideMessageID.SEND_INVITE:
                            ToastUtil.showMessage(this, R.string.send_invite_success);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
        Log.d(TAG, "_onMessage() end");
    }

    
    private void _initView() {
        setContentView(R.layout.friend_invite_layout);
        txt=(TextView)findViewById(R.id.tv_friend_num);
        // Shows a count of 0 at first, because lieBiao is empty until the fetch completes.
        friendTitle="好友列表（"+"共"+lieBiao.size()+"人）";
        txt.setText(friendTitle);
        gridView = (GridView) findViewById(R.id.share_liebiao_gridView);
        adapter=new FriendGridAdapter(this);
       
        adapter.setDataList(lieBiao);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Toggles the tapped friend whether or not it is checkable. Non-checkable friends
                // are still skipped when sending and when testing for "all selected".
                if (lieBiao.get(position).isIscheckOrNot()) {
                   lieBiao.get(position).setIscheckOrNot(false);
                } else {
                    lieBiao.get(position).setIscheckOrNot(true);
                }

                // True when every checkable friend is selected; non-checkable ones are ignored.
                // Example: three friends, one excluded and the other two selected gives true. An
                // empty list also gives true.
                boolean isAll = true;
                for (int i = 0; i < lieBiao.size(); i++) {
                    FriendLiebiao info = lieBiao.get(i);
                    if (info.isCanCheck() && !info.isIscheckOrNot()) {
                        isAll = false;
                        break;
                    }
                }
                //判断是否全选
                if (isAll) {
                    check.setBackgroundResource(R.drawable.selected);
                    // This fires the checkbox listener, which runs setCheckes(true, …) and marks
                    // every friend, including non-checkable ones, as selected.
                    check.setChecked(true);
                } else {
                    // Clearing useCheck before the programmatic uncheck makes the listener call
                    // setCheckes(false, false). That only changes the background and keeps the
                    // user's remaining selections instead of clearing them all.
                    useCheck = false;
                    check.setChecked(false);
                    check.setBackgroundResource(R.drawable.not_selected);
                }
                adapter.notifyDataSetChanged();

            }
        });
        button=(Button)findViewById(R.id.send_invitation);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BasePreferences pre = new BasePreferences(InviteFriendActivity.this);
                // Only when no room was passed. The new id is uid and current millis, e.g. uid 42
                // at 1234567 ms gives "42-1234567". It is stored in roomId so the invite content
                // below carries the same room.
                if (isFirst) {
                    User self=((MainApplication)getApplication()).getmUser();
                    long time = System.currentTimeMillis();
                    roomId = new StringBuilder(String.valueOf(self.getUid())).append("-")
                            .append(time).toString();
                    Intent intent = new Intent(InviteFriendActivity.this,
                            ChatRoomActivity.class);
                    intent.putExtra("title", videoTitle);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("url", url);
                    intent.putExtra("isCreate", true);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("VideoInfoList", strVideoInfoList);
                    intent.putExtra("type",videoType);
                    startActivity(intent);
                }
                // The auth key is "uid^sk" from preferences, e.g. uid 42 and sk "abc" give
                // "42^abc"; _initData builds it the same way.
                long uid = pre.getLongData("uid");
                String sk = pre.getStringData("sk");
                String authkey = new StringBuilder(String.valueOf(uid)).append("^")
                        .append(sk).toString();
                User user=((MainApplication)getApplication()).getmUser();
                JSONObject json = new JSONObject();
                JSONObject jsonFrom = new JSONObject();
                try {
                    jsonFrom.put("uid", new StringBuilder(String.valueOf(uid)).toString());
                    jsonFrom.put("nickname", new StringBuilder(String.valueOf(user.getNickName())).toString());
                    jsonFrom.put("jid", "");
                    json.put("from", jsonFrom);
                    JSONArray toJson = new JSONArray();
                    for (int i = 0; i < lieBiao.size(); i++) {
                        // Recipients are friends that are both selected and checkable. If none
                        // qualify, "to" is sent as an empty array.
                        if (lieBiao.get(i).isIscheckOrNot() && lieBiao.get(i).isCanCheck()) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("uid",
                                    new StringBuilder(String.valueOf(lieBiao.get(i)
                                            .getUserId())).toString());
                            jsonItem.put("nickname", lieBiao.get(i).getName());
                            jsonItem.put("jid", lieBiao.get(i).getJid());
                            toJson.put(jsonItem);
                        }
                    }
                    json.put("to", toJson);
                    json.put("type", "7");
                    // The title reads "<nickname>约你一起看 《<videoTitle>》" and is reused as the
                    // summary.
                    String title = new StringBuilder(String.valueOf(user.getNickName())).append("约你一起看 《").append(videoTitle)
                            .append("》").toString();
                    json.put("title",title );
                    json.put("summary", title);
                    JSONObject content = new JSONObject();
                    content.put("url", url);
                    content.put("startTime", startTime);
                    content.put("roomId", roomId);
                    content.put("videoType", videoType);
                    content.put("epgData", strVideoInfoList);
                    // The content object is stored as a JSON string, not as a nested object.
                    json.put("content", content.toString());
                    json.put("ext", "1");
                    json.put("expired","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpXmppPostAsync async = new HttpXmppPostAsync();
                com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback callback = new com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback() {

                    @Override
                    public void onError(Exception e) {
                        // The exception message is both logged and shown to the user as an error
                        // toast through mHandler.
                        Log.i(TAG, String.valueOf(e.getMessage()));
                        Message msg = new Message();
                        msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
                        msg.arg2 = InsideMessageID.PARSER_ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", e.getMessage());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onData(String data) {
                        // Any non-empty reply counts as success; its contents are not parsed.
                        if (!TextUtils.isEmpty(data)) {
                            Log.d(TAG, "data=" + data);
                            Message msg = new Message();
                            msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
                            msg.arg2 = InsideMessageID.SEND_INVITE;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
                            msg.arg2 = InsideMessageID.PARSER_ERROR;
                            mHandler.sendMessage(msg);
                            Log.i(TAG, "data is empty");
                        }

                    }
                };
                ConstantValues.getInstance(InviteFriendActivity.this);
                async.start(
                        callback,
                        new StringBuilder(String.valueOf(ConstantValues.XMPP))
                                .append("/sendMessage").toString(), json, authkey);
                // Closes at once without waiting for the post; its result toast is posted to
                // mHandler later.
                _closeWindow(false);
            }
        });
        check=(CheckBox)findViewById(R.id.haoyou_select);
        // The state passed through is the box's new state, and useCheck decides whether unchecking
        // clears every selection.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheckes(isChecked,useCheck);                
            }
        });
        
        //左上角返回按钮
		ImageView leftback = (ImageView) findViewById(R.id.img_back);
		// The top-left back arrow calls finish() directly rather than _closeWindow.
		leftback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//Title
		TextView mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText(getString(R.string.sm_invite_friend));
		
		findViewById(R.id.v_layout_top_line).setVisibility(View.VISIBLE);
    }
    
    /**
     * Read by the checkbox listener as setCheckes' cancelAll. The grid click clears it just before
     * a programmatic uncheck, and setCheckes sets it back to true.
     */
    private boolean useCheck=true;
    private boolean isFirst = false;
    /**
     * Checked selects every friend. Unchecked clears every friend only when cancelAll is true,
     * otherwise it leaves selections as they are. The background always follows isChecked.
     */
    private void setCheckes(boolean isChecked, boolean cancelAll) {
        useCheck=true;
        if (isChecked) {
           for (int i = 0; i < lieBiao.size(); i++) {
               lieBiao.get(i).setIscheckOrNot(true);
           }
           check.setBackgroundResource(R.drawable.selected); 
        } else {
            if (cancelAll) {
                for (int i = 0; i < lieBiao.size(); i++) {
                    lieBiao.get(i).setIscheckOrNot(false);
                }
            }
            check.setBackgroundResource(R.drawable.not_selected);
        }
        adapter.notifyDataSetChanged();
    }
    
   
    /**
     * Posts the stored uid to the GET_FRIENDS URL with the "uid^sk" auth key. The callback fills
     * lieBiao and reports through mHandler.
     */
    private void _initData() {
        Log.d(TAG, "_initData() end");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        BasePreferences pre = new BasePreferences(this);
        // Final because the callback passes it to each FriendLiebiao it builds.
        final long  uid = pre.getLongData("uid");
        String sk = pre.getStringData("sk");
        String authkey = new StringBuilder(String.valueOf(uid)).append("^")
                .append(sk).toString();
        params.add(new BasicNameValuePair("uid", new StringBuilder(String.valueOf(uid)).toString()));
        HttpHeaderPostAsync async = new HttpHeaderPostAsync();
        async.start(new com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback() {

            @Override
            public void onError(Exception e) {
                Log.i(TAG, String.valueOf(e.getMessage()));
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                Bundle bundle = new Bundle();
                bundle.putString("msg", e.getMessage());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                   try {
                       JSONObject json = new JSONObject(data);
                       // "0" means success; any other code shows the server's "message" field as
                       // the error toast.
                       if (json.optString("code").equals("0")) {
                           JSONArray array = json.optJSONArray("users");
                           // A missing "users" array adds no friends, but the refresh message is
                           // still sent, so the title shows 0.
                           for (int i = 0; array != null && i < array.length(); i++) {
                               FriendLiebiao info = new FriendLiebiao(array.optJSONObject(i),uid);
                               info.setIscheckOrNot(false);
                               // Each friend starts unselected. It is made non-checkable when its
                               // name equals a non-empty entry of mFriendList, e.g. friendList
                               // "Ann,Bob" makes Bob non-checkable. With no list, setCanCheck is
                               // not called.
                               if (null != mFriendList && mFriendList.length > 0) {
                                   boolean canCheck = true;
                                   String nickName = info.getName();
                                   for(String nickname : mFriendList){
                                       if(StringUtils.isNotEmpty(nickname) && StringUtils.isNotEmpty(nickName) && nickName.equals(nickname)){
                                           canCheck = false;
                                           break;
                                       }
                                   }
                                   info.setCanCheck(canCheck);
                               }
                               lieBiao.add(info);
                           }
                           Message msg = new Message();
                           msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
                           msg.arg2 = InsideMessageID.PARSER_END_FRIEND;
                           mHandler.sendMessage(msg);
                       } else {
                           Message msg = new Message();
                           msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
                           msg.arg2 = InsideMessageID.PARSER_ERROR;
                           Bundle bundle = new Bundle();
                           bundle.putString("msg", json.optString("message"));
                           msg.setData(bundle);
                           mHandler.sendMessage(msg);
                       }
                   }catch (JSONException jsone) {
                       jsone.printStackTrace();
                       Message msg = new Message();
                       msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
                       msg.arg2 = InsideMessageID.PARSER_ERROR;
                       mHandler.sendMessage(msg);
                   }
                } else {
                    Message msg = new Message();
                    msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
                    msg.arg2 = InsideMessageID.PARSER_ERROR;
                    mHandler.sendMessage(msg);
                    Log.i(TAG, "data is empty");
                }
                
            }
        }, ConstantValues.getInstance(InviteFriendActivity.this).getGET_FRIENDS(), params, authkey);
    }
    
    /**
     * 显示Loading
     * @param str 提示文字
     */
    private void _startLoadingDialog(String str) {
        // Shows Loading with an empty title and the given text; while it is up, _onKeyDown does
        // not close the window on Back.
        Log.d(TAG, "_startLoadingDialog() start");
        Loading.show(this, "", str);
        Log.d(TAG, "_startLoadingDialog() end");
    }

}
