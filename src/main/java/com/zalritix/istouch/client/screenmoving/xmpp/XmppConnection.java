/*
 * Wraps one app-wide messaging connection: incoming chat messages become broadcast intents, a
 * session conflict shows a sign-off dialog, and a dropped link starts a reconnect thread when the
 * stored login flag is set. initConnection must run before login, sending or room calls take
 * effect; it builds a fresh underlying connection and registers this object as receiver, conflict
 * and disconnect handler, with MUCManager handling invitations. The reconnect thread reads
 * credentials from preferences and retries every ten seconds until connected.
 */
package com.zalritix.istouch.client.screenmoving.xmpp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvatro.framework.MsManager;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.istouch.client.screenmoving.utils.video.NetworkUtils;
import com.zalritix.msg.xmpp.AbstractXmppConnection;
import com.zalritix.msg.xmpp.ConflictHandler;
import com.zalritix.msg.xmpp.DisconnectedHandler;
import com.zalritix.msg.xmpp.Message;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.msg.xmpp.VCardManager;
import com.zalritix.msg.xmpp.XmppMessageReceiver;
import com.zalritix.videoplus.client.R;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;

public class XmppConnection implements XmppMessageReceiver, ConflictHandler,
		DisconnectedHandler {
	private static final String TAG = "XmppConnection";
	private com.zalritix.msg.xmpp.XmppConnection connection;// xmpp代理服务器
	private VCardManager vCardManager;
	/**
	 * Credentials, server address and avatar URL, refreshed from preferences by the reconnect
	 * thread on each attempt.
	 */
	private String jid;
	private String xmppCode;
	private String address;
	private String icon;
	private static XmppConnection instance;
	private Context context;
	/**
	 * Set while a reconnect thread runs, so onDisconnect does not start a second one.
	 */
	private boolean isRunning = false;

	private XmppConnection() {
	}

	public static XmppConnection getInstance() {
		if (instance == null) {
			instance = new XmppConnection();
		}
		return instance;
	}

	public boolean isNull() {
		return this.connection == null;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Replaces any previous underlying connection with a new one and registers the handlers on it;
	 * the reconnect thread calls this on every attempt.
	 */
	public void initConnection(String address, int port) {
		connection = AbstractXmppConnection.getConnection(address, port);
		connection.addMessageReceiver(this);
		connection.addMucInviteHanlder(MUCManager.getInstance());
		connection.setConflictHandler(this);
		connection.setDisconnectedHandler(this);
	}

	/**
	 * Drops an existing session first. Returns true only when a connection exists and login
	 * succeeds, and then stores its VCardManager for getvCardManager.
	 */
	public boolean Login(String jid, String password) {

		if (connection != null) {
			if (connection.isConnected()) {
				connection.disconnect();
			}
			boolean flag = connection.login(jid, password);
			if (flag) {
				setvCardManager(connection.getvCardManager());
				return true;
			}
		}
		return false;
	}

	/**
	 * @Title: sendMessage
	 * @Description: send a message to the destination.
	 * @param message
	 */
	public void sendMessage(Message message) {
		if (connection != null && connection.isConnected()) {
			connection.send(message);
		} else {
			Log.e(TAG, "send error");
		}
	}

	/**
	 * @Title: addMessageReceiver
	 * @Description: attach a receiver to receive the messages from the
	 *               remote side.
	 * @param receiver
	 */
	public void addMessageReceiver(XmppMessageReceiver receiver) {
		// A receiver passed while not connected is not registered.
		if (connection != null && connection.isConnected()) {
			connection.addMessageReceiver(receiver);
		}
	}

	/** Detaches a receiver that addMessageReceiver attached, as its screen closes. */
	public void removeMessageReceiver(XmppMessageReceiver receiver) {
		if (connection != null) {
			connection.removeMessageReceiver(receiver);
		}
	}

	@Override
	public void onMessageReceived(Message arg0) {
		// Maps the message type to a broadcast action: 6 SHARE, 5 GUIDES, 8 FASTPAPER, 7 INVITE,
		// 11 VIDEO, the last two also carrying the subject as title. A type 8 message with body x
		// becomes a FASTPAPER intent with content x; a message without a body is only logged.
		if (arg0.getBody() != null) {
			Intent intent = new Intent();
			if (arg0.getType() == 6) {

				Log.i(TAG, arg0.getBody());
				intent.setAction("com.zalritix.message.mobile.SHARE");
				intent.putExtra("content", arg0.getBody());

			} else if (arg0.getType() == 5) {

				intent.setAction("com.zalritix.message.mobile.GUIDES");
				intent.putExtra("content", arg0.getBody());

			} else if (arg0.getType() == 8) {
				intent.setAction("com.zalritix.message.mobile.FASTPAPER");
				intent.putExtra("content", arg0.getBody());
			} else if (arg0.getType() == 7) {

				intent.setAction("com.zalritix.message.mobile.INVITE");
				intent.putExtra("title", arg0.getSubject());
				intent.putExtra("content", arg0.getBody());

			} else if (arg0.getType() == 11) {

				intent.setAction("com.zalritix.message.mobile.VIDEO");
				intent.putExtra("title", arg0.getSubject());
				intent.putExtra("content", arg0.getBody());

			}
			// No broadcast is sent until setContext has supplied a context.
			if (context != null) {
				context.sendBroadcast(intent);
			}
		} else {
			Log.e(TAG, "Message body is null");
		}

	}

	/**
	 * @Title: createRoom
	 * @Description: get a multiple talking room
	 * @param room
	 * @param nickName
	 * @return MucRoom
	 */
	public MucRoom createRoom(String room, String nickName) {
		// Only looks the room up by JID; returns null when that throws, which includes calls
		// before initConnection, since connection is then null.
		MucRoom mucRoom = null;
		try {
			Log.e(TAG, "connection:" + connection);
			mucRoom = connection.getMucRoom(room);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mucRoom;
	}

	public VCardManager getvCardManager() {
		return vCardManager;
	}

	public void setvCardManager(VCardManager vCardManager) {
		this.vCardManager = vCardManager;
	}

	public boolean isRoomExist(String id) {
		// False when initConnection has not run.
		return connection != null ? connection.roomExist(id) : false;
	}

	public void disConnect() {
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	@Override
	public boolean onConflict() {
		// tells the user, on the main thread, that another login took the session
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showExitDialog(context);
			}
		});
		return false;
	}

	/**
	 * Greets the stored user by nickname, else by phone number, else with no name. The exit button
	 * kills the app process; the re-login button only dismisses the dialog.
	 */
	private void showExitDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_movieappointment, null);
		TextView txt = (TextView) view.findViewById(R.id.movieappointmentID);
		String str = "";
		User mUser = UserInfo.getInstance()
				.readUserFromPreferences("user", context);
		if (mUser != null) {
			if (!TextUtils.isEmpty(mUser.getNickName())) {
				str = "亲爱的:" + mUser.getNickName() + "\n你被下线了";
			} else {
				str = "亲爱的:" + mUser.getPhoneNo() + "\n你被下线了";

			}

		} else {
			str = "亲爱的:\n你被下线了";
		}
		txt.setText(str);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		Button btn = (Button) view.findViewById(R.id.movieappointment_button);
		btn.setText("退出");
		btn.requestFocus();
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		Button btnHold = (Button) view.findViewById(R.id.refuse_button);
		btnHold.setText("重新登录");
		btnHold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}

		});
		// The system alert type makes the dialog a system-level window shown above other windows.
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();

	}

	@Override
	public void onDisconnect() {
		Log.i(TAG, "xmpp:xmpp offLine");
		// Reconnects only when the stored isLogin flag is set and no reconnect thread is running.
		boolean isLogin = new BasePreferences(context)
				.getBooleanData("isLogin");
		if (isLogin && !isRunning) {
			startXmpp();
			Log.i(TAG, "xmpp:isLogin:" + isLogin + ",xmpp reconnect ");
		}

	}

	protected void startXmpp() {
		isRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					try {
						// Loops on the connection field, which initConnection replaces each pass,
						// so it ends once a fresh connection is up. Each pass first waits ten
						// seconds; without network it only waits.
						while (!connection.isConnected()) {
							if (!NetworkUtils.isNetworkAvailable(context)) {
								Thread.sleep(10000);
								continue;
							}
							Thread.sleep(10000);
							boolean b = false;
							try {
								BasePreferences preference = new BasePreferences(
										context);
								jid = preference
										.getStringData("jid");
								xmppCode = preference
										.getStringData("xmppCode");
								address = preference
										.getStringData("xmppAddress");
								icon = preference
										.getStringData("faceImg");
								// Without a stored JID the thread ends here; the finally block
								// still clears isRunning so a later disconnect can retry.
								if (TextUtils.isEmpty(jid)) {
									return;
								}
								// An empty stored address falls back to
								// ConstantValues.xmppAddress; the port is always 5222.
								b = TextUtils.isEmpty(address);
								if (b) {
									address = ConstantValues.xmppAddress;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								XmppConnection.getInstance()
										.initConnection(address, 5222);
								Log.i(TAG, "address:" + address);
								Log.i(TAG, "jid:" + jid);
								XmppConnection.getInstance().setContext(context);
								boolean loginflag = XmppConnection.getInstance()
										.Login(jid, xmppCode);
								// After login the avatar URL is published as a URL-type vCard
								// photo and device info is reported; a failed publish is only
								// printed.
								if (loginflag) {
									Log.i(TAG, "Xmpp Login Success");
									VCardManager vCardManager = XmppConnection
											.getInstance().getvCardManager();
									VCard vCard = new VCard();
									vCard.setPhotoType("URL");
									vCard.setPhotoVal(icon);
									try {
										vCardManager.publish(vCard);
									} catch (JaxmppException e) {
										e.printStackTrace();
									}
									MsManager.getInstance().reportDeivceInfo();
								} else {
									Log.i(TAG, "Xmpp Login failed");
								}
							} catch (Exception e) {
								// An error in one attempt is printed and the next pass tries
								// again.
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						// An exception escaping the loop, such as an interrupted sleep, waits ten
						// seconds, is logged and ends the thread.
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						Log.i(TAG, "xmpp:xmpp dump out Thread");
						e.printStackTrace();
					}
				} finally {
					// the reconnect thread is over, a new one may be started
					isRunning = false;
				}
			}
		}).start();
	}
}
