/*
 * A named group of mechanic designs, listed in a design class.
 */
package param;

import org.eclipse.emf.common.util.EList;

public interface MechanicDesignGroup {
	String getName();

	EList<MechanicDesign> getMechanicdesign();
}
