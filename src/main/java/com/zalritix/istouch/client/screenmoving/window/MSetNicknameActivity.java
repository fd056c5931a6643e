/*
 * Collects a nickname after registration and sends it to the server as a user-info update. Each
 * submit reads the uid and sk that registration saved in preferences and passes them as a "uid^sk"
 * key alongside the request. Skipping uses the phone number handed over in the intent as the
 * nickname. A text watcher truncates long input and clears input that fails isNick. A zero result
 * code opens MSetIconActivity with the nickname; any other code shows a retry toast.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MSetNicknameActivity extends ISTouchWindowAdapter {

	private final static String TAG = MSetNicknameActivity.class.getSimpleName();

	private ImageView mImageBack;
	private EditText mNickname;
	private Button mJump, mNext;
	/**
	 * Filled from the "phoneNumber" extra set by MRegisterActivity. It is null if the extra is
	 * absent.
	 */
	private String phoneNumber;
	/**
	 * Written by the watcher and both buttons. _onMessage forwards whatever value was set last.
	 */
	private String nickName;
	private List<Map<String, Object>> mServiceAddrList = null;

	private class WindowMessageID {
		/**
		 * arg1 carries the server code: 0 means success, and -1 is used for network or parse
		 * failures.
		 */
		private static final int EDIT_USER_INFO_RESULT = 1;
	}

	@Override
	/**
	 * 初始化方法
	 */
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);

		initView();
		initData();

		Log.d(TAG, "_init() end");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Log.d(TAG, "initData() start");
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		Log.d(TAG, "initData() end");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		Log.d(TAG, "initView() start");
		setContentView(R.layout.mine_set_nickname);
		findViewById();
		setListener();
		Log.d(TAG, "initView() end");
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (null != msg) {
			switch (msg.what) {
			case WindowMessageID.EDIT_USER_INFO_RESULT:

				int code = msg.arg1;
				if (code == 0) {
					// "activityName" tells the next screen which one opened it, and the nickname
					// travels with it.
					Intent intent = new Intent(this, MSetIconActivity.class);
					intent.putExtra("nickName", nickName);
					intent.putExtra("activityName", "MSetNicknameActivity");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(this, "昵称设置失败，请选择重新设置或者跳过！", Toast.LENGTH_LONG).show();
				}

				break;
			default:
				break;
			}
		}
		Log.d(TAG, "_onMessage() start");

	}

	/**
	 * 根据界面id，获取相应的界面
	 */
	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		mImageBack = (ImageView) findViewById(R.id.imageBack);
		mNickname = (EditText) findViewById(R.id.m_nickname);
		mJump = (Button) findViewById(R.id.m_jump);
		mNext = (Button) findViewById(R.id.m_next);
		Log.d(TAG, "findViewById() end");
	}

	private void setListener() {
		Log.d(TAG, "setListener() start");
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_closeWindow(false);
			}
		});

		// 点击跳过按钮，取手机号为昵称
		mJump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Skipping sends the phone number without running isNick on it.
				nickName = phoneNumber;
				String url = ConstantValues.getInstance(MSetNicknameActivity.this).getMINE_EIDT_USER_INFO();

				BasePreferences pre = new BasePreferences(MSetNicknameActivity.this);
				long uid = pre.getLongData("uid");

				String sk = pre.getStringData("sk");
				Log.d("lixx", "昵称==》" + nickName);
				setNickname(url, uid, nickName, sk);

			}
		});

		// 点击下一步
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 获取设置的昵称
				nickName = mNickname.getText().toString();
				// Checked separately because isNick accepts the empty string, as its pattern
				// allows zero characters.
				if (nickName.equals("")) {
					// 如果没有输入
					Toast.makeText(MSetNicknameActivity.this, R.string.m_empty_nick_tip, Toast.LENGTH_SHORT).show();
				} else {
					if (isNick(nickName)) {

						String url = ConstantValues.getInstance(MSetNicknameActivity.this).getMINE_EIDT_USER_INFO();
						BasePreferences pre = new BasePreferences(MSetNicknameActivity.this);
						long uid = pre.getLongData("uid");
						Log.d("lixx", "昵称==》" + nickName);
						String sk = pre.getStringData("sk");
						setNickname(url, uid, nickName, sk);
					} else {
						Toast.makeText(MSetNicknameActivity.this, R.string.m_wrong_nick_tip, Toast.LENGTH_SHORT).show();
						mNickname.setText("");
					}
				}

			}
		});

		// 限制输入框的字数
		mNickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				nickName = mNickname.getText().toString();
				if (nickName.length() > 20) {
					nickName = nickName.substring(0, 20);
					mNickname.setText(nickName);
					Toast.makeText(MSetNicknameActivity.this, R.string.m_length_too_long_nick, Toast.LENGTH_SHORT).show();
				} else {

					if (!isNick(nickName)) {
						Toast.makeText(MSetNicknameActivity.this, R.string.m_wrong_nick_tip, Toast.LENGTH_SHORT).show();
						mNickname.setText("");
					}
				}
				// setText moves the cursor, so it is put back at the end of the text.
				CharSequence text = mNickname.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		Log.d(TAG, "setListener() end");
	}

	/**
	 * 设置昵称
	 * 
	 * @param url
	 * @param uid
	 * @param nickname
	 * @param sk
	 * @return
	 */
	public boolean setNickname(String url, long uid, String nickname, String sk) {
		Log.d(TAG, "setNickname() start");
		HttpHeaderPostAsync setNick = new HttpHeaderPostAsync();
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		p.add(new BasicNameValuePair("nickName", nickname));

		// Joins uid and sk with a caret; uid 42 with sk "abc" gives "42^abc". It is passed to
		// HttpHeaderPostAsync.start as the last argument.
		String authkey = uid + "^" + sk;

		final boolean result = setNick.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
				haveMessage(Message.obtain(null, WindowMessageID.EDIT_USER_INFO_RESULT, -1, 0));
			}

			@Override
			public void onData(String data) {

				Log.d("lixx", "MSetNicknameActivity setNickname():data===" + data);

				// An empty reply posts nothing, so there is neither navigation nor a toast.
				if (!TextUtils.isEmpty(data)) {

					try {
						JSONObject obj = new JSONObject(data);
						mServiceAddrList = new ArrayList<Map<String, Object>>();
						int code = obj.optInt("code");
						String message = obj.optString("message");

						Message msg = Message.obtain();
						msg.what = WindowMessageID.EDIT_USER_INFO_RESULT;
						msg.obj = message;
						msg.arg1 = code;
						haveMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure is reported as -1, so the user sees the retry toast.
						haveMessage(Message.obtain(null, WindowMessageID.EDIT_USER_INFO_RESULT, -1, 0));
					}
				}
			}
		}, url, p, authkey);
		Log.d(TAG, "setNickname() end");
		return result;
	}

	/**
	 * 验证昵称的字母、文字、数字(最多8个)
	 */
	public static boolean isNick(String str) {
		// Allows 0 to 8 characters, each a CJK ideograph in U+4E00–U+9FA5, an ASCII letter or a
		// digit. "abc123" passes and "abc_1" fails; matches checks the whole string.
		String strRegex = "[\u4e00-\u9fa5a-zA-Z0-9]{0,8}$";
		return str.matches(strRegex);
	}

	@Override
	protected boolean _onKeyDown(int KeyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		boolean res = false;
		// The back key closes the window, and the method always returns false.
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			_closeWindow(false);
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return res;
	}

}
