/*
 * Coordinates device reporting and UDP discovery on a private HandlerThread, whose Handler runs
 * every action through _onMessage according to the bundle's "type" int. start() builds that thread
 * and the broadcast receiver, then sends a first device report; a reply with code 0 posts the next
 * step, which starts a UdpMsgManager and polling threads chosen by the device type held in
 * GlobalData. In the "APP" role, tags heard over UDP are re-sent as DEVICE_FILTER intents and
 * caught by the same receiver. New tags are then reported, so an id enters mTogetherMap only after
 * its report succeeds, and a sweeper thread drops ids not heard for a minute. The handler,
 * receiver and sweeper paths each lock mTogetherMap before touching it, and stop() tears all of
 * this down.
 */
package com.elvatro.framework.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.elvatro.framework.common.GlobalData;
import com.elvatro.framework.common.Tools;
import com.elvatro.framework.thread.CustomThread;
import com.elvatro.framework.thread.HttpAsyncCallback;
import com.elvatro.framework.thread.HttpGetPhoneList;
import com.elvatro.framework.thread.HttpGetTVList;
import com.elvatro.framework.thread.HttpReportDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MessageDispatch
 * @Description: 消息派发器
 */
public class MessageDispatch {
	/**
	 * Values stored under the "type" key of a message's Bundle; _onMessage switches on them.
	 */
	protected class MessageID
	{
		public final static int	REPORT_DEVICEINFO = 1;	//上报设备信息
		public final static int	SEND_BROADCAST = 2;		//发送广播消息
		public final static int	START_BROADCAST_THREAD = 3; //启动广播线程
		public final static int START_TOGHTER_STATE_THREAD = 4; //启动同屏更新线程
		public final static int UPDATE_BUFFER = 5; //更新缓存
	}
	
