/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.stanzas;

public class Presence extends Stanza {

	Presence() {
		super("presence");
	}
}
