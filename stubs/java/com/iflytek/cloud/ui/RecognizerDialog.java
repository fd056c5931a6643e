/*
 * Stand-in for the iFlytek speech SDK's RecognizerDialog (com.iflytek.cloud.ui, not served by any
 * registry): there is no speech service, so the user types what they would say into the dialog's
 * EditText. OK hands the listener the text as a final iFlytek dictation result
 * ({"sn":1,"ls":true,"ws":[{"cw":[{"w":text}]}]}), or, with nothing typed, the SDK's "no speech"
 * error.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {

	private final EditText mInput;
	private RecognizerDialogListener mListener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		setTitle("请说话");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mInput = new EditText(context);
		mInput.setSingleLine(true);
		layout.addView(mInput);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_deliver();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	@Override
	public void show() {
		mInput.setText("");
		super.show();
	}

	private void _deliver() {
		String text = mInput.getText().toString().trim();
		RecognizerDialogListener listener = mListener;
		if (listener == null) {
			dismiss();
		} else if (text.length() == 0) {
			listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA));
		} else {
			try {
				JSONObject word = new JSONObject().put("w", text);
				JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
				JSONObject result = new JSONObject().put("sn", 1).put("ls", true)
						.put("ws", new JSONArray().put(ws));
				listener.onResult(new RecognizerResult(result.toString()), true);
			} catch (JSONException e) {
				listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA));
			}
		}
	}
}
