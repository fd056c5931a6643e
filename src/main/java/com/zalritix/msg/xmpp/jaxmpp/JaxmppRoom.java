/*
 * Wraps a Jaxmpp multi-user-chat room behind the MucRoom interface and relays room traffic to
 * registered MucMessageReceiver objects. The constructor subscribes this object to join,
 * occupant-arrival and occupant-departure events, which all arrive through onEvent, and subscribes
 * an inner handler to room messages. leave removes both subscriptions. Every callback checks the
 * event against the current room, so traffic for other rooms is ignored. A room built from a
 * BareJID has no Room until join succeeds, so calls that dereference room need join first; exists
 * works from either the JID or the room.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.MucMessageReceiver;
import com.zalritix.msg.xmpp.MucRoom;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.EventListener;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.Jaxmpp;

public class JaxmppRoom implements MucRoom, EventListener {
    private static final Logger log = LoggerFactory.getLogger(JaxmppRoom.class);

    /**
     * Set only by the BareJID constructor; exists fills it from room when it is still null, and
     * join reads its localpart and domain.
     */
    private BareJID roomJid;

    /**
     * Notified by every event callback. Being a HashSet, adding an equal receiver twice keeps one
     * entry, so each receiver is called once per event.
     */
    private Set<MucMessageReceiver> receivers = new HashSet<MucMessageReceiver>();

    private Jaxmpp jaxmpp;

    private final MucModule mucModule;

    /**
     * Null after the BareJID constructor until join assigns it; the event callbacks compare
     * against it, so nothing is forwarded before then.
     */
    private Room room;

    private final EventBus eventBus;

    /**
     * Kept in a field so leave can pass the same instance to eventBus.remove.
     */
    private final MessageReceivedHandler messageHandler = new MessageReceivedHandler();

    JaxmppRoom(Jaxmpp jaxmpp, Room room) {
        this.jaxmpp = jaxmpp;
        this.mucModule = jaxmpp.getModule(MucModule.class);
        this.room = room;
        eventBus = jaxmpp.getEventBus();
        // All three listener registrations land in onEvent, which picks the handler by event type;
        // messages use a typed handler instead.
        eventBus.addListener(MucModule.YouJoinedHandler.YouJoinedEvent.class, this);
        eventBus.addHandler(MucModule.MucMessageReceivedHandler.MucMessageReceivedEvent.class,
                messageHandler);
        eventBus.addListener(MucModule.OccupantComesHandler.OccupantComesEvent.class, this);
        eventBus.addListener(MucModule.OccupantLeavedHandler.OccupantLeavedEvent.class, this);
    }

    JaxmppRoom(Jaxmpp jaxmpp, BareJID roomJid) {
        // Delegates with a null room so that every event subscription is still made; room is
        // filled in later by join.
        this(jaxmpp, (Room) null);
        this.roomJid = roomJid;
    }

    /**
     * Namespace of the x child in MUC presence whose first child carries the occupant's real jid
     * attribute.
     */
    public static final String USER_XMLNS = "http://jabber.org/protocol/muc#user";

    @Override
    public void invite(String jid, String reason) {
        try {
            mucModule.invite(room, JID.jidInstance(jid), reason);
        } catch (JaxmppException e) {
            log.error("invite error", e);
        }
    }

    @Override
    public List<String> listMember() {
        // The returned list is built from the presence map's keys, not from the JIDs read in the
        // loop; the loop only logs them, and a failure on one occupant does not stop the list.
        Map<String, Occupant> presences = room.getPresences();

        for (Occupant occupant : presences.values()) {
            try {
                String jid = occupant.getPresence().getChildrenNS("x", USER_XMLNS)
                        .getFirstChild().getAttribute("jid");
                log.debug(jid);
            } catch (XMLException e) {
                log.error("get member list error", e);
            }
        }
        return new ArrayList<String>(presences.keySet());
    }

    @Override
    public void sendMessage(String body) {
        try {

            room.sendMessage(body);
        } catch (JaxmppException e) {
            log.error("message send error", e);
        }
    }

    @Override
    public void sendMessage(String body, Map<String, String> extensions) {
        // Extensions are not supported: this overload always throws, and only sendMessage(String)
        // sends.
        throw new UnsupportedOperationException("bad call, try sendMessage(String)");
    }

    @Override
    public void addReceiver(MucMessageReceiver receiver) {
        receivers.add(receiver);
    }

    @Override
    public void removeReceiver(MucMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    @Override
    public void leave() {
        try {
            // Unsubscribing happens only if mucModule.leave returns normally; if it throws, both
            // registrations stay and events for the room keep arriving.
            mucModule.leave(room);
            log.debug("leave room {}", room.getRoomJid());
            // remove this listener and the message handler from all events
            eventBus.remove(this);
            eventBus.remove(messageHandler);
        } catch (JaxmppException e) {
            log.error("leave room error", e);
        }

    }

    @Override
    public void join(String nickname) {
        try {
            // Replaces room with the module's Room for roomJid's localpart and domain; on failure
            // room keeps its previous value, which is null for a BareJID-built instance.
            room = mucModule.join(this.roomJid.getLocalpart(), this.roomJid.getDomain(), nickname);
        } catch (JaxmppException e) {
            log.warn("room {} create fail", roomJid, e);
        }
    }

    /**
     * @see MucRoom#exists()
     */
    @Override
    public boolean exists() {
        // A one-element array lets the anonymous callback write the answer. It stays false on
        // timeout, on no reply within the wait, or on any exception.
        final boolean[] result = new boolean[] { false };

        if (roomJid == null && room != null) {
            // The disco query needs a JID, so a Room-built instance takes it from the room.
            this.roomJid = room.getRoomJid();
        }
        try {
            DiscoveryModule discoveryModule = jaxmpp.getModule(DiscoveryModule.class);

            AsyncCallback callback = new AsyncCallback() {

                @Override
                public synchronized void onError(Stanza responseStanza, XMPPException.ErrorCondition error)
                        throws JaxmppException {
                    // Only item_not_found is read as "no such room"; any other error still counts
                    // as existing, as does a successful items reply.
                    if (!error.equals(XMPPException.ErrorCondition.item_not_found)) {
                        result[0] = true;
                    }
                    notifyAll();
                }

                @Override
                public synchronized void onSuccess(Stanza responseStanza) throws JaxmppException {
                    result[0] = true;
                    notifyAll();
                }

                @Override
                public synchronized void onTimeout() throws JaxmppException {
                    notifyAll();
                }

            };
            // Holding the callback's monitor across the request keeps its synchronized methods
            // from calling notifyAll until wait releases the monitor, so a fast reply is not lost;
            // wait returns on notification or after 3000 ms.
            synchronized (callback) {
                discoveryModule.getItems(JID.jidInstance(this.roomJid), callback);
                callback.wait(3000l);
            }
        } catch (Exception e) {
            log.warn("room:{} exists check failure", roomJid, e);
        }
        return result[0];

    }

    public void onOccupantComes(MucModule.OccupantComesHandler.OccupantComesEvent e) {
        // Events from other rooms arrive on the same bus and are filtered out here by equals.
        if (e.getRoom().equals(room)) {
            String nickname = e.getNickname();
            // Null if the presence lacks a muc#user item jid; receivers are still called with the
            // null.
            String jid = getOccupantJid(e.getPresence());
            for (MucMessageReceiver receiver : receivers) {
                receiver.onOccpantComes(JaxmppRoom.this, jid, nickname);
            }
        }

    }

    public void onOccupantLeaved(MucModule.OccupantLeavedHandler.OccupantLeavedEvent e) {
        if (e.getRoom().equals(room)) {
            Occupant occupant = e.getOccupant();
            String jid = null;
            try {
                // Reads the event's declared field named presence by reflection; on any failure
                // jid stays null and receivers are still called with it.
                Field getPresence = e.getClass().getDeclaredField("presence");
                getPresence.setAccessible(true);
                Object presence = getPresence.get(e);
                jid = getOccupantJid((Presence) presence);
            } catch (Exception exp) {
                log.error("get presence from OccupantLeavedEvent error", exp);
            }
            for (MucMessageReceiver receiver : receivers) {
                try {
                    // getNickname can throw XMLException. It is caught per receiver, so the
                    // remaining receivers are still notified.
                    receiver.onOccpantLeaved(JaxmppRoom.this, jid, occupant.getNickname());
                } catch (XMLException exp) {
                    log.error("get nickname ",exp);
                }
            }
        }

    }

    public void onYoujoined(MucModule.YouJoinedHandler.YouJoinedEvent e) {
        if (e.getRoom().equals(room)) {
            // For a self-join the JID is this session's own bare JID, reported through
            // onOccpantComes like any other arrival.
            String jid = e.getSessionObject().getUserBareJid().toString();
            String nickname = "";
            try {
                // The nickname comes from the event's declared field nickname by reflection; it
                // stays empty if that fails.
                Field getNickName = e.getClass().getDeclaredField("nickname");
                getNickName.setAccessible(true);
                nickname = (String) getNickName.get(e);
            } catch (Exception excp) {
                log.error("onYouJoined get jid error", excp);
            }
            for (MucMessageReceiver receiver : receivers) {
                receiver.onOccpantComes(JaxmppRoom.this, jid, nickname);

            }
        }

    }

    private String getOccupantJid(Presence presence) {
        String s = null;
        if (presence != null) {
            try {
                String jid = presence.getChildrenNS("x", USER_XMLNS)
                        .getFirstChild().getAttribute("jid");
                if (jid == null) {
                    log.debug("presence has no jid");
                } else {
                    s = JID.jidInstance(jid).getBareJid().toString();
                }
            } catch (Exception e) {
                log.error("presence has no jid", e);
            }
        }
        return s;
    }

    @Override
    public void onEvent(Event<? extends EventHandler> event) {
        // Written as independent ifs; event types not registered in the constructor never reach
        // this method.
        if (event instanceof MucModule.OccupantComesHandler.OccupantComesEvent)
            onOccupantComes((MucModule.OccupantComesHandler.OccupantComesEvent) event);
        if (event instanceof MucModule.OccupantLeavedHandler.OccupantLeavedEvent)
            onOccupantLeaved((MucModule.OccupantLeavedHandler.OccupantLeavedEvent) event);
        if (event instanceof MucModule.YouJoinedHandler.YouJoinedEvent)
            onYoujoined((MucModule.YouJoinedHandler.YouJoinedEvent) event);
    }

    class MessageReceivedHandler implements MucModule.MucMessageReceivedHandler {
        @Override
        public void onMucMessageReceived(SessionObject sessionObject, Message message, Room room,
                String nickname, Date timestamp) {
            // Compares by identity, unlike the equals checks in the other callbacks, so only the
            // exact Room object held in the field matches. A conversion failure skips all
            // receivers for that message.
            if (room == JaxmppRoom.this.room) {
                try {
                    com.zalritix.msg.xmpp.Message msg = Util.convertToMessage(message);
                    for (MucMessageReceiver receiver : receivers) {
                        receiver.onMucMessageReceived(JaxmppRoom.this, msg, nickname, timestamp);
                    }
                } catch (XMLException e) {
                    log.error("message error", e);
                }
            }
        }
    }

    @Override
    public String getJID() {
        // Reads from room, so a BareJID-built instance must have joined first.
        return room.getRoomJid().toString();
    }

}
