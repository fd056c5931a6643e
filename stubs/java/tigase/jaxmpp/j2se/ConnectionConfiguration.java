/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.j2se;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.SessionObject;

/** What Jaxmpp.login connects with; the user JID also goes into the session (getUserBareJid). */
public class ConnectionConfiguration {
	private final SessionObject sessionObject;
	String server;
	int port = 5222;
	String resource;
	boolean disableTLS;
	String password;

	ConnectionConfiguration(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	/** false asked jaxmpp for the old iq:auth login (XEP-0078); Smack has only SASL, which is used always. */
	public void setUseSASL(boolean useSASL) {
	}

	public void setDisableTLS(boolean disableTLS) {
		this.disableTLS = disableTLS;
	}

	public void setUserJID(String jid) {
		sessionObject.setProperty(SessionObject.USER_BARE_JID, jid == null ? null : BareJID.bareJIDInstance(jid));
	}

	public void setUserPassword(String password) {
		this.password = password;
	}
}
