package com.zalritix.msg.xmpp;

/**
 * Gets every message sent to this user that is not a room message.
 */
public interface XmppMessageReceiver {
	public void onMessageReceived(Message message);
}
