/*
 * Manufacturer list entry; its name and accessors all come from GestionElementImpl.
 */
package param.impl;

import param.Fournisseur_fabricant;

public class Fournisseur_fabricantImpl extends GestionElementImpl implements Fournisseur_fabricant {
}
