/*
 * Contract for one XMPP client session: login and disconnect, sending text, extension maps or
 * files, room lookup, vCard access and event handler registration. AbstractXmppConnection keeps
 * the handler sets for implementations.
 */
package com.zalritix.msg.xmpp;

import java.io.File;
import java.util.Map;

public interface XmppConnection {

	/**
	 * 设置心跳时间间隔
	 * 
	 */
	public void setHeartBeatInterval(int interval);

	public boolean login(String jid, String password);

	public void disconnect();

	public boolean isConnected();

	public void send(Message message);

	public void send(String to, String subject, String body);

	public void send(String to, String subject, String body,
			Map<String, String> extension);

	public void send(String to, File file);

	/**
	 * Single-handler slots: in AbstractXmppConnection a second call replaces the first.
	 */
	public void setConflictHandler(ConflictHandler handler);

	public void setDisconnectedHandler(DisconnectedHandler handler);

	public void addMessageReceiver(XmppMessageReceiver receiver);

	public void removeMessageReceiver(XmppMessageReceiver receiver);

	public void addMucInviteHanlder(MucInviteHandler handler);

	public void addFileTransferhHandler(FileTransferHandler handler);

	public boolean roomExist(String roomJID);

	public MucRoom getMucRoom(String roomJID);

	public VCardManager getvCardManager();

}
