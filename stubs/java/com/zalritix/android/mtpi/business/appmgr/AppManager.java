/*
 * Stand-in for the set-top-box control library's AppManager (com.zalritix.android.mtpi, not
 * served by any registry), used only as the holder of AppInfo: one app installed on the box.
 */
package com.zalritix.android.mtpi.business.appmgr;

public class AppManager {

	public static class AppInfo {
		public String mName;
		public String mPackageName;

		public AppInfo(String packageName, String name) {
			mPackageName = packageName;
			mName = name;
		}
	}
}
