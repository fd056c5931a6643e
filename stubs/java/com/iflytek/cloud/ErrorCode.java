/*
 * Stand-in for the iFlytek speech SDK's error codes (com.iflytek.cloud, not served by any
 * registry), with the values the SDK uses.
 */
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	/** SpeechUtility.createUtility was not called. */
	public static final int MSP_ERROR_NOT_INIT = 10111;
	/** Nothing was said. */
	public static final int MSP_ERROR_NO_DATA = 10118;
}
