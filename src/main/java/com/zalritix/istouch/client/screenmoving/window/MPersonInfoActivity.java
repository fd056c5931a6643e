/*
 * Shows the signed-in user's profile screen, with the avatar, the nickname and the phone number.
 * It also opens screens for nickname editing, linked devices, the QR code and the avatar, and it
 * can log the user out. On each resume, and whenever a started screen returns result 0xcd,
 * initData posts a request for the user's info. Its async callback stores the parsed User in the
 * user field and posts messages to mHandler. _onMessage routes each message either to a toast
 * (arg2 0) or to updateView (arg2 1), so the views are redrawn from handler messages rather than
 * inside the callback. Logout rebuilds a User from the anonymous account, stores it and finishes
 * with result 0xcb.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.AnonymousUser;
import com.zalritix.istouch.client.screenmoving.entity.ServiceAddress;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.istouch.client.screenmoving.utils.image.ImageTools;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MPersonInfoActivity extends ISTouchWindowAdapter {
	private static final String TAG = MPersonInfoActivity.class.getSimpleName();

	private ImageView back;
	private ImageView mImageIcon;
	private TextView topNickName;
	private LinearLayout nickLayout;
	private TextView nickNameView;
	private TextView phoneNoTextView;

	private LinearLayout sheBei;
	private LinearLayout erWeiMa;

	private Button mExitApp;

	// 用于存储用户信息
	private User user;
	private int USER_INFO_ECHO = 0xca;

	@Override
	protected void _init(Bundle icicle) {
		Log.d(TAG, "_init() start");
		// Base window setup runs first; initView then sets the layout, which must happen before
		// findViewById or every lookup would return null.
		super._init(icicle);
		initView();
		Log.d(TAG, "_init() end");
	}

	private void initView() {
		Log.d(TAG, "initView() start");
		setContentView(R.layout.mine_info);
		findViewById();
		setListener();
		Log.d(TAG, "initView() end");
	}

	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		back = (ImageView) findViewById(R.id.info_leftback_img);
		mImageIcon = (ImageView) findViewById(R.id.info_headIcon);
		topNickName = (TextView) findViewById(R.id.mine_info_name);
		nickLayout = (LinearLayout) findViewById(R.id.info_nickname);
		nickNameView = (TextView) findViewById(R.id.mine_info_nick);
		phoneNoTextView = (TextView) findViewById(R.id.mine_info_phone);

		sheBei = (LinearLayout) findViewById(R.id.info_guanlianshebei);
		erWeiMa = (LinearLayout) findViewById(R.id.info_erweima);

		mExitApp = (Button) findViewById(R.id.exitApp);
		Log.d(TAG, "findViewById() end");
	}

	private void setListener() {
		Log.d(TAG, "setListener() start");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_closeWindow(false);
			}
		});

		nickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MPersonInfoActivity.this,
						UserEditNickActivity.class);
				// Passes the text currently shown, which is the phone number when updateView fell
				// back to it for an empty nickname.
				intent.putExtra("nickname", nickNameView.getText());
				startActivity(intent);
			}
		});

		sheBei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MPersonInfoActivity.this,
						ConnectedDevicesActivity.class);
				startActivity(intent);
			}
		});
		erWeiMa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MPersonInfoActivity.this,
						UserErWeiMaActivity.class);
				startActivity(intent);
			}
		});

		mImageIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MPersonInfoActivity.this,
						MSetIconActivity.class);
				intent.putExtra("nickName", nickNameView.getText());
				intent.putExtra("headIconUrl", user == null ? null : user.getFaceImg());
				intent.putExtra("activityName",
						"MPersonInfoActivity");
				// onActivityResult ignores this request code 0xcc and reloads only when the result
				// code is 0xcd.
				startActivityForResult(intent, 0xcc);
			}
		});

		mExitApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "用户退出登录");
				BasePreferences pref = new BasePreferences(
						MPersonInfoActivity.this);
				// Marks the session as logged out and stores the anonymous account's uid under
				// "uid" in place of the signed-in one.
				pref.setBooleanData("isLogin", false);
				pref.setLongData("uid", MainApplication.getaUid());
				// 先通知服务器断开链接 再退出
				XmppConnection.getInstance().disConnect();
				((MainApplication) MPersonInfoActivity.this.getApplication())
						.stopYsMessage();
				// The current user is replaced by a copy of the anonymous account. The copy keeps
				// its uid, jid, sk and xmpp code, and each service address is converted in order
				// from the nested AnonymousUser type to the entity ServiceAddress type.
				AnonymousUser aUser = UserInfo.getInstance().getaUser();
				User user = new User();
				user.setUid(aUser.getUid());
				user.setJid(aUser.getJid());
				user.setSk(aUser.getSk());
				user.setXmppCode(aUser.getXmppCode());
				List<AnonymousUser.ServiceAddress> servs = aUser
						.getServiceAddrs();
				List<ServiceAddress> servs1 = new ArrayList<ServiceAddress>();
				for (AnonymousUser.ServiceAddress s : servs) {
					int serviceType = s.serviceType;
					String serviceAddr = s.serviceAddr;
					ServiceAddress serv = new ServiceAddress(serviceType,
							serviceAddr);
					servs1.add(serv);
				}
				user.setServiceAddrs(servs1);
				UserInfo.getInstance().setUser(user);
				// Result 0xcb is set before finish so that it reaches the caller's
				// onActivityResult.
				MPersonInfoActivity.this.setResult(0xcb);
				MPersonInfoActivity.this.finish();
			}
		});
		Log.d(TAG, "setListener() end");
	}

	/**
	 * 去请求用户信息回显的接口
	 */
	private void initData() {
		Log.d(TAG, "initData() start");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Stays 0 when no user is stored in preferences, so the request is then sent with uid 0.
		long uid = 0;
		User userbp = UserInfo.getInstance().readUserFromPreferences(
				"user", this);
		if (userbp != null) {
			Log.d(TAG, userbp.getUid() + "");
			uid = userbp.getUid();
		}
		String sk = new BasePreferences(this)
				.getStringData("sk");
		// Header key built from the uid and the stored sk; for example, uid 42 and sk "abc" give
		// "42^abc".
		String key = uid + "^" + sk;
		nameValuePairs.add(new BasicNameValuePair("uid", uid
				+ ""));
		// Both parameters carry the same id, so the request asks for the caller's own info.
		nameValuePairs.add(new BasicNameValuePair("oprUid", uid
				+ ""));
		HttpHeaderPostAsync httpDataRequestAsync = new HttpHeaderPostAsync();
		httpDataRequestAsync.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception ex) {
				// String.valueOf keeps the log call working when the exception has no message.
				Log.i(TAG, String.valueOf(ex.getMessage()));

				// Message arg1 1 with arg2 0 makes _onMessage show the "msg" string as a toast.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 0;
				Bundle data = new Bundle();
				data.putString("msg", ex.getMessage());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onData(String data) {

				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject json = new JSONObject(data);
						// Only the string "0" counts as success; optString returns "" for a
						// missing code, so that case goes to the error toast with the server's
						// message.
						if (json.optString("code").equals("0")) {
							user = new User(json
									.optJSONObject("userInfo"));
						} else {
							Message msg = new Message();
							msg.arg1 = 1;
							msg.arg2 = 0;
							Bundle data0 = new Bundle();
							data0.putString("msg",
									json.optString("message"));
							msg.setData(data0);
							mHandler.sendMessage(msg);
						}

					} catch (JSONException e) {
						// A malformed reply is only printed, and user keeps whatever value it had
						// before.
						e.printStackTrace();
					}
				} else {
					Log.i(TAG, "data is empty");
				}

				// Sent after every reply, including errors and empty data, so updateView always
				// runs; it then redraws any earlier user or returns when user is null.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 1;
				mHandler.sendMessage(msg);

			}
		}, ConstantValues.getInstance(this).getGET_USER_INFO(), nameValuePairs,
				key);
		Log.d(TAG, "initData() end");
	}

	@Override
	protected void _onMessage(Message msg) {
		super._onMessage(msg);
		Log.d(TAG, "_onMessage() start");
		// Messages whose arg1 is not 1 are left to the base class handling called above.
		if (msg != null) {
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 0:
					Toast.makeText(getApplicationContext(),
							msg.getData().getString("msg"),
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					updateView();
					break;
				}
				break;

			}
		}
		Log.d(TAG, "_onMessage() end");
	}

	private void updateView() {
		// no user info loaded yet (request failed or returned an error)
		if (user == null) {
			return;
		}

		{
			// The loader is taken from the application object, so the cast assumes the application
			// context is a MainApplication.
			ImageLoader imageLoader = ((MainApplication) getApplicationContext())
					.ImageLoaderGetInstance();

			imageLoader.displayImage(user.getFaceImg(), mImageIcon,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

							// On failure, the bundled default head icon is shown instead, rounded
							// the same way as a loaded image.
							mImageIcon.setDrawingCacheEnabled(true);
							Bitmap tmepBmp = BitmapFactory.decodeResource(
									getResources(), R.drawable.m_head_icon);
							Bitmap tmps = ImageTools.toRoundBitmap(tmepBmp);
							mImageIcon.setImageBitmap(tmps);
							mImageIcon.setDrawingCacheEnabled(false);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							mImageIcon.setDrawingCacheEnabled(true);
							// A null bitmap from a completed load falls back to the same default
							// icon before rounding.
							if (arg2 == null) {
								arg2 = BitmapFactory.decodeResource(
										getResources(), R.drawable.m_head_icon);
							}
							arg2 = ImageTools.toRoundBitmap(arg2);
							mImageIcon.setImageBitmap(arg2);
							mImageIcon.setDrawingCacheEnabled(false);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		}

		// Falls back to the phone number for both name views when the nickname is blank after
		// trimming or is the literal text "null" in any case, for example "NULL".
		if (TextUtils.isEmpty(user.getNickName().trim())
				|| user.getNickName().equalsIgnoreCase("null")) {
			topNickName.setText(user.getPhoneNo());
			nickNameView.setText(user.getPhoneNo());
		} else {
			topNickName.setText(user.getNickName());
			nickNameView.setText(user.getNickName());
		}

		phoneNoTextView.setText(user.getPhoneNo());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		// Only the back key is consumed (true) and closes the screen; other keys return false
		// without calling the base implementation.
		boolean ret = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			finish();
			ret = true;
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the screen also refreshes after returning from the nickname,
		// device or QR screens.
		initData();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// The result code alone decides the reload; the request code, such as the 0xcc used for
		// the avatar screen, is not checked.
		if (arg1 == 0xcd) {
			initData();
		}
	}
}
