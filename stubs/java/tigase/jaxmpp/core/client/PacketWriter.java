/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.jid.impl.JidCreate;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

/**
 * Sends a jaxmpp stanza on the Smack connection. A message or presence is read by Smack's stanza
 * parser; an iq goes as written (Smack's own classes for some iq payloads, such as vcard-temp,
 * would not write every value back as it was).
 */
public class PacketWriter {
	private final Context context;

	PacketWriter(Context context) {
		this.context = context;
	}

	public void write(Element stanza) throws JaxmppException {
		if (stanza.getAttribute("id") == null) {
			// jaxmpp adds a stanza id to every stanza it writes (AUTOADD_STANZA_ID_KEY)
			stanza.setAttribute("id", StringUtils.randomString(10));
		}
		try {
			if ("iq".equals(stanza.getName())) {
				context.connected().sendStanza(new ElementIQ(stanza));
			} else {
				context.connected().sendStanza(PacketParserUtils.parseStanza(stanza.toXml("jabber:client")));
			}
		} catch (JaxmppException e) {
			throw e;
		} catch (Exception e) {
			throw new JaxmppException("write failure", e);
		}
	}

	/** An iq whose payload (its first child) is written as the jaxmpp element has it. */
	private static final class ElementIQ extends IQ {
		private final Element payload;

		ElementIQ(Element iq) throws Exception {
			this(iq, iq.getFirstChild());
		}

		private ElementIQ(Element iq, Element payload) throws Exception {
			super(payload == null ? null : payload.getName(), payload == null ? null : payload.getAttribute("xmlns"));
			this.payload = payload;
			setStanzaId(iq.getAttribute("id"));
			setType(IQ.Type.fromString(iq.getAttribute("type") == null ? "get" : iq.getAttribute("type")));
			if (iq.getAttribute("to") != null) {
				setTo(JidCreate.from(iq.getAttribute("to")));
			}
		}

		@Override
		protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
			for (Map.Entry<String, String> a : payload.getAttributes().entrySet()) {
				if (!"xmlns".equals(a.getKey())) {
					xml.attribute(a.getKey(), a.getValue());
				}
			}
			xml.rightAngleBracket();
			xml.append(payload.contentToXml());
			return xml;
		}
	}
}
