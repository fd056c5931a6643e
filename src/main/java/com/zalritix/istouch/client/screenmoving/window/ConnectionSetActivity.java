/*
 * Lists devices found by network discovery and connects to the one the user picks, asking for a
 * password when the device flags one. A refresh clears the rows, shows a loading dialog and starts
 * discovery. Each discovery echo adds a row, and _setLockState repaints every row's icon so the
 * row matching the stored server address shows as connected. A row click disconnects, records the
 * device's IP, ID and tag, and sends a connect request under a login loading dialog. Results
 * arrive through the callback registered in initView, and delayed runnables close the loading
 * dialogs when no answer comes.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.istouch.client.screenmoving.api.EventCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.window.view.GeneralTitleCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.window.view.GeneralTitleLayout;
import com.zalritix.istouch.framework.dialog.Input;
import com.zalritix.istouch.framework.dialog.Loading;
import com.elvatro.framework.udp.utility.NetUtility;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConnectionSetActivity extends ISTouchWindowAdapter {
	private static final String TAG = ConnectionSetActivity.class.getSimpleName();

	/**
	 * Both loading timeouts are 5 * 1000 = 5000 ms, the delay before the login or search runnable
	 * closes its dialog.
	 */
	protected final static int LOGIN_LOADING_TIMEOUT = (5 * 1000);
	protected final static int SEARCH_LOADING_TIMEOUT = (5 * 1000);
	/**
	 * Passed to the password input dialog opened by _startInputDialog.
	 */
	protected final static int PASSWORD_MAX = 32;

	/**
	 * Messages carry TIMEOUT in arg1 as their category and one of these IDs in arg2 as the action;
	 * _onMessage dispatches on that pair.
	 */
	protected class InsideMessageID {
		public static final int TIMEOUT = 1;
		public static final int UPDATE_DATA = 2;
		public static final int UPDATE_CONNECT = 3;
		public static final int TIMEOUTCLICK = 4;
	}

	/**
	 * Runs LOGIN_LOADING_TIMEOUT after a connect request. It always closes the dialog, but shows
	 * the timeout toast only if no successful connect echo has set isConnectionSuccess.
	 */
	Runnable runnableLogin = new Runnable() {
		@Override
		public void run() {
			Loading.close();
			if (!isConnectionSuccess)
				Toast.makeText(ConnectionSetActivity.this, R.string.str_network_timeout, Toast.LENGTH_SHORT).show();
			MainApplication application = (MainApplication) getApplication();
			_setLockState(MainApplication.getmServerAddr());
		}
	};
	/**
	 * Runs SEARCH_LOADING_TIMEOUT after a refresh to end the search dialog, then repaints the row
	 * icons against the stored server address.
	 */
	Runnable runnableRefresh = new Runnable() {
		@Override
		public void run() {
			Loading.close();
			MainApplication application = (MainApplication) getApplication();
			_setLockState(MainApplication.getmServerAddr());
		}
	};

	protected ListView mListDevices = null;
	protected SimpleAdapter mListAdapter = null;
	/**
	 * Adapter rows, kept index-aligned with mDeviceInfoList: both are cleared together in
	 * _refreshList and appended together in _addDataToList, so row i belongs to device i.
	 */
	protected ArrayList<HashMap<String, Object>> mDeviceNameList = null;
	protected List<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();

	/**
	 * mServer and mDeviceId hold the device picked by the last click; a failed connect resets both
	 * to null.
	 */
	protected String mServer = null;
	protected String mServerUserName = null;
	protected String mServerPassword = null;
	protected String mServerTag = null;
	private LinearLayout layoutRefresh = null;
	private LinearLayout layoutWifi = null;
	private GeneralTitleLayout generalTitle = null;
	protected String mDeviceId = null;
	protected String mUuid = null;
	private LinearLayout upView = null;
	private LinearLayout downView = null;
	/**
	 * Set by a successful connect echo and not reset anywhere in this class, so once it is true
	 * the login timeout toast stays suppressed.
	 */
	boolean isConnectionSuccess = false;

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		initView();
		// Discovery starts here only when NetUtility reports a connection; otherwise the list
		// stays empty until the refresh layout is tapped.
		if (NetUtility.getConnectState(this)) {
			_refreshList();
		}
	}

	@Override
	protected void _resume() {
		super._resume();
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onPageStart("ConnectionSetActivity");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "ConnectionSetActivity");
		MobclickAgent.onEventBegin(this, "ConnectionSetActivity");
	}

	@Override
	protected void _pause() {
		super._pause();
		MobclickAgent.onPageEnd("ConnectionSetActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void _finish() {
		super._finish();
		// Removes the pending timeouts so neither runnable closes a dialog or repaints rows after
		// the window has finished.
		mHandler.removeCallbacks(runnableRefresh);
		mHandler.removeCallbacks(runnableLogin);
		MobclickAgent.onEventEnd(this, "ConnectionSetActivity");

	}

	private void initView() {
		setContentView(R.layout.activity_conntion_set);
		upView = (LinearLayout) findViewById(R.id.up_view);
		downView = (LinearLayout) findViewById(R.id.down_view);
		// The scroll hint views start hidden and are shown only by the scroll listener.
		upView.setVisibility(View.GONE);
		downView.setVisibility(View.GONE);
		MainApplication application = (MainApplication) getApplication();
		// Replaces the application's API callback, so discovery, connect and disconnect results
		// are routed to this activity.
		application.setApiManagerCallback(new EventCallbackAdapter() {

			@Override
			public void onDeviceDiscoveryEcho(DeviceInfo device, String tag) {
				_addDataToList(device, tag);
				MainApplication application = (MainApplication) getApplication();
				// Repainting after each echo keeps the connected device's icon correct as rows are
				// added.
				_setLockState(MainApplication.getmServerAddr());
			}

			@Override
			public void onConnectEcho(boolean result) {
				// On success the login dialog and the window close; the pending login runnable is
				// left in place, and isConnectionSuccess keeps it from showing a timeout toast.
				if (result) {
					Loading.close();
					Toast.makeText(ConnectionSetActivity.this, R.string.sm_success_connection, Toast.LENGTH_SHORT)
							.show();
					isConnectionSuccess = true;
					_closeWindow(false);
				} else {
					// A failed connect forgets the chosen device and cancels the login timeout, so
					// only the failure toast appears.
					mServer = null;
					mDeviceId = null;
					mHandler.removeCallbacks(runnableLogin);
					Loading.close();
					Toast.makeText(ConnectionSetActivity.this, getString(R.string.sm_str_login_failed),
							Toast.LENGTH_SHORT).show();
				}
				// Runs for both outcomes: mServer is the connected IP on success and null on
				// failure, so the stored address and the connected icon follow the result.
				_setLockState(mServer);
				MainApplication application = (MainApplication) getApplication();
				MainApplication.setmServerAddr(mServer);
			}

			@Override
			public void onDisconnect() {
				MainApplication application = (MainApplication) getApplication();
				// Clearing the stored address makes _setLockState receive null, which it treats as
				// "", so no row with a non-empty IP keeps the connected icon.
				MainApplication.setmServerAddr(null);
				application = (MainApplication) getApplication();
				_setLockState(MainApplication.getmServerAddr());
			}
		});
		// ------------------------------init-listview------------------------------//

		mDeviceNameList = new ArrayList<HashMap<String, Object>>();
		// Each row map binds its NAME and LOCK keys to the text and image views; IP, DEVICEID and
		// TAG stay unbound so the click handler can read the tag back.
		mListAdapter = new SimpleAdapter(this, mDeviceNameList, R.layout.activity_conntion_set_item, new String[] {
				"NAME", "LOCK" }, new int[] { R.id.textViewName, R.id.imageflag });

		mListDevices = (ListView) findViewById(R.id.listViewDevice);
		mListDevices.setDivider(null);
		mListDevices.setAdapter(mListAdapter);
		mListDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// The bound is checked against mDeviceInfoList, which relies on it matching the
				// adapter row count.
				if (pos >= 0 && pos < mDeviceInfoList.size()) {
					DeviceInfo info = mDeviceInfoList.get(pos);
					if (info != null) {
						((MainApplication) getApplication()).getApiManager().disconnect();
						@SuppressWarnings("unchecked")
						HashMap<String, Object> curItem = (HashMap<String, Object>) mListAdapter.getItem(pos);
						mServerTag = curItem.get("TAG").toString();
						mServer = info.getIp();
						mDeviceId = info.getDeviceID();
						int protocol = info.getProtocol();
						Object ext = info.getExt();
						// A password-flagged device opens the input dialog and connects from its
						// OK button; otherwise it connects at once with an empty password.
						if (info.getPasswordFlag()) {
							_startInputDialog(protocol, ext, mServerTag);
						} else {
							_sendLoginServerInfoISTouchBroadcast(mServer, "", protocol, ext, mServerTag);
							mServerPassword = "";
						}
					} else {
						Log.e(TAG, "mListDevices::onItemClick(): get device info error");
					}
				}
			}
		});
		// Show the scroll hint views while the list is being dragged
		mListDevices.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: released at the top, both hints hide; released at the bottom with the
				// first row off screen, only upView shows; released in the middle, both stay as
				// the touch scroll left them.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getFirstVisiblePosition() == 0) {
						upView.setVisibility(View.GONE);
						downView.setVisibility(View.GONE);
					} else {
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							upView.setVisibility(View.VISIBLE);
							downView.setVisibility(View.GONE);
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					upView.setVisibility(View.VISIBLE);
					downView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		generalTitle = (GeneralTitleLayout) findViewById(R.id.titleView);
		generalTitle.setCallback(new GeneralTitleCallbackAdapter() {
			@Override
			public void imageBackInterface() {
				// The title back button closes with true, while the hardware back key in
				// _onKeyDown passes false.
				_closeWindow(true);
			}
		});
		layoutRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
		layoutRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_refreshList();
			}
		});

		layoutWifi = (LinearLayout) findViewById(R.id.layoutWifi);
		layoutWifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi settings so the user can join a network before
				// refreshing.
				_startWindow(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), false);
			}
		});
	}

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The window is closed and the key is still passed to the base handler, whose result
			// is returned.
			_closeWindow(false);
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return super._onKeyDown(keyCode, event);
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (msg != null) {
			// Only arg1 == TIMEOUT is handled; other categories are ignored.
			switch (msg.arg1) {
			case InsideMessageID.TIMEOUT:
				switch (msg.arg2) {
				// Same work as runnableRefresh: close the dialog and repaint against the stored
				// address.
				case InsideMessageID.TIMEOUT:
					Loading.close();
					MainApplication application = (MainApplication) getApplication();
					_setLockState(MainApplication.getmServerAddr());
					break;
				case InsideMessageID.UPDATE_DATA:
					// Rows are already changed in the backing list or its maps, so the adapter
					// only needs to redraw.
					mListAdapter.notifyDataSetChanged();
					break;
				case InsideMessageID.TIMEOUTCLICK:
					Loading.close();
					if (!isConnectionSuccess)
						Toast.makeText(this, R.string.str_network_timeout, Toast.LENGTH_SHORT).show();
					MainApplication application1 = (MainApplication) getApplication();
					_setLockState(MainApplication.getmServerAddr());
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

	/**
	 * Builds a row map from the device and appends it only if no equal row exists. HashMap
	 * equality compares all five entries, so an echo matching name, lock icon, IP, device ID and
	 * tag is dropped as a duplicate.
	 */
	protected void _addDataToList(DeviceInfo info, String tag) {
		Log.d(TAG, "_addDataToList() start");
		if (info != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("NAME", info.getName());
			if (info.getPasswordFlag()) {
				map.put("LOCK", R.drawable.set_lock);
			} else {
				map.put("LOCK", R.drawable.set_unlock);
			}
			map.put("IP", info.getIp());
			map.put("DEVICEID", info.getDeviceID());
			map.put("TAG", tag);
			if (!mDeviceNameList.contains(map)) {
				if (mDeviceNameList.add(map)) {
					// Appended only after the row is added, so both lists grow together.
					mDeviceInfoList.add(info);
					Message msg = new Message();
					msg.arg1 = InsideMessageID.TIMEOUT;
					msg.arg2 = InsideMessageID.UPDATE_DATA;
					haveMessage(msg);
				}
			}
		}
		Log.d(TAG, "_addDataToList() end");
	}

	/**
	 * Repaints every row's LOCK icon: the row whose device IP equals ip gets the connected icon,
	 * and the others get the locked or unlocked icon from their password flag.
	 */
	protected void _setLockState(String ip) {
		Log.d(TAG, "_setLockState() start");
		if (ip == null) {
			// Null becomes "" so equals can be called on it; then only a device with an empty IP
			// could match.
			ip = "";
		}
		for (int i = 0; i < mDeviceInfoList.size(); i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> curItem = (HashMap<String, Object>) mListAdapter.getItem(i);
			String tmpip = mDeviceInfoList.get(i).getIp();
			if (ip.equals(tmpip)) {
				curItem.put("LOCK", R.drawable.wifi);
			} else {
				boolean flag = mDeviceInfoList.get(i).getPasswordFlag();
				if (flag) {
					curItem.put("LOCK", R.drawable.set_lock);
				} else {
					curItem.put("LOCK", R.drawable.set_unlock);
				}
			}
			// One redraw message is posted per row; with three rows, three UPDATE_DATA messages
			// reach _onMessage.
			Message msg = new Message();
			msg.arg1 = InsideMessageID.TIMEOUT;
			msg.arg2 = InsideMessageID.UPDATE_DATA;
			haveMessage(msg);
		}
		Log.d(TAG, "_setLockState() end");
	}

	protected void _startInputDialog(final int protocol, final Object ext, final String tag) {
		Log.d(TAG, "_startInputDialog() start");
		DialogInterface.OnClickListener btnOKListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int _which) {
				Log.d(TAG, "btnSure::onClick() start");
				// The entered text is kept in mServerPassword and sent as the connect password for
				// the device in mServer.
				String input = Input.getInputText();
				mServerPassword = input;
				Input.close();
				_sendLoginServerInfoISTouchBroadcast(mServer, input, protocol, ext, tag);
				Log.d(TAG, "btnSure::onClick() end");
			}
		};

		DialogInterface.OnClickListener btnCancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int _which) {
				Log.d(TAG, "btnCancel::onClick() start");
				// Cancel only closes the dialog and sends no connect request.
				Input.close();
				Log.d(TAG, "btnCancel::onClick() end");
			}
		};
		String sure = getString(R.string.sm_str_sure);
		Input.show(this, PASSWORD_MAX, "", sure, getString(R.string.sm_str_cancel), btnOKListener, btnCancelListener);
		Log.d(TAG, "_startInputDialog() end");
	}

	protected void _startLoadingDialog(String hint, int timeout) {
		Log.d(TAG, "_startLoadingDialog() start");
		Loading.show(this, "", hint);
		// Schedules runnableRefresh after SEARCH_LOADING_TIMEOUT (5000 ms); _refreshList removes
		// any pending one first.
		mHandler.postDelayed(runnableRefresh, SEARCH_LOADING_TIMEOUT);
		Log.d(TAG, "_startLoadingDialog() end");
	}

	protected void _startLoading(String hint, int timeout) {
		Log.d(TAG, "_startLoadingDialog() start");
		Loading.show(this, "", hint);
		// Schedules runnableLogin after LOGIN_LOADING_TIMEOUT to end the login dialog if no echo
		// closes it first.
		mHandler.postDelayed(runnableLogin, LOGIN_LOADING_TIMEOUT);
		Log.d(TAG, "_startLoadingDialog() end");
	}

	protected void _refreshList() {
		Log.d(TAG, "_refreshList() start");
		// Both lists are emptied and redrawn before discovery, so new echoes start from an empty,
		// aligned pair.
		mDeviceNameList.clear();
		mDeviceInfoList.clear();
		mListAdapter.notifyDataSetChanged();
		// Cancelling the previous search timeout keeps only one pending, so repeated taps restart
		// the 5000 ms window.
		mHandler.removeCallbacks(runnableRefresh);
		_startLoadingDialog(getString(R.string.sm_str_searching), SEARCH_LOADING_TIMEOUT);
		((MainApplication) getApplication()).getApiManager().deviceDiscovery();
		Log.d(TAG, "_refreshList() end");
	}

	protected void _sendLoginServerInfoISTouchBroadcast(String server, String password, final int protocol,
			final Object ext, final String tag) {
		Log.d(TAG, "_sendLoginServerInfoISTouchBroadcast() start");
		// The same reset for the login timeout gives each attempt its own full 5000 ms.
		mHandler.removeCallbacks(runnableLogin);
		_startLoading(getString(R.string.sm_str_logining), LOGIN_LOADING_TIMEOUT);
		String name = getString(R.string.sm_str_app_name);
		((MainApplication) getApplication()).getApiManager().connect(name, password, server, protocol, ext, tag);
		Log.d(TAG, "_sendLoginServerInfoISTouchBroadcast() end");
	}
}
