/*
 * Starts and holds process-wide state for the app. When the framework calls _init, it records the
 * singleton, starts the ApiManager, makes sure HttpService is running and sets up video capture
 * and speech. If a login flag is stored in preferences, it also reloads the saved user to publish
 * service addresses, start the MsManager and start ZalritixMessageService. Most other members are
 * static getters and setters for values shared across screens, such as the devices keyed by IP,
 * the server address and two time values. Framework broadcasts reach the newest window through
 * _onISTouchBroadcast, and the small video window is created after a delay on the inherited
 * handler and can be cancelled before it appears.
 */
package com.zalritix.istouch.client.screenmoving.application;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.elvatro.framework.MsManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.message.PushAgent;
import com.yixia.camera.VCamera;
import com.yixia.camera.util.DeviceUtils;
import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.istouch.client.screenmoving.api.ApiManager;
import com.zalritix.istouch.client.screenmoving.api.EventCallback;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncColumnProgramList;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.service.ZalritixMessageService;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.istouch.client.screenmoving.window.VideoLookingBackPanel;
import com.zalritix.istouch.client.screenmoving.window.view.SmallVideoWindow;
import com.zalritix.istouch.framework.application.ISTouchApplication;
import com.zalritix.istouch.framework.window.ISTouchWindow;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MainApplication extends ISTouchApplication{

	/**
	 * Action string registered alongside mClassName in _registISTouchBroadcast, so the receiver
	 * also hears network-disconnect broadcasts.
	 */
	protected static final String NETWORK_SERVICE_DISCONNECT = "com.zalritix.istouch.client.touch.service.NetworkService.disconnect";

	protected static final String TAG = "MainApplication";

	protected static String mServerAddr = null;
	protected static String mUUID = null;
	private static MsManager mMsManager = null;
	/**
	 * Filled only by addDevice, keyed by the device IP; getDeviceId and getDeviceId_2 look devices
	 * up in this map by server address.
	 */
	public static HashMap<String, DeviceInfo> mDevices = new HashMap<String, DeviceInfo>();
	public static String mTag = null;
	public static String mHostAddr = null;

	/**
	 * Assigned at the start of _init, so getInstance returns null until the framework has run
	 * _init.
	 */
	private static MainApplication mApplication;
	private static long mMinusTimeMillis = 0;
	private static long mDelayTimeMillis = 0;
	public static float mMediaVolume = 0.5f;
	public static HttpGetAsyncColumnProgramList.ClassProgramData mMediaProgramData = null;
	private static Map<String,String> bootEcho = null;
	private static long aUid;
	private static Map<Long, String>  friendMap;
	
	public static User mUser = null;
	public ImageLoader imageLoader;
	protected VideoLookingBackPanel.OpenVideoPlayerListener openVideoPlayerListener = null;
	
	/**
	 * Holds the latest intent passed to createVideoWindow; the delayed runnable reads it when it
	 * fires, not when it was posted, so a second call within the delay makes any pending run use
	 * the newer intent.
	 */
	private Intent tempIntent = null;
	private Runnable createVideoRunnable = new Runnable() {
		
		@Override
		public void run() {
			SmallVideoWindow.createWindow(getApplicationContext(), tempIntent);			
		}
	};
	
	/**
	 * Builds and initialises the shared ImageLoader on the first call and returns the same
	 * instance afterwards; the options cache on disc and in memory, decode to RGB_565 and fade
	 * images in over 300 ms.
	 */
	public ImageLoader ImageLoaderGetInstance() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			long availMem = memoryInfo.availMem;
			// 5% of available memory, kept between 5 MB and 20 MB unless memory is low
			int cacheMem = (int) (availMem * 0.05);
			Log.d(TAG, "availMem: " + availMem + "       cacheMem: " + cacheMem);
			if (!memoryInfo.lowMemory) {
				if (cacheMem > 20971520) {
					cacheMem = 20971520;
				} else if (cacheMem < 5242880) {
					cacheMem = 5242880;
				}
			}
			Log.d(TAG, "ImageLoader memoryCacheSize cacheMem = " + cacheMem);

			// Uses five loader threads at lowered priority, MD5-named disc files and a
			// 52428800-byte (50 MB) disc cache, while the memory cache takes the size computed
			// above.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.threadPoolSize(5).threadPriority(-1).discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCacheFileCount(150).denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(cacheMem)).memoryCacheSize(cacheMem).memoryCacheSizePercentage(13)
					.discCacheSize(52428800).discCacheFileCount(100).defaultDisplayImageOptions(options).build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	public static MainApplication getInstance() {
		return mApplication;
	}

	public enum State{
		Online,
		Offline,
	}

	private ApiManager mApiManager = null;
	/**
	 * Starts as Offline and changes only through setState; nothing in this class reacts to a
	 * change.
	 */
	protected State mState = State.Offline;

	@Override
	protected void _init() {
		super._init();
		// Set before any other step, so code reached from the later steps can already call
		// getInstance.
		mApplication = this;
		Log.d(TAG, "_init() start");
		
		mApiManager = new ApiManager();
		mApiManager.start(this);
		
		// Starts HttpService only when it is not already running; if startService reports failure,
		// the whole process exits with status 0.
		if (!_isServiceExist(HttpService.class.getName())) {
			if (!_startHttpService()) {
				Log.e(TAG, "_init(): _startNetworkService() http failed");
				System.exit(0);
			}
		}

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // When DeviceUtils.isZte() holds and DCIM does not exist, the path is moved from /sdcard/
        // to /sdcard-ext/, so "/sdcard/DCIM" becomes "/sdcard-ext/DCIM/WeChatJuns/"; every other
        // case uses DCIM/WeChatJuns/ directly.
        if (DeviceUtils.isZte()) {
            if (dcim.exists()) {
                VCamera.setVideoCachePath(dcim + "/WeChatJuns/");
            } else {
                VCamera.setVideoCachePath(dcim.getPath().replace("/sdcard/", "/sdcard-ext/") + "/WeChatJuns/");
            }
        } else {
            VCamera.setVideoCachePath(dcim + "/WeChatJuns/");
        }
        // 开启log输出
        VCamera.setDebugMode(true);
        // 初始化拍摄
        VCamera.initialize(this);
        SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_IFLYTEK_APP_ID");
		// A user logged in at an earlier run reports to the media center and chats again.
		if (new BasePreferences(this).getBooleanData("isLogin")) {
			// startMC rereads the same flag and the saved user, so it does nothing if no user is
			// stored; startXmpp(false) starts the message service but never sends the login
			// broadcast.
			startMC();
			startXmpp(false);
		}
		
		Log.d(TAG, "_init() end");
	}

	@Override
	protected void _finish() {
		super._finish();
		Log.d(TAG, "_finish() start");

		// Stops the ApiManager created in _init, so this relies on _init having run first, since
		// mApiManager is null before that.
		mApiManager.stop();

		Log.d(TAG, "_finish() end");
	}

	@Override
	protected void _onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "_onConfigurationChanged() start");

		Log.d(TAG, "_onConfigurationChanged() end");		
	}

	@Override
	protected void _onLowMemory() {
		Log.d(TAG, "_onLowMemory() start");

		Log.d(TAG, "_onLowMemory() end");		
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");

		Log.d(TAG, "_onMessage() end");		
	}

	@Override
	protected void _onISTouchBroadcast(Bundle bundle) {
		Log.d(TAG,"_onISTouchBroadcast() start");
		// Only the last window in mWindowList receives the bundle, tagged with arg1 = 2; a null
		// bundle, an empty list or a null last entry drops it without notice.
		if (null != bundle) {
			int size = mWindowList.size();
			if (size > 0) {
				ISTouchWindow window = mWindowList.get(size - 1);
				if (null != window) {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.setData(bundle);
					window.haveMessage(msg);
				}
			}
		}
		Log.d(TAG,"_onISTouchBroadcast() end");
	}

	@Override
	protected void _registISTouchBroadcast(BroadcastReceiver msgReceiver) {
		Log.d(TAG,"_registISTouchBroadcast() start");

		IntentFilter filter = new IntentFilter();
		filter.addAction(mClassName);
		filter.addAction(NETWORK_SERVICE_DISCONNECT);//监听网络服务的中断广播
		// The same receiver must later be passed to _unregistISTouchBroadcast; unregisterReceiver
		// throws IllegalArgumentException for a receiver that is not registered.
		registerReceiver(msgReceiver, filter);

		Log.d(TAG,"_registISTouchBroadcast() end");
	}
	@Override
	protected void _unregistISTouchBroadcast(BroadcastReceiver msgReceiver) {
		Log.d(TAG, "_unregistISTouchBroadcast() start");

		unregisterReceiver(msgReceiver);

		Log.d(TAG, "_unregistISTouchBroadcast() end");			
	}

	public void setState(State state) {
		Log.d(TAG, "setState() start");

		mState = state;

		Log.d(TAG, "setState() end");		
	}

	public State getState() {
		Log.d(TAG, "getState() start");

		Log.d(TAG, "getState() end");

		return mState;
	}

	public ApiManager getApiManager() {
		Log.d(TAG, "getApiManager() start.");

		Log.d(TAG, "getApiManager() end.");

		return mApiManager;
	}

	public boolean setApiManagerCallback(EventCallback callback) {
		Log.d(TAG, "setApiManagerCallback() start;");

		boolean ret = false;

		// A null callback is ignored and reported as false, which leaves whatever callback the
		// ApiManager already had.
		if (null != callback) {
			ret = true;
			mApiManager.setCallback(callback);
		}

		Log.d(TAG, "setApiManagerCallback() end;");

		return ret;
	}

	public static void setMinusTimeMillis(long timeMillis) {
		Log.d(TAG, "setMinusTimeMillis() start");
		mMinusTimeMillis = timeMillis;
		Log.d(TAG, "setMinusTimeMillis() end");
	}

	public static long getMinusTimeMillis() {
		return mMinusTimeMillis;
	}

	public static void setDelayTimeMillis(long timeMillis) {
		Log.d(TAG, "setDelayTimeMillis() start");
		mDelayTimeMillis = timeMillis;
		Log.d(TAG, "setDelayTimeMillis() end");
	}

	public static long getDelayTimeMillis() {
		return mDelayTimeMillis;
	}
	
	public VideoLookingBackPanel.OpenVideoPlayerListener getOpenVideoPlayerListener() {
		return openVideoPlayerListener;
	}

	public void setOpenVideoPlayerListener(
			VideoLookingBackPanel.OpenVideoPlayerListener openVideoPlayerListener) {
		this.openVideoPlayerListener = openVideoPlayerListener;
	}
	
	public static String getmUUID() {
		return mUUID;
	}

	public static void setmUUID(String mUUID) {
		MainApplication.mUUID = mUUID;
	}

	public static String getmServerAddr() {
		return mServerAddr;
	}

	public static void setmServerAddr(String mServerAddr) {
		MainApplication.mServerAddr = mServerAddr;
	}
	
	public static String getTag() {
		return mTag;
	}

	public static void setTag(String mTag) {
		MainApplication.mTag = mTag;
	}
	
	public static void clearDevices(){
		mDevices.clear();
	}
	
	public static void addDevice(DeviceInfo deviceInfo){
		String address = deviceInfo.getIp();
		// Only non-empty addresses that contain the character '1' are stored; a device whose IP is
		// already in the map replaces the earlier entry.
		if(!TextUtils.isEmpty(address) && address.contains("1")){
			mDevices.put(address, deviceInfo);
		}
	}
	
	/**
	 * Returns null when no server address is set or no device was added under that address;
	 * otherwise it returns the ID of the device stored at mServerAddr.
	 */
	public static String getDeviceId_2(){
		if(TextUtils.isEmpty(mServerAddr))
			return null;
		String deviceId = null;
		if(mDevices.containsKey(mServerAddr)){
			DeviceInfo di = mDevices.get(mServerAddr);
			deviceId = di.getDeviceID();
		}
		return deviceId;
	}
	
	/**
	 * Expects serveraddr to have been added through addDevice; unlike getDeviceId_2, it does no
	 * empty or missing-key check before reading the ID.
	 */
	public static String getDeviceId(String serveraddr){
		DeviceInfo di = mDevices.get(serveraddr);
		return di.getDeviceID();
	}

	/**
	 * Compares the class name against at most 100 running services reported by ActivityManager; a
	 * null name or a missing ActivityManager gives false.
	 */
	private boolean _isServiceExist(String className) {

		Log.d(TAG, "_isServiceExist() start");

		boolean isRun = false;

		if (null != className) {
			ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

			if (null != activityManager) {
				List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);

				int size = serviceList.size();

				for (int i = 0; i < size; i++) {
					Log.w(TAG, "service: " + serviceList.get(i).service.getClassName());

					if (className.equals(serviceList.get(i).service.getClassName())) {
						isRun = true;
						break;
					}
				}
			}
		}

		Log.d(TAG, "_isServiceExist() end");

		return isRun;
	}
	
	protected boolean _startHttpService() {
		Log.d(TAG, "_startHttpService() start");

		boolean ret = false;

		Intent intent = new Intent(this,HttpService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startService returns null when the service cannot be found, and that is the only failure
		// detected here.
		if (startService(intent) == null) {
			Log.e(TAG, "_startHttpService() failed!");
		}
		else {
			ret = true;
		}

		Log.d(TAG,"_startHttpService() end");

		return ret;
	}

	public static String getMacAddress(Context context) {
		Log.d(TAG, "getMacAddress() start");
		// Returned when there is no WifiManager, no connection info or an empty MAC; the early
		// return for an empty MAC skips the logging below.
		String macAdd ="000000000000";
		WifiManager wm = (WifiManager)(context.getSystemService(Context.WIFI_SERVICE));
		WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();

		if (null != wifiInfo) {
			if ( TextUtils.isEmpty(wifiInfo.getMacAddress())){
				return macAdd;
			}
			macAdd = wifiInfo.getMacAddress();
		}
		Log.d(TAG, "macAdd:" + macAdd);

		Log.d(TAG, "getMacAddress() end");

		return macAdd;	
	}
	
	/**
	 * Looks up the fixed package "com.zalritix.videoplus.client", not the calling context's package.
	 * Returns an empty string if it is not installed or has no version name.
	 */
	public static String getAppVersion(Context context) {
		Log.d("getAppVersion", "getAppVersion() start");
		String versionName = "";
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo("com.zalritix.videoplus.client", 0);
			versionName = pi.versionName;

			if(TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("getAppVersion", "versionName:" + versionName);

		Log.d("getAppVersion", "getAppVersion() end");

		return versionName;
	}
	/**
	 * BootEcho map保存
	 */
	public static Map<String, String> getBootEcho() {
		return bootEcho;
	}

	/**
	 * An instance method that writes the static field, so the map is shared with every caller of
	 * the static getBootEcho.
	 */
	public void setBootEcho(Map<String, String> bootEcho) {
		MainApplication.bootEcho = bootEcho;
	}

	public MainApplication(){
	}


	/**
	 * Reads the user saved under "user" in preferences on each call; it does not read the static
	 * mUser that setmUser writes.
	 */
	public User getmUser() {
		return UserInfo.getInstance().readUserFromPreferences("user",getApplicationContext());
	}

	public void setmUser(User mUser) {
		MainApplication.mUser = mUser;
	}
    private PushAgent mPushAgent;
	/**
	 * Does nothing unless the login flag is set and a saved user exists. In that case initUrl
	 * records the user's service addresses before initMsManager starts the MsManager, and that is
	 * what makes getmMsManager non-null.
	 */
	public void startMC() {
		BasePreferences basePreferences = new BasePreferences(this.getApplicationContext());
		boolean isLogin = basePreferences.getBooleanData("isLogin");

		if (isLogin) {
			User user = UserInfo.getInstance().readUserFromPreferences("user",getApplicationContext());
			if (user!=null) {
				initUrl(user);
				initMsManager(user);
				Log.i(TAG,mMsManager!= null ? "not null" : "null");
			}
			
		}

	}

	/**
	 * If ZalritixMessageService is running and loginurl is true, only the LOGIN broadcast is sent.
	 * If the service is not running, it is started and no broadcast is sent, whatever loginurl is.
	 * With the service running and loginurl false, the call does nothing.
	 */
	public void startXmpp(boolean loginurl) {
		if (_isServiceExist(ZalritixMessageService.class.getName())) {
			Log.i(TAG,"ZalritixMessageService running");
			if (loginurl) {
				Intent localIntent = new Intent();
				localIntent.setAction("com.zalritix.xmpp.mobile.LOGIN");
				sendBroadcast(localIntent);
			}
		} else {
			Log.i(TAG,"ZalritixMessageService not running");
			Intent zalritixMessageService = new Intent(this,ZalritixMessageService.class);
			startService(zalritixMessageService);
		}
	}
	
	public static long getaUid() {
		return aUid;
	}

	public static void setaUid(long aUid) {
		MainApplication.aUid = aUid;
	}
	
	public void initUrl(User user){
		for (int i = 0; i < user.getServiceAddrs().size(); i++) {
			int type = user.getServiceAddrs().get(i).getServiceType();
			String addr = user.getServiceAddrs().get(i).getServiceAddr();
			BasePreferences basePreferences = new BasePreferences(this.getApplicationContext());
			switch (type) {
			case 2://消息服务xmpp
				basePreferences.setStringData("xmppAddress", addr);
				break;
			case 1://用户中心服务
				basePreferences.setStringData("userCenterService", "http://" + addr);
				ConstantValues.getInstance(getApplicationContext()).setUSER_CENTER("http://" + addr);
				break;
			case 3://分享服务
				basePreferences.setStringData("socialUrl", "http://" + addr);
				ConstantValues.getInstance(getApplicationContext()).setSocialUrl("http://"+addr);
				break;
			default:
				break;
			}
		}
	}
	private void initMsManager(User user) {
		
		mMsManager = MsManager.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "APP");
		// String.valueOf turns a null field into the text "null", so these parameters are never
		// null, while templateId and tvName are put as real nulls.
		params.put("tag", new StringBuilder(String.valueOf(user.getUid())).toString());
		params.put("jId", new StringBuilder(String.valueOf(user.getJid())).toString());
		params.put("templateId", null);
		params.put("nickName", new StringBuilder(String.valueOf(user.getNickName())).toString());
		params.put("serviceAddr", new StringBuilder(String.valueOf(user.getServiceaddr())).toString());
		params.put("jIdAddr", new StringBuilder(String.valueOf(user.getJidAddr())).toString());
		params.put("tvName", null);
		params.put("faceImage", new StringBuilder(String.valueOf(user.getFaceImg())).toString());
		params.put("msAddr", ConstantValues.MC);
		mMsManager.init(this,params);
		mMsManager.start();
	}
	
	/**
	 * Stops ZalritixMessageService only if it is currently running; otherwise the call only logs.
	 */
	public void stopYsMessage(){
		Log.d(TAG,"stopYsMessage");
			if (_isServiceExist(ZalritixMessageService.class.getName())) {
				Log.i(TAG,"ZalritixMessageService stopYsMessage running");
				Intent zalritixMessageService = new Intent(this,ZalritixMessageService.class);
				stopService(zalritixMessageService);
			}
	}
	public void createVideoWindow(Intent intent){
		tempIntent = intent;
		// The window appears 3000 ms later unless reomveVideoWindow runs first; each call posts
		// one more run of the same runnable.
		mHandler.postDelayed(createVideoRunnable, 3000);
	}
	
	public void reomveVideoWindow(){
		// removeCallbacks drops every pending post of createVideoRunnable, so no delayed window
		// appears after this; then any window already shown is removed.
		mHandler.removeCallbacks(createVideoRunnable);
		SmallVideoWindow.removeWindow(getApplicationContext());
	}
	
	/**
	 * Stays null until startMC has run with the login flag set and a saved user.
	 */
	public static MsManager getmMsManager() {
		return mMsManager;
	}

	public static Map<Long, String> getFriendMap() {
		return friendMap;
	}

	public static void setFriendMap(Map<Long, String> friendMap) {
		MainApplication.friendMap = friendMap;
	}
	
	
}
