/*
 * Sets up a micro-video screen: _init inflates the layout, looks up the views and hands the
 * layout's progress bar to the camera Preview. onClick starts Preview recording when the clicked
 * view is the record button, passing this activity as the finish listener. initView must run
 * before any view field is used, since the fields are only filled there. The back key finishes the
 * activity; the message handler, Click and onRecordFinish add nothing beyond their superclass
 * calls.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.window.adapter.FriendAddListViewAdapter;
import com.zalritix.videoplus.client.R;

/**
 * Function:微视频
 */
public class MicroVideoActivity extends ISTouchWindowAdapter implements FriendAddListViewAdapter.Callback, View.OnClickListener, Preview.OnRecordFinishListener {

    private final static String TAG = MicroVideoActivity.class.getSimpleName();

    /**
     * 控件
     */
    // 邀请
    private Button mRightButton;
    private SurfaceView mSurfaceView;
    private Button mRecordButton;
    /**
     * Camera view found by id R.id.camera; it gets the progress bar in findViewById and its
     * recording is started from onClick.
     */
    private Preview mPreview;

    @Override
    protected void _init(Bundle savedInstanceState) {
        Log.d(TAG, "_init() start");
        // The superclass setup runs first, then the layout and views, then data loading, so
        // initData can rely on the view fields being set.
        super._init(savedInstanceState);
        this.initView();
        this.initData();
        Log.d(TAG, "_init() end");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        Log.d(TAG, "initView() start");
        // The layout must be set before findViewById, because the lookups there search the
        // inflated content view and would return null otherwise.
        setContentView(R.layout.micro_video);
        findViewById();
        setListener();
        Log.d(TAG, "initView() end");
    }

    private void initData() {
        Log.d(TAG, "initData start");
        Log.d(TAG, "initData end");
    }


    @Override
    protected void _onMessage(Message msg) {
        super._onMessage(msg);
        Log.d(TAG, "_onMessage() start");
        if (msg != null) {
            // arg1 selects the message kind from WindowMessageID. For PARSER_END, arg2 is switched
            // on but no case is handled, so every message ends here with no effect after the
            // superclass handling.
            switch (msg.arg1) {
                case WindowMessageID.PARSER_END:
                    switch (msg.arg2) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 窗体内部消息ID
    public class WindowMessageID {

        // 检测是否是好友失败
        public static final int FRIEND_NOT_EXIST = 7;
        // 检测是否是好友
        public static final int FRIEND_IS_EXIST = 6;
        // 加好友错误
        public static final int PLEASE_ERROR = 5;
        // 加好友结束
        public static final int PLEASE_END = 4;
        // 加好友错误
        public static final int ADD_ERROR = 3;
        // 加好友结束
        public static final int ADD_END = 2;
        // 解析数据结束
        public static final int PARSER_END = 1;
        // 通讯错误ID
        public static final int PARSER_ERROR = 0;

    }

    /**
     * 初始化控件
     */
    private void findViewById() {
        Log.d(TAG, "findViewById() start");
        // 设置标题不显示
        TextView tvTitle = (TextView) this.findViewById(R.id.text_title);
        // The title view stays in the layout but is hidden; INVISIBLE still reserves its space,
        // unlike GONE.
        tvTitle.setVisibility(View.INVISIBLE);
        // 邀请
        mRightButton = (Button) this.findViewById(R.id.btn_right);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(R.string.add_friend_yaoqing);
        mRightButton.setBackgroundResource(R.color.transparent);
        Log.d(TAG, "findViewById() end");
        // These one-argument calls resolve to the Activity's findViewById(int), not to this
        // no-argument method of the same name.
        mPreview = (Preview) findViewById(R.id.camera);
        mRecordButton = (Button) findViewById(R.id.record_button);
        // Preview receives the progress bar through setViews here, before any recording can be
        // started from onClick.
        mPreview.setViews((ProgressBar) findViewById(R.id.progressBar));

    }

    private void setListener() {
        Log.d(TAG, "setListener() start");
        Log.d(TAG, "setListener() end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        // Only the back key is consumed: it finishes the activity and returns true. Other keys
        // return false without calling super.onKeyDown.
        boolean isReturn = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                isReturn = true;
                break;
            default:
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return isReturn;
    }

    /**
     * 点击按钮
     */
    @Override
    public void Click(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onClick(View view) {
        // Views other than the record button are ignored; this is passed as the
        // Preview.OnRecordFinishListener.
        switch (view.getId()) {
            case R.id.record_button:
                mPreview.record(this);
                break;
        }
    }

    @Override
    public void onRecordFinish() {

    }
}
