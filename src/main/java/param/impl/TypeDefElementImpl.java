/*
 * Holds an element's key, which has no setter in this class.
 */
package param.impl;

import param.TypeDefElement;

public class TypeDefElementImpl implements TypeDefElement {
	private String key;

	@Override
	public String getKey() {
		return key;
	}
}
