package dressing.events;

/** Receives the events of the topics it subscribed to. */
public interface EventHandler {

	void handle(Event event);

	default void subscribe(String... topics) {
		EventDriver.getDriver().subscribe(this, topics);
	}
}
