/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.eventbus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers events on the thread that fires them, in the order handlers were added. An exception of
 * one handler is logged and the others still get the event.
 */
public class EventBus {
	private static final Logger log = LoggerFactory.getLogger(EventBus.class);

	private final Map<Class<?>, List<EventHandler>> handlers = new ConcurrentHashMap<Class<?>, List<EventHandler>>();

	public <H extends EventHandler> void addHandler(Class<? extends Event<H>> type, H handler) {
		add(type, handler);
	}

	public <H extends EventHandler> void addListener(Class<? extends Event<H>> type, EventListener listener) {
		add(type, listener);
	}

	/** Removes the handler or listener from every event type. */
	public void remove(EventHandler handler) {
		for (List<EventHandler> list : handlers.values()) {
			list.remove(handler);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void fire(Event<?> event) {
		List<EventHandler> list = handlers.get(event.getClass());
		if (list == null) {
			return;
		}
		for (EventHandler h : list) {
			try {
				if (h instanceof EventListener) {
					((EventListener) h).onEvent((Event) event);
				} else {
					((Event) event).dispatch(h);
				}
			} catch (Exception e) {
				log.error("event handler failure", e);
			}
		}
	}

	private void add(Class<?> type, EventHandler handler) {
		handlers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<EventHandler>()).add(handler);
	}
}
