/*
 * Gives the library root's list of design classes.
 */
package param;

import org.eclipse.emf.common.util.EList;

public interface ClassesGroup {
	EList<DesignClasse> getDesignClasse();
}
