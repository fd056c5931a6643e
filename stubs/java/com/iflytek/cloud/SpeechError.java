/*
 * Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.cloud, not served by any
 * registry).
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	public SpeechError(int errorCode) {
		super("speech error " + errorCode);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
