/*
 * Base for connection implementations that keeps the listener registries and the single conflict
 * and disconnect handlers. Subclasses deliver events by calling the protected fire methods, each
 * of which calls every handler registered for that event. The static factory returns a new
 * JaxmppConnection for the given host and port on every call.
 */
package com.zalritix.msg.xmpp;

import com.zalritix.msg.xmpp.jaxmpp.JaxmppConnection;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractXmppConnection implements XmppConnection {

	public static XmppConnection getConnection(String host, int port) {
		return new JaxmppConnection(host, port);
	}

	/**
	 * Listeners are kept in sets, so adding the same instance twice has no effect. The
	 * notification order is not defined. Screens add and remove message receivers while the chat
	 * thread delivers, so that set is copied on write.
	 */
	private Set<XmppMessageReceiver> messageReceivers = new CopyOnWriteArraySet<XmppMessageReceiver>();

	/**
	 * Invitation and file-transfer handlers can only be added in this class.
	 */
	private Set<MucInviteHandler> inviteHandlers = new HashSet<MucInviteHandler>();

	private Set<FileTransferHandler> transferHandlers = new HashSet<FileTransferHandler>();
	/**
	 * One handler each; a later setter call replaces the earlier one, and subclasses read these
	 * fields to report conflicts and drops.
	 */
	protected ConflictHandler conflictHandler;
	protected DisconnectedHandler disconnectedHandler;

	@Override
	public void addMessageReceiver(XmppMessageReceiver receiver) {
		messageReceivers.add(receiver);
	}

	@Override
	public void removeMessageReceiver(XmppMessageReceiver receiver) {
		messageReceivers.remove(receiver);
	}

	@Override
	public void addMucInviteHanlder(MucInviteHandler handler) {
		inviteHandlers.add(handler);
	}

	@Override
	public void addFileTransferhHandler(FileTransferHandler handler) {
		transferHandlers.add(handler);
	}

	/**
	 * Iterates over a snapshot of the receivers, so a receiver removed during delivery may still
	 * get this message.
	 */
	protected void fireMessageReceived(Message message) {
		for (XmppMessageReceiver r : messageReceivers) {
			r.onMessageReceived(message);
		}
	}

	protected void fireInvitationReceived(MucInvitation invitation) {
		for (MucInviteHandler h : inviteHandlers) {
			h.onInvitationReceived(invitation);
		}
	}

	protected void fireInvitationDecline(String reason, String text) {
		for (MucInviteHandler h : inviteHandlers) {
			h.onInvitationDeclined(reason, text);
		}
	}

	protected void fireFileTransferReceived(FileTransferRequest request) {
		for (FileTransferHandler h : transferHandlers) {
			h.onFileTransferRequest(request);
		}
	}

	protected void fireFileTransferRejected() {
		for (FileTransferHandler h : transferHandlers) {
			h.onFileTransferRejected();
		}
	}

	@Override
	public void setConflictHandler(ConflictHandler conflictHandler) {
		this.conflictHandler = conflictHandler;
	}

	@Override
	public void setDisconnectedHandler(DisconnectedHandler disconnectedHandler) {
		this.disconnectedHandler = disconnectedHandler;
	}
}
