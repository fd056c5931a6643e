package com.zalritix.istouch.client.screenmoving.window;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpPostFileAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.litepal.crud.DataSupport;

/**
 * Avatar screen. Opened with nickName, headIconUrl and activityName (MPersonalActivity through its
 * parent, request 202; MPersonInfoActivity, request 0xcc; MSetNicknameActivity at the end of a
 * registration): tapping the avatar goes to MChoicePictureActivity → MCutPictureActivity, which
 * opens a second instance with the clipped bitmap and its file (activityName2). That one uploads
 * the file, sets it as the user's face image and closes; the first shows it and answers 0xcd on
 * finish. At the end of a registration, finishing logs the new user in.
 */
public class MSetIconActivity extends ISTouchWindowAdapter {
	private final static String TAG = MSetIconActivity.class.getSimpleName();

	public static final int RESULT_ICON_CHANGED = 0xcd;

	/** Face image URL set by the uploading instance, taken by the first one on resume. */
	private static String sNewFaceImg = null;

	private ImageView mIcon;
	private String mNickName;
	private String mActivityName;
	private boolean mChanged = false;

	private class WindowMessageID {
		private static final int UPLOAD_SUCCESS = 1;
		private static final int UPLOAD_ERROR = 2;
	}

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		Intent intent = getIntent();
		CharSequence nick = intent.getCharSequenceExtra("nickName");
		mNickName = nick == null ? "" : nick.toString();
		mActivityName = intent.getStringExtra("activityName");
		setContentView(R.layout.mine_set_icon);
		((TextView) findViewById(R.id.text_title)).setText(R.string.m_set_icon);
		((TextView) findViewById(R.id.mNickname)).setText(mNickName);
		mIcon = (ImageView) findViewById(R.id.headIcon);
		if ("MCutPictureActivity".equals(intent.getStringExtra("activityName2"))) {
			byte[] bitmap = intent.getByteArrayExtra("bitmap");
			if (bitmap != null) {
				mIcon.setImageBitmap(BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length));
			}
			uploadIcon(intent.getStringExtra("headIconUrl"));
		} else {
			View.OnClickListener done = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_done();
				}
			};
			findViewById(R.id.img_back).setOnClickListener(done);
			findViewById(R.id.m_finish).setOnClickListener(done);
			String url = intent.getStringExtra("headIconUrl");
			if (!TextUtils.isEmpty(url)) {
				((MainApplication) getApplication()).ImageLoaderGetInstance().displayImage(url, mIcon);
			}
			mIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent choice = new Intent(MSetIconActivity.this, MChoicePictureActivity.class);
					choice.putExtra("nickName", mNickName);
					choice.putExtra("activityName", mActivityName);
					startActivity(choice);
				}
			});
		}
		Log.d(TAG, "_init() end");
	}

	@Override
	protected void _resume() {
		super._resume();
		if (sNewFaceImg != null && !getIntent().hasExtra("activityName2")) {
			((MainApplication) getApplication()).ImageLoaderGetInstance().displayImage(sNewFaceImg, mIcon);
			sNewFaceImg = null;
			mChanged = true;
		}
	}

	/** Uploads the clipped image, then makes its URL the user's face image. */
	private void uploadIcon(final String path) {
		Log.d(TAG, "uploadIcon() start");
		Loading.show(this, "", getString(R.string.str_data_loading));
		BasePreferences pre = new BasePreferences(this);
		final long uid = pre.getLongData("uid");
		final String authkey = uid + "^" + pre.getStringData("sk");
		new HttpPostFileAsync().start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception error) {
				error.printStackTrace();
				haveMessage(Message.obtain(mHandler, WindowMessageID.UPLOAD_ERROR, null));
			}

			@Override
			public void onData(String data) {
				try {
					JSONObject json = new JSONObject(data);
					if (json.optInt("code", -1) != 0) {
						haveMessage(Message.obtain(mHandler, WindowMessageID.UPLOAD_ERROR, json.optString("message")));
						return;
					}
					final String url = json.optString("message");
					List<NameValuePair> p = new ArrayList<NameValuePair>();
					p.add(new BasicNameValuePair("uid", String.valueOf(uid)));
					p.add(new BasicNameValuePair("faceImg", url));
					new HttpHeaderPostAsync().start(new HttpGetAsyncCallback() {
						@Override
						public void onError(Exception error) {
							error.printStackTrace();
							haveMessage(Message.obtain(mHandler, WindowMessageID.UPLOAD_ERROR, null));
						}

						@Override
						public void onData(String data) {
							try {
								JSONObject reply = new JSONObject(data);
								if (reply.optInt("code", -1) == 0) {
									haveMessage(Message.obtain(mHandler, WindowMessageID.UPLOAD_SUCCESS, url));
								} else {
									haveMessage(Message.obtain(mHandler, WindowMessageID.UPLOAD_ERROR,
											reply.optString("message")));
								}
							} catch (Exception e) {
								onError(e);
							}
						}
					}, ConstantValues.getInstance(MSetIconActivity.this).getMINE_EDIT_HEAD_ICON(), p, authkey);
				} catch (Exception e) {
					onError(e);
				}
			}
		}, RecordManager.UPLOAD_URL, String.valueOf(uid), "picture", path);
		Log.d(TAG, "uploadIcon() end");
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		Loading.close();
		switch (msg.what) {
		case WindowMessageID.UPLOAD_SUCCESS:
			String url = (String) msg.obj;
			long uid = new BasePreferences(this).getLongData("uid");
			new BasePreferences(this).setStringData("faceImg", url);
			ContentValues cv = new ContentValues();
			cv.put("faceimg", url);
			DataSupport.updateAll(User.class, cv, "uid = ?", uid + "");
			User user = UserInfo.getInstance().readUserFromPreferences("user", this);
			if (user != null && user.getUid() == uid) {
				user.setFaceImg(url);
				UserInfo.getInstance().saveUserToPreferences(user, "user", this);
			}
			sNewFaceImg = url;
			finish();
			break;
		case WindowMessageID.UPLOAD_ERROR:
			String message = (String) msg.obj;
			Toast.makeText(this, TextUtils.isEmpty(message) ? "头像上传失败！" : message, Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			break;
		}
		Log.d(TAG, "_onMessage() end");
	}

	/**
	 * Closes the screen. A registration ends here with the new user logged in and the Mine page
	 * refreshed; a changed avatar answers 0xcd (the Mine page reloads the user on resume).
	 */
	private void _done() {
		if ("MSetNicknameActivity".equals(mActivityName)) {
			BasePreferences pre = new BasePreferences(this);
			User user = User.find(pre.getLongData("uid"));
			if (user != null) {
				ContentValues cv = new ContentValues();
				cv.put("nickname", mNickName);
				DataSupport.updateAll(User.class, cv, "uid = ?", user.getUid() + "");
				user.setNickName(mNickName);
				MLoginActivity.saveLogin((MainApplication) getApplication(), user, pre.getStringData("sk"));
			}
			if (MPersonalActivity.mp != null) {
				MPersonalActivity.mp.refresh();
			}
		}
		setResult(mChanged ? RESULT_ICON_CHANGED : RESULT_CANCELED);
		_closeWindow(false);
	}

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!getIntent().hasExtra("activityName2")) {
				_done();
			}
			return true;
		}
		return false;
	}
}
