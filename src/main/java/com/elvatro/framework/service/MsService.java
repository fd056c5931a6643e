package com.elvatro.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elvatro.framework.business.MessageDispatch;

public class MsService extends Service {
    private static final String TAG = MsService.class.getSimpleName();
    private MessageDispatch mMessageDispatch;

    /**
     * The dispatcher is created once per service instance, so every start command and onDestroy
     * act on the same object.
     */
    public MsService() {
        mMessageDispatch = new MessageDispatch();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() start");
        Log.d(TAG, "onCreate() end");
    }

    /**
     * 参数：intent sender 发过来的数据 flags 附加的数据 startId 服务 ID service ID callerId
     * 对本次通讯分配的服务ID
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() start");
        if (intent != null) {
            String DeviceTag = intent.getStringExtra("deviceTag");
            Log.e(TAG, "onStartCommand() DeviceTag=" + DeviceTag);

            String DeviceType = intent.getStringExtra("deviceType");
            String DeviceJid = intent.getStringExtra("deviceJid");
            String DeviceTemplateId = intent.getStringExtra("templateId");
            
            // Each start command restarts dispatching: stop first, then start again with this
            // service as context.
            mMessageDispatch.stop();
            mMessageDispatch.start(this);
        } else {
            Log.e(TAG, "onStartCommand(): intent is null!");
            mMessageDispatch.start(this);
        }
        Log.d(TAG, "onStartCommand() end");
        // After a kill the system may call this again with a null intent, which logs and
        // starts the dispatcher again.
        return START_STICKY; // 服务被kill的时候 它会自动在后台重启（即执行了onCreate（））
    }

    /**
     * 对Activity相应
     */
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service.
        return null;
    }

    // 结束服务
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() start");
        mMessageDispatch.stop();
        Log.d(TAG, "onDestroy() end");
    }
}
