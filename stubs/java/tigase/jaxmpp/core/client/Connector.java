/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public interface Connector {

	/** A stream error or a broken connection (condition null then). */
	interface ErrorHandler extends EventHandler {
		void onError(SessionObject sessionObject, StreamError condition, Throwable caught) throws JaxmppException;

		class ErrorEvent extends Event<ErrorHandler> {
			private final StreamError condition;
			private final Throwable caught;

			public ErrorEvent(SessionObject sessionObject, StreamError condition, Throwable caught) {
				super(sessionObject);
				this.condition = condition;
				this.caught = caught;
			}

			@Override
			protected void dispatch(ErrorHandler handler) throws JaxmppException {
				handler.onError(getSessionObject(), condition, caught);
			}
		}
	}

	/** The logged-in session has ended (disconnect, stream error or broken connection). */
	interface DisconnectedHandler extends EventHandler {
		void onDisconnected(SessionObject sessionObject);

		class DisconnectedEvent extends Event<DisconnectedHandler> {
			public DisconnectedEvent(SessionObject sessionObject) {
				super(sessionObject);
			}

			@Override
			protected void dispatch(DisconnectedHandler handler) {
				handler.onDisconnected(getSessionObject());
			}
		}
	}

	/** The session is connected and logged in. */
	interface ConnectedHandler extends EventHandler {
		void onConnected(SessionObject sessionObject);

		class ConnectedEvent extends Event<ConnectedHandler> {
			public ConnectedEvent(SessionObject sessionObject) {
				super(sessionObject);
			}

			@Override
			protected void dispatch(ConnectedHandler handler) {
				handler.onConnected(getSessionObject());
			}
		}
	}
}
