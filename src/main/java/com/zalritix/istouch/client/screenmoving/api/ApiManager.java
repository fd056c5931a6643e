package com.zalritix.istouch.client.screenmoving.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvatro.framework.udp.utility.NetUtility;
import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.android.mtpi.business.appmgr.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * Controls the set-top boxes on the LAN.
 * Discovery: a UDP datagram {"cmd":"discovery"} to the broadcast address NetUtility computes, port
 * DISCOVERY_PORT; each box answers the sender with
 * {"echo":"discovery","ip","name","deviceID","protocol","passwordFlag","tag"}.
 * Control: one TCP connection to the box's ip, port CONTROL_PORT, one JSON object per line (UTF-8):
 * each call sends {"cmd":<method name>, its arguments}; the box answers with
 * {"echo":"connect","result"}, {"echo":"appList","apps":[{"packageName","name"}]},
 * {"echo":"playerState","state"}, {"echo":"seek","seconds"} and {"echo":"showVideo","name","duration"(ms)}.
 * Echoes are delivered on the main thread to the callback that is set.
 */
public class ApiManager {
	private static final String TAG = ApiManager.class.getSimpleName();

	public static final int DISCOVERY_PORT = 5004;
	public static final int CONTROL_PORT = 5005;
	private static final int DISCOVERY_TIME = 3000;
	private static final int CONNECT_TIMEOUT = 3000;

