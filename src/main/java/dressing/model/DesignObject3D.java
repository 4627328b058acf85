/*
 * Holds a node's box, which is its position relative to the parent and its outer sizes, along with
 * its parent link and children. addElement rejects an invalid or foreign child and any box
 * sticking out of this one, then attach links both ways. place sets position and sizes together.
 * The kitchen is read from the root, and absolute positions add the offsets up the parent chain.
 */
package dressing.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.frs.debitage.engine.core.evalutor.GeometricEngineException;

// a node of the design tree (cabinet, panel, machining); positions relative to the parent, all in mm
public class DesignObject3D {
	private final UUID id = UUID.randomUUID();
	private String name;
	protected DesignObject3D parent;
	protected Kitchen kitchen;
	private final List<DesignObject3D> childs = new ArrayList<>();
	protected double xpos, ypos, zpos;
	private double longeurext, hauteurext, profondeurext;
	protected String designCaissonType = "";
	protected boolean fausseFacade;

	public UUID getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DesignObject3D getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	// the kitchen of the top-level article, null outside a kitchen
	public Kitchen getKitchen() {
		// The kitchen field of an inner node is never read here, only the root's.
		return getRoot().kitchen;
	}

	public List<DesignObject3D> getChilds() {
		return childs;
	}

	// adds a child that must lie inside this object's box
	public void addElement(DesignObject3D child) throws DesignException, GeometricEngineException {
		if (child == null || child == this)
			throw new DesignException("Élément invalide");
		// A child already under this object may be added again, and attach does not list it twice.
		if (child.parent != null && child.parent != this)
			throw new DesignException("L'élément " + child.getName() + " appartient déjà à " + child.parent.getName());
		// With a 0.5 mm tolerance, a parent 600 long accepts a child at x 10 with length 590.4
		// (ending at 600.4) but rejects length 591 (ending at 601).
		double eps = 0.5;
		if (child.xpos < -eps || child.ypos < -eps || child.zpos < -eps
				|| child.xpos + child.longeurext > longeurext + eps
				|| child.ypos + child.hauteurext > hauteurext + eps
				|| child.zpos + child.profondeurext > profondeurext + eps)
			throw new GeometricEngineException("L'élément " + child.getName() + " dépasse de " + getName());
		attach(child);
	}

	/**
	 * attach does no bounds check and overwrites any previous parent, so callers must keep a child
	 * under a single parent themselves.
	 */
	protected void attach(DesignObject3D child) {
		child.parent = this;
		if (!childs.contains(child))
			childs.add(child);
	}

	public double getLongeurext() {
		return longeurext;
	}

	public void setLongeurext(double longeurext) {
		this.longeurext = longeurext;
	}

	public double getHauteurext() {
		return hauteurext;
	}

	public void setHauteurext(double hauteurext) {
		this.hauteurext = hauteurext;
	}

	public double getProfondeurext() {
		return profondeurext;
	}

	public void setProfondeurext(double profondeurext) {
		this.profondeurext = profondeurext;
	}

	public void setXpos(double xpos) {
		this.xpos = xpos;
	}

	public void setYpos(double ypos) {
		this.ypos = ypos;
	}

	public void setZpos(double zpos) {
		this.zpos = zpos;
	}

	protected void place(double x, double y, double z, double l, double h, double p) {
		xpos = x;
		ypos = y;
		zpos = z;
		longeurext = l;
		hauteurext = h;
		profondeurext = p;
	}

	// position in the top-level article's frame
	public double getXPosABS() {
		// Root x 100, child x 20 and grandchild x 5 give 125 for the grandchild.
		return parent == null ? xpos : parent.getXPosABS() + xpos;
	}

	public double getYPosABS() {
		return parent == null ? ypos : parent.getYPosABS() + ypos;
	}

	public double getZPosABS() {
		return parent == null ? zpos : parent.getZPosABS() + zpos;
	}

	public String getDesignCaissonType() {
		return designCaissonType;
	}

	public boolean isFausseFacade() {
		return fausseFacade;
	}
}
