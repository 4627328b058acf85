/*
 * One button per camera side, each posting SIDE_PROJECTION with its SIDE value.
 */
package melrorio.screens.ObjectEditor.uicomponents;

import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.TargetCamera;

/** The side views of the editor camera. */
public class RightBar extends Bar {

	/**
	 * Matched to SIDE.values() by index. Its order must follow the enum's, and it needs at least
	 * as many entries as SIDE has constants, or the constructor throws.
	 */
	private static final String[] LABELS = { "Face", "Arriere", "Dessus", "Dessous", "Gauche", "Droite" };

	public RightBar() {
		top();
		TargetCamera.SIDE[] sides = TargetCamera.SIDE.values();
		for (int i = 0; i < sides.length; i++)
			add(button(LABELS[i], deliver(SceneEvent.SIDE_PROJECTION, sides[i]))).growX().pad(3).row();
	}
}
