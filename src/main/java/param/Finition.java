package param;

/**
 * A management list entry with a name that can be set.
 */
public interface Finition extends GestionElement {
	void setName(String name);
}