	private Context mContext = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});
	private volatile EventCallback mCallback = null;
	/** the link to the connected box; written on the executor, cleared by its reader */
	private Socket mSocket = null;

	public void start(Context context) {
		Log.d(TAG, "start() start");
		mContext = context;
		Log.d(TAG, "start() end");
	}

	public void stop() {
		Log.d(TAG, "stop() start");
		_close();
		mExecutor.shutdownNow();
		Log.d(TAG, "stop() end");
	}

	public void setCallback(EventCallback callback) {
		mCallback = callback;
	}

	public void deviceDiscovery() {
		Log.d(TAG, "deviceDiscovery() start");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				_discover();
			}
		}, TAG + "-discovery");
		thread.setDaemon(true);
		thread.start();
		Log.d(TAG, "deviceDiscovery() end");
	}

	public void connect(final String appName, final String password, final String ip, final int protocol,
			final Object ext, final String tag) {
		Log.d(TAG, "connect() start ip=" + ip);
		_execute(new Runnable() {
			public void run() {
				_connect(_json("connect", "appName", appName, "password", password == null ? "" : password,
						"protocol", protocol, "tag", tag), ip);
			}
		});
		Log.d(TAG, "connect() end");
	}

	public void disconnect() {
		_execute(new Runnable() {
			public void run() {
				_close();
			}
		});
	}

	public void sendkey(int key) {
		_send(_json("sendkey", "key", key));
	}

	public void getAppList() {
		_send(_json("getAppList"));
	}

	public void startApp(String packageName) {
		_send(_json("startApp", "packageName", packageName));
	}

	/**
	 * The callers always pass false; its meaning is not in the code, it is sent on as "flag".
	 */
	public void showPix(String url, boolean flag) {
		_send(_json("showPix", "url", url, "flag", flag));
	}

	public void setRotation(int degree) {
		_send(_json("setRotation", "degree", degree));
	}

	/**
	 * The callers always pass 0 and false; their meaning is not in the code, they are sent on as "arg" and "flag".
	 */
	public void showAudio(String url, String name, String artist, String album, int arg, boolean flag) {
		_send(_json("showAudio", "url", url, "name", name, "artist", artist, "album", album, "arg", arg, "flag", flag));
	}

	/**
	 * The callers always pass 0 and false; their meaning is not in the code, they are sent on as "arg" and "flag".
	 */
	public void showVideo(String url, String name, int arg, boolean flag) {
		_send(_json("showVideo", "url", url, "name", name, "arg", arg, "flag", flag));
	}

	public void playerStart() {
		_send(_json("playerStart"));
	}

	public void playerPause() {
		_send(_json("playerPause"));
	}

	public void playerStop() {
		_send(_json("playerStop"));
	}

	/**
	 * @param seconds position to play from
	 */
	public void playerSeek(int seconds) {
		_send(_json("playerSeek", "seconds", seconds));
	}

	public void getPlayerState() {
		_send(_json("getPlayerState"));
	}

	public void getSeek() {
		_send(_json("getSeek"));
	}

	// ------------------------------ transport ------------------------------

	private static JSONObject _json(String cmd, Object... args) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", cmd);
			for (int i = 0; i + 1 < args.length; i += 2) {
				json.put((String) args[i], args[i + 1]);
			}
		} catch (JSONException e) {
			Log.e(TAG, "_json(): " + e);
		}
		return json;
	}

	private void _execute(Runnable task) {
		try {
			mExecutor.execute(task);
		} catch (RejectedExecutionException e) {
			Log.e(TAG, "_execute(): stopped");
		}
	}

	/**
	 * Resolves the given box or broadcast address on the LAN.
	 */
	private static InetAddress _resolve(String ip) {
		try {
			if (ip != null && ip.length() > 0) {
				return InetAddress.getByName(ip);
			}
		} catch (IOException e) {
			Log.e(TAG, "_resolve(): " + e);
		}
		Log.e(TAG, "_resolve(): not a usable address: " + ip);
		return null;
	}

	private void _discover() {
		Log.d(TAG, "_discover() start");
		String ip = NetUtility.getWifiBroadcast(mContext);
		if (ip == null || ip.length() <= 0) {
			ip = NetUtility.getEthBroadcast();
		}
		InetAddress address = _resolve(ip);
		if (address == null) {
			return;
		}
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			byte[] request = _json("discovery").toString().getBytes("UTF-8");
			socket.send(new DatagramPacket(request, request.length, address, DISCOVERY_PORT));
			long end = System.currentTimeMillis() + DISCOVERY_TIME;
			byte[] buffer = new byte[4096];
			while (System.currentTimeMillis() < end) {
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				DatagramPacket pack = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(pack);
				} catch (SocketTimeoutException e) {
					break;
				}
				try {
					JSONObject json = new JSONObject(new String(pack.getData(), 0, pack.getLength(), "UTF-8"));
					if ("discovery".equals(json.optString("echo"))) {
						DeviceInfo info = new DeviceInfo(json.optString("ip"), json.optString("deviceID"),
								json.optInt("protocol"), null);
						info.setName(json.optString("name"));
						info.setPasswordFlag(json.optBoolean("passwordFlag"));
						_post("discovery", json, info);
					}
				} catch (JSONException e) {
					Log.e(TAG, "_discover(): " + e);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "_discover(): " + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		Log.d(TAG, "_discover() end");
	}

	private void _connect(JSONObject request, String ip) {
		_close();
		InetAddress address = _resolve(ip);
		if (address != null) {
			try {
				final Socket socket = new Socket();
				socket.connect(new InetSocketAddress(address, CONTROL_PORT), CONNECT_TIMEOUT);
				synchronized (this) {
					mSocket = socket;
				}
				Thread reader = new Thread(new Runnable() {
					public void run() {
						_read(socket);
					}
				}, TAG + "-reader");
				reader.setDaemon(true);
				reader.start();
				_write(request);
				return;
			} catch (IOException e) {
				Log.e(TAG, "_connect(): " + e);
			}
		}
		_post("connect", null, Boolean.FALSE);
	}

	private void _close() {
		Socket socket;
		synchronized (this) {
			socket = mSocket;
			mSocket = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void _send(final JSONObject json) {
		_execute(new Runnable() {
			public void run() {
				_write(json);
			}
		});
	}

	private void _write(JSONObject json) {
		Socket socket;
		synchronized (this) {
			socket = mSocket;
		}
		if (socket == null) {
			Log.e(TAG, "_write(): not connected, dropped " + json.optString("cmd"));
			return;
		}
		try {
			OutputStream out = socket.getOutputStream();
			out.write((json.toString() + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "_write(): " + e);
		}
	}

	/**
	 * Reads the echoes of one link. When the link ends while it is still the current one, the box
	 * dropped it: onDisconnect if it had accepted the connect, onConnectEcho(false) if it never answered.
	 */
	private void _read(Socket socket) {
		Boolean connected = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				try {
					JSONObject json = new JSONObject(line);
					String echo = json.optString("echo");
					if ("connect".equals(echo)) {
						connected = json.optBoolean("result");
						_post(echo, json, connected);
					} else if ("appList".equals(echo)) {
						ArrayList<AppManager.AppInfo> apps = new ArrayList<AppManager.AppInfo>();
						JSONArray array = json.optJSONArray("apps");
						for (int i = 0; array != null && i < array.length(); i++) {
							JSONObject app = array.getJSONObject(i);
							apps.add(new AppManager.AppInfo(app.optString("packageName"), app.optString("name")));
						}
						_post(echo, json, apps);
					} else {
						_post(echo, json, null);
					}
				} catch (JSONException e) {
					Log.e(TAG, "_read(): " + e);
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "_read(): " + e);
		}
		boolean current;
		synchronized (this) {
			current = (mSocket == socket);
			if (current) {
				mSocket = null;
			}
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		if (current && Boolean.TRUE.equals(connected)) {
			_post("disconnect", null, null);
		} else if (current && connected == null) {
			_post("connect", null, Boolean.FALSE);
		}
	}

	/**
	 * Hands one echo to the main thread, where it goes to the callback set at that time.
	 */
	@SuppressWarnings("unchecked")
	private void _post(final String echo, final JSONObject json, final Object value) {
		mHandler.post(new Runnable() {
			public void run() {
				EventCallback callback = mCallback;
				if (callback == null) {
					Log.e(TAG, "_post(): no callback for " + echo);
					return;
				}
				if ("discovery".equals(echo)) {
					callback.onDeviceDiscoveryEcho((DeviceInfo) value, json.optString("tag"));
				} else if ("connect".equals(echo)) {
					callback.onConnectEcho((Boolean) value);
				} else if ("disconnect".equals(echo)) {
					callback.onDisconnect();
				} else if ("appList".equals(echo)) {
					callback.onGetAppListEcho((ArrayList<AppManager.AppInfo>) value);
				} else if ("playerState".equals(echo)) {
					callback.onGetPlayerStateEcho(json.optInt("state"));
				} else if ("seek".equals(echo)) {
					callback.onGetSeekEcho(json.optInt("seconds"));
				} else if ("showVideo".equals(echo)) {
					callback.onShowVideoEcho(json.optString("name"), json.optInt("duration"));
				} else {
					Log.e(TAG, "_post(): unknown echo " + echo);
				}
			}
		});
	}
}
