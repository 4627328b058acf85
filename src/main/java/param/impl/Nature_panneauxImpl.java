/*
 * Panel nature list entry; its name and accessors all come from GestionElementImpl.
 */
package param.impl;

import param.Nature_panneaux;

public class Nature_panneauxImpl extends GestionElementImpl implements Nature_panneaux {
}
