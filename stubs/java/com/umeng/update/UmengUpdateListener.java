/*
 * Stand-in for the Umeng update SDK's listener (com.umeng.update, not served by any registry).
 * updateStatus as in Umeng: 0 update, 1 no update, 2 not on Wi-Fi, 3 timeout.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
