/*
 * Screen for changing the user's nickname: it shows the current name from the intent's nickname
 * extra, checks the edited value, posts it to the server and, on success, stores it in the local
 * User row. The layout is built lazily in onResume and is rebuilt after onNewIntent. The finish
 * button checks the value with isNick and a non-empty test before editNickname posts it. The
 * network callback answers with EDIT_USER_INFO_RESULT or EDIT_USER_INFO_ERROR through mHandler. On
 * code 0, _onMessage shows the server message, updates the database and refreshes
 * MPersonalActivity.mp. The back arrow and the back key close the screen without sending anything.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 修改昵称
 */
public class UserEditNickActivity extends ISTouchWindowAdapter {

    private static final String TAG = UserEditNickActivity.class.getSimpleName();

    private EditText nickname;
    private ImageView imageBack;
    private ImageView delete;
    private Button finish;

    private TextView mTitle;

    /**
     * what values shared between editNickname's callback and _onMessage.
     */
    private class WindowMessageID {
        private static final int EDIT_USER_INFO_RESULT = 1;
        private static final int EDIT_USER_INFO_ERROR = 2;
    }

    @Override
    protected void _init(Bundle p_savedInstanceState) {
        Log.d(TAG, "_init() start");

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super._init(p_savedInstanceState);

        Log.d(TAG, "_init() end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The content is built on the first resume and again after a new intent, so edits typed
        // before pausing are kept.
        if (nickname == null) {
            initView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in findViewById return this intent, so the rebuilt screen
        // shows the new nickname extra.
        setIntent(intent);
        nickname = null;
    }

    private void initView() {
        Log.d(TAG, "initView() start");
        setContentView(R.layout.user_edit_nickname);
        // This is the class's own no-argument findViewById, which binds the views and fills the
        // name field.
        findViewById();

        setListener();
        Log.d(TAG, "initView() end");
    }

    @Override
    protected void _onMessage(Message msg) {
        super._onMessage(msg);
        if (null != msg) {
            switch (msg.what) {
                case WindowMessageID.EDIT_USER_INFO_RESULT:
                    try {
                        // obj is the raw response body, parsed again here for its message and
                        // code.
                        JSONObject json = new  JSONObject((String)msg.obj);
                        String message=json.optString("message");

                        // The message is shown in a custom_toast layout for any reply that reaches
                        // this case.
                        Toast myToast = new Toast(this);
                        View v = getLayoutInflater().inflate(R.layout.custom_toast, null);
                        myToast.setView(v);
                        TextView hint = (TextView) v.findViewById(R.id.hint);
                        hint.setText(message);
                        myToast.setDuration(Toast.LENGTH_SHORT);
                        myToast.setGravity(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        myToast.show();

                        // Only code 0 saves the name in the local User row, refreshes through
                        // MPersonalActivity.mp and closes this screen.
                        if (json.optInt("code") == 0) {
                            ContentValues cv = new ContentValues();
                            cv.put("nickname", msg.getData().getString("nickName")); // 设置要修改的字段
                            // Updates every stored User row whose uid equals the saved uid, using
                            // the trimmed nickname carried in the Bundle.
                            DataSupport.updateAll(User.class, cv, "uid = ?", new BasePreferences(this).getLongData("uid") + "");
                            MPersonalActivity.mp.refresh();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case WindowMessageID.EDIT_USER_INFO_ERROR:
                    // Empty texts are sent for parse and transport failures and show no toast;
                    // only a server message is displayed.
                    if (!TextUtils.isEmpty((String)msg.obj)) {
                        Toast.makeText(getApplicationContext()
                                ,(String) msg.obj
                                ,Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void findViewById() {
        Log.d(TAG, "findViewById() start");
        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText( getString(R.string.update_nickname));

        nickname = (EditText) findViewById(R.id.nickname);
        imageBack = (ImageView) findViewById(R.id.img_back);
        delete = (ImageView) findViewById(R.id.nick_delete);
        finish = (Button) findViewById(R.id.btn_right);
        finish.setText(getString(R.string.finish));
        // A null extra leaves the field empty.
        String name = getIntent().getStringExtra("nickname");
        if (name!=null) {
            nickname.setText(name);
        }

        Log.d(TAG, "findViewById() end");
    }

    private void setListener() {
        Log.d(TAG, "setListener() start");
        imageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _closeWindow(false);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nickname.setText("");
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Validation runs on the trimmed text, so " Tom " is checked and sent as Tom.
                if (isNick(nickname.getText().toString().trim())) {
                    String url = ConstantValues.getInstance(UserEditNickActivity.this)
                                               .getUPDATE_USRE_NICKNAME();
                    BasePreferences bf = new BasePreferences(UserEditNickActivity.this);
                    long uid = bf.getLongData("uid");
                    String nickName = nickname.getText().toString().trim();
                    String sk = bf.getStringData("sk");

                    // isNick accepts the empty string, so this check is what rejects a blank name.
                    if (nickName.length() <= 0) {
                        Toast.makeText(UserEditNickActivity.this,
                                getString(R.string.m_empty_nick_tip),
                                Toast.LENGTH_LONG).show();
                    } else {
                        editNickname(url, uid, nickName, sk);
                    }
                } else {
                    Toast.makeText(UserEditNickActivity.this,
                            getString(R.string.m_nick_tip),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        Log.d(TAG, "setListener() end");
    }

    /**
     * String.matches requires the whole string to match: 0 to 8 characters, each a CJK ideograph
     * in U+4E00 to U+9FA5, an ASCII letter or a digit. So abc123 passes, ab_c fails, nine letters
     * fail, and the empty string passes.
     */
    public static boolean isNick(String str) {
        String strRegex = "[\u4E00-\u9FA5a-zA-Z0-9]{0,8}$";
        return str.matches(strRegex);
    }

    private boolean editNickname(String url, long uid, final String nickName, String sk) {
        Log.d(TAG, "editNickname() start");

        HttpHeaderPostAsync setNick = new HttpHeaderPostAsync();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("uid", String.valueOf(uid)));
        param.add(new BasicNameValuePair("nickName", nickName));
        param.add(new BasicNameValuePair("sk", sk));
        // The auth key is uid and sk joined by a caret, and sk is also sent as a form field.
        String authkey = uid + "^" + sk;
        boolean isSuccessCallBack = setNick.start(new HttpGetAsyncCallback() {
            public void onData(String data) {
                Log.d("devlog", "MSetNicknameActivity setNickname():data===" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        String message = json.optString("message");

                        // Code 0 forwards the whole body plus the nickname in a Bundle; any other
                        // code forwards only the server message.
                        if (code == 0) {
                            //解析数据成功
                            Message msg = new Message();
                            msg.what = WindowMessageID.EDIT_USER_INFO_RESULT;
                            msg.obj = data;
                            Bundle sent = new Bundle();
                            sent.putString("nickName", nickName);
                            msg.setData(sent);
                            UserEditNickActivity.this.mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = WindowMessageID.EDIT_USER_INFO_ERROR;
                            msg.obj = message;
                            UserEditNickActivity.this.mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // A parse failure sends an empty text, which _onMessage skips.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = WindowMessageID.EDIT_USER_INFO_ERROR;
                        msg.obj = "";
                        UserEditNickActivity.this.mHandler.sendMessage(msg);
                    }
                    Message msg = new Message();
                    msg.what = WindowMessageID.EDIT_USER_INFO_ERROR;
                    msg.obj = "";
                    UserEditNickActivity.this.mHandler.sendMessage(msg);
                }
            }

            // Transport errors also post an empty text, so they show no toast.
            public void onError(Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = WindowMessageID.EDIT_USER_INFO_ERROR;
                msg.obj = "";
                UserEditNickActivity.this.mHandler.sendMessage(msg);
            }

        }, url, param, authkey);
        Log.d(TAG, "editNickname() end");
        return isSuccessCallBack;
    }

    /**
     * Only the back key is consumed, which finishes the screen and returns true; every other key
     * returns false without calling the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                ret = true;
                break;
        }

        Log.d(TAG, "_onKeyDown() end");
        return ret;
    }
}
