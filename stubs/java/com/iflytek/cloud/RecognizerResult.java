/*
 * Stand-in for the iFlytek speech SDK's RecognizerResult (com.iflytek.cloud, not served by any
 * registry): the recognised text in the SDK's JSON form.
 */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String mResult;

	public RecognizerResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}
