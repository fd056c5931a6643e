/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/** What the modules of one session share: its properties, event bus, writer and current Smack connection. */
public class Context {
	private final SessionObject sessionObject;
	private final EventBus eventBus;
	private final PacketWriter writer;
	private volatile XMPPTCPConnection connection;

	public Context(SessionObject sessionObject, EventBus eventBus) {
		this.sessionObject = sessionObject;
		this.eventBus = eventBus;
		this.writer = new PacketWriter(this);
	}

	public SessionObject getSessionObject() {
		return sessionObject;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public PacketWriter getWriter() {
		return writer;
	}

	/** The Smack connection of the last login, or null before the first one. */
	public XMPPTCPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPTCPConnection connection) {
		this.connection = connection;
	}

	/** The connection, when it is logged in. */
	public XMPPTCPConnection connected() throws JaxmppException {
		XMPPTCPConnection c = connection;
		if (c == null || !c.isAuthenticated()) {
			throw new JaxmppException("not connected");
		}
		return c;
	}

	/** Runs a request and its callback off the caller's thread, as jaxmpp's answers came on its reader thread. */
	public static void async(Runnable task) {
		Thread t = new Thread(task, "jaxmpp-async");
		t.setDaemon(true);
		t.start();
	}
}
