/*
 * Holds a named group of designs in a list that is returned live, so callers add and remove
 * designs in place; the name has no setter here.
 */
package param.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

import param.MechanicDesign;
import param.MechanicDesignGroup;

public class MechanicDesignGroupImpl implements MechanicDesignGroup {
	private String name;
	private EList<MechanicDesign> mechanicdesign = new BasicEList<>();

	@Override
	public String getName() {
		return name;
	}

	@Override
	public EList<MechanicDesign> getMechanicdesign() {
		return mechanicdesign;
	}
}
