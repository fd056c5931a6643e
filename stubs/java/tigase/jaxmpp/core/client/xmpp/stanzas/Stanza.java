/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Stanza extends Element {

	protected Stanza(String name) {
		super(name);
	}

	public JID getFrom() throws XMLException {
		String from = getAttribute("from");
		return from == null ? null : JID.jidInstance(from);
	}

	public void setTo(JID to) throws XMLException {
		setAttribute("to", to == null ? null : to.toString());
	}

	public void setType(StanzaType type) throws XMLException {
		setAttribute("type", type == null ? null : type.name());
	}

	/** The jaxmpp form of a stanza Smack received (null for null). */
	public static Stanza fromSmack(org.jivesoftware.smack.packet.Stanza stanza) throws XMLException {
		Stanza s;
		if (stanza == null) {
			return null;
		} else if (stanza instanceof org.jivesoftware.smack.packet.Message) {
			s = new Message();
		} else if (stanza instanceof org.jivesoftware.smack.packet.Presence) {
			s = new Presence();
		} else {
			s = new IQ();
		}
		return parse(stanza.toXML().toString(), s);
	}
}
