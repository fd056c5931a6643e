/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.presence;

import org.jivesoftware.smack.packet.StanzaBuilder;

import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class PresenceModule implements XmppModule {
	private static final String PRESENCE_STORE_KEY = "PresenceModule#presenceStore";

	private Context context;

	public static PresenceStore getPresenceStore(SessionObject sessionObject) {
		return sessionObject.getProperty(PRESENCE_STORE_KEY);
	}

	public static void setPresenceStore(SessionObject sessionObject, PresenceStore presenceStore) {
		sessionObject.setProperty(PRESENCE_STORE_KEY, presenceStore);
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	/** Announces the logged-in user as available. */
	public void sendInitialPresence() throws JaxmppException {
		try {
			context.connected().sendStanza(StanzaBuilder.buildPresence().build());
		} catch (JaxmppException e) {
			throw e;
		} catch (Exception e) {
			throw new JaxmppException("presence not sent", e);
		}
	}
}
