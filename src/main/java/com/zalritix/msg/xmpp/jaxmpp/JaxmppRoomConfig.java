/*
 * Configures a MUC room as public and non-anonymous by submitting a data form through MucModule.
 * The instance itself is the asynchronous callback, and it only logs the outcome. getConfig builds
 * a fresh instance on each call, and configurate returns before the server replies.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.forms.JabberDataElement;
import tigase.jaxmpp.core.client.xmpp.forms.XDataType;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class JaxmppRoomConfig implements AsyncCallback {
    private static final Logger log = LoggerFactory.getLogger(JaxmppRoomConfig.class);

    private final MucModule mucModule;

    private JaxmppRoomConfig(MucModule mucModule) {
        this.mucModule = mucModule;
    }

    /**
     * @see #configurate(Room)
     * @param mucModule the MucModule used
     * @return a new room configurator
     */
    public static JaxmppRoomConfig getConfig(MucModule mucModule) {
        return new JaxmppRoomConfig(mucModule);
    }

    /**
     * set room as public room
     * 
     * @param room the room who's configuration is to be done
     * @throws JaxmppException if there are communication errors with XMPP server
     */
    public void configurate(Room room) throws JaxmppException {
        // A submit-type form carries only the fields to change. Here publicroom is set to true and
        // anonymity to nonanonymous, which under the MUC standard lets occupants see each other's
        // real JIDs.
        JabberDataElement dataElement = new JabberDataElement(XDataType.submit);
        dataElement.addBooleanField("muc#roomconfig_publicroom", true);
        dataElement.addListSingleField("muc#roomconfig_anonymity", "nonanonymous");

        // Error, success and timeout are reported only through the logging callbacks below;
        // nothing reaches the caller.
        mucModule.setRoomConfiguration(room, dataElement, this);
    }

    @Override
    public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
        log.warn("room config error, code: {}", error.getErrorCode());
    }

    @Override
    public void onSuccess(Stanza responseStanza) throws JaxmppException {
        log.info("room config success");

    }

    @Override
    public void onTimeout() throws JaxmppException {
        log.warn("room config timeout");
    }

}
