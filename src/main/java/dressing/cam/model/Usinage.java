package dressing.cam.model;

import java.util.ArrayList;

import com.badlogic.gdx.math.Vector3;

import dressing.model.DesignObject3D;

// a machining operation on a panel; its box is given in the panel's frame (mm)
public abstract class Usinage extends DesignObject3D {

	// the 8 corners of the box, fresh copies
	public ArrayList<Vector3> getCorners() {
		ArrayList<Vector3> corners = new ArrayList<>();
		for (int i = 0; i < 8; i++)
			corners.add(new Vector3((float) (xpos + ((i & 1) == 0 ? 0 : getLongeurext())),
					(float) (ypos + ((i & 2) == 0 ? 0 : getHauteurext())),
					(float) (zpos + ((i & 4) == 0 ? 0 : getProfondeurext()))));
		return corners;
	}

	public void setPosition(Vector3 position) {
		xpos = position.x;
		ypos = position.y;
		zpos = position.z;
	}

	public void setSize(Vector3 size) {
		setLongeurext(size.x);
		setHauteurext(size.y);
		setProfondeurext(size.z);
	}

	public void setParentdesign(DesignObject3D parent) {
		this.parent = parent;
	}
}
