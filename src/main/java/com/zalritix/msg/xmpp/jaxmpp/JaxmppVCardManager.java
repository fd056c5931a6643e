/*
 * Fetches and publishes vCards through a VCardModule that the constructor creates and registers
 * with the Jaxmpp client. retrieveVCard turns the asynchronous request into a blocking call of at
 * most three seconds. publish writes a vCard IQ directly and does not wait for a reply.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.VCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCardModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import tigase.jaxmpp.j2se.Jaxmpp;

public class JaxmppVCardManager implements VCardManager {
    private static final Logger log = LoggerFactory.getLogger(JaxmppVCardManager.class);

    private Jaxmpp jaxmpp;
    private final VCardModule vCardModule;

    JaxmppVCardManager(Jaxmpp jaxmpp) {
        this.jaxmpp = jaxmpp;
        vCardModule = new VCardModule();
        jaxmpp.getModulesManager().register(vCardModule);
    }

    @Override
    public VCard retrieveVCard(String jid) throws JaxmppException {
        // Holder that the callback fills. It stays null on error, timeout, interruption or no
        // reply within the wait, so callers must handle a null result.
        final VCard[] vc = new VCard[1];
        VCardModule.VCardAsyncCallback asyncCallback = new VCardModule.VCardAsyncCallback() {
            @Override
            protected synchronized void onVCardReceived(VCard vCard) throws XMLException {
                log.debug("{} vcard {}", jid, vCard);
                vc[0] = vCard;
                notify();
            }

            @Override
            public synchronized void onError(Stanza responseStanza, XMPPException.ErrorCondition error)
                    throws JaxmppException {
                log.debug("get vcard for {} error", jid);
                notify();
            }

            @Override
            public synchronized void onTimeout() throws JaxmppException {
                log.debug("get vcard for {} timeout", jid);
                notify();
            }
        };
        // The callback's monitor is held while the request is sent, so its synchronized notify
        // cannot fire before wait releases the monitor, and an early reply is not missed.
        synchronized (asyncCallback) {
            vCardModule.retrieveVCard(JID.jidInstance(jid), asyncCallback);
            try {
                asyncCallback.wait(3000);
            } catch (InterruptedException e) {
                log.warn("thread interrupted", e);
            }
        }
        return vc[0];
    }

    @Override
    public void publish(VCard vCard) throws JaxmppException {
        // The IQ has no to attribute, so under XMPP rules the server handles it for the sender's
        // own account.
        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        iq.addChild(vCard.makeElement());

        jaxmpp.getContext().getWriter().write(iq);

    }

}
