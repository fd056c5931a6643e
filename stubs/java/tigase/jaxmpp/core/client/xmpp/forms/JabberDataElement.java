/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.forms;

import java.util.LinkedHashMap;
import java.util.Map;

/** A data form (XEP-0004) to submit: field name to value (Boolean or String). */
public class JabberDataElement {
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	/** Only submit forms are made (the type is always submit). */
	public JabberDataElement(XDataType type) {
	}

	public JabberDataElement addBooleanField(String var, Boolean value) {
		fields.put(var, value);
		return this;
	}

	public JabberDataElement addListSingleField(String var, String value) {
		fields.put(var, value);
		return this;
	}

	public Map<String, Object> getFields() {
		return fields;
	}
}
