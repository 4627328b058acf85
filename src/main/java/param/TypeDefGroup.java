/*
 * Holds the type definitions that public params are resolved against.
 */
package param;

import org.eclipse.emf.common.util.EList;

public interface TypeDefGroup {
	EList<TypeDef> getTypedef();
}
