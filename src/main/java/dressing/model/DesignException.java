package dressing.model;

// a design or validation error; its message is shown to the user
public class DesignException extends Exception {
	private static final long serialVersionUID = 1L;

	public DesignException(String message) {
		super(message);
	}
}
