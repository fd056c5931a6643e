/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jivesoftware.smackx.xdata.form.Form;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.forms.JabberDataElement;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * Multi-user chat (XEP-0045) on Smack's MultiUserChat. join returns the Room at once and enters it
 * on another thread; everything that happens in a room comes as an event on the event bus.
 */
public class MucModule implements XmppModule {
	private static final Logger log = LoggerFactory.getLogger(MucModule.class);

	private Context context;
	private XMPPTCPConnection connection;
	private final Map<BareJID, Room> rooms = new ConcurrentHashMap<BareJID, Room>();

	/** A mediated invitation into a room. */
	public static class Invitation {
		private final BareJID roomJid;
		private final EntityBareJid inviter;
		private final String reason;

		Invitation(BareJID roomJid, EntityBareJid inviter, String reason) {
			this.roomJid = roomJid;
			this.inviter = inviter;
			this.reason = reason;
		}

		public String getReason() {
			return reason;
		}
	}

	public interface InvitationReceivedHandler extends EventHandler {
		void onInvitationReceived(SessionObject sessionObject, Invitation invitation, JID inviterJID, BareJID roomJID);

		class InvitationReceivedEvent extends Event<InvitationReceivedHandler> {
			private final Invitation invitation;
			private final JID inviterJID;

			public InvitationReceivedEvent(SessionObject sessionObject, Invitation invitation, JID inviterJID) {
				super(sessionObject);
				this.invitation = invitation;
				this.inviterJID = inviterJID;
			}

			@Override
			protected void dispatch(InvitationReceivedHandler handler) {
				handler.onInvitationReceived(getSessionObject(), invitation, inviterJID, invitation.roomJid);
			}
		}
	}

	public interface InvitationDeclinedHandler extends EventHandler {
		void onInvitationDeclined(SessionObject sessionObject, Message message, Room room, JID inviteeJID, String reason);

		class InvitationDeclinedEvent extends Event<InvitationDeclinedHandler> {
			private final Message message;
			private final Room room;
			private final JID inviteeJID;
			private final String reason;

			public InvitationDeclinedEvent(SessionObject sessionObject, Message message, Room room, JID inviteeJID,
					String reason) {
				super(sessionObject);
				this.message = message;
				this.room = room;
				this.inviteeJID = inviteeJID;
				this.reason = reason;
			}

			@Override
			protected void dispatch(InvitationDeclinedHandler handler) {
				handler.onInvitationDeclined(getSessionObject(), message, room, inviteeJID, reason);
			}
		}
	}

	/** The server made a new room on our join. */
	public interface NewRoomCreatedHandler extends EventHandler {
		void onNewRoomCreated(SessionObject sessionObject, Room room);

		class NewRoomCreatedEvent extends Event<NewRoomCreatedHandler> {
			private final Room room;

			public NewRoomCreatedEvent(SessionObject sessionObject, Room room) {
				super(sessionObject);
				this.room = room;
			}

			@Override
			protected void dispatch(NewRoomCreatedHandler handler) {
				handler.onNewRoomCreated(getSessionObject(), room);
			}
		}
	}

	/** A groupchat message with a body (room history included, timestamp from its delay). */
	public interface MucMessageReceivedHandler extends EventHandler {
		void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname, Date timestamp);

		class MucMessageReceivedEvent extends Event<MucMessageReceivedHandler> {
			private final Message message;
			private final Room room;
			private final String nickname;
			private final Date timestamp;

			public MucMessageReceivedEvent(SessionObject sessionObject, Message message, Room room, String nickname,
					Date timestamp) {
				super(sessionObject);
				this.message = message;
				this.room = room;
				this.nickname = nickname;
				this.timestamp = timestamp;
			}

