package com.zalritix.msg.xmpp;

/**
 * An invitation into a room, to join or decline.
 */
public interface MucInvitation {
	public String getReason();

	public MucRoom join(String nickName);

	public void decline(String reason);
}
