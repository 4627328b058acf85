/*
 * Keeps one process-wide list of Object3D actors selected together. Toggling and clearing keep
 * each actor's WorldObject selected flag in step with list membership, under the instance lock.
 */
package melrorio.Commun;

import melrorio.object3d.Object3D;

import java.util.ArrayList;
import java.util.List;

/** The objects selected together (Ctrl+click adds or removes one); their world objects are marked selected. */
public class GroupSelection {

	private static final GroupSelection instance = new GroupSelection();

	private final List<Object3D> selection = new ArrayList<>();

	public static GroupSelection getInstance() {
		return instance;
	}

	public synchronized void toggleSelection(Object3D object) {
		// remove returns true when the actor was already present, so a second toggle removes it
		// and clears its flag.
		boolean selected = !selection.remove(object);
		if (selected)
			selection.add(object);
		if (object.getWorldObject() != null)
			object.getWorldObject().setSelected(selected);
	}

	public synchronized void clearSelection() {
		for (Object3D object : selection)
			if (object.getWorldObject() != null)
				object.getWorldObject().setSelected(false);
		selection.clear();
	}
}
