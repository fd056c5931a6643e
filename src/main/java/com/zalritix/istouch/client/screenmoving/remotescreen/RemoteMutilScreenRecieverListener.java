/*
 * Callback pair through which RemoteMutilScreenReceiver delivers parsed sync times and action
 * results.
 */
package com.zalritix.istouch.client.screenmoving.remotescreen;

public interface RemoteMutilScreenRecieverListener {

    void async(int time);

    void onOperate(String type, int resultCode, int programId);

}
