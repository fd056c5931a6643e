/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/** A room joined (or being joined) through MucModule, on a Smack MultiUserChat. */
public class Room {
	private final BareJID roomJid;
	final String nickname;
	final MultiUserChat muc;
	final Map<String, Occupant> presences = new ConcurrentHashMap<String, Occupant>();
	MessageListener messageListener;
	PresenceListener presenceListener;
	InvitationRejectionListener rejectionListener;

	Room(BareJID roomJid, String nickname, MultiUserChat muc) {
		this.roomJid = roomJid;
		this.nickname = nickname;
		this.muc = muc;
	}

	public BareJID getRoomJid() {
		return roomJid;
	}

	/** Occupants by nickname, our own included. */
	public Map<String, Occupant> getPresences() {
		return presences;
	}

	public void sendMessage(String body) throws JaxmppException {
		try {
			muc.sendMessage(body);
		} catch (Exception e) {
			throw new JaxmppException("room message not sent", e);
		}
	}

	void detach() {
		muc.removeMessageListener(messageListener);
		muc.removeParticipantListener(presenceListener);
		muc.removeInvitationRejectionListener(rejectionListener);
	}

	@Override
	public String toString() {
		return roomJid.toString();
	}
}