			@Override
			protected void dispatch(MucMessageReceivedHandler handler) {
				handler.onMucMessageReceived(getSessionObject(), message, room, nickname, timestamp);
			}
		}
	}

	public interface YouJoinedHandler extends EventHandler {
		void onYouJoined(SessionObject sessionObject, Room room, String asNickname);

		class YouJoinedEvent extends Event<YouJoinedHandler> {
			private final Room room;
			private final String nickname;

			public YouJoinedEvent(SessionObject sessionObject, Room room, String nickname) {
				super(sessionObject);
				this.room = room;
				this.nickname = nickname;
			}

			public Room getRoom() {
				return room;
			}

			@Override
			protected void dispatch(YouJoinedHandler handler) {
				handler.onYouJoined(getSessionObject(), room, nickname);
			}
		}
	}

	/** Another occupant is in the room (those present at our join too). */
	public interface OccupantComesHandler extends EventHandler {
		void onOccupantComes(SessionObject sessionObject, Room room, Occupant occupant, String nickname);

		class OccupantComesEvent extends Event<OccupantComesHandler> {
			private final Room room;
			private final Occupant occupant;
			private final String nickname;

			public OccupantComesEvent(SessionObject sessionObject, Room room, Occupant occupant, String nickname) {
				super(sessionObject);
				this.room = room;
				this.occupant = occupant;
				this.nickname = nickname;
			}

			public Room getRoom() {
				return room;
			}

			public String getNickname() {
				return nickname;
			}

			public Presence getPresence() {
				return occupant.getPresence();
			}

			@Override
			protected void dispatch(OccupantComesHandler handler) {
				handler.onOccupantComes(getSessionObject(), room, occupant, nickname);
			}
		}
	}

	/** Another occupant left the room; presence is its unavailable presence. */
	public interface OccupantLeavedHandler extends EventHandler {
		void onOccupantLeaved(SessionObject sessionObject, Room room, Occupant occupant, Presence presence);

		class OccupantLeavedEvent extends Event<OccupantLeavedHandler> {
			private final Room room;
			private final Occupant occupant;
			private final Presence presence;

			public OccupantLeavedEvent(SessionObject sessionObject, Room room, Occupant occupant, Presence presence) {
				super(sessionObject);
				this.room = room;
				this.occupant = occupant;
				this.presence = presence;
			}

			public Room getRoom() {
				return room;
			}

			public Occupant getOccupant() {
				return occupant;
			}

			@Override
			protected void dispatch(OccupantLeavedHandler handler) {
				handler.onOccupantLeaved(getSessionObject(), room, occupant, presence);
			}
		}
	}

	@Override
	public void setContext(final Context context) {
		this.context = context;
		XMPPTCPConnection c = context.getConnection();
		if (c == null || c == connection) {
			return;
		}
		// rooms of the last connection are gone with it
		connection = c;
		rooms.clear();
		MultiUserChatManager.getInstanceFor(c).addInvitationListener(
				(conn, muc, inviter, reason, password, message, invite) -> {
					BareJID room = BareJID.bareJIDInstance(muc.getRoom().toString());
					fire(new InvitationReceivedHandler.InvitationReceivedEvent(context.getSessionObject(),
							new Invitation(room, inviter.asEntityBareJid(), reason), JID.jidInstance(inviter.toString())));
				});
	}

	/** Returns the room at once (the same Room while it is joined); entering it goes on on another thread. */
	public Room join(String roomName, String mucServer, final String nickname) throws JaxmppException {
		final BareJID roomJid = BareJID.bareJIDInstance(roomName, mucServer);
		Room joined = rooms.get(roomJid);
		if (joined != null) {
			return joined;
		}
		final Resourcepart nick;
		final Room room;
		try {
			nick = Resourcepart.from(nickname);
			MultiUserChat muc = MultiUserChatManager.getInstanceFor(context.connected())
					.getMultiUserChat(JidCreate.entityBareFrom(roomJid.toString()));
			room = new Room(roomJid, nickname, muc);
		} catch (JaxmppException e) {
			throw e;
		} catch (Exception e) {
			throw new JaxmppException("cannot join " + roomJid + " as " + nickname, e);
		}
		listen(room);
		rooms.put(roomJid, room);
		Context.async(() -> {
			try {
				MultiUserChat.MucCreateConfigFormHandle created = room.muc.createOrJoin(nick);
				fire(new YouJoinedHandler.YouJoinedEvent(context.getSessionObject(), room, nickname));
				if (created != null) {
					fire(new NewRoomCreatedHandler.NewRoomCreatedEvent(context.getSessionObject(), room));
				}
			} catch (Exception e) {
				log.warn("room {} not joined", roomJid, e);
				rooms.remove(roomJid, room);
				room.detach();
			}
		});
		return room;
	}

	public Room join(Invitation invitation, String nickname) throws JaxmppException {
		return join(invitation.roomJid.getLocalpart(), invitation.roomJid.getDomain(), nickname);
	}

	public void declineInvitation(Invitation invitation, String reason) throws JaxmppException {
		try {
			MultiUserChatManager.getInstanceFor(context.connected())
					.decline(JidCreate.entityBareFrom(invitation.roomJid.toString()), invitation.inviter, reason);
		} catch (JaxmppException e) {
			throw e;
		} catch (Exception e) {
			throw new JaxmppException("decline not sent", e);
		}
	}

	public void invite(Room room, JID jid, String reason) throws JaxmppException {
		try {
			room.muc.invite(JidCreate.entityBareFrom(jid.getBareJid().toString()), reason);
		} catch (Exception e) {
			throw new JaxmppException("invitation not sent", e);
		}
	}

	public void leave(Room room) throws JaxmppException {
		rooms.remove(room.getRoomJid(), room);
		room.detach();
		try {
			room.muc.leave();
		} catch (Exception e) {
			throw new JaxmppException("leave failure", e);
		}
	}

	/** Submits the form's fields that the room's configuration form has (others are left out). */
	public void setRoomConfiguration(final Room room, final JabberDataElement data, final AsyncCallback callback)
			throws JaxmppException {
		Context.async(() -> {
			try {
				try {
					Form form = room.muc.getConfigurationForm();
					FillableForm answer = form.getFillableForm();
					for (Map.Entry<String, Object> f : data.getFields().entrySet()) {
						if (form.getField(f.getKey()) == null) {
							log.debug("room has no config field {}", f.getKey());
						} else if (f.getValue() instanceof Boolean) {
							answer.setAnswer(f.getKey(), (Boolean) f.getValue());
						} else {
							answer.setAnswer(f.getKey(), (String) f.getValue());
						}
					}
					room.muc.sendConfigurationForm(answer);
					callback.onSuccess(null);
				} catch (XMPPErrorException e) {
					callback.onError(Stanza.fromSmack(e.getStanza()), XMPPException.ErrorCondition.of(e.getStanzaError()));
				} catch (SmackException.NoResponseException e) {
					callback.onTimeout();
				}
			} catch (Exception e) {
				log.error("room config failure", e);
			}
		});
	}

	private void listen(final Room room) {
		final SessionObject session = context.getSessionObject();
		room.messageListener = message -> {
			if (message.getBody() == null) {
				// the room subject sent on every join, and other messages that carry no text
				return;
			}
			try {
				Resourcepart from = message.getFrom().getResourceOrNull();
				DelayInformation delay = DelayInformation.from(message);
				fire(new MucMessageReceivedHandler.MucMessageReceivedEvent(session, (Message) Stanza.fromSmack(message),
						room, from == null ? null : from.toString(), delay != null ? delay.getStamp() : new Date()));
			} catch (JaxmppException e) {
				log.error("room message not readable", e);
			}
		};
		room.presenceListener = presence -> {
			Resourcepart from = presence.getFrom().getResourceOrNull();
			if (from == null) {
				return;
			}
			String nick = from.toString();
			try {
				Presence p = (Presence) Stanza.fromSmack(presence);
				if (presence.getType() == org.jivesoftware.smack.packet.Presence.Type.available) {
					Occupant occupant = new Occupant(nick, p);
					if (room.presences.put(nick, occupant) == null && !nick.equals(room.nickname)) {
						fire(new OccupantComesHandler.OccupantComesEvent(session, room, occupant, nick));
					}
				} else if (presence.getType() == org.jivesoftware.smack.packet.Presence.Type.unavailable) {
					Occupant occupant = room.presences.remove(nick);
					if (occupant != null && !nick.equals(room.nickname)) {
						fire(new OccupantLeavedHandler.OccupantLeavedEvent(session, room, occupant, p));
					}
				}
			} catch (JaxmppException e) {
				log.error("room presence not readable", e);
			}
		};
		room.rejectionListener = (invitee, reason, message, decline) -> {
			try {
				fire(new InvitationDeclinedHandler.InvitationDeclinedEvent(session, (Message) Stanza.fromSmack(message),
						room, JID.jidInstance(invitee.toString()), reason));
			} catch (JaxmppException e) {
				log.error("decline not readable", e);
			}
		};
		room.muc.addMessageListener(room.messageListener);
		room.muc.addParticipantListener(room.presenceListener);
		room.muc.addInvitationRejectionListener(room.rejectionListener);
	}

	private void fire(Event<?> event) {
		context.getEventBus().fire(event);
	}
}
