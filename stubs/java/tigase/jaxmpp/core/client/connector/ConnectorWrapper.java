/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.connector;

import tigase.jaxmpp.core.client.Connector;

public class ConnectorWrapper implements Connector {
	private final Connector connector;

	public ConnectorWrapper(Connector connector) {
		this.connector = connector;
	}

	public Connector getConnector() {
		return connector;
	}
}
