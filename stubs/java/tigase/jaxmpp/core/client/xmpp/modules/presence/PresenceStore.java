/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.presence;

/** jaxmpp's store of contacts' presences. The app only creates it: rosters and presences of contacts are not used. */
public abstract class PresenceStore {
}
