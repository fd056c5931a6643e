/*
 * On each connected event from the Jaxmpp client, updates the session's authorization and
 * reconnecting properties, then raises the socket read timeout. The constructor registers the
 * listener, so only connections made after construction are handled.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import java.lang.reflect.Field;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.connector.ConnectorWrapper;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.EventListener;
import tigase.jaxmpp.j2se.Jaxmpp;
import tigase.jaxmpp.j2se.connectors.socket.SocketConnector;

public class ReconnectManager implements EventListener {

    /**
     * 180000 * 10 = 1,800,000 ms, a thirty-minute socket read timeout.
     */
    public static final int SOCKET_TIMEOUT = 180000 * 10;

    private static final Logger log = LoggerFactory.getLogger(ReconnectManager.class);

    private boolean autoReconnect = true;

    private Jaxmpp jaxmpp;

    public ReconnectManager(Jaxmpp jaxmpp) {
        this.jaxmpp = jaxmpp;
        jaxmpp.getEventBus().addListener(Connector.ConnectedHandler.ConnectedEvent.class, this);
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    @Override
    public void onEvent(Event<? extends EventHandler> event) {

        SessionObject sessionObject = jaxmpp.getSessionObject();
        // An absent or true authorized flag sets s:reconnecting and resets the flag to false. A
        // flag that is already false at connect time is reported as bad credentials and left
        // unchanged.
        Boolean authorized = sessionObject.getProperty("jaxmpp#authorized");
        if (authorized == null) {
            sessionObject.setUserProperty("s:reconnecting", true);
            sessionObject.setProperty("jaxmpp#authorized", false);
        } else if (authorized) {
            sessionObject.setUserProperty("s:reconnecting", true);
            sessionObject.setProperty("jaxmpp#authorized", false);
        } else {
            log.error("wrong username/password");
        }

        // set a read timeout on the underlying socket via reflection
        ConnectorWrapper connectorWrapper = (ConnectorWrapper) jaxmpp.getConnector();

        // The casts to ConnectorWrapper and SocketConnector are outside the try, so a connector of
        // another type throws ClassCastException out of onEvent. Only the reflective socket access
        // is guarded and logged.
        Connector connector = connectorWrapper.getConnector();
        SocketConnector socketConnector = (SocketConnector) connector;
        Field field;
        try {
            // Reads the connector's declared field named socket. If it is missing, inaccessible or
            // null, the failure is logged and no timeout is set.
            field = socketConnector.getClass().getDeclaredField("socket");
            field.setAccessible(true);
            Socket socket = (Socket) field.get(socketConnector);
            socket.setSoTimeout(SOCKET_TIMEOUT);
        } catch (Exception e) {
            log.error("set socket timeout fail", e);
        }

    }

}
