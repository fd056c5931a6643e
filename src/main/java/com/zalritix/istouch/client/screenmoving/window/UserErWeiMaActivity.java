/*
 * Asks the server for a QR code image of the stored user and shows it. Each onResume calls
 * initData, which posts the user id, the current time, a 400 by 400 size and the flags logo=false
 * and type=PHONE to the address from ConstantValues. The async callback never touches views.
 * Instead it wraps every outcome in a Message whose arg1 is PARSER_END and whose arg2 picks the
 * branch in _onMessage. That branch either loads the returned path with ImageLoader or toasts the
 * server text. initView must run in _init before any of this, because _onMessage uses views that
 * findViewById assigns.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户二维码界面
 * 
 */
public class UserErWeiMaActivity extends ISTouchWindowAdapter {

	private static final String TAG = UserErWeiMaActivity.class
			.getSimpleName();

	private ImageView imageBack, erWeiMa;
	private TextView mTitle;

	private ProgressBar progressBar;
	/**
	 * Codes carried in Message.arg1 and arg2. PARSER_END doubles as the success code in arg2, and
	 * _onMessage ignores any arg2 other than 1 or 2.
	 */
	private static class WindowMessageID {
		private static final int PARSER_END = 1;
		private static final int PARSER_ERROR = 2;
	}

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		// These window flags are added before super._init and before the layout is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super._init(savedInstanceState);
               // Must come before the title is set, because mTitle is only assigned inside
               // initView through findViewById. Reversing the two lines throws a
               // NullPointerException.
               initView();
               mTitle.setText(getString(R.string.my_erweima));
		Log.d(TAG, "_init() end");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen sends a fresh request.
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent when the running activity is reused.
		setIntent(intent);
	}

	private void initView() {
		Log.d(TAG, "initView() start");
		setContentView(R.layout.user_erweima_layout);
		findViewById();
		setListener();
		Log.d(TAG, "initView() end");
	}
	private void initData(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		long uid = new BasePreferences(this).getLongData("uid");
		params.add(new BasicNameValuePair("userid", ""+uid));
		// The current time in milliseconds makes the parameters of each request differ.
		params.add(new BasicNameValuePair("datapoint", ""+System.currentTimeMillis()));
		params.add(new BasicNameValuePair("width","400"));
		params.add(new BasicNameValuePair("height", "400"));
		params.add(new BasicNameValuePair("logo", "false"));
		params.add(new BasicNameValuePair("type", "PHONE"));
		HttpPostAsync httpPostAsync = new HttpPostAsync();
		httpPostAsync.start(new HttpGetAsyncCallback() {
			
			@Override
			public void onError(Exception exception) {
				Log.i(TAG, String.valueOf(exception.getMessage()));
				// arg2 is 0, which matches no case in _onMessage. After a network error no toast
				// appears and the progress bar stays visible.
				Message message = new Message();
				message.arg1 = WindowMessageID.PARSER_END;
				message.arg2 = 0;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onData(String data) {
				if(!TextUtils.isEmpty(data)){
					JSONObject object;
					try {
						object = new JSONObject(data);
						// optString yields an empty string for a missing code, so only an explicit
						// "0" counts as success. The "message" field carries the image path on
						// success and the error text otherwise.
						if(object.optString("code").equals("0")){
							String path = object.optString("message");
							Message message = new Message();
							message.arg1 = WindowMessageID.PARSER_END;
							message.arg2 = WindowMessageID.PARSER_END;
							message.obj = path;
							mHandler.sendMessage(message);
						}else{
							String msg = object.optString("message");
							Message message = new Message();
							message.arg1 = WindowMessageID.PARSER_END;
							message.arg2 = WindowMessageID.PARSER_ERROR;
							message.obj = msg;
							mHandler.sendMessage(message);
						}
					
					} catch (JSONException e) {
						// A body that is not valid JSON also ends with arg2 0, which _onMessage
						// ignores.
						e.printStackTrace();
						Message message = new Message();
						message.arg1 = WindowMessageID.PARSER_END;
						message.arg2 = 0;
						message.obj = "";
						mHandler.sendMessage(message);
					}
				}else{
					// An empty body takes the error branch with empty text, so the toast check in
					// _onMessage shows nothing.
					Message message = new Message();
					message.arg1 = WindowMessageID.PARSER_END;
					message.arg2 = WindowMessageID.PARSER_ERROR;
					message.obj = "";
					mHandler.sendMessage(message);
					Log.i(TAG, "data is empty");
				}
			}
		},ConstantValues.getInstance(this).getGET_ER_WEI_MA(), params);
	}
	@Override
	protected void _onMessage(Message msg) {
		super._onMessage(msg);
		if(msg!=null){
			switch (msg.arg1) {
			case WindowMessageID.PARSER_END:
				switch (msg.arg2) {
				case WindowMessageID.PARSER_END:
					 // The progress bar is hidden even when the path is empty and updateView loads
					 // nothing.
					 updateView((String)msg.obj);
					 progressBar.setVisibility(View.GONE);
					break;
				case WindowMessageID.PARSER_ERROR:
					// Server errors without text are dropped silently, and the progress bar stays
					// visible on this branch.
					if(!TextUtils.isEmpty((String)msg.obj)){
						Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	}

	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		imageBack = (ImageView) this.findViewById(R.id.img_back);
		mTitle = (TextView) this.findViewById(R.id.text_title);
        erWeiMa=(ImageView)this.findViewById(R.id.erweima_tu);
        progressBar=(ProgressBar)this.findViewById(R.id.erweima_progressBar1);
		Log.d(TAG, "findViewById() end");
	}

	private void setListener() {
		Log.d(TAG, "setListener() start");
		
		imageBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The on-screen back image closes through _closeWindow, while the hardware
						// back key in onKeyDown calls finish directly.
						_closeWindow(false);
					}
		});
		Log.d(TAG, "setListener() end");
	}
	
	private void updateView(String path){
		// Empty or null paths are skipped. Otherwise ImageLoader fetches the image and draws it
		// into erWeiMa.
		if(!TextUtils.isEmpty(path)){
			ImageLoader mImageLoader=ImageLoader.getInstance();
			mImageLoader.displayImage(path, erWeiMa);
		}
	}
	
	
	/***********************************
	 * 功 能： 按键侦听事件 参 数： keyCode 按键值 返 回： boolean true：事件已处理 false：事件未处理
	 *********************************/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		// Keys other than back return false without calling the base onKeyDown.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			result = true;
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return result;
	}
		
}
