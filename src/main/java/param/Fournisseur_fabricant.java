package param;

/**
 * A management list entry with a settable name, given to Material.setFabricant.
 */
public interface Fournisseur_fabricant extends GestionElement {
	void setName(String name);
}
