/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client;

public interface XmppModule {
	/**
	 * Called when the module is registered and again each time the session gets a new Smack
	 * connection (context.getConnection()), so that the module can listen on it.
	 */
	default void setContext(Context context) {
	}
}
