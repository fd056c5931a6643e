/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.vcard;

import java.lang.reflect.Field;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/** vcard-temp (XEP-0054) requests; answers come on another thread. */
public class VCardModule implements XmppModule {
	private static final Logger log = LoggerFactory.getLogger(VCardModule.class);

	private Context context;

	/** Its onSuccess hands the card of the answer to onVCardReceived. */
	public static abstract class VCardAsyncCallback implements AsyncCallback {
		protected abstract void onVCardReceived(VCard vcard) throws XMLException;

		@Override
		public void onSuccess(Stanza responseStanza) throws JaxmppException {
			Element card = responseStanza.getChildrenNS("vCard", "vcard-temp");
			onVCardReceived(card == null ? new VCard() : VCard.fromElement(card));
		}
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	/** Asks for the card of a bare JID, or of a room occupant (room@service/nick: the server asks its owner). */
	public void retrieveVCard(JID jid, final AsyncCallback callback) throws JaxmppException {
		final XMPPTCPConnection connection = context.connected();
		final org.jivesoftware.smackx.vcardtemp.packet.VCard request = new org.jivesoftware.smackx.vcardtemp.packet.VCard();
		request.setType(IQ.Type.get);
		try {
			request.setTo(JidCreate.from(jid.toString()));
		} catch (Exception e) {
			throw new JaxmppException("bad jid " + jid, e);
		}
		Context.async(() -> {
			try {
				try {
					IQ result = connection.createStanzaCollectorAndSend(request).nextResultOrThrow();
					callback.onSuccess(toJaxmpp(result));
				} catch (XMPPErrorException e) {
					callback.onError(Stanza.fromSmack(e.getStanza()), XMPPException.ErrorCondition.of(e.getStanzaError()));
				} catch (SmackException.NoResponseException e) {
					callback.onTimeout();
				}
			} catch (Exception e) {
				log.error("vcard request failure", e);
			}
		});
	}

	/**
	 * Smack reads a vcard-temp answer into its VCard, which keeps PHOTO/BINVAL as read (the app's
	 * URL) in the private field photoBinval (Smack 4.4.8); getAvatar() would base64-decode it.
	 */
	private static Stanza toJaxmpp(IQ result) throws JaxmppException {
		if (!(result instanceof org.jivesoftware.smackx.vcardtemp.packet.VCard)) {
			return Stanza.fromSmack(result);
		}
		org.jivesoftware.smackx.vcardtemp.packet.VCard smackCard = (org.jivesoftware.smackx.vcardtemp.packet.VCard) result;
		VCard card = new VCard();
		card.setPhotoType(smackCard.getAvatarMimeType());
		try {
			Field binval = org.jivesoftware.smackx.vcardtemp.packet.VCard.class.getDeclaredField("photoBinval");
			binval.setAccessible(true);
			card.setPhotoVal((String) binval.get(smackCard));
		} catch (ReflectiveOperationException e) {
			throw new JaxmppException("vcard photo not readable", e);
		}
		tigase.jaxmpp.core.client.xmpp.stanzas.IQ iq = tigase.jaxmpp.core.client.xmpp.stanzas.IQ.create();
		iq.setType(StanzaType.result);
		iq.addChild(card.makeElement());
		return iq;
	}
}
