/*
 * Finishes list entry; its name and accessors all come from GestionElementImpl.
 */
package param.impl;

import param.Finition;

public class FinitionImpl extends GestionElementImpl implements Finition {
}
