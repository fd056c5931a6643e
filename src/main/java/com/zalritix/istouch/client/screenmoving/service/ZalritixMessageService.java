/*
 * Runs as a started service that logs the device into XMPP using saved preferences. onCreate
 * registers the login broadcast receiver. Both that receiver and onStartCommand call startXmpp,
 * which reads the credentials, then on a new thread prepares the shared XmppConnection, logs in
 * and publishes a vCard carrying the saved face image URL. The static hadLogin flag is set only
 * after a successful login and is cleared on create and destroy.
 */
package com.zalritix.istouch.client.screenmoving.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.msg.xmpp.VCardManager;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;

/**
 * Keeps the XMPP session logged in. A login is attempted on every start command and on each
 * com.zalritix.xmpp.mobile.LOGIN broadcast.
 */
public class ZalritixMessageService extends Service {

    private static final String TAG = "ZalritixMessageService";

    /**
     * address, jid, xmppCode and icon are written by startXmpp on the calling thread and read
     * afterwards by the login thread it starts.
     */
    private String address;

    private String jid;

    private String xmppCode;

    private String icon;

    private BroadcastReceiver reciever;

    /**
     * Static, so it is shared across instances and can be read without a reference to the service.
     */
    public static boolean hadLogin = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands and the
        // broadcast.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hadLogin = false;
        reciever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                startXmpp();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalritix.xmpp.mobile.LOGIN");
        registerReceiver(reciever, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startXmpp does not check hadLogin, so every start command attempts a fresh connection
        // and login.
        startXmpp();
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    protected void startXmpp() {
        try {

            BasePreferences preference = new BasePreferences(this);
            // A missing flag reads as false, so nothing is attempted until the preference has been
            // set to true.
            boolean isLogin = preference.getBooleanData("isLogin");
            if (!isLogin) {
                return;// 用户未登录
            }
            jid = preference.getStringData("jid");
            xmppCode = preference.getStringData("xmppCode");
            address = preference.getStringData("xmppAddress");
            icon = preference.getStringData("faceImg");
            if (TextUtils.isEmpty(jid)) {
                return;// xmpp登录信息获取失败
            }
            if (TextUtils.isEmpty(address)) {
                address = ConstantValues.xmppAddress;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Network work runs off the main thread, since Android disallows it there; startXmpp
        // returns before the login finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppConnection.getInstance().initConnection(address, 5222);
                    Log.i(TAG, "address:" + address);
                    Log.i(TAG, "jid:" + jid);
                    XmppConnection.getInstance().setContext(ZalritixMessageService.this);
                    boolean result = XmppConnection.getInstance().Login(jid, xmppCode);
                    if (result) {
                        Log.i(TAG, "Xmpp Login Success");
                        VCardManager vCardManager = XmppConnection.getInstance().getvCardManager();
                        VCard vCard = new VCard();
                        vCard.setPhotoType("URL");
                        vCard.setPhotoVal(icon);
                        // A failed vCard publish is caught here so that a successful login still
                        // sets hadLogin.
                        try {
                            vCardManager.publish(vCard);
                        } catch (JaxmppException e) {
                            e.printStackTrace();
                        }
                        hadLogin = true;
                    } else {
                        Log.i(TAG, "Xmpp Login failed");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    @Override
    public void onDestroy() {
        if (reciever != null) {
            unregisterReceiver(reciever);
        }
        hadLogin = false;
        super.onDestroy();
    }
}
