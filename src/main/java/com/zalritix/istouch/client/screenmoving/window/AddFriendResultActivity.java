/*
 * Shows one contact found by a search and lets the user follow them. initView reads the contact
 * from the launching intent, fills in the name, phone and a rounded avatar, and wires the buttons.
 * Pressing the follow button runs addFriendFunction, which posts uid and friendUid to the
 * add-friend endpoint. The asynchronous callback turns the server reply into an ADD_END or
 * ADD_ERROR message sent through mHandler, and _onMessage shows a toast for it, closing the screen
 * on success. The contact field is the state shared between setup and the click handler.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.ContactLiebiao;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.image.ImageTools;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendResultActivity extends ISTouchWindowAdapter {

    private static final String TAG = AddFriendResultActivity.class
            .getSimpleName();
    private ImageView back;
    private TextView mTitle;
    private Button btnRight;

    private ImageView mImageIcon;
    private TextView name;
    private TextView phone;
    private Button guanZhu;
    /**
     * Set once in initView from the intent extra; the follow button's listener reads it only at
     * click time, so it must be assigned before any click can happen.
     */
    private ContactLiebiao contact;

    /**
     * 窗口内部消息标识
     */
    public class WindowMessageID {

        /** 添加结束 */
        public static final int ADD_END = 1;
        /** 添加错误 */
        public static final int ADD_ERROR = 2;

    }

    @Override
    protected void _init(Bundle savedInstanceState) {
        Log.d(TAG, "_init() start");
        // The base setup runs before initView. The title text and the hidden right button are set
        // after initView because those views only exist once the layout is inflated and found.
        super._init(savedInstanceState);
        initView();
        mTitle.setText("搜索结果");
        btnRight.setVisibility(View.GONE);
        Log.d(TAG, "_init() end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not just the first; it only logs, so the screen's content comes
        // only from initView during _init.
        initData();
    }

    private void initData() {
        Log.d(TAG, "initData() start");
        Log.d(TAG, "initData() end");

    }

    private void initView() {
        Log.d(TAG, "initView() start");
        // The layout must be inflated before findViewById looks up the views, and the views must
        // be found before setListener attaches click handlers to them.
        setContentView(R.layout.add_friend_result);
        findViewById();
        setListener();
        Intent mIntent = getIntent();
        // Precondition: the intent must carry extras whose "contact" entry is a ContactLiebiao,
        // otherwise this line throws.
        contact = (ContactLiebiao) mIntent.getExtras().get("contact");

        ImageLoader mImageLoader = ((MainApplication) getApplicationContext())
                .ImageLoaderGetInstance();
        // The avatar URL loads asynchronously into mImageIcon. A failed load and a completed load
        // with no bitmap both end with the bundled m_head_icon, and every image shown is first cut
        // to a round bitmap by ImageTools.toRoundBitmap.
        mImageLoader.displayImage(contact.getFaceImg(), mImageIcon,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                        mImageIcon.setDrawingCacheEnabled(true);
                        Bitmap mImageBitmap = BitmapFactory.decodeResource(
                                getResources(), R.drawable.m_head_icon);
                        mImageBitmap = ImageTools.toRoundBitmap(mImageBitmap);
                        mImageIcon.setImageBitmap(mImageBitmap);
                        mImageIcon.setDrawingCacheEnabled(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        mImageIcon.setDrawingCacheEnabled(true);
                        // A completed load can still hand back null, so the default head icon is
                        // substituted before rounding, matching what onLoadingFailed shows.
                        if (null == loadedImage) {
                            loadedImage = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.m_head_icon);
                        }
                        loadedImage = ImageTools.toRoundBitmap(loadedImage);
                        mImageIcon.setImageBitmap(loadedImage);
                        mImageIcon.setDrawingCacheEnabled(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
        name.setText(contact.getName());
        phone.setText(contact.getPhoneNo());
        Log.d(TAG, "initView() end");
    }

    private void findViewById() {
        Log.d(TAG, "findViewById() start");
        back = (ImageView) findViewById(R.id.img_back);
        mTitle = (TextView) findViewById(R.id.text_title);
        mImageIcon = (ImageView) findViewById(R.id.friend_add_result_headIcon);
        name = (TextView) findViewById(R.id.friend_add_result_name);
        phone = (TextView) findViewById(R.id.friend_add_result_phone);
        guanZhu = (Button) findViewById(R.id.friend_add_result_guanzhu);
        btnRight = (Button) findViewById(R.id.btn_right);
        Log.d(TAG, "findViewById() end");
    }

    private void setListener() {
        Log.d(TAG, "setListener() start");
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _closeWindow(false);
            }
        });
        guanZhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendFunction(contact);
            }
        });
        Log.d(TAG, "setListener() end");
    }

    @Override
    protected void _onMessage(Message msg) {
        // The base class handles the message first; the switch then reacts only to the two ids in
        // WindowMessageID and ignores any other what value.
        super._onMessage(msg);
        Log.d(TAG, "_onMessage() start");
        if (msg != null) {
            switch (msg.what) {
                case WindowMessageID.ADD_END:
                    Toast.makeText(this, "关注成功！", Toast.LENGTH_LONG).show();
                    // On success the activity finishes right after the toast, returning to the
                    // previous screen; on ADD_ERROR it stays open so the follow button can be
                    // pressed again.
                    finish();
                    break;
                case WindowMessageID.ADD_ERROR:
                    Toast.makeText(this, "关注失败！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * post添加朋友功能
     */
    private void addFriendFunction(ContactLiebiao contact) {
        List<NameValuePair> nameValueParis = new ArrayList<NameValuePair>();
        BasePreferences mPreferences = new BasePreferences(this);
        long uid = mPreferences.getLongData("uid");
        String authkey = mPreferences.getStringData("sk");
        // The header value joins the stored uid and the "sk" string with a caret, so uid 1024 with
        // "ab" gives "1024^ab"; it is passed as the last argument to start.
        String value = uid + "^" + authkey;

        // Two form fields are sent: the current user's uid and the target contact's user id, each
        // turned into a string by concatenation.
        nameValueParis.add(new BasicNameValuePair("uid", uid + ""));
        nameValueParis.add(new BasicNameValuePair("friendUid", contact
                .getUserId() + ""));

        HttpHeaderPostAsync mPost = new HttpHeaderPostAsync();
        // The callback never touches views itself; each outcome becomes an ADD_END or ADD_ERROR
        // message sent through mHandler, which _onMessage turns into a toast.
        mPost.start(new HttpGetAsyncCallback() {
            @Override
            public void onError(Exception error) {
                // Network errors are logged and reported as a failure. The screen stays as it is.
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = new Message();
                msg.what = WindowMessageID.ADD_ERROR;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject returnObject;
                    try {
                        returnObject = new JSONObject(data);
                        // optString yields an empty string when "code" is missing, so only a code
                        // of "0" counts as success; a reply such as {"code":"5"} or {} sends
                        // ADD_ERROR.
                        String status = returnObject.optString("code");

                        if (status.equals("0")) {
                            Message msg = new Message();
                            msg.what = WindowMessageID.ADD_END;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = WindowMessageID.ADD_ERROR;
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON is printed and reported as a failure.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = WindowMessageID.ADD_ERROR;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }
            }
        }, ConstantValues.getInstance(this).getADD_FRIEND(), nameValueParis, value);
    }
}
