package dressing.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import melrorio.scenes.SceneEvent;

/** Delivers events synchronously, on the caller's thread, to the handlers subscribed to their topic. */
public class EventDriver {

	private static final EventDriver driver = new EventDriver();

	private final Map<String, CopyOnWriteArrayList<EventHandler>> handlers = new ConcurrentHashMap<>();

	public static EventDriver getDriver() {
		return driver;
	}

	/** Subscribing a handler twice to a topic keeps one subscription. */
	public void subscribe(EventHandler handler, String... topics) {
		for (String topic : topics)
			handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).addIfAbsent(handler);
	}

	public void deliverEvent(Event event) {
		List<EventHandler> subscribers = handlers.get(event.getTopic());
		if (subscribers == null)
			return;
		for (EventHandler handler : subscribers) {
			try {
				handler.handle(event);
			} catch (RuntimeException e) {
				// one failing handler must not keep the event from the others
				System.err.println("error handling " + event + " in " + handler.getClass().getName());
				e.printStackTrace();
			}
		}
	}

	public void deliverEvent(SceneEvent topic, Object data) {
		deliverEvent(new Event(topic.name(), data));
	}
}
