package com.zalritix.istouch.client.screenmoving.api;

import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.android.mtpi.business.appmgr.AppManager;

import java.util.ArrayList;

/**
 * Echoes of the set-top box, delivered by ApiManager on the main thread to the callback that is set.
 */
public interface EventCallback {

	/**
	 * One call per box that answers deviceDiscovery. tag has the form "Name(id)".
	 */
	void onDeviceDiscoveryEcho(DeviceInfo deviceInfo, String tag);

	void onConnectEcho(boolean result);

	/**
	 * The link to the connected box dropped.
	 */
	void onDisconnect();

	boolean onGetAppListEcho(ArrayList<AppManager.AppInfo> appList);

	/**
	 * @param state 1 playing, 2 paused
	 */
	boolean onGetPlayerStateEcho(int state);

	/**
	 * @param seconds position of the box's player
	 */
	boolean onGetSeekEcho(int seconds);

	/**
	 * @param name the name the media was shown with
	 * @param duration in milliseconds
	 */
	boolean onShowVideoEcho(String name, int duration);
}
