/*
 * A single shared instance, created lazily under the class lock, turns a TypeDef viewer input into
 * its element array; any other input, null included, gives an empty array.
 */
package dressing.ui.util;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import param.TypeDef;

// the elements of a TypeDef input
public class TypeDefContentProvider implements IStructuredContentProvider {
	private static TypeDefContentProvider instance;

	public static synchronized TypeDefContentProvider getInstance() {
		if (instance == null)
			instance = new TypeDefContentProvider();
		return instance;
	}

	@Override
	public Object[] getElements(Object typeDef) {
		return typeDef instanceof TypeDef type ? type.getElements().toArray() : new Object[0];
	}
}
