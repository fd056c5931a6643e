/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.capabilities;

import tigase.jaxmpp.core.client.XmppModule;

/** Entity capabilities (XEP-0115): Smack's EntityCapsManager adds them to presences by itself. */
public class CapabilitiesModule implements XmppModule {
}
