/*
 * A management list entry with a settable name, given as a material's nature type.
 */
package param;

public interface Nature_panneaux extends GestionElement {
	void setName(String name);
}
