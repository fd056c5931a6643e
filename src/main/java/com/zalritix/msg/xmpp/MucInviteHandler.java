package com.zalritix.msg.xmpp;

public interface MucInviteHandler {
	public void onInvitationReceived(MucInvitation invitation);

	/**
	 * @param from bare JID of the invitee who declined
	 */
	public void onInvitationDeclined(String from, String reason);
}
