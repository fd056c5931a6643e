package com.zalritix.istouch.client.screenmoving.window.view;

/**
 * Told by MyScrollLayout which page is shown after a swipe.
 */
public interface OnViewChangeListener {
	void OnViewChange(int view);
}
