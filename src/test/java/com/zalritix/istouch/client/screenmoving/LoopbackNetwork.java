package com.zalritix.istouch.client.screenmoving;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.robolectric.shadows.ShadowWifiInfo;

/** Gives the phone a Wi-Fi on loopback (ip 127.0.0.1, netmask 255.255.255.255), so every address the code computes is 127.0.0.1. */
public final class LoopbackNetwork {

	/** 127.0.0.1 in the low-byte-first order of DhcpInfo and WifiInfo. */
	private static final int LOOPBACK = 0x0100007F;

	private LoopbackNetwork() {
	}

	public static void apply(Context context) throws Exception {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = LOOPBACK;
		dhcp.netmask = 0xFFFFFFFF;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
	}
}
