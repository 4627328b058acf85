package melrorio.object3d;

import melrorio.screens.room.RoomController;

/** The plan actor of a plinth. */
public class Plinth extends Object2D {

	public PlinthObject getPlinthObject() {
		return (PlinthObject) worldObject;
	}

	/** After an edit: the plan size, place and rotation from the plinth, and a rebuild of its 3D model. */
	public void geometryChanged() {
		RoomController.getInstance().updateObject2D(this);
		worldObject.setRequireRefrech(true);
	}
}
