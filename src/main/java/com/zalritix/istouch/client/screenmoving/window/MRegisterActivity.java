/*
 * Drives a phone-number sign-up screen in two stages. Tapping "get code" checks the number locally
 * and asks the server whether it is already registered. Only when the reply marks it unregistered
 * does the screen request an SMS code and start a 60-second countdown on the button. Tapping
 * register then posts the number, the stored anonymous uid and the typed code. On success, the
 * returned uid and sk go into preferences and the nickname screen opens with the number. Network
 * callbacks report back through haveMessage using WindowMessageID codes, which _onMessage switches
 * on to update the UI, while mPhoneNumber, mIsNewUser and isTouchBtn carry state between the
 * steps.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpPostAsync;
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

public class MRegisterActivity extends ISTouchWindowAdapter {
	private final static String TAG = MRegisterActivity.class.getSimpleName();

	/**
	 * Assigned at the end of _init, so it holds the most recently initialised instance until that
	 * instance is destroyed.
	 */
	public static MRegisterActivity mMRegisterActivity;
	private ImageView mImageBack;
	private EditText mPhoneNum, mValiCode;
	private Button mGetCode, mRegister;
	private String mPhoneNumber, mValidateCode;
	private boolean mIsNewUser = false;
	private User mUser;

	private List<Map<String, Object>> mServiceAddrList = null;
	/**
	 * Static, so it is shared by every instance. countDown resets it to 60 and each tick
	 * decrements it.
	 */
	private static int time;
	/**
	 * Gate for the register button. It is set when "get code" is tapped and cleared again on an
	 * empty number, a malformed number, a number that is already registered, or a failed lookup.
	 */
	private boolean isTouchBtn = false;
	/**
	 * Kept together with mCountDownTask so onDestroy can cancel a tick that is still pending. Each
	 * countDown call overwrites both, so only the latest countdown is tracked.
	 */
	private Handler mCountDownHandler;
	private Runnable mCountDownTask;

	/**
	 * Used as msg.what values. GET_VALICODE_SUCCESS and MINE_REGISTER_SUCCESS are also posted on
	 * failure, with arg1 holding the server code, or -1 after a network error.
	 */
	private class WindowMessageID {
		private static final int GET_VALICODE_SUCCESS = 1;
		private static final int MINE_REGISTER_SUCCESS = 2;
		private static final int MINE_IS_REGISTERED = 3;
		private static final int MINE_IS_REGISTERED_FAILED = 4;
	}

	@Override
	/**
	 * 初始化方法
	 */
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);

		// initView inflates the layout and binds the views before the listeners that use them are
		// attached. It must run before anything touches mGetCode or the other views.
		initView();
		initData();

		mMRegisterActivity = this;
		Log.d(TAG, "_init() end");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Log.d(TAG, "initData() start");
		Log.d(TAG, "initData() end");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		Log.d(TAG, "initView() start");
		setContentView(R.layout.mine_register);
		findViewById();
		setListener();
		Log.d(TAG, "initView() end");
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (null != msg) {
			switch (msg.what) {
			// An arg1 of 0 shows the fixed "code sent" string. Any other value shows msg.obj,
			// which is either the server's message or the login-failed string set in getValiCode's
			// onError.
			case WindowMessageID.GET_VALICODE_SUCCESS:
				String message = (String) msg.obj;
				int code = msg.arg1;
				String text;
				if (code == 0) {
					text = getString(R.string.valicode_send).toString();
				} else {
					text = message;
				}
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				break;
			case WindowMessageID.MINE_REGISTER_SUCCESS:
				Toast toast = new Toast(this);
				int result = msg.arg1;
				// The number is forwarded under the "phoneNumber" extra that MSetNicknameActivity
				// reads in initData. finish removes this screen from the back stack.
				if (result == 0) {

					toast.setView(getLayoutInflater().inflate(R.layout.toast_registersuccessful, null));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					Intent intent = new Intent(this, MSetNicknameActivity.class);
					intent.putExtra("phoneNumber", mPhoneNumber);
					startActivity(intent);
					finish();
				} else {
					toast.setView(getLayoutInflater().inflate(R.layout.toast_registrationfailed, null));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				break;
			case WindowMessageID.MINE_IS_REGISTERED:
				// isRegister sets mIsNewUser from the lookup (204 = not registered). The countdown
				// starts as soon as the request is sent, without waiting for its reply.
				if (mIsNewUser) {
					String url = ConstantValues.getInstance(MRegisterActivity.this).getMINE_GET_VALICODE();
					// The literal 1 is sent as the "type" form field of the code request.
					getValiCode(url, mPhoneNumber, 1);
					countDown();// 获取验证码之后开始倒计时
				} else {
					// The number is already taken. The field is cleared, the button re-enabled and
					// the gate dropped, so register stays blocked until a new lookup succeeds.
					Toast.makeText(this, R.string.m_user_unique_tip, Toast.LENGTH_SHORT).show();
					mPhoneNum.setText("");
					mPhoneNum.setFocusable(true);
					isTouchBtn = false;
					mGetCode.setEnabled(true);
				}
				break;
			// Reached after a network error, an empty reply or unparsable JSON in isRegister. No
			// countdown runs here, so the button must be re-enabled by hand.
			case WindowMessageID.MINE_IS_REGISTERED_FAILED:
				Toast.makeText(this, "获取验证码失败，请重试!", Toast.LENGTH_SHORT).show();
				isTouchBtn = false;
				mGetCode.setEnabled(true);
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
		mImageBack = (ImageView) findViewById(R.id.img_back);
		mPhoneNum = (EditText) findViewById(R.id.m_phone);
		mValiCode = (EditText) findViewById(R.id.m_vali_code);
		mGetCode = (Button) findViewById(R.id.m_get_code);
		mRegister = (Button) findViewById(R.id.m_register);
		((TextView) findViewById(R.id.text_title)).setText("注册");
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
		// 验证码
		mGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Set before validation; each rejection path below clears it again. On the
				// accepted path it stays true from the moment the lookup is sent.
				isTouchBtn = true;
				// 获取手机号
				mPhoneNumber = mPhoneNum.getText().toString();
				// The input is not trimmed, so whitespace-only input is not caught here but fails
				// isMobile instead.
				if (mPhoneNumber.equals("")) {
					Toast.makeText(MRegisterActivity.this, R.string.m_empty_phonenum_tip, Toast.LENGTH_SHORT).show();
					isTouchBtn = false;
				} else {
					if (isMobile(mPhoneNumber)) {
						Log.d("lixx", "phoneNumber===>" + mPhoneNumber);
						// 判断该手机号是否已经注册，未注册时再发送验证码
						String only_url = ConstantValues.getInstance(MRegisterActivity.this).getMINE_FIND_USER_BY_PHONE();
						// Disabled so the lookup cannot be sent twice. It is re-enabled by the
						// registered or lookup-failed branches of _onMessage, or when the
						// countdown ends.
						mGetCode.setEnabled(false);
						isRegister(only_url, mPhoneNumber);
					} else {
						Toast.makeText(MRegisterActivity.this, R.string.m_wrong_phonenum_tip, Toast.LENGTH_SHORT).show();
						mPhoneNum.setText("");
						isTouchBtn = false;
					}
				}
			}
		});

		// 注册
		mRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("lixx", "isTouchBtn == " + isTouchBtn);
				if (isTouchBtn) {
					// 获取输入的短信验证码
					mValidateCode = mValiCode.getText().toString();
					// Only the emptiness check trims; the untrimmed text is what gets sent.
					if (mValidateCode.trim().equals("")) {
						Toast.makeText(MRegisterActivity.this, R.string.m_empty_valicode_tip, Toast.LENGTH_SHORT).show();
					} else {
						Log.d(TAG, "register::mPhoneNumber" + mPhoneNumber);
						String url = ConstantValues.getInstance(MRegisterActivity.this).getMINE_REGISTER();
						// The uid already stored in preferences is sent with the registration. On
						// success userRegister overwrites it with the uid the server returns.
						long uid = new BasePreferences(MRegisterActivity.this).getLongData("uid");
						Log.d(TAG, "匿名用户id===>" + uid);
						String username = mPhoneNumber;
						String serviceaddr = ConstantValues.UserCenter;
						Log.d(TAG, "短信验证码===>");
						userRegister(url, uid, username, serviceaddr, mValidateCode);
					}
				} else {
					Toast.makeText(MRegisterActivity.this, "请获取验证码!", Toast.LENGTH_SHORT).show();
					mValiCode.setText("");
				}
			}
		});

		Log.d(TAG, "setListener() end");
	}

	/**
	 * 用户注册
	 * 
	 * @param url
	 * @param uid
	 * @param phoneNo
	 * @param serviceaddr
	 * @param validateCode
	 * @return
	 */

	private boolean userRegister(String url, long uid, String phoneNo, String serviceaddr, String validateCode) {
		Log.d(TAG, "userRegister() start");
		HttpPostAsync register = new HttpPostAsync();
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		p.add(new BasicNameValuePair("username", phoneNo));
		p.add(new BasicNameValuePair("serviceAddr", serviceaddr));
		p.add(new BasicNameValuePair("validateCode", validateCode));
		// The reply arrives later in onData. Empty replies are only logged, so the screen gives no
		// feedback for them; errors show the failure toast.
		final boolean result = register.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
				Message msg = Message.obtain();
				msg.what = WindowMessageID.MINE_REGISTER_SUCCESS;
				msg.arg1 = -1;
				haveMessage(msg);
			}

			@Override
			public void onData(String data) {
				if (!TextUtils.isEmpty(data)) {
					Log.d("lixx", "MRegisterActivity userRegister():data received");
					try {
						JSONObject obj = new JSONObject(data);
						int resultCode = obj.optInt("code");
						String resultMessage = obj.optString("message");

						// Only code 0 saves uid and sk. MSetNicknameActivity later reads both to
						// sign its request.
						if (resultCode == 0) {
							mUser = new User(obj);
							obj.optLong("uid");
							obj.optString("jid");

							BasePreferences pre = new BasePreferences(MRegisterActivity.this);
							pre.setLongData("uid", obj.optLong("uid"));
							pre.setStringData("sk", obj.optString("sk"));
							((MainApplication) getApplication()).initUrl(mUser);
						}

						// Posted for every reply that parses, so a non-zero server code still
						// reaches the failure toast in _onMessage.
						Message msg = Message.obtain();
						msg.what = WindowMessageID.MINE_REGISTER_SUCCESS;
						msg.obj = resultMessage;
						msg.arg1 = resultCode;
						haveMessage(msg);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, url, p);
		Log.d(TAG, "userRegister() end");
		return result;
	}

	/**
	 * 获取验证码
	 * 
	 * @param url
	 * @param phoneNo
	 * @param type
	 * @return
	 */
	protected boolean getValiCode(String url, String phoneNo, int type) {
		Log.d(TAG, "getValiCode() start");
		HttpPostAsync getCode = new HttpPostAsync();
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("phoneNo", phoneNo));
		p.add(new BasicNameValuePair("type", String.valueOf(type)));
		Log.d("lixx", "MRegisterActivity getValiCode():phoneNo===" + phoneNo);
		final boolean result = getCode.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
				Message msg = Message.obtain();
				msg.what = WindowMessageID.GET_VALICODE_SUCCESS;
				msg.arg1 = -1;
				// On a network error, the login-failed string becomes the toast text, because arg1
				// is -1.
				msg.obj = getString(R.string.sm_str_login_failed);
				haveMessage(msg);
			}

			@Override
			public void onData(String data) {
				Log.d("lixx", "MRegisterActivity getValiCode():data===" + data);
				// An empty reply posts nothing, so no toast appears. The countdown started in
				// _onMessage still runs.
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject obj = new JSONObject(data);
						int resultCode = obj.optInt("code");
						String resultMessage = obj.optString("message");
						Log.d("lixx", "code == " + resultCode);
						Message msg = Message.obtain();
						msg.what = WindowMessageID.GET_VALICODE_SUCCESS;
						msg.obj = resultMessage;
						msg.arg1 = resultCode;
						haveMessage(msg);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, url, p);
		Log.d(TAG, "getValiCode() end");
		return result;
	}

	/**
	 * 判断是否已注册
	 * 
	 * @param url
	 * @param phoneNo
	 * @return
	 */
	protected boolean isRegister(String url, String phoneNo) {
		Log.d(TAG, "isRegister() start");
		HttpPostAsync isRegister = new HttpPostAsync();
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("phoneNo", phoneNo));
		final boolean result = isRegister.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
				postLookupFailed();
			}

			@Override
			public void onData(String data) {
				// Each outcome posts exactly one message. A parsed reply posts MINE_IS_REGISTERED.
				// An empty reply, a JSON error or onError posts MINE_IS_REGISTERED_FAILED.
				if (!TextUtils.isEmpty(data)) {
					Log.d("lixx", "MRegisterActivity isRegister():data===" + data);
					try {
						JSONObject obj = new JSONObject(data);
						int code = obj.optInt("code");
						obj.optString("message");
						// 204 表示该手机号尚未注册
						mIsNewUser = code == 204;
						Message msg = Message.obtain();
						msg.what = WindowMessageID.MINE_IS_REGISTERED;
						haveMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						postLookupFailed();
					}
				} else {
					postLookupFailed();
				}
			}
		}, url, p);
		Log.d(TAG, "isRegister() end");
		return result;
	}

	/**
	 * Shared by the three lookup failure paths so that each of them re-enables the button the same
	 * way.
	 */
	private void postLookupFailed() {
		Message msg = Message.obtain();
		msg.what = WindowMessageID.MINE_IS_REGISTERED_FAILED;
		haveMessage(msg);
	}

	// 验证手机号码
	public static boolean isMobile(String str) {
		// The whole string must be 11 digits: "1", then 3 to 9, then nine more. For example
		// "13812345678" and "19912345678" pass, while "12812345678" and "+8613812345678" fail.
		String telRegex = "[1][3-9]\\d{9}";
		// String.matches requires the whole string to fit the pattern, so leading or trailing
		// spaces make it fail.
		return str.matches(telRegex);
	}

	/**
	 * 验证码倒计时
	 */
	protected void countDown() {

		// The first tick runs one second after this call and shows 60. At 60 s it shows 1 and time
		// drops to 0. At 61 s the else branch restores the button.
		time = 60;
		// Handler() binds to the looper of the thread that calls countDown. The ticks then touch
		// mGetCode on that thread.
		final Handler mHandler = new Handler();
		mCountDownHandler = mHandler;
		Runnable task = new Runnable() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void run() {
				// While counting, the button stays disabled with smaller text (13). Once the count
				// reaches zero it is re-enabled, shows its label again and goes back to size 18.
				if (time > 0) {
					mGetCode.setEnabled(false);
					mGetCode.setText(time + "秒后重新获取");
					mGetCode.setTextSize(13);// 设置字体大小
					time--;
					mHandler.postDelayed(this, 1000L);
				} else {
					mGetCode.setEnabled(true);
					mGetCode.setText(R.string.get_vali_code);
					mGetCode.setTextSize(18);
				}
			}
		};
		mCountDownTask = task;
		mHandler.postDelayed(task, 1000L);
	}

	@Override
	protected void onDestroy() {
		// Removes a pending tick so the runnable does not keep rescheduling itself and updating
		// views after destruction.
		if (mCountDownHandler != null) {
			mCountDownHandler.removeCallbacks(mCountDownTask);
		}
		// Clears the static reference only while it still points to this instance, so a newer
		// instance set by _init is kept.
		if (mMRegisterActivity == this) {
			mMRegisterActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected boolean _onKeyDown(int KeyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		boolean res = false;
		// The back key closes the window the same way the back image does. The method returns
		// false regardless of the key.
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			_closeWindow(false);
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return res;
	}

}
