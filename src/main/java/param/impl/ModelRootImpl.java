/*
 * Root of the loaded design library, owning the design classes and type definitions.
 * resolveReferences() walks every design of every group of every class and resolves each public
 * param against this root's type definitions; it must run before a param's type def or element is
 * read.
 */
package param.impl;

import param.DesignClasse;
import param.MechanicDesign;
import param.MechanicDesignGroup;
import param.ModelRoot;

public class ModelRootImpl implements ModelRoot {
	private ClassesGroupImpl classes = new ClassesGroupImpl();
	private TypeDefGroupImpl categorie = new TypeDefGroupImpl();

	@Override
	public ClassesGroupImpl getClasses() {
		return classes;
	}

	@Override
	public TypeDefGroupImpl getCategorie() {
		return categorie;
	}

	/** links the public params read from disk to the type defs and elements they name */
	public void resolveReferences() {
		// Each design is cast to MechanicDesignImpl to reach its package-visible param list.
		for (DesignClasse designClasse : classes.getDesignClasse())
			for (MechanicDesignGroup group : designClasse.getCategorie())
				for (MechanicDesign design : group.getMechanicdesign())
					for (MechanicPublicParamImpl param : ((MechanicDesignImpl) design).publicParams)
						param.resolve(categorie);
	}
}
