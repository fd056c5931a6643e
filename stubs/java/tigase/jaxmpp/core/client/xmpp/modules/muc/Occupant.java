/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/** One occupant of a room: its nickname and last presence in the room. */
public class Occupant {
	private final String nickname;
	private final Presence presence;

	Occupant(String nickname, Presence presence) {
		this.nickname = nickname;
		this.presence = presence;
	}

	public String getNickname() throws XMLException {
		return nickname;
	}

	public Presence getPresence() {
		return presence;
	}
}
