/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.j2se;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.XmppModulesManager;
import tigase.jaxmpp.core.client.connector.ConnectorWrapper;
import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceStore;
import tigase.jaxmpp.j2se.connectors.socket.SocketConnector;

/**
 * One XMPP client session. Each login makes a new Smack XMPPTCPConnection from the configuration
 * (host, port, resource, the user JID's domain, local part and password) and hands it to the
 * modules. Once logged in, the end of the connection fires Connector.ErrorHandler (a stream error
 * such as conflict, or a broken connection) and Connector.DisconnectedHandler (every end, our own
 * disconnect included).
 */
public class Jaxmpp {
	private final SessionObject sessionObject = new SessionObject();
	private final EventBus eventBus = new EventBus();
	private final Context context = new Context(sessionObject, eventBus);
	private final XmppModulesManager modulesManager = new XmppModulesManager(context);
	private final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(sessionObject);
	private final SocketConnector socketConnector = new SocketConnector();
	private final Connector connector = new ConnectorWrapper(socketConnector);
	private PresenceStore presenceStore;

	public Jaxmpp() {
		// jaxmpp registers its core modules itself
		modulesManager.register(new DiscoveryModule());
	}

	public SessionObject getSessionObject() {
		return sessionObject;
	}

	public ConnectionConfiguration getConnectionConfiguration() {
		return connectionConfiguration;
	}

	public XmppModulesManager getModulesManager() {
		return modulesManager;
	}

	public <T extends XmppModule> T getModule(Class<T> type) {
		return modulesManager.getModule(type);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public Context getContext() {
		return context;
	}

	public Connector getConnector() {
		return connector;
	}

	public void set(PresenceStore presenceStore) {
		this.presenceStore = presenceStore;
	}

	/** Connected and logged in. */
	public boolean isConnected() {
		XMPPTCPConnection c = context.getConnection();
		return c != null && c.isConnected() && c.isAuthenticated();
	}

	/** Connects and logs in; returns when logged in. */
	public void login() throws JaxmppException {
		BareJID user = sessionObject.getUserBareJid();
		if (user == null || connectionConfiguration.server == null) {
			throw new JaxmppException("no user JID or server");
		}
		XMPPTCPConnection old = context.getConnection();
		if (old != null && old.isConnected()) {
			old.disconnect();
		}
		XMPPTCPConnection connection = null;
		try {
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(user.getDomain())
					.setUsernameAndPassword(user.getLocalpart(), connectionConfiguration.password)
					.setResource(connectionConfiguration.resource)
					.setHostAddress(InetAddress.getByName(connectionConfiguration.server))
					.setPort(connectionConfiguration.port)
					.setSecurityMode(connectionConfiguration.disableTLS ? SecurityMode.disabled : SecurityMode.ifpossible)
					// PresenceModule.sendInitialPresence sends it, as in jaxmpp
					.setSendPresence(false)
					.setSocketFactory(socketConnector.socketFactory())
					.build();
			connection = new XMPPTCPConnection(config);
			context.setConnection(connection);
			modulesManager.contextChanged();
			connection.connect().login();
		} catch (Exception e) {
			if (connection != null) {
				connection.disconnect();
			}
			throw new JaxmppException("login failure", e);
		}
		connection.addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosed() {
				eventBus.fire(new Connector.DisconnectedHandler.DisconnectedEvent(sessionObject));
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				StreamError condition = e instanceof StreamErrorException
						? StreamError.of(((StreamErrorException) e).getStreamError()) : null;
				eventBus.fire(new Connector.ErrorHandler.ErrorEvent(sessionObject, condition, e));
				eventBus.fire(new Connector.DisconnectedHandler.DisconnectedEvent(sessionObject));
			}
		});
		eventBus.fire(new Connector.ConnectedHandler.ConnectedEvent(sessionObject));
	}

	public void disconnect() throws JaxmppException {
		XMPPTCPConnection c = context.getConnection();
		if (c != null && c.isConnected()) {
			c.disconnect();
		}
	}

	public void disconnect(boolean snc, boolean resetStreams) throws JaxmppException {
		disconnect();
	}
}
