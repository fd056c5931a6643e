/*
 * Stand-in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud, not served by any
 * registry): keeps the parameters it is given and reports to its InitListener, on the main thread
 * after creation as the SDK does, whether SpeechUtility was created. The recognising itself is
 * done by the stand-in RecognizerDialog.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

	private final Map<String, String> mParams = new HashMap<String, String>();

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		final int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.MSP_ERROR_NOT_INIT;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(code);
				}
			});
		}
		return new SpeechRecognizer();
	}

	/** PARAMS with a null value clears every parameter, as in the SDK. */
	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			mParams.clear();
		} else {
			mParams.put(key, value);
		}
		return true;
	}

	public void cancel() {
	}

	public void destroy() {
		mParams.clear();
	}
}
