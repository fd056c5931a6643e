package com.zalritix.istouch.client.screenmoving.api;

import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.android.mtpi.business.appmgr.AppManager;

import java.util.ArrayList;

/**
 * EventCallback that ignores every echo; screens override the ones they need.
 */
public class EventCallbackAdapter implements EventCallback {

	@Override
	public void onDeviceDiscoveryEcho(DeviceInfo deviceInfo, String tag) {
	}

	@Override
	public void onConnectEcho(boolean result) {
	}

	@Override
	public void onDisconnect() {
	}

	@Override
	public boolean onGetAppListEcho(ArrayList<AppManager.AppInfo> appList) {
		return false;
	}

	@Override
	public boolean onGetPlayerStateEcho(int state) {
		return false;
	}

	@Override
	public boolean onGetSeekEcho(int seconds) {
		return false;
	}

	@Override
	public boolean onShowVideoEcho(String name, int duration) {
		return false;
	}
}
