/*
 * A named design class whose categories hold mechanic design groups.
 */
package param;

import org.eclipse.emf.common.util.EList;

public interface DesignClasse {
	String getName();

	EList<MechanicDesignGroup> getCategorie();
}
