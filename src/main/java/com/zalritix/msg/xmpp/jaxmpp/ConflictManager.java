/*
 * Tracks stream conflict errors for one connection and lets the application decide whether to
 * reconnect. The constructor registers for error events. On a conflict the flag is raised, the
 * connection's conflict handler is asked, and session properties are updated from its answer. The
 * connection clears the flag again after each successful login.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.ConflictHandler;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class ConflictManager implements Connector.ErrorHandler {
    /**
     * Stays true after a conflict when no handler is set or the handler declines, until
     * clearConflict runs.
     */
    private boolean conflict;
    private JaxmppConnection connection;

    public boolean isConflict() {
        return conflict;
    }

    public ConflictManager(JaxmppConnection connection) {
        this.connection = connection;
        this.connection.getJaxmpp().getEventBus().addHandler(
                Connector.ErrorHandler.ErrorEvent.class, this);
    }

    @Override
    public void onError(SessionObject sessionObject, StreamError condition,
            Throwable caught) throws JaxmppException {
        if (condition == StreamError.conflict) {
            this.conflict = true;
            ConflictHandler handler = connection.getConflictHanlder();
            // Without a handler only the flag changes, and the session properties are left as they
            // are.
            if (handler != null) {
                boolean reconnect = handler.onConflict();
                // In both branches the session is marked unauthorized and s:reconnecting records
                // the handler's answer; only a reconnect clears the flag at once.
                if (reconnect) {
                    sessionObject.setUserProperty("s:reconnecting", true);
                    sessionObject.setProperty("jaxmpp#authorized", Boolean.valueOf(false));
                    this.conflict = false;
                } else {
                    sessionObject.setUserProperty("s:reconnecting", false);
                    sessionObject.setProperty("jaxmpp#authorized", Boolean.valueOf(false));
                }
            }
        }
    }

    public void clearConflict() {
        this.conflict = false;
    }
}
