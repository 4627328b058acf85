/*
 * Edits a cabinet's design parameters in a window. createClientArea builds one editor per
 * parameter, each given the dirtyParams map that check reads as the changed parameters. check
 * writes those values and rebuilds the Space3DFree; if the rebuild refuses them, it restores the
 * old values and rebuilds again. terminer, once the base class accepts, marks the element for
 * refresh and sends OBJECT_CHANGED; cancel drops the pending edits.
 */
package dressing.ui.caisson;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import dressing.events.EventDriver;
import dressing.model.Space3DFree;
import dressing.ui.util.EditorWindow;
import dressing.ui.util.PublicParamEditorComposite;
import melrorio.object3d.KitchenElement;
import melrorio.scenes.SceneEvent;
import param.MechanicPublicParam;
import param.TypeDefElement;

// the public params of a cabinet's design, one editor each; Appliquer writes the changed ones and rebuilds the cabinet
public class CaissonEditorWindow extends EditorWindow {
	private final KitchenElement element;
	private final Map<MechanicPublicParam, PublicParamEditorComposite> dirtyParams = new HashMap<>();

	public CaissonEditorWindow(Shell parentShell, KitchenElement element) {
		super(parentShell, executeAction);
		this.element = element;
		setTitle("Editeur caisson : " + element.getName());
	}

	@Override
	protected Composite createClientArea(Composite parent) {
		Composite area = new Composite(parent, SWT.BORDER);
		// The widest parameter sets the column count, at least 1: colspan 2 with label colspan 1
		// gives 4 columns.
		int columns = 1;
		for (MechanicPublicParam param : element.getMechanicDesign().getPublicParams())
			columns = Math.max(columns, param.getUi_colspan() + param.getUi_labelColspan() + 1);
		area.setLayout(new GridLayout(columns, false));
		for (MechanicPublicParam param : element.getMechanicDesign().getPublicParams())
			new PublicParamEditorComposite(area, SWT.NONE, param, dirtyParams, true);
		return area;
	}

	// writes the changed values; those the design refuses are undone
	@Override
	public boolean check() {
		// Value, chosen element and changeable flag are saved before updateValues so a refused
		// change can be rolled back.
		Map<MechanicPublicParam, Object[]> old = new HashMap<>();
		dirtyParams.forEach((param, editor) -> {
			old.put(param, new Object[] { param.getDefaultvalue(), param.getTypedefelement(), param.isChangeable() });
			editor.updateValues(param);
		});
		try {
			((Space3DFree) element.getDesignObject()).update();
			return true;
		} catch (IllegalArgumentException e) {
			old.forEach((param, values) -> {
				param.setDefaultvalue((String) values[0]);
				param.setTypedefelement((TypeDefElement) values[1]);
				param.setChangeable((Boolean) values[2]);
			});
			((Space3DFree) element.getDesignObject()).update();
			errorMessage = e.getMessage();
			return false;
		}
	}

	@Override
	public boolean terminer() {
		// Nothing is sent unless the base class's terminer returns true.
		if (!super.terminer())
			return false;
		element.setRequireRefrech(true);
		EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, element);
		finish();
		return true;
	}

	@Override
	protected void cancel() {
		dirtyParams.clear();
	}
}
