/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/** Answer to a request; called on a thread of its own, never on the caller's. */
public interface AsyncCallback {
	void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException;

	void onSuccess(Stanza responseStanza) throws JaxmppException;

	void onTimeout() throws JaxmppException;
}
