package com.zalritix.istouch.client.screenmoving.window;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Login by phone number and SMS code. Started by MPersonalActivity through its tab parent
 * (request 200); answers RESULT_OK once the user is logged in. saveLogin stores the login state
 * where the other screens and services read it.
 */
public class MLoginActivity extends ISTouchWindowAdapter {
	private final static String TAG = MLoginActivity.class.getSimpleName();

	/** type of the validateCode request; registration asks with 1 */
	private static final int VALICODE_TYPE_LOGIN = 2;

	private EditText mPhoneNum, mValiCode;
	private Button mGetCode;
	private int time;

	private class WindowMessageID {
		private static final int GET_VALICODE_RESULT = 1;
		private static final int LOGIN_RESULT = 2;
	}

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		setContentView(R.layout.mine_login);
		((TextView) findViewById(R.id.text_title)).setText(R.string.user_login);
		mPhoneNum = (EditText) findViewById(R.id.m_phone);
		mValiCode = (EditText) findViewById(R.id.m_vali_code);
		mGetCode = (Button) findViewById(R.id.m_get_code);
		setListener();
		Log.d(TAG, "_init() end");
	}

	private void setListener() {
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_closeWindow(false);
			}
		});
		mGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mPhoneNum.getText().toString();
				if (isPhone(phone)) {
					getValiCode(phone);
					countDown();
				}
			}
		});
		findViewById(R.id.m_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mPhoneNum.getText().toString();
				String code = mValiCode.getText().toString().trim();
				if (!isPhone(phone)) {
					return;
				}
				if (code.length() == 0) {
					Toast.makeText(MLoginActivity.this, R.string.m_empty_valicode_tip, Toast.LENGTH_SHORT).show();
				} else {
					login(phone, code);
				}
			}
		});
	}

	/** Shows the register screen's tips for an empty or malformed number. */
	private boolean isPhone(String phone) {
		if (phone.length() == 0) {
			Toast.makeText(this, R.string.m_empty_phonenum_tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MRegisterActivity.isMobile(phone)) {
			Toast.makeText(this, R.string.m_wrong_phonenum_tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		switch (msg.what) {
		case WindowMessageID.GET_VALICODE_RESULT:
			Toast.makeText(this, msg.arg1 == 0 ? getString(R.string.valicode_send) : (String) msg.obj,
					Toast.LENGTH_LONG).show();
			break;
		case WindowMessageID.LOGIN_RESULT:
			if (msg.arg1 == 0) {
				saveLogin((MainApplication) getApplication(), (User) msg.obj, msg.getData().getString("sk"));
				setResult(RESULT_OK);
				_closeWindow(false);
			} else {
				Toast.makeText(this, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		Log.d(TAG, "_onMessage() end");
	}

	private void getValiCode(String phone) {
		Log.d(TAG, "getValiCode() start");
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("phoneNo", phone));
		p.add(new BasicNameValuePair("type", String.valueOf(VALICODE_TYPE_LOGIN)));
		new HttpPostAsync().start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
				Message msg = Message.obtain();
				msg.what = WindowMessageID.GET_VALICODE_RESULT;
				msg.arg1 = -1;
				msg.obj = getString(R.string.sm_str_login_failed);
				haveMessage(msg);
			}

			@Override
			public void onData(String data) {
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject obj = new JSONObject(data);
						Message msg = Message.obtain();
						msg.what = WindowMessageID.GET_VALICODE_RESULT;
						msg.arg1 = obj.optInt("code");
						msg.obj = obj.optString("message");
						haveMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, ConstantValues.getInstance(this).getMINE_GET_VALICODE(), p);
		Log.d(TAG, "getValiCode() end");
	}

	/** The reply carries the user as registeruser's does: uid, sk, jid, xmppCode, serviceAddrs... */
	private void login(String phone, String code) {
		Log.d(TAG, "login() start");
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("username", phone));
		p.add(new BasicNameValuePair("validateCode", code));
		new HttpPostAsync().start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
				Message msg = Message.obtain();
				msg.what = WindowMessageID.LOGIN_RESULT;
				msg.arg1 = -1;
				msg.obj = getString(R.string.sm_str_login_failed);
				haveMessage(msg);
			}

			@Override
			public void onData(String data) {
				Message msg = Message.obtain();
				msg.what = WindowMessageID.LOGIN_RESULT;
				try {
					JSONObject obj = new JSONObject(data);
					msg.arg1 = obj.optInt("code");
					msg.obj = obj.optString("message");
					if (msg.arg1 == 0) {
						// saves the user and its service addresses in LitePal
						msg.obj = new User(obj);
						msg.getData().putString("sk", obj.optString("sk"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = -1;
					msg.obj = getString(R.string.sm_str_login_failed);
				}
				haveMessage(msg);
			}
		}, ConstantValues.getInstance(this).getMINE_LOGIN(), p);
		Log.d(TAG, "login() end");
	}

	/**
	 * Stores the logged-in user where the screens and services read it (prefs isLogin, uid, userId,
	 * sk, jid, xmppCode, faceImg; the "user" object; UserInfo), points the service URLs at the
	 * user's servers and starts the chat and TV-presence services. MSetIconActivity calls it when
	 * a registration ends.
	 */
	public static void saveLogin(MainApplication app, User user, String sk) {
		Log.d(TAG, "saveLogin() start");
		user.setSk(sk);
		BasePreferences pre = new BasePreferences(app);
		pre.setBooleanData("isLogin", true);
		pre.setLongData("uid", user.getUid());
		pre.setLongData("userId", user.getUid());
		pre.setStringData("sk", sk);
		pre.setStringData("jid", user.getJid());
		pre.setStringData("xmppCode", user.getXmppCode());
		pre.setStringData("faceImg", user.getFaceImg());
		UserInfo.getInstance().setUser(user);
		UserInfo.getInstance().setUserLogin(true);
		UserInfo.getInstance().saveUserToPreferences(user, "user", app);
		app.initUrl(user);
		app.startXmpp(true);
		app.startMC();
		Log.d(TAG, "saveLogin() end");
	}

	/** 验证码倒计时, as on the register screen */
	private void countDown() {
		time = 60;
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (time > 0) {
					mGetCode.setEnabled(false);
					mGetCode.setText(time + "秒后重新获取");
					time--;
					handler.postDelayed(this, 1000L);
				} else {
					mGetCode.setEnabled(true);
					mGetCode.setText(R.string.get_vali_code);
				}
			}
		});
	}

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_closeWindow(false);
			return true;
		}
		return false;
	}
}
