/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client;

import java.util.HashMap;
import java.util.Map;

/** Properties of one session. The jaxmpp keys the app sets (jaxmpp#authorized, s:reconnecting, ...) are only kept. */
public class SessionObject {
	public static final String USER_BARE_JID = "userBareJid";

	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final Map<String, Object> userProperties = new HashMap<String, Object>();

	public synchronized SessionObject setProperty(String key, Object value) {
		put(properties, key, value);
		return this;
	}

	public synchronized SessionObject setUserProperty(String key, Object value) {
		put(userProperties, key, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T getProperty(String key) {
		Object value = properties.get(key);
		return (T) (value != null ? value : userProperties.get(key));
	}

	public BareJID getUserBareJid() {
		return getProperty(USER_BARE_JID);
	}

	private static void put(Map<String, Object> map, String key, Object value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}
}
