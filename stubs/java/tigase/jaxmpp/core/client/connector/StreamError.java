/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.connector;

/** Stream error conditions; the ones the app does not name are undefined_condition. */
public enum StreamError {
	conflict, undefined_condition;

	public static StreamError of(org.jivesoftware.smack.packet.StreamError error) {
		return error.getCondition() == org.jivesoftware.smack.packet.StreamError.Condition.conflict ? conflict
				: undefined_condition;
	}
}
