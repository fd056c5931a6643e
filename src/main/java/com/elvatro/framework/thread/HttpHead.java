/*
 * Builds the full URL for each server endpoint by prefixing the fixed path with one static domain.
 * setServerDomain must be called before any request; until then each getter returns only the path.
 */
package com.elvatro.framework.thread;

/**
 * <PRE>
 * 服务器请求路径
 * </PRE>
 *
 */
public class HttpHead {
	// 服务器路径
	private static String mServerDomain = "";

	public static void setServerDomain(String serverDomain) {
		mServerDomain = serverDomain;
	}

	// 上报设备信息
	public static String getReportDeviceInfo() {
		return mServerDomain + "/yst-ms-facade/ms_is_together";
	}

	// 拉取手机列表
	public static String getGetPhoneList() {
		return mServerDomain + "/yst-ms-facade/ms_get_phoneList";
	}

	// 拉取TV列表
	public static String getGetTVList() {
		return mServerDomain + "/yst-ms-facade/ms_get_tvList";
	}

	// 进入群聊/创建聊天室
	public static String getEnterRelation() {
		return mServerDomain + "/yst-ms-facade/ms_enter_relation";
	}

	// 退出群聊/关闭聊天室
	public static String getRemoveRelation() {
		return mServerDomain + "/yst-ms-facade/ms_remove_relation";
	}

	// 手机照屏
	public static String getMsPhoneScreenProjection() {
		return mServerDomain + "/yst-ms-facade/ms_phone_screenProjection";
	}
	
	//更新手机信息
	public static String getUpdatePhoneInfo() {
		return mServerDomain + "/yst-ms-facade/ms_update_phoneInfo";
	}

}
