/*
 * Operations on one multi-user chat room: joining and leaving, sending, inviting, listing members
 * and managing message receivers; XmppConnection.getMucRoom returns instances.
 */
package com.zalritix.msg.xmpp;

import java.util.List;
import java.util.Map;

public interface MucRoom {
	public boolean exists();

	public void sendMessage(String body);

	@Deprecated
	public void sendMessage(String body, Map<String, String> extensions);

	public void join(String resource);

	public void addReceiver(MucMessageReceiver receiver);

	public void removeReceiver(MucMessageReceiver receiver);

	public void invite(String to, String reason);

	public List<String> listMember();

	public void leave();

	public String getJID();
}
