package param;

import org.eclipse.emf.common.util.EList;

// an enumerated type (e.g. BOOLEAN with the elements "true" and "false")
public interface TypeDef {
	String getKey();

	EList<TypeDefElement> getElements();

	/** the element with this key, or null */
	TypeDefElement getElement(String key);
}
