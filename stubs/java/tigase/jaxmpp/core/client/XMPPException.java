/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client;

import org.jivesoftware.smack.packet.StanzaError;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class XMPPException extends JaxmppException {
	private static final long serialVersionUID = 1L;

	private XMPPException(String message) {
		super(message);
	}

	/** Stanza error conditions (RFC 6120) with their legacy codes; the ones the app does not name are undefined_condition. */
	public enum ErrorCondition {
		item_not_found(404), undefined_condition(500);

		private final int errorCode;

		ErrorCondition(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public static ErrorCondition of(StanzaError error) {
			if (error != null && error.getCondition() == StanzaError.Condition.item_not_found) {
				return item_not_found;
			}
			return undefined_condition;
		}
	}
}
