/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/** Sends messages and reports every received message that is neither groupchat nor error, in order. */
public class MessageModule implements XmppModule {
	private static final Logger log = LoggerFactory.getLogger(MessageModule.class);

	private Context context;
	private XMPPTCPConnection connection;

	public interface MessageReceivedHandler extends EventHandler {
		void onMessageReceived(SessionObject sessionObject, Chat chat, Message stanza);

		class MessageReceivedEvent extends Event<MessageReceivedHandler> {
			private final Message message;

			public MessageReceivedEvent(SessionObject sessionObject, Message message) {
				super(sessionObject);
				this.message = message;
			}

			@Override
			protected void dispatch(MessageReceivedHandler handler) {
				handler.onMessageReceived(getSessionObject(), null, message);
			}
		}
	}

	@Override
	public void setContext(final Context context) {
		this.context = context;
		XMPPTCPConnection c = context.getConnection();
		if (c != null && c != connection) {
			connection = c;
			c.addSyncStanzaListener(stanza -> {
				try {
					context.getEventBus().fire(new MessageReceivedHandler.MessageReceivedEvent(
							context.getSessionObject(), (Message) Stanza.fromSmack(stanza)));
				} catch (JaxmppException e) {
					log.error("received message not readable", e);
				}
			}, new AndFilter(StanzaTypeFilter.MESSAGE,
					new NotFilter(new OrFilter(MessageTypeFilter.GROUPCHAT, MessageTypeFilter.ERROR))));
		}
	}

	public Message sendMessage(JID to, String subject, String body) throws JaxmppException {
		Message message = Message.create();
		message.setTo(to);
		message.setSubject(subject);
		message.setBody(body);
		writeMessage(message);
		return message;
	}

	public void writeMessage(Message message) throws JaxmppException {
		context.getWriter().write(message);
	}
}
