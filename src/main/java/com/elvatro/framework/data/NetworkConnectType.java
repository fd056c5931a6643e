package com.elvatro.framework.data;

/**
 * <PRE>
 * 网络连接类型
 * </PRE>
 *
 */
public class NetworkConnectType {
	/**
	 * Plain int codes: -1 means unknown, and known links run from 1 to 4.
	 */
	public static final int UNKNOWN = -1;// 未知状态
	public static final int EHT0 = 1;// 有线网络
	public static final int WLAN0 = 2;// 无线网络
	public static final int PPP0 = 3;// 电话网络(2g/3g网络）
	public static final int GPRS = 4;// GPRS
}
