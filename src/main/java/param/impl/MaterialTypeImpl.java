/*
 * Material type whose getName returns the name held in its private field.
 */
package param.impl;

import param.MaterialType;

public class MaterialTypeImpl implements MaterialType {
	private String name;

	@Override
	public String getName() {
		return name;
	}
}
