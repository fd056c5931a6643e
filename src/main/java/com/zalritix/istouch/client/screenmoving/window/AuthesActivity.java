/*
 * Shows a connecting screen that finds a device on the local network, connects to it, and then
 * hands off to MainSlideTabActivity. On start it requests discovery if the network is up. It
 * starts a 10 s timeout and registers callbacks with the application. Discovery echoes flow into
 * _addDataToList, which records the address, connects when exactly one is known, and leaves the
 * screen. connectState (1 connecting, 2 not connected, 3 device listed) decides what a tap on the
 * notice area does. A failed connect echo retries discovery after 3 s, up to three times.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.istouch.client.screenmoving.api.EventCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.elvatro.framework.udp.utility.NetUtility;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AuthesActivity extends ISTouchWindowAdapter {

	private static final String TAG = "AuthesActivity";
  
    private TextView noticeTextView = null;
    private LinearLayout noticeLayout = null;
    protected String mServerTag = null;
    protected String serverTag = null;
    protected String mServerIp = null;
    protected static final int DELAY_CONNECT_TIME = 3000;
    //hashMap存放IP和设备标签
    HashMap<String, String> hashMap = new HashMap<String, String>();
    /**
     * These lists are static, so addresses and tags seen by an earlier instance of this screen are
     * still here while the process lives.
     */
    private static ArrayList<String> ipList = new ArrayList<String>(); 
    private static ArrayList<String> tagList = new ArrayList<String>(); 
    /**
     * Counts failed connect echoes in reConnect; none of the shown code resets it.
     */
    protected int TIMEOUT_TIMES = 0;
    /**
     * Keeps a second retry dialog from opening while one is shown; both dialog buttons clear it
     * again.
     */
    private boolean isDialog = false;
    /**
     * Set true only when a single address is known and a connect has been sent; the timeout
     * handler and reConnect act only while it is false.
     */
    boolean isConnectioned = false;
    public static final int CONNECT_HEZI_TIMEOUT = 2;
    protected static final int CONNECT_TIME = 10000;
    /**
     * 1 while waiting on a reachable network; 2 after no network, a timeout or a dialog button; 3
     * once an echo has filled the list.
     */
    int connectState;
    
    @Override
    protected void _init(Bundle savedInstanceState) {
    	super._init(savedInstanceState);
    	
    	setContentView(R.layout.activity_authentication);
    	mPref = new BasePreferences(this);
    	   
	    // Discovery is requested before _initView registers the echo callbacks with the
	    // application.
	    if (NetUtility.getConnectivityState(this)) {
	    	_refreshList();
	    }
    	_initView();
    }
    
    @Override
    protected void _resume() {
    	super._resume();
    }

	@Override
    protected void _stop() {
		super._stop();
		mPref.setBooleanData(AUTHES_IS_FIRST, false);
    }
	
    @Override
    protected void _pause() {
    	super._pause();
    	mPref.setBooleanData(AUTHES_IS_FIRST, false);
    }
	 
	@Override
    protected void _finish() {
		super._finish();
		// Stops the pending 10 s timeout and any queued 3 s rediscovery so that neither updates
		// this screen after it has closed.
		if (connectTimer != null) {
			connectTimer.cancel();
		}
		connectHandler.removeMessages(CONNECT_HEZI_TIMEOUT);
		mHandler.removeCallbacks(mRefreshThread);
		mPref.setBooleanData(AUTHES_IS_FIRST, true);
    }
	
	@Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
    	boolean result = false;
    	switch(keyCode) {
    	// Back is consumed and leads to the same hand-off to the main tabs as a tap on the outer
    	// layout.
    	case KeyEvent.KEYCODE_BACK:
    		result = true;
    		startMain();
    		break;
    	}
    	Log.d(TAG, "_onKeyDown() end");
    	return result;
	}
	
	private void _initView() {
		noticeTextView = (TextView) findViewById(R.id.textConnect);
		noticeLayout = (LinearLayout) findViewById(R.id.layoutAuthes);
		noticeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while connecting does nothing; when not connected it opens the retry
				// dialog once.
				if (connectState == 1 ) {
					return;
				} else if (connectState == 2 && !isDialog) {
					dialog();
					isDialog = true;
				}
				
			}
		});
		findViewById(R.id.layoutAuthesParent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startMain();
			}
		});
		
		checkNet();
		
		
		((MainApplication)getApplication()).setApiManagerCallback(
	    		new EventCallbackAdapter() {
	    	@Override
	    	public void onDeviceDiscoveryEcho(DeviceInfo message, String tag) {
	    		_addDataToList(message, tag);
	    		MainApplication application = (MainApplication)getApplication();
	    		MainApplication.getmServerAddr();
	    	}
	    	
	    	@Override
	    	public void onConnectEcho(boolean result) {
	    		if (result) {
	    			Log.d(TAG, "connect   success +++++++++++++++");
	    		} else {
	    			Log.d(TAG, "connect   dissuccess ------------");
	    			reConnect();
	    		}
	    	}
	    	
	    	@Override
	    	public void onDisconnect() {
	    		MainApplication application = (MainApplication)getApplication();
	    		application.setmServerAddr(null);
	    		Log.d(TAG, "onDisconnect   ------------");
	    	}
	    	
	    });
	}
	
	Runnable mRefreshThread = new Runnable() {
		@Override
		public void run() {
			_refreshList();
		}
	};
	
	protected void reConnect() {
		if((!isConnectioned)) {
			TIMEOUT_TIMES++;
			// The counter is raised before the check, so failures 1 to 3 each schedule another
			// discovery 3000 ms later and the fourth shows the no-device toast.
			if(mHandler !=null && TIMEOUT_TIMES < 4) {
				mHandler.postDelayed(mRefreshThread, DELAY_CONNECT_TIME);
			} else {
				 Toast.makeText(getApplicationContext(), R.string.str_no_devicediscovery, Toast.LENGTH_SHORT).show();
			} 
		} 
	}
	
	protected void _refreshList() {
    	((MainApplication)getApplication()).getApiManager().deviceDiscovery(); //寻址
    }
	
	private void checkNet() {
		boolean net =  NetUtility.getConnectivityState(getApplicationContext());
		if (net) {
			connectTimeout();
			noticeTextView.setText(R.string.str_connecting);
			connectState = 1;
		} else {
			noticeTextView.setText(R.string.str_no_connect);
			connectState = 2;
		}
	}
	
	protected void _addDataToList(DeviceInfo message, String tag) {

		Log.d(TAG, "_addDataToList() start" + message +"   "+ tag);
		// Each echo restarts the 10 s timer, cancelling the earlier one. When it fires, it only
		// acts while isConnectioned is false.
		connectTimeout();
		// A null echo only restarts the timeout; the screen stays open.
		if (message != null) {
			
			mServerIp = message.getIp();
			mServerTag = tag;
			// A tag such as "Box(1)" gives serverTag "Box"; without both brackets serverTag keeps
			// its previous value.
			if(tag.contains("(") && tag.contains(")")) {
				serverTag = tag.substring(0, tag.indexOf("("));
			}
			protocol = message.getProtocol();
			ext = message.getExt();
			
			if (mServerIp.contains("1") && mServerTag != null ) {
				if (!ipList.contains(mServerIp) && !tagList.contains(serverTag)) {
					ipList.add(mServerIp);
					int first = mServerIp.indexOf('.');
					int second = mServerIp.indexOf('.', first+1);
					String str = mServerIp.substring(second+1);
					Log.i(TAG,mServerIp+serverTag+str);
					tagList.add(serverTag+":"+str);
					hashMap.put(mServerIp, mServerTag);
				}
				
			}
			// A connect is sent only when exactly one address has been collected; with several
			// addresses no name is shown.
			if (ipList.size() == 1) {
				String sTag = hashMap.containsKey(mServerIp) ? hashMap.get(mServerIp) : mServerTag;
				if (mServerIp.contains("1")) {
					MainApplication application = (MainApplication)getApplication();
					application.setmServerAddr(mServerIp);
					_sendLoginServerInfoISTouchBroadcast(mServerIp, "",protocol, ext, sTag);
				}
				// The shown name drops everything from the first bracket on.
				String sTextTag = sTag.contains("(") ? sTag.substring(0, sTag.indexOf("(")) : sTag;
				noticeTextView.setText(sTextTag.toString());
				connectState = 3;
				isConnectioned = true;
			} else if (ipList.size() == 0) {
				isConnectioned = false;
				connectState = 2;
				Log.d("lixp", "_addDataToList ipList.size() == 0");
			} else {
				connectState = 3;
			}
			// Every non-null echo ends this screen, whichever branch ran above.
			startMain();
		}
			
		Log.d(TAG, "_addDataToList() end");
	}
	
	private void startMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainSlideTabActivity.class);
		intent.putExtra("index", 0);
		// The flag is set true before leaving; _pause and _stop set it false again when they run
		// afterwards.
		mPref.setBooleanData(AUTHES_IS_FIRST, true);
		startActivity(intent);
		_closeWindow(false);
	}
	
    protected void _sendLoginServerInfoISTouchBroadcast(String ip, String password, int protocol, Object ext, String tag) {

    	Log.d(TAG, "_sendLoginServerInfoISTouchBroadcast() start");
    	
 		// Calls connect directly, using the app's name as the client name; _addDataToList passes
 		// an empty password.
 		String name = getString(R.string.sm_str_app_name);
 		((MainApplication)getApplication()).getApiManager().connect(name, password, ip, protocol, ext, tag);

 		Log.d(TAG, "_sendLoginServerInfoISTouchBroadcast() end");
 	}
    
    /**
     * This handler is created with the activity on the main thread, so the timer thread's message
     * is handled there, where the TextView may be changed.
     */
    Handler connectHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT_HEZI_TIMEOUT:
				if (!isConnectioned) {
					noticeTextView.setText(R.string.str_no_connect);
					isConnectioned = false;
					connectState = 2;
				}
				break;
			default:
				break;
			}
		}
	};
    
    private void connectTimeout() {
    	
    	final TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				connectHandler.sendEmptyMessage(CONNECT_HEZI_TIMEOUT);
			}
		};
		if (connectTimer != null) {
			connectTimer.cancel();
		}
		// Cancelling the old timer drops its task, so only the latest 10 s wait can fire. The
		// daemon flag keeps the timer thread from holding the process open.
		connectTimer = new Timer(true);
		connectTimer.schedule(task, CONNECT_TIME);
	}

    private Timer connectTimer = null;
    
    protected final String AUTHES_IS_FIRST = "AUTHES_IS_FIRST";


    protected BasePreferences mPref = null;
    int protocol;
    Object ext;
    
  	protected void dialog() {
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setMessage("请将手机和电视接入到同一个WIFI下,并确认已开启电视之后再点击重试");
  		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  				_refreshList();
  				isDialog = false;
  				connectTimeout();
  				// The text says connecting, but the state is set to 2, so a later tap can reopen
  				// the dialog.
  				connectState = 2;
  				noticeTextView.setText(R.string.str_connecting);
  				
  			}
  		});
  		builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  				isDialog = false;
  				connectState = 2;
  			}
  		});
  		builder.create().show();
  	}
}
