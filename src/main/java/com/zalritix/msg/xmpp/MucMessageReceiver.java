package com.zalritix.msg.xmpp;

import java.util.Date;

/**
 * Gets what happens in a room: messages and occupants coming and leaving.
 */
public interface MucMessageReceiver {
	public void onMucMessageReceived(MucRoom room, Message message, String nickname, Date timestamp);

	public void onOccpantComes(MucRoom room, String jid, String nickname);

	public void onOccpantLeaved(MucRoom room, String jid, String nickname);
}
