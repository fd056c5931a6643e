package com.zalritix.istouch.framework.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

/**
 * 输入框: one text-input dialog at a time, with an OK and a cancel button.
 */
public class Input {

	private static final String TAG = Input.class.getSimpleName();

	private static AlertDialog mDialog = null;
	private static EditText mEditText = null;

	/**
	 * @param maxLength most characters the field takes
	 */
	public static void show(Context context, int maxLength, String title, String okText,
			String cancelText, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		Log.d(TAG, "show() start");
		close();
		mEditText = new EditText(context);
		mEditText.setSingleLine(true);
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		mDialog = new AlertDialog.Builder(context).setTitle(title).setView(mEditText)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).create();
		mDialog.show();
		Log.d(TAG, "show() end");
	}

	/**
	 * @return the text typed, or null when no dialog was shown
	 */
	public static String getInputText() {
		return mEditText == null ? null : mEditText.getText().toString();
	}

	public static void close() {
		Log.d(TAG, "close() start");
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		Log.d(TAG, "close() end");
	}
}
