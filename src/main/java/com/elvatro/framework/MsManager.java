package com.elvatro.framework;

import android.content.Context;
import android.util.Log;

import com.elvatro.framework.business.MessageDispatch;
import com.elvatro.framework.common.GlobalData;
import com.elvatro.framework.common.Tools;
import com.elvatro.framework.data.DeviceBaseInfo;
import com.elvatro.framework.thread.HttpAsyncCallback;
import com.elvatro.framework.thread.HttpEnterRelation;
import com.elvatro.framework.thread.HttpGetPhoneList;
import com.elvatro.framework.thread.HttpGetTVList;
import com.elvatro.framework.thread.HttpPhoneScreen;
import com.elvatro.framework.thread.HttpRemoveRelation;
import com.elvatro.framework.thread.HttpReportDeviceInfo;
import com.elvatro.framework.thread.HttpUpdateUserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for the multiscreen framework. Each plain method blocks the caller until its HTTP
 * request returns. Each Async variant hands the request to its Http* helper and reports through
 * the callback.
 */
public class MsManager {
	private static final String TAG = "MsManager";

	private static MsManager mInstance = null;

	private boolean mIsStart = false;
	private Context mContext = null;

	private MessageDispatch mMessageDispatch = null;

	private DeviceBaseInfo mBaseInfo = null;

	private MsManager() {
		mContext = null;
		mMessageDispatch = new MessageDispatch();
		mBaseInfo = new DeviceBaseInfo();
		Log.d(TAG, "new MsManager()");
	}

	/**
	 * The single instance is created lazily on the first call, and every later call returns that
	 * same object.
	 */
	public static MsManager getInstance() {
		if (null == mInstance)
			mInstance = new MsManager();

		return mInstance;
	}

	/**
	 * Call this before start(), because start() publishes whatever base info this method has
	 * filled in.
	 */
	public void init(Context context, HashMap<String, String> map) {
		Log.d(TAG, "init() start.");
		mContext = context;
		// "type" and "tag" are required keys. If either is missing, map.get returns null and
		// toString() throws NullPointerException. The other keys are optional, and a missing one
		// leaves the previous value in place.
		mBaseInfo.mDeviceType = map.get("type").toString();
		// "tvName" and "templateId" are read here only when type is exactly "DEVICE".
		// updateUserInfo can still set tvName later for any type.
		if (mBaseInfo.mDeviceType.equals("DEVICE")) {
			if (map.containsKey("tvName"))
				mBaseInfo.mTvName = map.get("tvName").toString();
			if (map.containsKey("templateId"))
				mBaseInfo.mTemplateId = map.get("templateId").toString();
		}
		mBaseInfo.mDeviceTag = map.get("tag").toString();
		if (map.containsKey("jId"))
			mBaseInfo.mJid = map.get("jId").toString();
		if (map.containsKey("nickName"))
			mBaseInfo.mNickName = map.get("nickName").toString();
		if (map.containsKey("serviceAddr"))
			mBaseInfo.mUserCenterAddr = map.get("serviceAddr").toString();
		if (map.containsKey("jIdAddr"))
			mBaseInfo.mJidAddr = map.get("jIdAddr").toString();
		if (map.containsKey("faceImage"))
			mBaseInfo.mFaceImg = map.get("faceImage").toString();
		if (map.containsKey("msAddr"))
			mBaseInfo.mMsServerDomain = map.get("msAddr").toString();
		Log.d(TAG, "init() end.");
	}

	public boolean start() {
		Log.d(TAG, "start() start.");
		boolean result = true;

		// This must happen before dispatch starts. _updateDeviceList reads the device type and tag
		// from GlobalData, not from mBaseInfo.
		GlobalData.getInstance().setDeviceBaseInfo(mBaseInfo);

		// stop() runs before start(), so calling start() again restarts dispatch.
		mMessageDispatch.stop();
		mMessageDispatch.start(mContext);

		Log.d(TAG, "start() end.");
		return result;
	}

	public boolean stop() {
		Log.d(TAG, "stop() start.");
		mMessageDispatch.stop();
		Log.d(TAG, "stop() end.");
		return true;
	}

	public String reportDeivceInfo() {
		Log.d(TAG, "reportDeivceInfo() start.");
		String deviceInfo = Tools.getDeviceInfo(mContext, null, null);
		HttpReportDeviceInfo httpReportDeviceInfo = new HttpReportDeviceInfo();
		// The "false" flag is the only difference from createRelation, which sends "true" and
		// passes a device tag into the device info.
		String result = httpReportDeviceInfo.start(deviceInfo, "false");
		Log.d(TAG, "reportDeivceInfo() start.");
		return result;
	}

