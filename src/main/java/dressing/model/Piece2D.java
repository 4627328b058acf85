package dressing.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.badlogic.gdx.math.Vector3;

import dressing.cam.model.PlanUsinage;
import dressing.cam.model.Usinage;
import dressing.cam.model.Util;
import dressing.model.types.PieceType;
import param.Chant;
import param.Material;
import param.MaterialTypeInstance;

// a panel: box (mm) in its parent's frame, material, edge bands per face, machining children (Trou, Rainure, Cavity)
public class Piece2D extends DesignObject3D {
	private MaterialTypeInstance materialType;
	private MaterialTypeInstance vitreMaterialType;
	private PieceType piecetype;
	private final Map<PlanUsinage, Chant> chants = new EnumMap<>(PlanUsinage.class);

	// the name with each word cut to nbChars, joined by dots
	public String getNameABV(int nbChars) {
		StringBuilder abv = new StringBuilder();
		for (String word : getName().trim().split("\\s+")) {
			if (abv.length() > 0)
				abv.append('.');
			abv.append(word.length() > nbChars ? word.substring(0, nbChars) : word);
		}
		return abv.toString();
	}

	public MaterialTypeInstance getMaterialType() {
		return materialType;
	}

	public void setMaterialType(MaterialTypeInstance materialType) {
		this.materialType = materialType;
	}

	// glass filling, null when the panel has none
	public MaterialTypeInstance getVitreMaterialType() {
		return vitreMaterialType;
	}

	public Material getMaterial() {
		return materialType == null ? null : materialType.getMaterial();
	}

	public PieceType getPiecetype() {
		return piecetype;
	}

	public void setPiecetype(PieceType piecetype) {
		this.piecetype = piecetype;
	}

	public boolean isFacade() {
		return piecetype == PieceType.DOOR;
	}

	// the edge band on a face (null = none)
	public Chant getChant(PlanUsinage face) {
		return chants.get(face);
	}

	public void setChant(PlanUsinage face, Chant chant) {
		chants.put(face, chant);
	}

	// the two large faces (across the thinnest axis)
	public PlanUsinage getPrimaryPrespective() {
		return Util.face(Util.thinAxis(this), true);
	}

	public PlanUsinage getSecondaryPrespective() {
		return Util.face(Util.thinAxis(this), false);
	}

	public double getWidth(PlanUsinage plan) {
		return Util.getPieceL(this, plan);
	}

	public double getHight(PlanUsinage plan) {
		return Util.getPieceH(this, plan);
	}

	public double getSurface(PlanUsinage plan) {
		return getWidth(plan) * getHight(plan);
	}

	public List<Usinage> getusinage() {
		List<Usinage> usinages = new ArrayList<>();
		for (DesignObject3D child : getChilds())
			if (child instanceof Usinage)
				usinages.add((Usinage) child);
		return usinages;
	}

	// the 8 corners of the panel's box in its own frame
	public ArrayList<Vector3> getCornersList() {
		ArrayList<Vector3> corners = new ArrayList<>();
		for (int i = 0; i < 8; i++)
			corners.add(new Vector3((i & 1) == 0 ? 0 : (float) getLongeurext(), (i & 2) == 0 ? 0 : (float) getHauteurext(),
					(i & 4) == 0 ? 0 : (float) getProfondeurext()));
		return corners;
	}
}
