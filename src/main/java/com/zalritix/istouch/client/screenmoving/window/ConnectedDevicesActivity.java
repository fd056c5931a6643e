/*
 * Shows the devices linked to the signed-in user and lets the user unlink them. Each onResume
 * empties devList, and initData then fetches the list from MsManager on a worker thread and posts
 * the result to mHandler. _onMessage fills devList, switches between the list and the no-device
 * text, and binds the adapter through updateView. The delete callback onClick reads a row index
 * from the view tag, asks for confirmation and calls removeRelationAsync, whose callback posts
 * REMOVE_SUCCESS with that index in arg2 or REMOVE_ERROR. Every message carries arg1 = 1, the only
 * arg1 value _onMessage acts on.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatro.framework.MsManager;
import com.elvatro.framework.thread.HttpAsyncCallback;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.ConnectedInfo;
import com.zalritix.istouch.client.screenmoving.entity.Devices;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.window.adapter.ConnectedDevicesAdapter;
import com.zalritix.istouch.client.screenmoving.window.view.ReleaseAlertDialog;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：已关联设备列表页面
 */
public class ConnectedDevicesActivity extends ISTouchWindowAdapter implements ConnectedDevicesAdapter.CallBack {

    private final String TAG = ConnectedDevicesActivity.class.getSimpleName();

    /**
     * Rows shown by the list: cleared on each resume, appended to on PARSER_END, shrunk by
     * position on REMOVE_SUCCESS, and handed to the adapter when it is first created.
     */
    List<Devices> devList = new ArrayList<Devices>();
    /**
     * Created by updateView on the first non-empty load and null until then, which is why onResume
     * checks it before notifying.
     */
    ConnectedDevicesAdapter adapter;
    /**
     * Read from MainApplication in initData; when it is null, neither the list request nor a
     * removal request is made.
     */
    private MsManager msManager;
    /**
     * Set in initData; its uid is sent with both the list request and the removal request.
     */
    private User user;
    private ListView devicesLv;
    private TextView noDevice;

