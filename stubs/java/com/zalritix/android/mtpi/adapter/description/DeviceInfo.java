/*
 * Stand-in for the set-top-box control library's DeviceInfo (com.zalritix.android.mtpi, not
 * served by any registry): what box discovery reports about one box and what connect() needs
 * back (ip, protocol, ext), with its id, name and whether it asks for a password.
 */
package com.zalritix.android.mtpi.adapter.description;

public class DeviceInfo {

	private final String mIp;
	private final String mDeviceID;
	private final int mProtocol;
	private final Object mExt;
	private String mName;
	private boolean mPasswordFlag;

	public DeviceInfo(String ip, String deviceId, int protocol, Object ext) {
		mIp = ip;
		mDeviceID = deviceId;
		mProtocol = protocol;
		mExt = ext;
	}

	public String getIp() {
		return mIp;
	}

	public String getDeviceID() {
		return mDeviceID;
	}

	public int getProtocol() {
		return mProtocol;
	}

	public Object getExt() {
		return mExt;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public boolean getPasswordFlag() {
		return mPasswordFlag;
	}

	public void setPasswordFlag(boolean passwordFlag) {
		mPasswordFlag = passwordFlag;
	}

	@Override
	public String toString() {
		return "DeviceInfo[" + mName + " " + mIp + " " + mDeviceID + "]";
	}
}
