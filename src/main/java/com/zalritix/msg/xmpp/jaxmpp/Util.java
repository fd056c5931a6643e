/*
 * Converts between the app's message model and Jaxmpp Message stanzas, carrying the sender,
 * recipients, type, persistent flag and extensions inside a custom "yst" child element.
 * convertToStanza builds one stanza per recipient, and each stanza lists every recipient.
 * convertToMessage(Message) reads the stanza back and removes each known child as it goes, so
 * whatever children are left become the extension map. It also supplies a callback that wakes
 * waiting threads and a helper that builds room JIDs.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.ComNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class Util {
	private static final Logger log = LoggerFactory.getLogger(Util.class);
	private static final String ELE_YST = "yst";
	private static final String ELE_TYPE = "type";
	private static final String ELE_FROM = "from";
	private static final String ELE_TO = "to";
	private static final String ELE_PERSISTENT = "persistent";
	private static final String ATTR_UID = "uid";
	private static final String ATTR_JID = "jid";
	private static final String ATTR_NICKNAME = "nickname";

	/**
	 * Wraps the arguments in a single-recipient model message. Because there is exactly one
	 * recipient, convertToStanza returns a one-element array, and element 0 is that stanza.
	 */
	public static Message convertToMessage(String jid, String subject, String messageBody, Map<String, String> extensions) throws JaxmppException {
		com.zalritix.msg.xmpp.Message message = new com.zalritix.msg.xmpp.Message();
		message.setSubject(subject);
		message.setBody(messageBody);
		ComNode node = new ComNode();
		node.setJid(jid);
		message.setTo(new ComNode[] { node });
		message.setExtensions(extensions);
		return Util.convertToStanza(message)[0];
	}

	public static com.zalritix.msg.xmpp.Message convertToMessage(Message stanza) throws XMLException {
		com.zalritix.msg.xmpp.Message message = new com.zalritix.msg.xmpp.Message();
		message.setBody(stanza.getBody());
		message.setSubject(stanza.getSubject());
		// Without a yst child, only the body and subject are copied into the model.
		Element yst = stanza.getFirstChild(ELE_YST);
		if (yst != null) {
			Element from = yst.getFirstChild(ELE_FROM);
			if (from != null) {
				message.setFrom(element2Node(from));
				// Removed so the trailing loop does not also record it as an extension.
				yst.removeChild(from);
			} else {
				ComNode node = new ComNode();
					// The fallback sender is the bare JID of the stanza's sender, with the
					// resource dropped.
					node.setJid(stanza.getFrom().getBareJid().toString());
				message.setFrom(node);
			}
			// When no recipient list is available, the stanza's own sender is used as the sole
			// recipient.
			List<Element> to = yst.getChildren(ELE_TO);
			if (to != null) {
				List<ComNode> list = new ArrayList<ComNode>();
				for (Element e : to) {
					list.add(element2Node(e));
					yst.removeChild(e);
				}
				message.setTo(list.toArray(new ComNode[list.size()]));
			} else {
				ComNode node = new ComNode();
				node.setJid(stanza.getFrom().getBareJid().toString());
				message.setTo(new ComNode[] { node });
			}
			Element type = yst.getFirstChild(ELE_TYPE);
			if (type != null) {
				// Integer.valueOf throws NumberFormatException if the element text is not a
				// decimal integer.
				message.setType(Integer.valueOf(type.getValue()));
				yst.removeChild(type);
			} else {
				log.warn("no type found in message");
			}
			Element persistent = yst.getFirstChild(ELE_PERSISTENT);
			if (persistent != null) {
				message.setPersistent(Integer.valueOf(persistent.getValue()));
				yst.removeChild(persistent);
			} else {
				log.warn("no persistent found in message");
			}

			// remaining children of the yst element become extensions
			Map<String, String> map = new HashMap<String,String>();
			// Only unrecognised children remain at this point. Because the map is keyed by element
			// name, a repeated name keeps only its last value.
			for (Element e : yst.getChildren()) {
				map.put(e.getName(), e.getValue());
			}
			message.setExtensions(map);
		}
		return message;
	}

	/**
	 * Copies the uid, jid and nickname attributes onto a new node.
	 */
	private static ComNode element2Node(Element e) throws XMLException {
		ComNode node = new ComNode();
		String uid = e.getAttribute(ATTR_UID);
		node.setUid(uid);
		String jid = e.getAttribute(ATTR_JID);
		node.setJid(jid);
		String nickname = e.getAttribute(ATTR_NICKNAME);
		node.setNickname(nickname);
		return node;
	}

	/**
	 * Returns null when the model has no recipients. For example, two recipients produce two
	 * stanzas addressed to to[0] and to[1], and each one carries both "to" children.
	 */
	public static Message[] convertToStanza(com.zalritix.msg.xmpp.Message message) throws JaxmppException {
		Message[] stanzas = null;
		ComNode[] to = message.getTo();
		if (to == null) {
			log.warn("no to found");
		} else {
			stanzas = new Message[to.length];
			for (int i = 0; i < stanzas.length; i++) {
				stanzas[i] = Message.create();
				stanzas[i].setSubject(message.getSubject());
				stanzas[i].setBody(message.getBody());
				Element yst = ElementFactory.create(ELE_YST);
				stanzas[i].addChild(yst);

				Element type = ElementFactory.create(ELE_TYPE);
				type.setValue(String.valueOf(message.getType()));
				yst.addChild(type);

				// The from child is omitted when the model has no sender.
				Element from = node2Element(message.getFrom(), ELE_FROM);
				if (from != null) {
					yst.addChild(from);
				}

				for (ComNode node : to) {
					yst.addChild(node2Element(node, ELE_TO));
				}
				stanzas[i].setTo(JID.jidInstance(to[i].getJid()));

				Element persistent = ElementFactory.create(ELE_PERSISTENT);
				persistent.setValue(String.valueOf(message.getPersistent()));
				yst.addChild(persistent);

				Map<String, String> extensions = message.getExtensions();
				if (extensions != null && !extensions.isEmpty()) {
					// Each entry becomes a child element named by its key, with the value as its
					// text. The order follows the map's iteration order.
					for (String name : extensions.keySet()) {
						Element e = ElementFactory.create(name);
						e.setValue(extensions.get(name));
						yst.addChild(e);
					}
				}
			}
		}
		return stanzas;
	}

	/**
	 * Returns null for a null node. Only the uid, jid and nickname fields that are non-null become
	 * attributes.
	 */
	private static Element node2Element(ComNode node, String eleName) throws XMLException {
		Element from;
		if (node == null) {
			from = null;
		} else {
			from = ElementFactory.create(eleName);
			if (node.getUid() != null) {
				from.setAttribute(ATTR_UID, node.getUid());
			}
			if (node.getJid() != null) {
				from.setAttribute(ATTR_JID, node.getJid());
			}
			if (node.getNickname() != null) {
				from.setAttribute(ATTR_NICKNAME, node.getNickname());
			}
		}
		return from;
	}

	/**
	 * Each callback method calls notifyAll on the callback while holding its lock. A thread that
	 * waits on the returned object, synchronizing on it, therefore wakes on success, error or
	 * timeout.
	 */
	public static AsyncCallback createBlocker() {
		return new AsyncCallback() {

			@Override
			public synchronized void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
				notifyAll();
			}

			@Override
			public synchronized void onSuccess(Stanza responseStanza) throws JaxmppException {
				notifyAll();
			}

			@Override
			public synchronized void onTimeout() throws JaxmppException {
				notifyAll();
			}
		};
	}

	/**
	 * An '@' after the first character means the name is already a full bare JID. Otherwise the
	 * name becomes the local part on the default service: "lobby" with "muc" gives lobby@muc.
	 */
	public static BareJID toRoomJid(String roomName, String defaultMucService) {
		if (roomName.indexOf('@') > 0)
			return BareJID.bareJIDInstance(roomName);

		return BareJID.bareJIDInstance(roomName, defaultMucService);
	}
}
