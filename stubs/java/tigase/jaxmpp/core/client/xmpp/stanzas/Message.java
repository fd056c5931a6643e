/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Message extends Stanza {

	Message() {
		super("message");
	}

	public static Message create() throws JaxmppException {
		return new Message();
	}

	public String getBody() throws XMLException {
		return getChildValue("body");
	}

	public void setBody(String body) throws XMLException {
		setChildValue("body", body);
	}

	public String getSubject() throws XMLException {
		return getChildValue("subject");
	}

	public void setSubject(String subject) throws XMLException {
		setChildValue("subject", subject);
	}
}
