/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.eventbus;

/** Gets every event of the types it is added for, whatever their handler interface. */
public interface EventListener extends EventHandler {
	void onEvent(Event<? extends EventHandler> event);
}
