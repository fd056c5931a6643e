/*
 * Bridges incoming chat messages from the Jaxmpp event bus to the application. The constructor
 * subscribes this object for message-received events. Each event's stanza is converted into the
 * application's own message type and handed to the owning connection, which dispatches it to its
 * listeners.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.Chat;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class ChatManager implements MessageModule.MessageReceivedHandler{
    private static final Logger log = LoggerFactory.getLogger(ChatManager.class);
    private JaxmppConnection connection;

    protected ChatManager(JaxmppConnection connection) {
        this.connection = connection;
        this.connection.getJaxmpp().getEventBus().addHandler(
                MessageModule.MessageReceivedHandler.MessageReceivedEvent.class, this);
    }

    @Override
    public void onMessageReceived(SessionObject sessionObject, Chat chat, Message stanza) {
        // A stanza that cannot be converted is logged and dropped, so no listener sees it.
        try {
        	com.zalritix.msg.xmpp.Message message = Util.convertToMessage(stanza);
            log.debug("message received: {}", message);
            connection.fireMessageReceived(message);
        } catch (XMLException e) {
            log.error("message convert failure", e);
        }
    }
}
