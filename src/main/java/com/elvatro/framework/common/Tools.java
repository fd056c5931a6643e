/*
 * Static helpers that read the device's network and location state and build the JSON device
 * description. getDeviceInfo is the main path: it asks getNetworkType for the active connection
 * and returns an empty string when none is found. Otherwise it combines GlobalData's device info
 * with the local IPv4 address and a gateway read through getSystemProperties, and records the SSID
 * in GlobalData. The remaining methods are standalone lookups plus a number formatter.
 */
package com.elvatro.framework.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.elvatro.framework.data.DeviceBaseInfo;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	private static final String TAG = Tools.class.getSimpleName();

	public static String getLocalIP() {
		Log.d(TAG, "getLocalIP() start");
		String szIp = "";
		try {
			Enumeration<NetworkInterface> mEnumeration = NetworkInterface
					.getNetworkInterfaces();
			while (mEnumeration.hasMoreElements()) {
				NetworkInterface intf = mEnumeration.nextElement();
				Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses();
				while (enumIPAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIPAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							String ip = inetAddress.getHostAddress().toString();
							szIp = ip;
							// The break leaves only the address loop, so each interface with a
							// non-loopback IPv4 address overwrites szIp; the result is that of the
							// last such interface, or an empty string if none exists or
							// enumeration fails.
							break;
						}
					}
				}
			}
		} catch (SocketException e) {
			System.err.print("error");
		}
		Log.d(TAG, "getLocalIP() end");
		return szIp;
	}

	public static String getSystemProperties(String key) {
		Log.d(TAG, "getSystemProperties() start key=" + key);
		String result = null;
		try {
			// android.os.SystemProperties is not in the public SDK, so its get(String) is reached
			// by reflection; the method is static, so the first invoke argument is ignored. Any
			// failure leaves result null.
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method getter = clazz.getMethod("get", String.class);
			result = (String) getter.invoke(clazz, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getSystemProperties() end result=" + result);
		return result;
	}

	public static String getWifiGateway(Context context) {
		Log.d(TAG, "getGateway() start.");
		WifiManager wifi_service = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();

		// DhcpInfo stores the gateway as an int; Formatter turns it into dotted-quad text.
		String result = Formatter.formatIpAddress(dhcpInfo.gateway);
		Log.d(TAG, "getGateway() end result =" + result);
		return result;
	}

	public static Location getLocation(Context context) {
		if (context == null) {
			Log.d(TAG, "getLocation() is null");
			return null;
		}
		LocationManager locManger = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS's last fix is preferred, and the network provider is consulted only when GPS has
		// none; the method can still return null.
		Location loc = locManger
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null) {
			loc = locManger
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return loc;
	}

	public static String getDeviceInfo(Context mContext, String szTvId,
			Location loc) {
		Log.d(TAG, "getDeviceInfo() start deviceId=" + szTvId);
		String result = "";
		int connectType = getNetworkType(mContext);
		// -1: no network connected
		if (connectType == -1) {
			Log.d(TAG, "getDeviceInfo() end network is not connect");
			return result;
		}
		// GlobalData must already hold a DeviceBaseInfo, as its fields are read below without a
		// null check.
		DeviceBaseInfo baseInfo = GlobalData.getInstance().getDeviceBaseInfo();
		JSONObject object = new JSONObject();
		try {
			if (szTvId != null && szTvId.length() > 0) {
				object.putOpt("tvAnonymousUid", szTvId);
				object.putOpt("result", "true");
			}
			// putOpt skips null values, so unset DeviceBaseInfo fields simply do not appear in the
			// JSON.
			object.putOpt("type", baseInfo.mDeviceType);
			object.putOpt("jId", baseInfo.mJid);
			object.putOpt("typeId", baseInfo.mDeviceTag);
			object.putOpt("intranetIp", getLocalIP());
			object.putOpt("nickName", baseInfo.mNickName);
			object.putOpt("serviceAddr", baseInfo.mUserCenterAddr);
			object.putOpt("jIdAddr", baseInfo.mJidAddr);
			object.putOpt("faceImg", baseInfo.mFaceImg);

			// The gateway comes from the dhcp system property of the matching interface: eth0 for
			// ethernet and PPPoE, wlan0 for WLAN and also for mobile. WLAN and mobile also update
			// GlobalData's SSID, mobile with the fixed value gprs.
			switch (connectType) {
			case 1: // ethernet
				object.putOpt("gateWay",
						getSystemProperties("dhcp.eth0.gateway"));
				break;
			case 2: // wlan
				object.putOpt("gateWay",
						getSystemProperties("dhcp.wlan0.gateway"));
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				object.putOpt("ssid", wifiInfo.getSSID());
				GlobalData.getInstance().setSsid(wifiInfo.getSSID());

				break;
			case 4: // mobile
				GlobalData.getInstance().setSsid("gprs");
				object.putOpt("gateWay",
						getSystemProperties("dhcp.wlan0.gateway"));
				break;
			case 3: // PPPoE
				object.putOpt("gateWay",
						getSystemProperties("dhcp.eth0.gateway"));
				break;
			default:
				break;
			}

			// Device types other than APP also report the template id and TV name.
			if (!"APP".equals(GlobalData.getInstance().getDeviceBaseInfo().mDeviceType)) {
				object.putOpt("templateId", baseInfo.mTemplateId);
				object.putOpt("tvName", baseInfo.mTvName);
			}

			result = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure yields the same empty string as the no-network case.
			result = "";
		}
		Log.d(TAG, "getDeviceInfo() end result =" + result);
		return result;
	}

	public static String getSsid(Context context) {
		Log.d(TAG, "getSsid() start.");
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String result = wifiInfo.getSSID();
		Log.d(TAG, "getSsid() end result =" + result);
		return result;
	}

	/**
	 * Returns 2 for wlan, 1 for ethernet, 4 for mobile, 3 for PPPoE and -1
	 * when no network is connected.
	 */
	public static int getNetworkType(Context context) {
		Log.d(TAG, "getNetworkType() start.");
		int result = -1;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;

		if (cm == null) {
			Log.d(TAG, "getNetworkType() end result=unknown.");
			return result;
		}

		// Checks run in a fixed priority: a connected WLAN wins over ethernet, which wins over
		// mobile. PPPoE is reported only when none of the three is connected, by looking for a
		// ppp0 interface.
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			state = wifiInfo.getState();
			if (state == NetworkInfo.State.CONNECTED) {
				result = 2;
				Log.d(TAG, "getNetworkType() result=WLAN0.");
				return result;
			}
		}

		NetworkInfo ethInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		if (ethInfo != null) {
			state = ethInfo.getState();
			if (state == NetworkInfo.State.CONNECTED) {
				result = 1;
				Log.d(TAG, "getNetworkType() result=EHT0.");
				return result;
			}
		}

		NetworkInfo mobileInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null) {
			state = mobileInfo.getState();
			if (state == NetworkInfo.State.CONNECTED) {
				result = 4;
				Log.d(TAG, "getNetworkType() result=GPRS.");
				return result;
			}
		}
		if (_hasPPPoEInterface()) {
			result = 3;
			Log.d(TAG, "getNetworkType() result=PPP0.");
			return result;
		}

		Log.d(TAG, "getNetworkType() end result=unknown.");
		return result;
	}

	public static String convertFormat(double num) {
		Log.d(TAG, "convertFormat() start num=" + num);
		String tmp = String.valueOf(num);
		// String.valueOf uses scientific notation for very small or large values, so those are
		// rewritten in plain digits first; for example 1.0E-5 becomes 0.000010.
		if (tmp.indexOf("E") >= 0) {
			tmp = BigDecimal.valueOf(num).toPlainString();
		}
		String result = "";
		int index = tmp.indexOf(".");
		if (index <= 0) {
			result = tmp;
		} else if (tmp.length() > (index + 5)) {
			result = tmp.substring(0, index + 5);
		} else {
			result = tmp;
		}
		Log.d(TAG, "convertFormat() start end=" + result);
		return result;
	}

	public static boolean isWifiActive(Context icontext) {

		Context context = icontext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {

					// Matches on the type name text WIFI rather than a type constant, and only a
					// connected entry counts.
					if (info[i].getTypeName().equals("WIFI")
							&& info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean _hasPPPoEInterface() {
		Log.d(TAG, "_hasPPPoEInterface() start.");
		List<String> nameList = new ArrayList<String>();

		try {
			// All interface names are collected first; if enumeration throws, the partial list is
			// still searched, and an empty one gives false.
			for (Enumeration<NetworkInterface> nis = NetworkInterface
					.getNetworkInterfaces(); nis.hasMoreElements();) {
				NetworkInterface intf = nis.nextElement();
				nameList.add(intf.getName());
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		boolean result = false;
		for (int i = 0; i < nameList.size(); i++) {
			// contains rather than equals, so any interface name that includes ppp0 matches.
			if (nameList.get(i).contains("ppp0")) {
				result = true;
				break;
			}
		}
		Log.d(TAG, "_hasPPPoEInterface() end result = " + result);
		return result;
	}
}
