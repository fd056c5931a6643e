package com.zalritix.istouch.client.screenmoving.window;

import android.app.ProgressDialog;

/**
 * Base of the recorder screens (MediaPreviewActivity): a window with a progress dialog that closes
 * with the window.
 */
public class BaseActivity extends ISTouchWindowAdapter {

	private ProgressDialog mProgressDialog;

	/** Shows the progress dialog with this title and message. */
	public void showProgress(String title, String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	@Override
	protected void _finish() {
		super._finish();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
