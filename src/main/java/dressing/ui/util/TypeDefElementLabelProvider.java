/*
 * A lazily created shared label provider that shows a TypeDefElement by its key and falls back to
 * LabelProvider's default text for any other element.
 */
package dressing.ui.util;

import org.eclipse.jface.viewers.LabelProvider;

import param.TypeDefElement;

public class TypeDefElementLabelProvider extends LabelProvider {
	private static TypeDefElementLabelProvider instance;

	public static synchronized TypeDefElementLabelProvider getInstance() {
		if (instance == null)
			instance = new TypeDefElementLabelProvider();
		return instance;
	}

	@Override
	public String getText(Object element) {
		return element instanceof TypeDefElement typeDefElement ? typeDefElement.getKey() : super.getText(element);
	}
}
