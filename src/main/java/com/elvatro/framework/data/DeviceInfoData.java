/*
 * Holds location, network and identity details of a phone or set-top box as a plain mutable bean
 * with one getter and setter per field. Every field starts with a placeholder ("default", 0 or
 * false), so a getter returns null only after a setter has stored null. Nothing is synchronized,
 * so sharing one instance across threads needs outside locking.
 */
package com.elvatro.framework.data;

/**
 * <PRE>
 * 获取 手机或stb设备信息数据类
 * </PRE>
 *
 */
public class DeviceInfoData {
	/**
	 * Boxed Double, so setLongitude(null) is accepted, and a caller that unboxes the getter's
	 * result would then get a NullPointerException.
	 */
	private Double longitude = 0d;// 获取所有的经纬
	/**
	 * Same boxed-Double rule as longitude: the default is 0, and null is possible only after a
	 * setter stores it.
	 */
	private Double latitude = 0d;// 获取所有的经纬
	private String internetIP = "default";// 公网ip地址

	private String intranetIP = "default";// 局域网ip地址
	private String ssid = "default";// 局域ssid
	private String gateWay = "default";// 出口网关
	/**
	 * Starts as the set-top box type string; a phone-side caller must overwrite it with setType.
	 */
	private String type = DeviceType.IS_BOX;// 手机烧写的设备类型
	private String typeID = "default";// 设置的一个唯一的ID
	/**
	 * Read through isResult rather than a get-prefixed getter; stays false until a caller sets it.
	 */
	private boolean result = false;// 是否获取结果
	private String deviceId = "default";// 设备的序列号
	private String jId = "default";// 设备的jid
	private String templateId = "default";
	private String nickName = "default";
	private String serviceAddr = "default";
	private String jIdAddr = "default";
	private String tvName = "default";
	private String faceImage = "default";

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getInternetIP() {
		return internetIP;
	}

	public void setInternetIP(String internetIP) {
		this.internetIP = internetIP;
	}

	public String getIntranetIP() {
		return intranetIP;
	}

	public void setIntranetIP(String intranetIP) {
		this.intranetIP = intranetIP;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getGateWay() {
		return gateWay;
	}

	public void setGateWay(String gateWay) {
		this.gateWay = gateWay;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * The getter and setter are named getJid and setJid, but the field is spelled jId, so
	 * reflection-based mappers that match field names may not line up.
	 */
	public String getJid() {
		return jId;
	}

	public void setJid(String jid) {
		this.jId = jid;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getServiceAddr() {
		return serviceAddr;
	}

	public void setServiceAddr(String serviceAddr) {
		this.serviceAddr = serviceAddr;
	}

	/**
	 * Accessor for jIdAddr, the host:port text for the device, in the same form as mJidAddr in
	 * DeviceBaseInfo.
	 */
	public String getJIdAddr() {
		return jIdAddr;
	}

	public void setJIdAddr(String jIdAddr) {
		this.jIdAddr = jIdAddr;
	}

	public String getTvName() {
		return tvName;
	}

	public void setTvName(String tvName) {
		this.tvName = tvName;
	}

	public String getFaceImage() {
		return faceImage;
	}

	public void setFaceImage(String faceImage) {
		this.faceImage = faceImage;
	}

}
