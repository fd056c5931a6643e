package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

/**
 * QR scanner. The camera is a device, so this stands in for it: the scanned text is typed or
 * given in the finder field, and the button returns it as a scanner would, RESULT_OK with the
 * String extra "result" (AddFriendActivity and FriendListActivity read a JSON with "userid").
 */
public class MipcaActivityCapture extends ISTouchWindowAdapter {
	private final static String TAG = MipcaActivityCapture.class.getSimpleName();

	private EditText mScanText;

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.text_title)).setText(R.string.scan);
		mScanText = (EditText) findViewById(R.id.viewfinder_view);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_closeWindow(false);
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mScanText.getText().toString().trim();
				if (text.length() > 0) {
					handleDecode(text);
				}
			}
		});
		Log.d(TAG, "_init() end");
	}

	/** Returns the scanned text to the caller. */
	public void handleDecode(String text) {
		Log.d(TAG, "handleDecode() " + text);
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		_closeWindow(false);
	}
}
