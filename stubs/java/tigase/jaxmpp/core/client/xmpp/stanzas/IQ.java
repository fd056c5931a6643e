/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class IQ extends Stanza {

	IQ() {
		super("iq");
	}

	public static IQ create() throws JaxmppException {
		return new IQ();
	}
}