	public void reportDeivceInfoAsync(HttpAsyncCallback callback) {
		Log.d(TAG, "createRelationAsync() start.");
		String deviceInfo = Tools.getDeviceInfo(mContext, null, null);
		HttpReportDeviceInfo httpReportDeviceInfo = new HttpReportDeviceInfo();
		httpReportDeviceInfo.startAsync(callback, deviceInfo, "false");
		Log.d(TAG, "createRelationAsync() end.");
	}
	
	/**
	 * This returns the list cached in GlobalData rather than making a request. The cache is
	 * refreshed after a successful enter or remove relation.
	 */
	public String getPhoneList(String deviceId) {
		Log.d(TAG, "getPhoneList() start.");
		String result = GlobalData.getInstance().getPhoneList();
		Log.d(TAG, "getPhoneList() end.");
		return result;
	}

	public String getTVList(String phoneId) {
		Log.d(TAG, "getTVList() start.");
		String result = GlobalData.getInstance().getTVList();
		Log.d(TAG, "getTVList() end.");
		return result;
	}

	public String createRelation(String deviceTag) {
		Log.d(TAG, "createRelation() start.");
		String deviceInfo = Tools.getDeviceInfo(mContext, deviceTag, null);
		HttpReportDeviceInfo httpReportDeviceInfo = new HttpReportDeviceInfo();
		String result = httpReportDeviceInfo.start(deviceInfo, "true");
		Log.d(TAG, "createRelation() end result =" + result);
		return result;
	}

	public void createRelationAsync(String deviceTag, HttpAsyncCallback callback) {
		Log.d(TAG, "createRelationAsync() start.");
		String deviceInfo = Tools.getDeviceInfo(mContext, deviceTag, null);
		HttpReportDeviceInfo httpReportDeviceInfo = new HttpReportDeviceInfo();
		httpReportDeviceInfo.startAsync(callback, deviceInfo, "true");
		Log.d(TAG, "createRelationAsync() end.");
	}

