package com.zalritix.istouch.client.screenmoving.window.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

/**
 * Confirmation dialog with the release_dialog look. It is shown as soon as it is built; each
 * setXxxButton adds a button, in call order, whose listener runs on click (the listener dismisses
 * it when it should close).
 */
public class ReleaseAlertDialog {

	private final Context mContext;
	private final AlertDialog mDialog;
	private final TextView mMessage;
	private final LinearLayout mButtonLayout;

	public ReleaseAlertDialog(Context context) {
		mContext = context;
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.release_dialog);
		mMessage = (TextView) window.findViewById(R.id.message);
		mButtonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		_addButton(text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		_addButton(text, listener);
	}

	private void _addButton(String text, View.OnClickListener listener) {
		Button button = new Button(mContext);
		button.setText(text);
		button.setOnClickListener(listener);
		mButtonLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
