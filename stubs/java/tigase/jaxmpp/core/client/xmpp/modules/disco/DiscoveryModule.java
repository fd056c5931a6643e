/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.disco;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/** Service discovery (XEP-0030) through Smack's ServiceDiscoveryManager; answers come on another thread. */
public class DiscoveryModule implements XmppModule {
	private static final Logger log = LoggerFactory.getLogger(DiscoveryModule.class);

	private Context context;

	public static class Identity {
		private final String category;
		private final String type;
		private final String name;

		Identity(String category, String type, String name) {
			this.category = category;
			this.type = type;
			this.name = name;
		}

		@Override
		public String toString() {
			return category + "/" + type + "/" + name;
		}
	}

	/** Its onSuccess hands the disco#info answer to onInfoReceived. */
	public static abstract class DiscoInfoAsyncCallback implements AsyncCallback {
		private final String node;
		private DiscoverInfo info;

		public DiscoInfoAsyncCallback(String node) {
			this.node = node;
		}

		protected abstract void onInfoReceived(String node, Collection<Identity> identities, Collection<String> features)
				throws XMLException;

		@Override
		public void onSuccess(Stanza responseStanza) throws JaxmppException {
			List<Identity> identities = new ArrayList<Identity>();
			for (DiscoverInfo.Identity i : info.getIdentities()) {
				identities.add(new Identity(i.getCategory(), i.getType(), i.getName()));
			}
			List<String> features = new ArrayList<String>();
			for (DiscoverInfo.Feature f : info.getFeatures()) {
				features.add(f.getVar());
			}
			onInfoReceived(info.getNode() != null ? info.getNode() : node, identities, features);
		}
	}

	private interface Request {
		org.jivesoftware.smack.packet.IQ send(ServiceDiscoveryManager manager, Jid jid) throws Exception;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	public void getInfo(JID jid, final DiscoInfoAsyncCallback callback) throws JaxmppException {
		request(jid, callback, (manager, to) -> {
			DiscoverInfo info = manager.discoverInfo(to, callback.node);
			callback.info = info;
			return info;
		});
	}

	public void getItems(JID jid, AsyncCallback callback) throws JaxmppException {
		request(jid, callback, (manager, to) -> manager.discoverItems(to));
	}

	private void request(JID jid, final AsyncCallback callback, final Request request) throws JaxmppException {
		final XMPPTCPConnection connection = context.connected();
		final Jid to;
		try {
			to = JidCreate.from(jid.toString());
		} catch (Exception e) {
			throw new JaxmppException("bad jid " + jid, e);
		}
		Context.async(() -> {
			try {
				try {
					org.jivesoftware.smack.packet.IQ result = request.send(ServiceDiscoveryManager.getInstanceFor(connection), to);
					callback.onSuccess(Stanza.fromSmack(result));
				} catch (XMPPErrorException e) {
					callback.onError(Stanza.fromSmack(e.getStanza()), XMPPException.ErrorCondition.of(e.getStanzaError()));
				} catch (SmackException.NoResponseException e) {
					callback.onTimeout();
				}
			} catch (Exception e) {
				log.error("disco request failure", e);
			}
		});
	}
}
