/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud, not served by any
 * registry): records that the speech component was set up; no speech service stands behind it.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility sUtility;

	private SpeechUtility() {
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		sUtility = new SpeechUtility();
		return sUtility;
	}

	public static synchronized SpeechUtility getUtility() {
		return sUtility;
	}
}
