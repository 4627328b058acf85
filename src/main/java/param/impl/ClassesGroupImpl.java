/*
 * Stores design classes in a list that starts empty and is returned live, so callers fill it in
 * place.
 */
package param.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

import param.ClassesGroup;
import param.DesignClasse;

public class ClassesGroupImpl implements ClassesGroup {
	private EList<DesignClasse> designClasse = new BasicEList<>();

	@Override
	public EList<DesignClasse> getDesignClasse() {
		return designClasse;
	}
}
