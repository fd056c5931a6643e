/*
 * Shows a friend's remark name in an editable field and posts a changed name to the server. The
 * friend comes from the intent's "friend" extra and is reloaded on resume whenever the intent
 * differs from the one last loaded. The finish button validates the text and starts an
 * asynchronous POST. Its callbacks post handler messages, which _onMessage turns into a toast and,
 * on a zero result code, a jump to the friend detail screen carrying the renamed friend.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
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

import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditFriendRemarkActivity extends ISTouchWindowAdapter {
	private static final String TAG = EditFriendRemarkActivity.class .getSimpleName();
	private FriendLiebiao friend;
	private EditText remark;
	private ImageView imageBack;
	private ImageView delete;
	private Button finish;
	/**
	 * The intent last read by setViewData, compared by identity; it is null until the first
	 * resume, so that resume always loads.
	 */
	private Intent loadedIntent;

	
	/**
	 * Values of msg.what for the two outcomes of the update request.
	 */
	private class WindowMessageID{
		private static final int UPDATE_NICKNAME_RESULT = 1;
		private static final int UPDATE_NICKNAME_ERROR = 2;
	}
	
	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		initView();
		Log.d(TAG, "_init() end");
	}
	/**
	 * The friend and field text are reloaded from the current intent when it has not been loaded yet.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent() != loadedIntent) {
			loadedIntent = getIntent();
			setViewData();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes it differ from loadedIntent, so the next onResume reloads
		// the friend and the field.
		setIntent(intent);
	}
	private void initView() {
		Log.d(TAG, "initView() start");
		setContentView(R.layout.friend_edit_remarkname);
		/**
		 * find view by id
		 */
		findViewById();
		/**
		 * set listener
		 */
		setListener();
		Log.d(TAG, "initView() end");
	}
	@Override
	protected void _onMessage(Message msg) {
		super._onMessage(msg);
		if (msg != null) {
			switch (msg.what) {
			case WindowMessageID.UPDATE_NICKNAME_RESULT:
				JSONObject json;
				try {
					// msg.obj is the raw response body posted by onData.
					json = new JSONObject((String) msg.obj);
					String m = json.optString("message");
					Toast myToast = new Toast(this);
					View v = getLayoutInflater().inflate(R.layout.custom_toast, null);
			        myToast.setView(v);
			        TextView hint = (TextView)v.findViewById(R.id.hint); 
					hint.setText(m);
					myToast.setDuration(Toast.LENGTH_SHORT);
					myToast.setGravity(Gravity.CENTER, -2, -2);
					myToast.show();
					// optInt returns 0 when "code" is missing or not a number, which takes the
					// success branch.
					int code = json.optInt("code");
					if (code == 0) {
						Intent intent = new Intent(EditFriendRemarkActivity.this,FriendInfoDetailActivity.class);
						Bundle b = new Bundle();
						// The nickname is taken from the field's current trimmed text before the
						// friend is passed on.
						friend.setNickName(remark.getText().toString().trim());
						b.putSerializable("friend", friend);
						intent.putExtras(b);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case WindowMessageID.UPDATE_NICKNAME_ERROR: {
				Toast myToast = new Toast(this);
				View v = getLayoutInflater().inflate(R.layout.custom_toast, null);
			        myToast.setView(v);
			        TextView hint = (TextView)v.findViewById(R.id.hint); 
					// The text is the exception message from onError, shown as "null" when the
					// exception had none.
					hint.setText(""+msg.obj);
					myToast.setDuration(Toast.LENGTH_SHORT);
					myToast.setGravity(Gravity.CENTER, -2, -2);
					myToast.show();
				break;
			}
			}
		}

	}
	/**
	 * find by Id
	 */
	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		remark = (EditText) findViewById(R.id.friend_remark_name);
		imageBack = (ImageView) findViewById(R.id.img_back);
		delete = (ImageView) findViewById(R.id.friend_remark_delete);
		finish = (Button) findViewById(R.id.btn_right);
		finish.setText(getString(R.string.finish));
		TextView mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText(getString(R.string.update_remarkname));
		Log.d(TAG, "findViewById() end");
	}

	/**
	 * set listener
	 */

	private void setListener() {
		Log.d(TAG, "setListener() start");
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_closeWindow(false);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remark.setText("");
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String remarkStr = remark.getText().toString().trim();
				// isNick lets an empty string pass, so the length check rejects it separately with
				// its own toast.
				if (isNick(remarkStr)){
					if(remarkStr.length()>0){
						editRemarkName(ConstantValues.getInstance(EditFriendRemarkActivity.this).getUPDATE_REMARK(), remarkStr);
					}else {
						Toast.makeText(EditFriendRemarkActivity.this, getString(R.string.my_friend_remark_empty), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(EditFriendRemarkActivity.this, getString(R.string.m_remark_tip), Toast.LENGTH_LONG).show();
				}
			}
		});
	
	Log.d(TAG, "setListener() end");
}

	/**
	 * matches() tests the whole string: up to 20 characters, each a letter, digit or character in
	 * the CJK range U+4E00 to U+9FA5. Example: "Tom123" passes, "Tom 123" fails on the space, and
	 * 21 letters fail on length.
	 */
	public static boolean isNick(String str) {
		String strRegex = "[\u4E00-\u9FA5a-zA-Z0-9]{0,20}$";
		return str.matches(strRegex);
	}
	
	/**
	 * Posts uid, friendUid and nickName with an auth key of the form uid^sk; uid 42 and sk "abc"
	 * give "42^abc". The request is asynchronous, so this returns false whatever the outcome, and
	 * the outcome arrives later as a handler message.
	 */
	private boolean editRemarkName(String url,String remarkStr ){
		Log.d(TAG, "editRemarkName() start");
		boolean result = false;
		/**
		 * add post Parameter
		 */
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasePreferences pre = new BasePreferences(this);
		long uid = pre.getLongData("uid");
		String sk = pre.getStringData("sk");
		String authkey = uid + "^" + sk;
		params.add(new BasicNameValuePair("uid", uid + ""));
		params.add(new BasicNameValuePair("friendUid", friend.getUserId()+ ""));
		params.add(new BasicNameValuePair("nickName", remarkStr));
		/**
		 * edit Remark
		 */
		HttpHeaderPostAsync updateAsync = new HttpHeaderPostAsync();
		updateAsync.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception error) {
				error.printStackTrace();
				Message msg = Message.obtain();
				msg.what = WindowMessageID.UPDATE_NICKNAME_ERROR;
				msg.obj = error.getMessage();
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onData(String data) {
				// An empty body sends no message, so the user sees no toast for it.
				if (!TextUtils.isEmpty(data)) {
					Message msg = Message.obtain();
					msg.what = WindowMessageID.UPDATE_NICKNAME_RESULT;
					msg.obj = data;
					mHandler.sendMessage(msg);
				}
			}
		}, url, params, authkey);
		Log.d(TAG, "editRemarkName() end");
		return result;
	}
	private void setViewData(){
		Bundle b = getIntent().getExtras();
		// A missing friend leaves the field as it was.
		friend = (FriendLiebiao) b.getSerializable("friend");
		if (friend != null) {
			remark.setText(friend.getNickName());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {			
			// Back finishes the activity and is consumed; any other key returns false without
			// calling the base handler.
			finish();
			result = true;
			}
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return result;
	}
}