	/**
	 * Base period shared with UdpMsgManager: polling and UDP broadcast threads get
	 * mSendInterval*1000 (5000 by default), the sweeper gets half of that, and a together entry
	 * expires after 12 periods, 60000 ms by default.
	 */
	public static int mSendInterval = 5;
	private static final String TAG = "Ms" + MessageDispatch.class.getSimpleName();
	private CustomThread mSendBroadcastThread = new CustomThread(){
		protected void _execute() {
			//通知发送广播消息
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("type", MessageID.SEND_BROADCAST);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Created only in the DEVICE role by _initThread, to poll the phone list into GlobalData.
	 */
	private CustomThread mGetPhoneThread = null;
	
	private CustomThread mGetTVThread = null;	//用来从服务器获取联网电视列表
	
	private CustomThread mUpdateDeviceStateThread = null; //用来定时清理列表信息
	
	/**
	 * Registered by _init; onReceive runs on the main thread by default, so reporting is handed to
	 * mHandler rather than done here.
	 */
	protected BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d(TAG, "BroadcastReceiver::onReceive() start");
            if (intent != null) {            	
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                	ConnectivityManager connManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                	if(connManager == null)
                		return ;
                	NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                	if(netInfo == null)
                		return ;
                	// Only a connected and available network is acted on; losing the connection
                	// posts nothing.
                	if(netInfo.getState() == NetworkInfo.State.CONNECTED) {
                		if(netInfo.isAvailable()){
                			// The SSID stays "gprs" unless the network type is 2, in which case
                			// Tools.getSsid supplies it; comparing it with the SSID in GlobalData
                			// decides whether the network changed.
                			int type = Tools.getNetworkType(context);
                			String currentSsid = "gprs";
                			if(type == 2){
                				currentSsid = Tools.getSsid(mContext);
                			}
                			
                			String pstrSsid = GlobalData.getInstance().getSsid();
                			if(pstrSsid.equals(currentSsid)){
                				Log.d(TAG, "BroadcastReceiver::onReceive() wifi is not change ssid="+currentSsid);
                				
                			}
                			else{
                				//发送
                				Log.d(TAG, "BroadcastReceiver::onReceive() wifi is changed ssid="+currentSsid);
                				// The report and UPDATE_BUFFER are queued in this order on one
                				// looper, so the report is started before the TV list and together
                				// map are cleared.
                				Message msg = new Message();
                				Bundle bundle = new Bundle();
                				bundle.putInt("type", MessageID.REPORT_DEVICEINFO);
                				bundle.putString("deviceId", mDefaultDeviceId);
                				msg.setData(bundle);
                				mHandler.sendMessage(msg);
                				
                				//Buffer
                				Message msg2 = new Message();                				
                				Bundle bundle2 = new Bundle();
                				bundle2.putInt("type", MessageID.UPDATE_BUFFER);
                				msg2.setData(bundle2);
                				mHandler.sendMessage(msg2);
                			}
                			
                			Log.e(TAG, "onReceive() isAvailable.");
                		}
                		else
                			Log.d(TAG, "onReceive() activeNetInfo not Available.");
                	}
                }
                else if(action.equals(GlobalData.DEVICE_FILTER)){
                	// The id here is a tag heard over UDP and re-sent by _sendBroadcast; this
                	// action is only registered in the APP role.
                	String id = intent.getStringExtra("deviceId");
                	_addToghterDevice(id);
                }
            }
        }
	};

	private HandlerThread mHandlerThread = null;
	protected Handler mHandler = null; 	
	private boolean mState = false;
	private UdpMsgManager mUdpManager = null;
	private Context mContext = null;
	private Location mLastLocation = null;
	private int mReportTime = 0; //上报次数
	private String mDefaultDeviceId = "";
	protected LocationManager mLocationManager = null;
	/**
	 * Maps a device id to the System.currentTimeMillis time it was last heard; an id is added when
	 * its report succeeds and refreshed each time it is heard again.
	 */
	private HashMap<String, Long> mTogetherMap = new HashMap<String, Long>();  //id, time
	
	public MessageDispatch(){
		Log.d(TAG, "MessageDispatchCore() start");
		
		Log.d(TAG, "MessageDispatchCore() end");
	}
	
	/**
	 * @Title: start
	 * @Description: 开启消息派发
	 * @param context   应用上下文(必须提供，在Android平台下为必要参数)
	 * @return
	 */
	public boolean start(Context context)
	{
		Log.d(TAG, "start() start");
		boolean result = false;
		if(context != null )
		{
			mContext = context;
			// A restart may be for another user (MsManager.init before start): the TVs heard so
			// far are reported together again, for that user.
			mTogetherMap.clear();
			_init();
			
			// The first report uses the empty default id and no location; its success reply starts
			// the UDP and polling threads through the handler.
			_reportDeviceInfo(mDefaultDeviceId, null);
			// Set before the asynchronous report completes, so true here does not mean UDP is
			// running yet.
			mState = true;
			result = true;
		}
		else
		{
			Log.e(TAG, "start(): context or info is null!");
			mState = false;
		}
		
		Log.d(TAG, "start() end");
		return result;
	}
	
	/**
	 * @Title: stop
	 * @Description: 停止代理业务运行
	 * @return void
	 */
	public synchronized void stop(){
		
		Log.d(TAG, "stop() start");
		
		mState = false;
		if(mContext != null){
			
			try{
				mContext.unregisterReceiver(mMsgReceiver);
            	mContext = null;
			}
			catch(Exception e){
				Log.d(TAG, "stop() not Receiver.");
				e.printStackTrace();
			}
		}
		
		if(mUdpManager != null){
			mUdpManager.stop();
			mUdpManager = null;
		}
		
		//关闭线程
		if(mGetTVThread != null)
			mGetTVThread.stopThread();
		
		if(mGetPhoneThread != null)
			mGetPhoneThread.stopThread();
		
		if(mUpdateDeviceStateThread != null)
			mUpdateDeviceStateThread.stopThread();
		
		// Quitting the looper drops queued messages and ends the handler thread, so later sends to
		// mHandler are not delivered.
		if(mHandlerThread != null)
			mHandlerThread.getLooper().quit();					
		
		
		Log.d(TAG, "stop() end");
	}
	
	/**
	 * @Title: isStart
	 * @Description: 判断是否启动
	 * @return boolean
	 */
	public boolean isStart()
	{
		Log.d(TAG, "isStart() start");
		
		
		Log.d(TAG, "isStart() end");
		
		return mState;
	}
	
	
	/**
	 * @Title: _onMessage
	 * @Description: 消息接收
	 * @param msg
	 * @return void
	 */
	protected void _onMessage(Message msg)
	{
		Log.d(TAG, "_onMessage() start.");
		if(msg != null)
		{
			Bundle data = msg.getData();
			if(data != null)
			{
				int type = data.getInt("type");
				Log.d(TAG, "_onMessage() type=" + type);
				switch (type) {
				case MessageID.UPDATE_BUFFER:
					// Drops the cached TV list and all together entries so they are rebuilt for
					// the new network.
					GlobalData.getInstance().setTVList("");	
					synchronized (mTogetherMap) {
						mTogetherMap.clear();	
					}					
					break;
				case MessageID.REPORT_DEVICEINFO: {
					String deviceId = data.getString("deviceId", "");
					// No message posted in this class sets obj, so reports sent from here carry no
					// location.
					Location loc = (Location) msg.obj;
					_reportDeviceInfo(deviceId, loc);
				}
					break;
				
				case MessageID.SEND_BROADCAST:
					break;
				
				case MessageID.START_TOGHTER_STATE_THREAD:
				{
					// A non-empty id comes from a successful report and joins the map now; the
					// empty default id from start() only reaches the UDP setup below.
					final String tag = data.getString("deviceId", "");
					
					if(tag.length() > 0){
						long curTime = System.currentTimeMillis(); //cur ms
						synchronized (mTogetherMap) {
							mTogetherMap.put(tag, curTime);
						}
					}
					
					// The first success in the APP role starts the sweeper and TV polling, then a
					// UDP listener whose heard tags are re-broadcast as intents; later successes
					// find mUdpManager set and only update the map.
					if (mUdpManager == null) {
						_initThread();
						mUdpManager = new UdpMsgManager();
						mUdpManager.start(mContext, new UdpInfoCallback() {

							@Override
							public void deviceTag(final String deviceTag) {
								_sendBroadcast(deviceTag);
							}
						}, "APP", GlobalData.getInstance().getDeviceBaseInfo().mDeviceTag);

					}
				}
					break;
				case MessageID.START_BROADCAST_THREAD:
					// DEVICE role: start the periodic UDP broadcast of this device's tag, with no
					// callback, then the phone list polling.
					if (mUdpManager == null) {
						mUdpManager = new UdpMsgManager();
						mUdpManager.start(mContext, null, "DEVICE",
								GlobalData.getInstance().getDeviceBaseInfo().mDeviceTag);
						
						_initThread();
					}
					
					break;
				default:
					break;
				}
			}
		}
		Log.d(TAG, "_onMessage() end.");
	}
	
	
	/**
	 * @Title: _init
	 * @Description: 初始化
	 * @return void
	 */
	private void _init()
	{
		//Handle初始化
		Log.d(TAG, "_init() start.");
		
		mHandlerThread = new HandlerThread("Ms-MessageDiapatch");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper())
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				_onMessage(msg);
			}
        };
        
        // Only the APP role listens for DEVICE_FILTER; both roles watch connectivity.
        if(GlobalData.getInstance().getDeviceBaseInfo().mDeviceType.equals("APP")){
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        	filter.addAction(GlobalData.DEVICE_FILTER);
        	mContext.registerReceiver(mMsgReceiver, filter);
        }
        else{
	        IntentFilter filter = new IntentFilter();  
	        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
	        mContext.registerReceiver(mMsgReceiver, filter);
        }
		
		Log.d(TAG, "_init() end.");
	}
	
	/**
	 * @Title: _initThread
	 * @Description: 创建线程
	 * @return void
	 */
	private void _initThread(){		
		Log.d(TAG, "_initThread() start.");
		
		if(GlobalData.getInstance().getDeviceBaseInfo().mDeviceType.equals("DEVICE")){
			
			if(mGetPhoneThread != null){
				mGetPhoneThread.stopThread();
				mGetPhoneThread = null;
			}
			
						
			mGetPhoneThread = new CustomThread(){
				protected void _execute() {								
					//从后台获取数据
							HttpGetPhoneList httpGetPhoneList = new HttpGetPhoneList();
							// A null or empty reply keeps the previous phone list.
							String result = httpGetPhoneList.start(GlobalData.getInstance().getDeviceBaseInfo().mDeviceTag);
							
							if(result != null && result.length() > 0)
								GlobalData.getInstance().setPhoneList(result);
						}
			};
			
			mGetPhoneThread.startThread(mSendInterval*1000);			
		}
		else{
			
			if(mUpdateDeviceStateThread != null){
				mUpdateDeviceStateThread.stopThread();
				mUpdateDeviceStateThread = null;
			}
			
			if(mGetTVThread != null){
				mGetTVThread.stopThread();
				mGetTVThread = null;
			}
			
			mUpdateDeviceStateThread = new CustomThread() {
				protected void _execute() {
					// The whole sweep holds the map lock so the receiver and handler cannot change
					// entries mid-scan. Expired keys are gathered first because removing during
					// keySet iteration would throw ConcurrentModificationException.
					synchronized (mTogetherMap) {
						ArrayList<String> removeKey = new ArrayList<String>();
						
						Set<String> keySet = mTogetherMap.keySet();
						for (String key : keySet) {
							long curTime = System.currentTimeMillis(); // cur
																				// ms
							if (curTime > Long.parseLong(mTogetherMap.get(key)
									.toString()) + (mSendInterval * 1000) * 12) // 超过12个发送周期未更新
							{
								removeKey.add(key);
							}
						}

						for (int i = 0; i < removeKey.size(); i++) {
							Log.d(TAG, "mUpdateDeviceStateThread remove key="+removeKey.get(i));
							mTogetherMap.remove(removeKey.get(i));
						}
					}
					
				}
			};
						
			
			mGetTVThread = new CustomThread(){
				protected void _execute() {								
					//从后台获取数据
							HttpGetTVList httpGetPhoneList = new HttpGetTVList();
							String result = httpGetPhoneList.start(GlobalData.getInstance().getDeviceBaseInfo().mDeviceTag);
							
							// A null or empty reply keeps the previous TV list; only UPDATE_BUFFER
							// clears it.
							if(result != null && result.length() > 0)
								GlobalData.getInstance().setTVList(result);
						}
			};
			
			mLastLocation = Tools.getLocation(mContext);
			
			// The sweeper gets half the polling value, 2500 against 5000 by default.
			mUpdateDeviceStateThread.startThread(mSendInterval*500);
			mGetTVThread.startThread(mSendInterval*1000);
		}
		
		Log.d(TAG, "_initThread() end.");
	}
	
	/**
	 * @Title: _reportDeviceInfo
	 * @Description: 上报设备信息
	 * @return void
	 */
	private void _reportDeviceInfo(final String deviceId , Location loc){
		Log.d(TAG, "_reportDeviceInfo() start deviceId="+deviceId);
		String str = Tools.getDeviceInfo(mContext, deviceId, loc);
		if(str.length() > 0)
		{
			HttpReportDeviceInfo reportDeviceInfo = new HttpReportDeviceInfo();
			reportDeviceInfo.startAsync(new HttpAsyncCallback() {
				
				@Override
				public void onError(Exception error) {
					Log.e(TAG, "_reportDeviceInfo() onError");
					error.printStackTrace();
					
					// mReportTime is shared by all reports, so at most 3 retries, 5000 ms apart,
					// are allowed in total until some report succeeds and resets it; each retry
					// carries the same id but no location.
					if(mReportTime < 3)
					{
						mReportTime++;
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("type", MessageID.REPORT_DEVICEINFO);
						bundle.putString("deviceId", deviceId);
						msg.setData(bundle);
						mHandler.sendMessageDelayed(msg, 5000);
					}
				}
				
				@Override
				public void onData(String data) {
					Log.d(TAG, "_reportDeviceInfo onData() data ="+data);
					
					//解析返回数据
					JSONObject pJson;
					try {
						pJson = new JSONObject(data);
						// optInt yields 0 when "code" is absent, so such a reply also counts as
						// success; replies that are not JSON are only logged.
						int code = pJson.optInt("code");
						if(code == 0){							
							// Success chooses the next step by role: DEVICE starts UDP
							// broadcasting, the other roles record the id and start listening.
							if(GlobalData.getInstance().getDeviceBaseInfo().mDeviceType.equals("DEVICE")){
								//通知发送UDP广播
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("type", MessageID.START_BROADCAST_THREAD);
								bundle.putString("deviceId", deviceId);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
							else{
								//通知发送启动同屏状态线程
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("type", MessageID.START_TOGHTER_STATE_THREAD);
								bundle.putString("deviceId", deviceId);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
							
							mReportTime = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, str, "true");
		}
		else
		{
			Log.d(TAG, "_reportDeviceInfo() deviceInfo is null.");
		}
		
		Log.d(TAG, "_reportDeviceInfo() end.");
	}	
	
	/**
	 * Called from onReceive for each tag heard. A known id only gets its time refreshed; an
	 * unknown id is not added here but reported first, and it enters the map through
	 * START_TOGHTER_STATE_THREAD once the report succeeds. An id heard again before that reply is
	 * therefore reported again.
	 */
	private void _addToghterDevice(final String deviceId){
		Log.d(TAG, "_addToghterDevice() start deviceId ="+deviceId);
		
		if(deviceId != null && deviceId.length() > 0) {
			synchronized (mTogetherMap) {				
			
			long curTime = System.currentTimeMillis(); //cur ms
			
			Log.d(TAG, "_addToghterDevice() map size="+mTogetherMap.size());
			
			if(mTogetherMap.containsKey(deviceId)){
				mTogetherMap.put(deviceId, curTime);
			}
			else
			{
				//向后台上报信息
				Log.d(TAG, "_addToghterDevice() report deviceid="+deviceId);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("type", MessageID.REPORT_DEVICEINFO);
				bundle.putString("deviceId", deviceId);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			
			}
		} else {
			Log.e(TAG, "_addToghterDevice(): event is null!");
		}
		
		Log.d(TAG, "_addToghterDevice() end.");
	}
	
	
	/**
	 * @Title: _sendBroadcast
	 * @Description: 发送广播设备信息
	 * @return void
	 */
	private void _sendBroadcast(final String tag)
	{
		Log.d(TAG, "_sendBroadcast() start.");
		Intent myIntent = new Intent(GlobalData.DEVICE_FILTER);
		myIntent.putExtra("deviceId", tag);
		mContext.sendBroadcast(myIntent);
		Log.d(TAG, "_sendBroadcast() end.");
	}
}
