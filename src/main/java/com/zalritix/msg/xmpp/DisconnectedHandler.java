package com.zalritix.msg.xmpp;

public interface DisconnectedHandler {
	public void onDisconnect();
}
