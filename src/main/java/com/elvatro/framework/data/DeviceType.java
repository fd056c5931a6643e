package com.elvatro.framework.data;

/**
 * <PRE>
 * 设备类型
 * </PRE>
 *
 */
public class DeviceType {
	/**
	 * Type strings stored in the device info fields; the box is the default.
	 */
	public static final String IS_BOX = "DEVICE";// stb
	public static final String PHONE = "APP";
}
