package com.zalritix.istouch.client.screenmoving.window.view;

/**
 * Clicks on the buttons of GeneralTitleLayout.
 */
public interface GeneralTitleCallback {
	void imageBackInterface();

	void collectImageInterface();

	void recentlyImageInterface();

	void searchImageInterface();
}
