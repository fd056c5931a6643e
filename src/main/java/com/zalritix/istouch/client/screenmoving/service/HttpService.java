package com.zalritix.istouch.client.screenmoving.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * The phone's file server: it serves the files under its root (external storage) by GET at
 * http://<ip>:<port>/<path under the root>, so the box can fetch the media the phone shows on it.
 * Here it listens on 127.0.0.1, port 8099 (the port callers fall back to) or a free one when that is taken.
 */
public class HttpService extends Service {
	private static final String TAG = HttpService.class.getSimpleName();

	public static final int DEFAULT_PORT = 8099;

	/** null until the server runs; ends with "/" */
	private static volatile String mRootPath = null;
	/** -1 until the server runs */
	private static volatile int mPort = -1;
	private static ServerSocket mServerSocket = null;

	public static String getRootPath() {
		return mRootPath;
	}

	public static int getPort() {
		return mPort;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		_startServer();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() start");
		synchronized (HttpService.class) {
			mRootPath = null;
			mPort = -1;
			if (mServerSocket != null) {
				try {
					mServerSocket.close();
				} catch (IOException e) {
				}
				mServerSocket = null;
			}
		}
		super.onDestroy();
		Log.d(TAG, "onDestroy() end");
	}

	protected void _startServer() {
		Log.d(TAG, "_startServer() start");
		synchronized (HttpService.class) {
			if (mServerSocket == null) {
				try {
					mServerSocket = _bind(DEFAULT_PORT);
				} catch (IOException e) {
					Log.e(TAG, "_startServer(): port " + DEFAULT_PORT + ": " + e);
					try {
						mServerSocket = _bind(0);
					} catch (IOException e2) {
						Log.e(TAG, "_startServer(): " + e2);
						return;
					}
				}
				final ServerSocket server = mServerSocket;
				Thread thread = new Thread(new Runnable() {
					public void run() {
						_accept(server);
					}
				}, TAG);
				thread.setDaemon(true);
				thread.start();
			}
			mPort = mServerSocket.getLocalPort();
			mRootPath = Environment.getExternalStorageDirectory().toString() + "/";
		}
		Log.d(TAG, "_startServer() end root=" + mRootPath + " port=" + mPort);
	}

	private static ServerSocket _bind(int port) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		return server;
	}

	private static void _accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						_serve(socket);
					}
				}, TAG + "-request");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				Log.d(TAG, "_accept(): " + e);
			}
		}
	}

	/**
	 * Answers one GET or HEAD request with the file under the root, 403 for a path outside it, 404
	 * when there is no such file.
	 */
	private static void _serve(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String request = reader.readLine();
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				// headers are not needed
			}
			OutputStream out = socket.getOutputStream();
			String[] parts = request == null ? new String[0] : request.split(" ");
			String root = mRootPath;
			if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD")) || root == null) {
				_status(out, "400 Bad Request");
				return;
			}
			String path = parts[1];
			if (path.indexOf('?') >= 0) {
				path = path.substring(0, path.indexOf('?'));
			}
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
			File base = new File(root).getCanonicalFile();
			File file = new File(base, path).getCanonicalFile();
			if (!file.getPath().startsWith(base.getPath() + File.separator)) {
				Log.e(TAG, "_serve(): refused " + path);
				_status(out, "403 Forbidden");
				return;
			}
			if (!file.isFile()) {
				_status(out, "404 Not Found");
				return;
			}
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
					+ "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			if (parts[0].equals("GET")) {
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
			out.flush();
		} catch (Exception e) {
			Log.e(TAG, "_serve(): " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static void _status(OutputStream out, String status) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.flush();
	}
}
