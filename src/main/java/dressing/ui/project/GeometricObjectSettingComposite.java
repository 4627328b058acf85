/*
 * Keeps one GeometryObject and three widgets in step in both directions. showDimensions and
 * showMaterial copy the object's values into the widgets with updating raised, so the widget
 * listeners stay silent. User edits are written back through writeDimensions or the border's
 * setMaterial and then announced to PropertyChangeListeners. Metres on the object become whole
 * millimetres on screen by multiplying by 1000 and rounding. While the object is null, every write
 * to it is skipped but the events still fire.
 */
package dressing.ui.project;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import dressing.ui.util.SingleImageItemLabelProvider;

import melrorio.object3d.GeometryObject;
import melrorio.shaders.PbrMaterial;

// material, thickness and height (centre elevation) of a floor, ceiling or worktop, in mm; edits reach the
// object at once and apply() writes them all again
public class GeometricObjectSettingComposite extends Composite {
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final TableComboViewer materialViewer;
	private final Spinner thicknessSpinner;
	private final Spinner heightSpinner;
	private GeometryObject object;
	private PbrMaterial material;
	/**
	 * Raised while code fills the widgets, so the selection and modify listeners return without
	 * writing back or firing; it is cleared right after.
	 */
	private boolean updating;

	public GeometricObjectSettingComposite(Composite parent, int style, GeometryObject object, List<PbrMaterial> materials) {
		super(parent, style & ~SWT.EMBEDDED); // the pages pass SWT.CENTER, which is SWT.EMBEDDED's bit
		setLayout(new GridLayout(2, false));

		new Label(this, SWT.NONE).setText("Matériau");
		materialViewer = new TableComboViewer(this, SWT.READ_ONLY);
		materialViewer.getTableCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		materialViewer.setContentProvider(ArrayContentProvider.getInstance());
		materialViewer.setLabelProvider(SingleImageItemLabelProvider.getInstance());
		materialViewer.setInput(materials);
		materialViewer.addSelectionChangedListener(e -> {
			if (updating)
				return;
			PbrMaterial old = material;
			material = (PbrMaterial) e.getStructuredSelection().getFirstElement();
			if (this.object != null && material != null) // the field: the window sets the object after construction
				this.object.getGeometry().getBorder().setMaterial(material);
			// Fired whether or not an object is set, so listeners still learn of the choice before
			// setWorldObject.
			support.firePropertyChange("material", old, material);
		});

		thicknessSpinner = createSpinner("Epaisseur (mm)", 1, 1000);
		heightSpinner = createSpinner("Hauteur (mm)", -10000, 10000);
		thicknessSpinner.addModifyListener(e -> edited("thickness"));
		heightSpinner.addModifyListener(e -> edited("height"));

		// a new object starts with no material chosen
		this.object = object;
		// Runs after the listeners are attached but with updating raised, so filling the spinners
		// from the object neither writes back nor fires.
		showDimensions();
	}

	private Spinner createSpinner(String label, int min, int max) {
		new Label(this, SWT.NONE).setText(label);
		Spinner spinner = new Spinner(this, SWT.BORDER);
		spinner.setMinimum(min);
		spinner.setMaximum(max);
		spinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return spinner;
	}

	/**
	 * Writes both spinners to the object, not only the edited one; the null old value makes
	 * PropertyChangeSupport always deliver, since it drops events whose old and new values are
	 * equal and non-null.
	 */
	private void edited(String property) {
		if (updating)
			return;
		writeDimensions();
		support.firePropertyChange(property, null, property.equals("thickness") ? thicknessSpinner.getSelection()
				: heightSpinner.getSelection());
	}

	private void showDimensions() {
		if (object == null)
			return;
		updating = true;
		// The y of the dimension is the thickness and the y of the position is the height, e.g.
		// 0.75 m shows as 750.
		thicknessSpinner.setSelection(Math.round(object.getRealWorldDimension().y * 1000));
		heightSpinner.setSelection(Math.round(object.getRealWorldPosition().y * 1000));
		updating = false;
	}

	private void writeDimensions() {
		if (object == null)
			return;
		// Whole millimetres back to metres with float division, e.g. 19 gives 0.019 rather than 0.
		object.getRealWorldDimension().y = thicknessSpinner.getSelection() / 1000f;
		object.getRealWorldPosition().y = heightSpinner.getSelection() / 1000f;
	}

	// selects the material of the current list named like the object's, if any
	private void showMaterial() {
		PbrMaterial current = object == null ? null : object.getGeometry().getBorder().getMaterial();
		material = null;
		// Matched by name, not identity, because a newly set list holds other instances; with
		// several equal names the last one wins, and no match leaves material null.
		if (current != null && materialViewer.getInput() instanceof List<?> list)
			for (Object item : list)
				if (((PbrMaterial) item).getName() != null && ((PbrMaterial) item).getName().equals(current.getName()))
					material = (PbrMaterial) item;
		updating = true;
		// updating keeps the selection listener from writing this material back to the object.
		materialViewer.setSelection(material == null ? StructuredSelection.EMPTY : new StructuredSelection(material));
		updating = false;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/**
	 * The thickness spinner's minimum of 1 keeps its test true, so in practice only a missing
	 * material makes the input invalid.
	 */
	public boolean hasValidInput() {
		return material != null && thicknessSpinner.getSelection() > 0;
	}

	public void apply() {
		if (object == null)
			return;
		writeDimensions();
		if (material != null)
			object.getGeometry().getBorder().setMaterial(material);
	}

	/**
	 * The event carries the match result even when it is null, letting listeners re-check validity
	 * after a list change.
	 */
	public void setMaterialsList(List<PbrMaterial> materials) {
		materialViewer.setInput(materials);
		showMaterial();
		support.firePropertyChange("material", null, material);
	}

	/**
	 * Both redisplays run with updating raised, so switching objects writes nothing to the new
	 * object.
	 */
	public void setWorldObject(GeometryObject object) {
		this.object = object;
		showDimensions();
		showMaterial();
	}
}
