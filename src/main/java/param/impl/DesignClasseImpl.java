/*
 * Holds a design class's name, which has no setter here, and a live list of groups that starts
 * empty and is changed in place.
 */
package param.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

import param.DesignClasse;
import param.MechanicDesignGroup;

public class DesignClasseImpl implements DesignClasse {
	private String name;
	private EList<MechanicDesignGroup> categorie = new BasicEList<>();

	@Override
	public String getName() {
		return name;
	}

	@Override
	public EList<MechanicDesignGroup> getCategorie() {
		return categorie;
	}
}
