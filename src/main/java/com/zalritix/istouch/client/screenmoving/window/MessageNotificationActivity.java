/*
 * A settings window that shows three on/off toggles and sends changed values to a server when the
 * user leaves. `_init` builds the views, then `initData` copies three integer flags from the
 * launching intent into both baseline fields (`*Auth`) and working fields (`*Toggle`). Click
 * handlers flip the working fields between 0 and 1 and swap each button's background. Leaving
 * through the back image or the back key compares working against baseline, posts any change with
 * `updateAuthorType`, returns result code 101 with an `isChange` extra, and closes. The HTTP
 * outcome reaches `_onMessage` through `mHandler`.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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

public class MessageNotificationActivity extends ISTouchWindowAdapter  {
	private static final String TAG = MessageNotificationActivity.class.getSimpleName();
	private ImageView mImageBack;
	private TextView mTitle;
	private ToggleButton mProgramExpress;
	private ToggleButton mProgramNotify;
	private ToggleButton mHeadAd;
	/**
	 * Working values changed by the click handlers. After the first click on a button its field
	 * holds 0 or 1.
	 */
	private int newsToggle;
	private int notifyToggle;
	private int advToggle;
	/**
	 * Baseline values from the intent, written only in `initData`. They are compared against the
	 * working values to decide whether anything is sent.
	 */
	private int newsAuth;
	private int notifyAuth;
	private int advAuth;
	
	/**
	 * Codes for the `Message.what` values that the HTTP callback posts to `mHandler`.
	 */
	private class WindowMessageID
    {
		private static final int SET_USER_SET = 1;
        private static final int ERROR = 2;
    }
	
	 @Override
	protected void _init(Bundle savedInstanceState) {
	    	Log.d(TAG,"_init() start");
	    	// `initView` must run before `initData`, because `initData` writes to views that
	    	// `findViewById` assigns. The reverse order would dereference null fields.
	    	super._init(savedInstanceState);
	    	initView();
	    	initData();   	
	    	Log.d(TAG,"_init() end");
	}
	 
	private void initData() {
		Log.d(TAG,"initData() start");
		mTitle.setText(getString(R.string.sm_message_notify2));
		Intent intent = getIntent();
		// `getIntExtra` returns the default 0 when an extra is absent, so a missing flag shows the
		// `toggle_open_all` background.
		newsAuth = intent.getIntExtra("newsAuth", 0);
		notifyAuth = intent.getIntExtra("notifyAuth", 0);
		advAuth = intent.getIntExtra("advAuth", 0);
		// Working values start equal to the baseline, so nothing is sent unless the user actually
		// changes a toggle.
		newsToggle = newsAuth;
		notifyToggle = notifyAuth;
		advToggle = advAuth;
		// 0 maps to `toggle_open_all`; any other value maps to `toggle_close_all`.
		if (newsAuth == 0) {
			mProgramExpress.setBackgroundResource(R.drawable.toggle_open_all);
		} else
		{
			mProgramExpress.setBackgroundResource(R.drawable.toggle_close_all);		
		}
		if (notifyAuth == 0) {
			mProgramNotify.setBackgroundResource(R.drawable.toggle_open_all);
		} else
		{
			mProgramNotify.setBackgroundResource(R.drawable.toggle_close_all);
		}
		if (advAuth == 0) {
			mHeadAd.setBackgroundResource(R.drawable.toggle_open_all);
		} else
		{
			mHeadAd.setBackgroundResource(R.drawable.toggle_close_all);
		}
		Log.d(TAG,"initData() end");
	}
		    
	private void initView() {
		Log.d(TAG,"initView() start");
		    setContentView(R.layout.activity_msg_notification);
		    findViewById();
		    setListener();
		    Log.d(TAG,"initView() end");
	}  
	
	@Override
	protected void _onMessage(Message msg) {
	    	Log.d(TAG,"_onMessage() start");
	    	if (msg != null) {
	    		// Only `ERROR` produces a visible effect; any other code, including
	    		// `SET_USER_SET`, does nothing here.
	    		switch (msg.what) {
	    		case WindowMessageID.ERROR:
	    			Toast.makeText(MessageNotificationActivity.this, "修改用户设置失败", Toast.LENGTH_SHORT).show();
	   		}
	    	}
	    	Log.d(TAG,"_onMessage() start");
	}	    
	
	/**
	 * 查找布局控件ID
	 */
	private void findViewById() {
		Log.d(TAG,"findViewById() start");
		mImageBack = (ImageView) findViewById(R.id.img_back);
		mTitle = (TextView) findViewById(R.id.text_title);
		mProgramExpress = (ToggleButton)findViewById(R.id.toggle_program_express);
		mProgramNotify = (ToggleButton)findViewById(R.id.toggle_program_notify);
		mHeadAd = (ToggleButton)findViewById(R.id.toggle_head_ad);
		//显示顶部横线
		findViewById(R.id.v_layout_top_line).setVisibility(View.VISIBLE);
		Log.d(TAG,"findViewById() end");
	}
	
	/**
	 * 事件监听
	 */
	private void setListener() {
	    	Log.d(TAG,"setListener() start");
	    	mImageBack.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    			public void onClick(View v) {
	    			boolean isChange = false;
	    			// Tapping a toggle twice restores its value. For example, `newsAuth` 0 goes to
	    			// `newsToggle` 1, then back to 0. The values match again, so no request is
	    			// sent and `isChange` stays false.
	    			if(newsToggle != newsAuth || notifyToggle != notifyAuth || advToggle != advAuth){
	    				updateAuthorType(newsToggle, notifyToggle, advToggle);
	    				isChange = true;
	    			}
	    			//返回更新标识
	    			Intent intent = getIntent();
	    			intent.putExtra("isChange", isChange);
	    			setResult(101, intent);
	    			// The window closes without waiting for the request. Its outcome arrives later
	    			// as a message to `mHandler`.
	    			_closeWindow(false);
	    		}
	    	});
	    	
	        mProgramExpress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only exactly 1 becomes 0; any other value becomes 1. For example, an intent
					// value of 2 becomes 1 with the `toggle_close_all` background on the first
					// click.
					if (newsToggle == 1){
						newsToggle = 0;
						mProgramExpress.setBackgroundResource(R.drawable.toggle_open_all);
					} else {
						newsToggle = 1;
						mProgramExpress.setBackgroundResource(R.drawable.toggle_close_all);
					}
							
				}
			});
	        
	        mProgramNotify.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
										
					if (notifyToggle == 1){
						notifyToggle = 0;
						mProgramNotify.setBackgroundResource(R.drawable.toggle_open_all);
					} else {
						notifyToggle = 1;
						mProgramNotify.setBackgroundResource(R.drawable.toggle_close_all);
					}
							
				}
			});
	        
	        mHeadAd.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
										
					if (advToggle == 1){
						advToggle = 0;
						mHeadAd.setBackgroundResource(R.drawable.toggle_open_all);
					} else {
						advToggle = 1;
						mHeadAd.setBackgroundResource(R.drawable.toggle_close_all);
					}
							
				}
			});
	        Log.d(TAG,"setListener() end");
	}
	
    /**
     * 更新权限到服务器
     */
    private void updateAuthorType(int newsAuth, int notifyAuth, int advAuth) {
    	Log.d(TAG,"updateAuthorType start()");
		String url = ConstantValues.getInstance(this).getUpdateSetting();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasePreferences pre = new BasePreferences(this);
		long uid = pre.getLongData("uid");
		String sk = pre.getStringData("sk");
		// Joins uid and sk with `^`. For example, uid 42 and sk "abc" give "42^abc". The result is
		// passed to `start` with the URL and form parameters.
		String authkey = uid + "^" + sk;
		// Each value is sent as its decimal string, produced by concatenating it with an empty
		// string.
		params.add(new BasicNameValuePair("uid", uid + ""));
		params.add(new BasicNameValuePair("newsAuth", newsAuth + ""));
		params.add(new BasicNameValuePair("notifyAuth", notifyAuth + ""));
		params.add(new BasicNameValuePair("advAuth", advAuth + ""));
 		HttpHeaderPostAsync async = new HttpHeaderPostAsync();
  				async.start(new HttpGetAsyncCallback() {
  					@Override
  					public void onError(Exception ex) {
  					Log.i(TAG, String.valueOf(ex.getMessage()));
	
  					Message msg = new Message();
				    msg.what = WindowMessageID.ERROR;
					mHandler.sendMessage(msg);						
  				}
	
  				@Override
  					public void onData(String data) {
  					Log.d("dev","MessageNotificationActivity updateAuthorType():data==="+data);
  					// An empty or null response is only logged. No message is posted, so the user
  					// sees no toast.
  					if (!TextUtils.isEmpty(data)) {
  					JSONObject object;
  					try {
  						object = new JSONObject(data);
  						String error_code = object.optString("code");
  						// Only a `code` of "0" counts as success. A missing `code` yields "" from
  						// `optString` and is treated as an error.
  						if (error_code.equals("0")) {										    
        					Message msg = new Message();
        					msg.what = WindowMessageID.SET_USER_SET;
        					mHandler.sendMessage(msg);
  						} else {
  							Message msg = new Message();
        					msg.what = WindowMessageID.ERROR;
        					mHandler.sendMessage(msg);
  						}
  					} catch (JSONException e) {
  					e.printStackTrace();
					
  					Message msg = new Message();
  					msg.what = WindowMessageID.ERROR;
  					mHandler.sendMessage(msg);
  					}
  					} else {
  						 Log.i(TAG,"data is empty");
				
  					}
  				}
  					}, url, params,authkey);
                Log.d(TAG,"updateAuthorType end()");
	}
    @Override
    protected boolean _onKeyDown(int KeyCode, KeyEvent event) {
    	Log.d(TAG,"_onKeyDown() start");
        // Stays false for every key code, since no branch assigns it.
        boolean result = false;
        switch (KeyCode) {
        // Repeats the back-image logic: send changes, set result 101 with `isChange`, then close.
        case KeyEvent.KEYCODE_BACK:
        {
        boolean isChange = false;
		if(newsToggle != newsAuth || notifyToggle != notifyAuth || advToggle != advAuth){
			updateAuthorType(newsToggle, notifyToggle, advToggle);
			isChange = true;
		}
		//返回更新标识
		Intent intent = getIntent();
		intent.putExtra("isChange", isChange);
		setResult(101, intent);
        	_closeWindow(false);
        	_closeWindow(false);
            }
                break;
        }
        Log.d(TAG,"_onKeyDown() end");
        return result;
}
}