	public String enterRelation(String deviceTag, String phoneTag, String relationType) {
		Log.d(TAG, "enterRelation() start.");
		HttpEnterRelation httpEnterRelation = new HttpEnterRelation();
		String result = httpEnterRelation.start(deviceTag, phoneTag, relationType);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// optInt returns 0 when "code" is absent, so a JSON reply with no code also triggers
			// the refresh. A non-JSON reply is caught, and the raw result is still returned
			// without a refresh.
			int code = jsonObject.optInt("code");
			if (code == 0) {
				_updateDeviceList();
			} else {
				Log.d(TAG, "enterRelation code != 0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "enterRelation() end.");
		return result;
	}

	public void enterRelationAsync(final String deviceTag, final String phoneTag, final String relationType,
			final HttpAsyncCallback callback) {
		Log.d(TAG, "enterRelationAsync() start.");

		HttpEnterRelation httpEnterRelation = new HttpEnterRelation();
		httpEnterRelation.startAsync(new HttpAsyncCallback() {

			@Override
			public void onData(String result) {
				// This runs before the caller's onData, so the caller already sees the refreshed
				// cached list. The refresh makes blocking HTTP calls on whatever thread delivers
				// this callback.
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.optInt("code");
					if (code == 0) {
						_updateDeviceList();
					} else {
						Log.d(TAG, "enterRelationAsync code != 0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onData(result);
			}

			@Override
			public void onError(Exception error) {
				// Errors skip the list refresh and go straight to the caller.
				callback.onError(error);
			}

		}, deviceTag, phoneTag, relationType);

		Log.d(TAG, "enterRelationAsync() end.");
	}

	public String removeRelation(String deviceTag, String phoneTag) {
		Log.d(TAG, "removeRelation() start.");
		HttpRemoveRelation httpRemoveRelation = new HttpRemoveRelation();
		String result = httpRemoveRelation.start(deviceTag, phoneTag);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.optInt("code");
			if (code == 0) {
				_updateDeviceList();
			} else {
				Log.d(TAG, "removeRelation code != 0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "removeRelation() end.");
		return result;
	}

	public void removeRelationAsync(final String deviceTag, final String phoneTag, final HttpAsyncCallback callback) {
		Log.d(TAG, "removeRelationAsync() start.");
		HttpRemoveRelation httpRemoveRelation = new HttpRemoveRelation();
		httpRemoveRelation.startAsync(new HttpAsyncCallback() {

			@Override
			public void onData(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.optInt("code");
					if (code == 0) {
						_updateDeviceList();
					} else {
						Log.d(TAG, "removeRelationAsync code != 0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onData(result);
			}

			@Override
			public void onError(Exception error) {
				callback.onError(error);
			}

		}, deviceTag, phoneTag);
		Log.d(TAG, "removeRelationAsync() end.");
	}

	public String getPhoneScreenProjection(String phoneTag) {
		Log.d(TAG, "getPhoneScreenProjection() start.");
		HttpPhoneScreen httpPhoneScreen = new HttpPhoneScreen();
		String result = httpPhoneScreen.start(phoneTag);
		Log.d(TAG, "getPhoneScreenProjection() end.");
		return result;
	}

	public void getPhoneScreenProjectionAsync(String phoneTag, HttpAsyncCallback callback) {
		Log.d(TAG, "getPhoneScreenProjectionAsync() start.");
		HttpPhoneScreen httpPhoneScreen = new HttpPhoneScreen();
		httpPhoneScreen.startAsync(callback, phoneTag);
		Log.d(TAG, "getPhoneScreenProjectionAsync() end.");
	}

	public String updateUserInfo(String type, String tag, HashMap<String, String> map) {
		Log.d(TAG, "updateUserInfo() start.");
		// Values are stored in mBaseInfo and republished to GlobalData before the request is
		// built. Keys absent from map keep their current values.
		_updatePhoneInfo(map);

		HttpUpdateUserInfo httpUpdateUserInfo = new HttpUpdateUserInfo();
		String deviceInfo = Tools.getDeviceInfo(mContext, null, null);
		String result = httpUpdateUserInfo.start(type, tag, deviceInfo);
		Log.d(TAG, "updateUserInfo() end result=" + result);
		return result;
	}

	public void updateUserInfoAsync(String type, String tag, HashMap<String, String> map, HttpAsyncCallback callback) {
		Log.d(TAG, "updateUserInfoAsync() start.");
		_updatePhoneInfo(map);
		HttpUpdateUserInfo httpUpdateUserInfo = new HttpUpdateUserInfo();
		String deviceInfo = Tools.getDeviceInfo(mContext, null, null);
		httpUpdateUserInfo.startAsync(callback, type, tag, deviceInfo);
		Log.d(TAG, "updateUserInfoAsync() end.");
	}

	/**
	 * This needs GlobalData's base info to be set, normally by start(). Otherwise
	 * getDeviceBaseInfo() would have nothing to read the type from.
	 */
	private void _updateDeviceList() {
		Log.d(TAG, "_updateDeviceList() start.");

		// A TV ("DEVICE") refreshes its phone list, and any other type refreshes its TV list.
		if (GlobalData.getInstance().getDeviceBaseInfo().mDeviceType.equals("DEVICE")) {
			HttpGetPhoneList httpGetPhoneList = new HttpGetPhoneList();
			String resultPhone = httpGetPhoneList.start(GlobalData.getInstance().getDeviceBaseInfo().mDeviceTag);
			int cnt = 3;
			while (cnt-- >= 0) {
				// A null or empty response never overwrites the cached list. The request is
				// repeated while responses stay empty, and after the loop ends the old cache is
				// kept.
				if (null != resultPhone && resultPhone.length() > 0) {
					GlobalData.getInstance().setPhoneList(resultPhone);
					break;
				} else if (cnt >= 0) {
					resultPhone = httpGetPhoneList.start(GlobalData.getInstance().getDeviceBaseInfo().mDeviceTag);
				}
			}
		} else {
			HttpGetTVList httpGetTVList = new HttpGetTVList();
			String resultTV = httpGetTVList.start(GlobalData.getInstance().getDeviceBaseInfo().mDeviceTag);
			int cnt = 3;
			while (cnt-- >= 0) {
				if (null != resultTV && resultTV.length() > 0) {
					GlobalData.getInstance().setTVList(resultTV);
					break;
				} else if (cnt >= 0) {
					resultTV = httpGetTVList.start(GlobalData.getInstance().getDeviceBaseInfo().mDeviceTag);
				}
			}
		}
		Log.d(TAG, "_updateDeviceList() end.");
	}

	private void _updatePhoneInfo(HashMap<String, String> map) {
		Log.d(TAG, "_initMap() start.");
		if (map.containsKey("jId"))
			mBaseInfo.mJid = map.get("jId").toString();
		if (map.containsKey("nickName"))
			mBaseInfo.mNickName = map.get("nickName").toString();
		if (map.containsKey("serviceAddr"))
			mBaseInfo.mUserCenterAddr = map.get("serviceAddr").toString();
		if (map.containsKey("jIdAddr"))
			mBaseInfo.mJidAddr = map.get("jIdAddr").toString();
		if (map.containsKey("faceImage"))
			mBaseInfo.mFaceImg = map.get("faceImage").toString();
		if (map.containsKey("tvName"))
			mBaseInfo.mTvName = map.get("tvName").toString();
		// This republishes the same object, so GlobalData and this manager keep sharing one
		// DeviceBaseInfo.
		GlobalData.getInstance().setDeviceBaseInfo(mBaseInfo);
		Log.d(TAG, "_initMap() end.");
	}
}
