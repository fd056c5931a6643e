/*
 * Holds the one pending group-chat invitation and the room joined from it. The connection wrapper
 * registers the shared instance as its invitation handler, each new invitation replaces the
 * pending one, and acceptInvitation later joins or declines it.
 */
package com.zalritix.istouch.client.screenmoving.xmpp;

import com.zalritix.msg.xmpp.Message;
import com.zalritix.msg.xmpp.MucInvitation;
import com.zalritix.msg.xmpp.MucInviteHandler;
import com.zalritix.msg.xmpp.MucMessageReceiver;
import com.zalritix.msg.xmpp.MucRoom;

import java.util.Date;

/**
 * 
 * 监控群动向
 * 
 */
public class MUCManager implements MucInviteHandler, MucMessageReceiver {
	private static MUCManager instance;

	private MucRoom room;
	private MucInvitation inviatation;

	public static MUCManager getInstance() {

		if (instance == null) {
			instance = new MUCManager();

		}
		return instance;
	}

	/**
	 * @param room
	 *            the room to set
	 */
	public void setRoom(MucRoom room) {
		this.room = room;
	}

	/**
	 * @return the room
	 */
	public MucRoom getRoom() {
		return this.room;
	}

	/**
	 * With isCreator true the pending invitation is joined and this manager is added as a receiver
	 * of the new room; otherwise it is declined. Either way the invitation is cleared, so further
	 * calls do nothing until another one arrives.
	 */
	public void acceptInvitation(boolean isCreator) {
		if (inviatation != null) {
			if (isCreator) {
				room = inviatation.join("");
				room.addReceiver(this);

			} else {
				inviatation.decline("");
			}
			inviatation = null;
		}
	}

	@Override
	public void onInvitationReceived(MucInvitation invitation) {
		inviatation = invitation;
	}

	@Override
	public void onInvitationDeclined(String reason, String text) {
		// 被邀请人拒绝
	}

	@Override
	public void onMucMessageReceived(MucRoom room, Message message,
			String nickname, Date timestamp) {

	}

	@Override
	public void onOccpantComes(MucRoom rr, String fullJid, String nickName) {

	}

	@Override
	public void onOccpantLeaved(MucRoom rr, String fullJid, String nickName) {

	}
}
