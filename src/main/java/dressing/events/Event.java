package dressing.events;

/** An immutable message: a SceneEvent name and its payload. */
public class Event {

	private final String topic;
	private final Object data;

	public Event(String topic, Object data) {
		this.topic = topic;
		this.data = data;
	}

	public String getTopic() {
		return topic;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		return "Event[" + topic + ", " + data + "]";
	}
}
