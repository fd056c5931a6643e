/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.exceptions;

public class JaxmppException extends Exception {
	private static final long serialVersionUID = 1L;

	public JaxmppException(String message) {
		super(message);
	}

	public JaxmppException(Throwable cause) {
		super(cause);
	}

	public JaxmppException(String message, Throwable cause) {
		super(message, cause);
	}
}
