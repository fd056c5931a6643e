package com.elvatro.framework.data;

/**
 * <PRE>
 * app和stb基本信息类
 * </PRE>
 *
 */
public class DeviceBaseInfo {
	/**
	 * Every field starts as the literal "default" except the device type, which starts as the box
	 * type.
	 */
	public String mDeviceType = DeviceType.IS_BOX;// 设备类型
	public String mDeviceTag = "default";// 设备的唯一标示
	public String mJid = "default";// 设备的Jid
	public String mJidAddr = "default";// stb ip:port
	public String mUserCenterAddr = "default";// oss本地地址
	public String mNickName = "default";
	public String mTvName = "default";
	public String mTemplateId = "default";
	public String mFaceImg = "default";
	public String mMsServerDomain = "default";// ms server domain
}
