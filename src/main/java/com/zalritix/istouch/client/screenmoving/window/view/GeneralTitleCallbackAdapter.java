package com.zalritix.istouch.client.screenmoving.window.view;

/**
 * GeneralTitleCallback that ignores every click; override the ones a screen handles.
 */
public class GeneralTitleCallbackAdapter implements GeneralTitleCallback {

	@Override
	public void imageBackInterface() {
	}

	@Override
	public void collectImageInterface() {
	}

	@Override
	public void recentlyImageInterface() {
	}

	@Override
	public void searchImageInterface() {
	}
}
