/*
 * Keeps the type definitions in a list that starts empty and is returned live.
 */
package param.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

import param.TypeDef;
import param.TypeDefGroup;

public class TypeDefGroupImpl implements TypeDefGroup {
	private EList<TypeDef> typedef = new BasicEList<>();

	@Override
	public EList<TypeDef> getTypedef() {
		return typedef;
	}
}
