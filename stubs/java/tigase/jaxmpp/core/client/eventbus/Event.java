/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.eventbus;

import tigase.jaxmpp.core.client.SessionObject;

public abstract class Event<H extends EventHandler> {
	private final SessionObject sessionObject;

	protected Event(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	public SessionObject getSessionObject() {
		return sessionObject;
	}

	/** Calls the handler's method for this event. */
	protected abstract void dispatch(H handler) throws Exception;
}
