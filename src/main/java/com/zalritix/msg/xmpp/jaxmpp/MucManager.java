/*
 * Receives MUC invitation, decline and room-creation events from the Jaxmpp event bus and turns
 * them into calls on the owning JaxmppConnection. Invitations are wrapped in JaxmppInvitation
 * before forwarding, and declines are reduced to a bare JID string. Each newly created room gets
 * the public, non-anonymous configuration from JaxmppRoomConfig.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class MucManager implements MucModule.InvitationReceivedHandler, MucModule.InvitationDeclinedHandler,
        MucModule.NewRoomCreatedHandler {
    private static final Logger log = LoggerFactory.getLogger(MucManager.class);

    private JaxmppConnection connection;

    protected MucManager(JaxmppConnection connection) {
        this.connection = connection;
        // The instance registers itself for all three events on construction, so every MucManager
        // built on a connection receives each event.
        EventBus eventBus = connection.getJaxmpp().getEventBus();
        eventBus.addHandler(MucModule.InvitationReceivedHandler.InvitationReceivedEvent.class, this);
        eventBus.addHandler(MucModule.InvitationDeclinedHandler.InvitationDeclinedEvent.class, this);
        eventBus.addHandler(MucModule.NewRoomCreatedHandler.NewRoomCreatedEvent.class, this);
    }

    @Override
    public void onInvitationReceived(SessionObject sessionObject, MucModule.Invitation invitation,
            JID inviterJID, BareJID roomJID) {
        log.info("invite from {} to room {}", inviterJID, roomJID);
        JaxmppInvitation i = new JaxmppInvitation(connection.getJaxmpp(), invitation);
        connection.fireInvitationReceived(i);
    }

    @Override
    public void onInvitationDeclined(SessionObject sessionObject, Message message, Room room,
            JID inviteeJID, String reason) {

        log.info("{} declined to join room {} for reason: {}", inviteeJID, room, reason);

        connection.fireInvitationDecline(inviteeJID.getBareJid().toString(), reason);

    }

    @Override
    public void onNewRoomCreated(SessionObject sessionObject, Room room) {
        MucModule mucModule = connection.getJaxmpp().getModule(MucModule.class);
        try {
            // Configuration is sent asynchronously; a failure to send is only logged, and this
            // code does not configure the room again.
            JaxmppRoomConfig.getConfig(mucModule).configurate(room);
        } catch (JaxmppException e) {
            log.warn("room config fail", e);
        }

    }

}
