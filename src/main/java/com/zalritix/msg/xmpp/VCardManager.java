/*
 * Retrieves the vCard stored for a JID and publishes a vCard; both calls may throw
 * JaxmppException.
 */
package com.zalritix.msg.xmpp;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;

public interface VCardManager {
	public VCard retrieveVCard(String jid) throws JaxmppException;

	public void publish(VCard vCard) throws JaxmppException;
}
