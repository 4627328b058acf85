/*
 * Holds a type definition's key and its list of elements, and returns the first element whose key
 * equals the one asked for, or null when none matches.
 */
package param.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

import param.TypeDef;
import param.TypeDefElement;

public class TypeDefImpl implements TypeDef {
	private String key;
	private EList<TypeDefElement> elements = new BasicEList<>();

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public EList<TypeDefElement> getElements() {
		return elements;
	}

	@Override
	public TypeDefElement getElement(String key) {
		for (TypeDefElement element : elements) {
			if (element.getKey().equals(key))
				return element;
		}
		return null;
	}
}
