/*
 * Settings screen that loads the user's permission flags from the server, shows the play-history
 * flag on a toggle, and sends that flag back when the screen is left. _init starts getUserSet
 * before building the views. Its callback fills userAuth, newsAuth, notifyAuth and advAuth and
 * posts GET_USER_SET, and _onMessage answers that by calling restoreValue to sync the toggle.
 * Leaving by the back arrow or the back key calls _doSet only when the toggle differs from
 * userAuth, then opens MainSlideTabActivity. The floating-window toggle flips the stored
 * remote_float setting, and other rows show the version, run an update check or open notification
 * settings.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.SettingUtils;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SetActivity extends ISTouchWindowAdapter {

    private ImageView backBtn;
    private TextView title;
    private ToggleButton toggleHistoryOpen;
    private ImageView toggleMessageNotify;
    private ToggleButton toggleRemoteFloat;
    private static final String TAG = "SetActivity";

    // 用户个人信息相关设置
    private int userAuth;                        // 播放历史开关

    private int notifyAuth;                      // 推送功能开关设置
    private int advAuth;                         // 活动信息提醒开关
    private int newsAuth;                        // 消息提醒开关
    /**
     * Mirrors the history toggle's checked state through its change listener; the back-key path
     * reads this instead of the toggle.
     */
    private boolean historyFlag = false;

    /**
     * Image drawn over the history toggle; restoreValue anchors it to one edge of the toggle and
     * swaps its drawable.
     */
    private ImageButton toggleButtonHistoryOpen;
    /**
     * Holds the remote_float value that the floating-window listener has just written.
     */
    private boolean enableShow = false;

    @Override
    protected void _init(Bundle p_savedInstanceState) {

        super._init(p_savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The request runs before the views exist and its reply is applied later through
        // _onMessage, so restoreValue runs once in initView with userAuth still at 0 until the
        // reply sets it, and again when GET_USER_SET arrives.
        getUserSet();
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_set);

        title = (TextView) findViewById(R.id.text_title);
        title.setText("设置");
        backBtn = (ImageView) findViewById(R.id.img_back);
        findViewById(R.id.v_layout_top_line).setVisibility(View.VISIBLE);
        toggleHistoryOpen = (ToggleButton) findViewById(R.id.toggle_history_open);
        toggleRemoteFloat = (ToggleButton)findViewById(R.id.toggle_remote_float);
        toggleMessageNotify = (ImageView) findViewById(R.id.toggle_message_notify);
        toggleButtonHistoryOpen = (ImageButton) findViewById(R.id.toggle_history_open_image);
        // restoreValue runs before setListeners, so the checked state it sets here does not pass
        // through the history listener; historyFlag changes only when a later setChecked actually
        // changes the state.
        restoreValue();

        setListeners();

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the toggle itself. For example, userAuth 1 with the toggle now unchecked
                // gives status 0, so _doSet(0) runs before navigating away.
                boolean value = toggleHistoryOpen.isChecked();
                int status = value ? 1 : 0;
                if (userAuth != status) {
                    _doSet(status);
                }
                Intent intent = new Intent(SetActivity.this, MainSlideTabActivity.class);
                intent.putExtra("index",1);
                startActivity(intent);
                _closeWindow(R.anim.sm_mainmenu_window_show_in,
                        R.anim.sm_mainmenu_window_show_out);
            }
        });

        // The initial background comes from the stored remote_float value, which is false when
        // absent, and not from the toggle's checked state.
        boolean remoteFloat = SettingUtils.get(this,"remote_float",false);
        if (remoteFloat){
            toggleRemoteFloat.setBackgroundResource(R.drawable.toggle_open_all);
        } else {
            toggleRemoteFloat.setBackgroundResource(R.drawable.toggle_close_all);
        }

    }

    /**
     * 控件设置监听
     */
    private void setListeners() {
        toggleHistoryOpen
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Swaps the background and records the state in historyFlag for the
                        // back-key path.
                        if (isChecked) {
                            toggleHistoryOpen.setBackgroundResource(R.drawable.toggle_open_all);
                            historyFlag = true;
                        } else {
                            toggleHistoryOpen.setBackgroundResource(R.drawable.toggle_close_all);
                            historyFlag = false;

                        }
                    }
                });

        toggleRemoteFloat
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The isChecked argument is not used; the action is the inverse of the
                        // stored remote_float value. For example, a stored false gives the open
                        // background and createSmallWindow, and then true is stored.
                        boolean isEntranceStatus = SettingUtils.get(SetActivity.this, "remote_float", false);
                        if (isEntranceStatus){
                            toggleRemoteFloat.setBackgroundResource(R.drawable.toggle_close_all);
                            enableShow = false;
                            MyWindowManager.removeSmallWindow(getApplicationContext());
                        } else {
                            toggleRemoteFloat.setBackgroundResource(R.drawable.toggle_open_all);
                            enableShow = true;
                            MyWindowManager.createSmallWindow(getApplicationContext());
                        }

                        SettingUtils.set(SetActivity.this, "remote_float", enableShow);

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("SetActivity", "onactivityresult" + resultCode);
        // Only result code 101 is acted on. A missing isChange extra counts as true, so the flags
        // are fetched again and the toggle is resynced.
        if (resultCode == 101) {
            if (data.getBooleanExtra("isChange", true)) {
                Log.i("SetActivity", "onactivityresult-------" + resultCode);
                getUserSet();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void restoreValue() {
        // Any nonzero userAuth counts as on. When on, the overlay image is anchored to the
        // toggle's left and shows toggle_close, with the toggle's gravity set to the right. When
        // off, the image is anchored to the right and shows toggle_open, with gravity set to the
        // left.
        boolean isOpen = (userAuth == 0) ? false : true;
        toggleHistoryOpen.setChecked(isOpen);
        // The same LayoutParams object is reused on every call, so both ALIGN_RIGHT and ALIGN_LEFT
        // are set each time to overwrite the previous state.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) toggleButtonHistoryOpen
                .getLayoutParams();
        if (isOpen) {
            rl.addRule(RelativeLayout.ALIGN_RIGHT, -1);
            rl.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_history_open);
            toggleButtonHistoryOpen.setLayoutParams(rl);
            toggleButtonHistoryOpen
                    .setImageResource(R.drawable.toggle_close);
            toggleHistoryOpen.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            rl.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_history_open);
            rl.addRule(RelativeLayout.ALIGN_LEFT, -1);
            toggleButtonHistoryOpen.setLayoutParams(rl);
            toggleButtonHistoryOpen
                    .setImageResource(R.drawable.toggle_open);
            toggleHistoryOpen.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

    }

    @Override
    protected void _resume() {
        Log.d(TAG, "_resume() start");

        Log.d(TAG, "_resume() end");
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Unlike the back arrow, this reads historyFlag, which tracks the toggle only
                // through its change listener.
                int status = historyFlag ? 1 : 0;
                if (userAuth != status) {
                    _doSet(status);
                }
                Intent intent = new Intent(this, MainSlideTabActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
                _closeWindow(R.anim.sm_mainmenu_window_show_in,
                        R.anim.sm_mainmenu_window_show_out);
                break;
            default:
                break;
        }

        Log.d(TAG, "_onKeyDown() end");
        // The superclass handler still runs after a back press, and its result is returned.
        return super._onKeyDown(keyCode, event);
    }

    /**
     * Dispatches on the clicked view's id: the about row shows getVersion in a dialog, the update
     * row calls checkUpdate, and other ids do nothing.
     */
    public void fuctionLayout(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.rl_layout_about:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getVersion());
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.rl_layout_update:
                checkUpdate();
                break;
            default:
                break;
        }

    }

    /**
     * Returns the version_name string followed by the package's versionName; any exception instead
     * yields the can_not_find_version_name string.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return this.getString(R.string.version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
            return this.getString(R.string.can_not_find_version_name);
        }
    }
    
    /**
     * 获取版本更新信息
     */
    private void checkUpdate(){
        //强制更新检查 
        UmengUpdateAgent.forceUpdate(this);
        // The listener is registered after forceUpdate starts the check, and the returned status
        // decides between the update dialog and a toast.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(SetActivity.this, updateResponse);
                        break;
                    case 1: // has no update
                        Toast.makeText(SetActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        Toast.makeText(SetActivity.this, "超时", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        // Every other status also shows the update dialog with whatever response
                        // came back.
                        UmengUpdateAgent.showUpdateDialog(SetActivity.this, updateResponse);;
                }
            }
        });  
    }

    /**
     * getUserSet sends these in what, the field _onMessage switches on. _doSet puts ERROR in arg1
     * and the detail code in both arg2 and what. PARSER_PUBLIC_END has no case in
     * _onMessage.
     */
    public class WindowMessageID {

        public static final int GET_USER_SET = 0;

        public static final int ERROR = 1;
        public static final int PARSER_PUBLIC_ERROR = 2;
        public static final int PARSER_PUBLIC_END = 3;
        public static final int PARSER_PUBLIC_ERROR_OTHER = 4;

    }

    /**
     * 个人中心设置
     */
    private void _doSet(int flag) {
        String url = ConstantValues.getInstance(this).getUpdateSetting();
        BasePreferences pre = new BasePreferences(this);
        long uid = pre.getLongData("uid");
        String sk = pre.getStringData("sk");
        // Joins uid and sk with a caret, so uid 42 and sk abc give 42^abc; getUserSet builds the
        // key the same way.
        String authkey = uid + "^" + sk;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", uid + ""));
        // Only uid and the new history flag, 0 or 1, are posted.
        params.add(new BasicNameValuePair("userAuth", flag + ""));

        HttpHeaderPostAsync async = new HttpHeaderPostAsync();
        async.start(new HttpGetAsyncCallback() {
            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.what = WindowMessageID.PARSER_PUBLIC_ERROR_OTHER;
                msg.arg1 = WindowMessageID.ERROR;
                msg.arg2 = WindowMessageID.PARSER_PUBLIC_ERROR_OTHER;
                // A transport error is reported as PARSER_PUBLIC_ERROR_OTHER, which gives the
                // generic setting-error toast.
                mHandler.sendMessage(msg);
            }

            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // optInt yields 0 when code is absent, so a body without a code counts as
                        // success.
                        if (json.optInt("code") != 0) {
                            Message msg = new Message();
                            msg.arg1 = WindowMessageID.ERROR;
                            msg.arg2 = WindowMessageID.PARSER_PUBLIC_ERROR;
                            // The server's message travels in the Bundle under msg so that
                            // _onMessage can append it to the toast.
                            msg.what = WindowMessageID.PARSER_PUBLIC_ERROR;
                            Bundle b = new Bundle();
                            b.putString("msg", json.optString("message"));
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                            return;
                        } else {
                            String message = json.optString("message");
                            Log.i(TAG, message + "message");
                            // Success only logs; no message is posted, so the user sees no toast.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }
                // This is reached after a JSON parse failure or an empty body.
                Message msg = new Message();
                msg.what = WindowMessageID.PARSER_PUBLIC_ERROR_OTHER;
                msg.arg1 = WindowMessageID.ERROR;
                msg.arg2 = WindowMessageID.PARSER_PUBLIC_ERROR_OTHER;
                mHandler.sendMessage(msg);
            }

        }, url, params, authkey);
        Log.d(TAG, "initData end");
    }

    /**
     * Opens MessageNotificationActivity with the three notification flags from the last getUserSet
     * reply, using request code 100; the result is handled in onActivityResult.
     */
    public void functionLayout(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.rl_layout_notify:
                intent.setClass(this, MessageNotificationActivity.class);
                intent.putExtra("newsAuth", newsAuth);
                intent.putExtra("notifyAuth", notifyAuth);
                intent.putExtra("advAuth", advAuth);
                startActivityForResult(intent,100);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog, then posts uid, also sent as oprUids, to the findAuth path under
     * the user-center base URL. It returns whatever HttpHeaderPostAsync.start returns; the flags
     * arrive later in the callback.
     */
    private boolean getUserSet() {
        Log.d(TAG, "getUserSet() start");
        _startLoadingDialog("获取设置...");
        String url = ConstantValues.getInstance(this).getUSER_CENTER() + "/box_api/userservice/findAuth";
        BasePreferences bf = new BasePreferences(this);
        long uid = bf.getLongData("uid");
        String sk = bf.getStringData("sk");
        HttpHeaderPostAsync setNick = new HttpHeaderPostAsync();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("uid", String.valueOf(uid)));
        param.add(new BasicNameValuePair("oprUids", String.valueOf(uid)));
        String authkey = uid + "^" + sk;
        boolean isSuccessCallBack = setNick.start(new HttpGetAsyncCallback() {
            public void onData(String data) {
                Log.d("devlog", "MessageNotificationActivity getUserSet():data===" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        if (code == 0) {
                            JSONArray auths = json.optJSONArray("auths");
                            // Each entry overwrites all four fields, so with several entries the
                            // last one wins. For example, entries with userAuth 1 and then 0 leave
                            // userAuth at 0.
                            for (int i = 0; i < auths.length(); i++) {
                                JSONObject auth = auths.optJSONObject(i);
                                userAuth = auth.optInt("userAuth");
                                newsAuth = auth.optInt("newsAuth");
                                notifyAuth = auth.optInt("notifyAuth");
                                advAuth = auth.optInt("advAuth");
                            }
                            Message msg = Message.obtain();
                            msg.what = WindowMessageID.GET_USER_SET;
                            msg.obj = message;
                            msg.arg1 = code;
                            // GET_USER_SET carries the server message in obj and the code in arg1,
                            // but _onMessage uses neither and only calls restoreValue.
                            haveMessage(msg);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = WindowMessageID.ERROR;
                        haveMessage(msg);
                        return;
                    }
                }
                // A nonzero code or an empty body falls through to here and is reported as ERROR.
                Message msg = Message.obtain();
                msg.what = WindowMessageID.ERROR;
                haveMessage(msg);
            }

            public void onError(Exception e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = WindowMessageID.ERROR;
                haveMessage(msg);
            }
        }, url, param, authkey);
        Log.d(TAG, "getUserSet() end");
        return isSuccessCallBack;
    }

    @Override
    protected void _onMessage(Message p_msg) {
        // Each handled case closes the loading dialog, including the cases that come from _doSet
        // replies.
        if (null != p_msg) {
            switch (p_msg.what) {
                case WindowMessageID.GET_USER_SET:
                    restoreValue();
                    _stopLoadingDialog();
                    break;
                case WindowMessageID.ERROR:
                    Toast.makeText(this, getString(R.string.str_data_loading_error),
                            Toast.LENGTH_LONG).show();
                    _stopLoadingDialog();
                    break;
                case WindowMessageID.PARSER_PUBLIC_ERROR:
                    // For example, a server message of busy produces the sm_setting_error text
                    // followed by :busy.
                    String str = p_msg.getData().getString("msg");
                    Toast.makeText(
                            this,
                            (getString(R.string.sm_setting_error) + ":" + str),
                            Toast.LENGTH_LONG).show();
                    _stopLoadingDialog();
                    break;
                case WindowMessageID.PARSER_PUBLIC_ERROR_OTHER:
                    Toast.makeText(this, getString(R.string.sm_setting_error),
                            Toast.LENGTH_LONG).show();
                    _stopLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private void _startLoadingDialog(String p_msg) {
        Loading.show(this,"",p_msg);
    }

    /**
     * 停止"加载"对话框
     */
    private void _stopLoadingDialog() {
        Loading.close();
    }

}
