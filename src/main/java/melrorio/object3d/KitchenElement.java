package melrorio.object3d;

import dressing.mathutils.Vector4;
import dressing.model.DesignObject3D;
import dressing.model.Kitchen;
import dressing.model.Space3DFree;

import param.MechanicDesign;
import param.MechanicPublicParam;

import zaldalix.provider.FacadeHandleProvider;

/** A cabinet of the scene: it wraps its design (sizes in mm) and takes its dimension from it. */
public class KitchenElement extends WorldObject {
	private static final String[] SIZE_PARAMS = { "global.l", "global.h", "global.p" };
	private final Space3DFree design;
	private DoorHandle doorHandle;

	/** A cabinet of the design; its doors take the catalogue's first handle, on the side opposite the hinges. */
	public KitchenElement(Space3DFree design) {
		this.design = design;
		uuid = design.getID();
		for (DoorHandle handle : FacadeHandleProvider.getInstance().getHandlers())
			if (handle.getModelId() != null) {
				doorHandle = new DoorHandle(handle);
				doorHandle.setRelativePosition(1, design.getDesignCaissonType().startsWith("HAUT") ? -1 : 1);
				break;
			}
	}

	/** Another cabinet of the same design (its params copied), with the same size, rotation and handle. */
	public KitchenElement copy() {
		KitchenElement copy = new KitchenElement(new Space3DFree(getMechanicDesign().copy(), design.getKitchen()));
		copy.getRealWorldDimension().w = getRealWorldDimension().w;
		copy.setRotation(getRotation());
		copy.doorHandle = doorHandle == null ? null : new DoorHandle(doorHandle);
		return copy;
	}

	/** The handle of its doors (null when the catalogue has none); edited in place by the finish dialog. */
	public DoorHandle getDoorHandle() {
		return doorHandle;
	}

	@Override
	public ObjectType getType() {
		return ObjectType.DEFINED;
	}

	@Override
	public String getName() {
		return design.getName();
	}

	public DesignObject3D getDesignObject() {
		return design;
	}

	public MechanicDesign getMechanicDesign() {
		return design.getMechanicDesign();
	}

	/** The design's outer sizes in metres (x width, y height, z depth); w, the plan depth override, is kept. */
	@Override
	public Vector4 getRealWorldDimension() {
		Vector4 dimension = super.getRealWorldDimension();
		dimension.x = (float) design.getLongeurext() / 1000;
		dimension.y = (float) design.getHauteurext() / 1000;
		dimension.z = (float) design.getProfondeurext() / 1000;
		return dimension;
	}

	/** A new size goes to the design's params (mm) and the cabinet is rebuilt; a size the design refuses is undone. */
	@Override
	public void setRealWorldDimension(Vector4 dimension) {
		float[] values = { dimension.x, dimension.y, dimension.z };
		String[] old = new String[3];
		for (int i = 0; i < 3; i++) {
			MechanicPublicParam param = getMechanicDesign().getPublicParam(SIZE_PARAMS[i]);
			if (param != null) {
				old[i] = param.getDefaultvalue();
				param.setDefaultvalue(String.valueOf(Math.round(values[i] * 1000)));
			}
		}
		try {
			design.update();
		} catch (RuntimeException e) {
			for (int i = 0; i < 3; i++)
				if (old[i] != null)
					getMechanicDesign().getPublicParam(SIZE_PARAMS[i]).setDefaultvalue(old[i]);
			design.update();
			throw e;
		}
		super.setRealWorldDimension(dimension);
	}

	public Vector4 getObjectDimention() {
		return getRealWorldDimension();
	}

	/** Extent normal to the surface: the width when the cabinet stands perpendicular to it, else the depth. */
	public float getActiveDepth() {
		return activeWidth ? getRealWorldDimension().x : getRealWorldDimension().z;
	}

	/** The cabinet's number in its kitchen (1 for the first), 0 while it is in none. */
	public int getDesignObjectSceneIndex() {
		Kitchen kitchen = design.getKitchen();
		return kitchen == null ? 0 : kitchen.getElements().indexOf(design) + 1;
	}
}