    /**
     * Values for Message.what; each is sent with arg1 = 1 so that _onMessage's outer switch
     * accepts it.
     */
    private class WindowMessageID {
        // 解析结束
        private static final int PARSER_END = 0x01;
        // 解析出错
        private static final int PARSER_ERROR = 0x02;
        // 解除成功
        private static final int REMOVE_SUCCESS = 0x03;
        // 解除出错
        private static final int REMOVE_ERROR = 0x04;
    }

    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        Log.d(TAG, "_init() start");
        _initView();
        Log.d(TAG, "_init() end");
    }

    /**
     * Reloads on every resume, so returning to the screen fetches the list again instead of
     * reusing the earlier result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 显示菊花 开始加载数据
        _startLoadingDialog(getString(R.string.str_data_loading));
        // 避免数据重复
        devList.clear();
        // The adapter stays null until a load returns at least one device, so before that there is
        // nothing to notify.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        initData();
    }

    /**
     * Reads the device list on a worker thread and reports the outcome to mHandler as PARSER_END
     * (with the devices) or PARSER_ERROR.
     */
    private void initData() {
        // Writes a timestamp to stderr here and again when the worker thread starts, so the gap
        // between the two prints shows the thread start-up delay.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.err.println(df.format(new Date()));
        msManager = MainApplication.getmMsManager();
        user = ((MainApplication) (getApplication())).getmUser();
        // With no manager, no thread starts, no message arrives and devList stays empty. The
        // dialog close after this block runs as soon as the thread has been started, not when it
        // finishes; the handler cases close it again when the result arrives.
        if (msManager != null) {
            // getTVList是同步调用，会阻塞，所以要安排在子线程里
            new Thread(new Runnable() {

                @Override
                public void run() {
                    System.err.println(df.format(new Date()));
                    Log.d(TAG, "uid = " + user.getUid());
                    // Appending "" turns the uid into the String the call takes. The reply is read
                    // as JSON with an int code and a message field.
                    String result = msManager.getTVList(user.getUid() + "");
                    Log.d(TAG, "device result = " + result);
                    try {
                        // An empty reply and a JSON parse failure both post PARSER_ERROR without
                        // obj. Only a non-zero code puts the server's message text in obj.
                        if (TextUtils.isEmpty(result)) {
                            // 解析错误
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.what = WindowMessageID.PARSER_ERROR;
                            mHandler.sendMessage(msg);
                        } else {
                            //  正常显示
                            JSONObject json = new JSONObject(result);
                            int code = json.optInt("code");
                            // On code 0 the message field holds the device array as JSON text, so
                            // it is parsed a second time with JSONArray.
                            if (code == 0) {
                                String object = json.optString("message");
                                ConnectedInfo info = new ConnectedInfo(new JSONArray(object));
                                // 发送通知给VIEW; the devices go into devList, which the list shows, on the main thread
                                Message msg = new Message();
                                msg.arg1 = 1;
                                msg.what = WindowMessageID.PARSER_END;
                                msg.obj = info.getList();
                                mHandler.sendMessage(msg);
                            } else {
                                // 解析错误
                                Message msg = new Message();
                                msg.arg1 = 1;
                                msg.what = WindowMessageID.PARSER_ERROR;
                                msg.obj = json.optString("message");
                                mHandler.sendMessage(msg);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 解析异常
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.what = WindowMessageID.PARSER_ERROR;
                        mHandler.sendMessage(msg);
                    }
                }

            }).start();

        }
        // 隐藏菊花
        _stopLoadingDialog();
    }

    /**
     * Both initData and the removal callback post their results here; a message whose arg1 is not
     * 1 is handled only by the base class.
     */
    @Override
    protected void _onMessage(Message msg) {
        super._onMessage(msg);
        if (msg != null) {
            switch (msg.arg1) {
                case 1:
                    switch (msg.what) {
                        case WindowMessageID.PARSER_END:
                            // The cast matches the list that initData puts in obj for PARSER_END.
                            // Rows are appended, so the list is correct only because onResume
                            // cleared it first.
                            devList.addAll((List<Devices>) msg.obj);
                            // 隐藏菊花
                            _stopLoadingDialog();
                            // A non-empty result hides the placeholder, shows the list and binds
                            // or refreshes the adapter; an empty one shows the placeholder and
                            // never creates the adapter.
                            if (devList.size() > 0) {
                                noDevice.setVisibility(View.GONE);
                                devicesLv.setVisibility(View.VISIBLE);
                                updateView();
                            } else {
                                noDevice.setVisibility(View.VISIBLE);
                                devicesLv.setVisibility(View.GONE);
                            }
                            break;
                        case WindowMessageID.PARSER_ERROR:
                            // obj is null for empty or unparsable replies, and TextUtils.isEmpty
                            // treats null as empty, so those cases close the dialog without a
                            // toast.
                            if (!TextUtils.isEmpty((String) msg.obj)) {
                                Toast.makeText(getApplicationContext(), "获取关联设备失败！", Toast.LENGTH_LONG).show();
                            }
                            _stopLoadingDialog();
                            break;
                        case WindowMessageID.REMOVE_SUCCESS:
                            // 解除关联成功，从数据列表中删除删除项，更新UI
                            devList.remove(msg.arg2);
                            adapter.notifyDataSetChanged();
                            // 隐藏菊花
                            _stopLoadingDialog();
                            // Removing the last row shows the placeholder text again.
                            if (devList.size() == 0) {
                                noDevice.setVisibility(View.VISIBLE);
                                devicesLv.setVisibility(View.GONE);
                            }
                            break;
                        case WindowMessageID.REMOVE_ERROR:
                            // Only onError fills obj, so a non-zero code or an unparsable reply
                            // closes the dialog without a toast from here.
                            if (!TextUtils.isEmpty((String) msg.obj)) {
                                Toast.makeText(getApplicationContext(), "解除出现错误！", Toast.LENGTH_LONG).show();
                            }
                            _stopLoadingDialog();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Runs once from _init and keeps the list and placeholder views that _onMessage shows and
     * hides; the back arrow finishes the screen directly.
     */
    private void _initView() {
        setContentView(R.layout.connected_device_layout);
        devicesLv = (ListView) this.findViewById(R.id.devices_list_view);
        ImageView leftback = (ImageView) this.findViewById(R.id.img_back);
        leftback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConnectedDevicesActivity.this.finish();
            }
        });
        TextView mTitle = (TextView) this.findViewById(R.id.text_title);
        mTitle.setText(getString(R.string.guanlian_shebei));
        this.findViewById(R.id.v_layout_top_line).setVisibility(View.VISIBLE);
        noDevice = (TextView) this.findViewById(R.id.device_list_null);
    }

    /**
     * The first call builds the adapter on devList and attaches it to the list view; later calls
     * only notify it that devList has changed.
     */
    private void updateView() {
        if (adapter == null) {
            adapter = new ConnectedDevicesAdapter(this, this);
            adapter.setDataList(devList);
            devicesLv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the window only on the first key-down event and only while no
                // loading dialog is showing, so a held key or a press during a request does
                // nothing here. The key is still passed on to the base class.
                if (event.getRepeatCount() == 0 && !Loading.isShowing()) {
                    this._closeWindow(false);
                }
                break;
            default:
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return super._onKeyDown(keyCode, event);
    }

    // 删除按钮事件
    @Override
    public void onClick(final View view) {
        // The tag holds the row index as an Integer, which the adapter is expected to set on the
        // delete control.
        Log.i(TAG, "" + (Integer) view.getTag());
        final ReleaseAlertDialog ad = new ReleaseAlertDialog(this);
        ad.setMessage("确定要解除关联设备么？");
        ad.setPositiveButton("解除", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index is read when the user confirms and kept final so the async callback
                // can return it as arg2. For tag 0, the first row's anonymous uid is sent, and row
                // 0 is removed on success.
                final int deleteIndex = (Integer) view.getTag();
                String devId = devList.get(deleteIndex).getTvAnonymousUid();
                String uid = user.getUid() + "";
                _startLoadingDialog("正解除关联设备...");
                if (msManager != null) {
                    Log.d(TAG, "before remove");
                    // The call returns before any reply, so the confirm dialog below is dismissed
                    // while the loading dialog stays up until the callback's message arrives.
                    msManager.removeRelationAsync(devId, uid, new HttpAsyncCallback() {

                        @Override
                        public void onError(Exception arg0) {
                            // This runs on a pool thread; REMOVE_ERROR carries the error as obj, so
                            // _onMessage shows the toast on the main thread.
                            Log.e(TAG, "error" + arg0.toString());
                            // 发送通知给VIEW
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.what = WindowMessageID.REMOVE_ERROR;
                            msg.obj = arg0.toString();
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onData(String data) {
                            // A reply counts as success only when it is non-empty, parses and has
                            // code 0; every other path posts REMOVE_ERROR, so the loading dialog
                            // closes and the row stays.
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    int code = json.optInt("code");
                                    if (code == 0) {
                                        // 发送通知给VIEW
                                        Message msg = new Message();
                                        msg.arg1 = 1;
                                        msg.what = WindowMessageID.REMOVE_SUCCESS;
                                        msg.arg2 = deleteIndex;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        // 发送通知给VIEW
                                        Message msg = new Message();
                                        msg.arg1 = 1;
                                        msg.what = WindowMessageID.REMOVE_ERROR;
                                        mHandler.sendMessage(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ConnectedDevicesActivity.this, "解除出现错误", Toast.LENGTH_SHORT)
                                            .show();
                                    // 发送通知给VIEW
                                    Message msg = new Message();
                                    msg.arg1 = 1;
                                    msg.what = WindowMessageID.REMOVE_ERROR;
                                    mHandler.sendMessage(msg);
                                }
                            } else {
                                // an empty reply is a failed removal: the wait ends and the row stays
                                Message msg = new Message();
                                msg.arg1 = 1;
                                msg.what = WindowMessageID.REMOVE_ERROR;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
                    Log.d(TAG, "after remove");
                }
                ad.dismiss();
            }
        });
        ad.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no request is made and the loading dialog is
                // never shown.
                ad.dismiss();
            }
        });
    }

    /**
     * Both helpers wrap the static Loading dialog, so one indicator is shared across the screen,
     * and _onKeyDown checks it through Loading.isShowing.
     */
    private void _startLoadingDialog(String hint) {
        Loading.show(this, "", hint);
    }

    private void _stopLoadingDialog() {
        Loading.close();
    }
}
