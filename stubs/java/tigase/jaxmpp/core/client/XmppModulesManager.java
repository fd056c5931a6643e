/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmppModulesManager {
	private final Context context;
	private final List<XmppModule> modules = new CopyOnWriteArrayList<XmppModule>();

	public XmppModulesManager(Context context) {
		this.context = context;
	}

	public <T extends XmppModule> T register(T module) {
		modules.add(module);
		module.setContext(context);
		return module;
	}

	/** The last registered module of that class, or null. */
	public <T extends XmppModule> T getModule(Class<T> type) {
		T found = null;
		for (XmppModule m : modules) {
			if (type.isInstance(m)) {
				found = type.cast(m);
			}
		}
		return found;
	}

	/** Hands the context (with its new connection) to every module again. */
	public void contextChanged() {
		for (XmppModule m : modules) {
			m.setContext(context);
		}
	}
}
