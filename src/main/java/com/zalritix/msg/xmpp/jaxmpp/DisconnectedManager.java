/*
 * Forwards the Jaxmpp disconnected event to the disconnect handler held by the owning connection.
 * The constructor subscribes this object on the event bus, and each event calls the handler's
 * onDisconnect once.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.DisconnectedHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.SessionObject;

public class DisconnectedManager implements Connector.DisconnectedHandler {
    private static final Logger log = LoggerFactory.getLogger(DisconnectedManager.class);
    private JaxmppConnection connection;

    public DisconnectedManager(JaxmppConnection connection) {
        this.connection = connection;
        this.connection.getJaxmpp().getEventBus().addHandler(Connector.DisconnectedHandler.DisconnectedEvent.class, this);
    }

    @Override
    public void onDisconnected(SessionObject sessionObject) {
        // The handler is read when the event arrives, so one set after construction is still used.
        DisconnectedHandler handler = connection.getDisconnectedHandler();
        handler.onDisconnect();
    }
}
