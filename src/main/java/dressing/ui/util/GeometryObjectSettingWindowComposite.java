/*
 * Lays out an editor with three rows. The top row has a category combo offering FLOOR or MARBLE.
 * The middle row holds a GeometricObjectSettingComposite, and the bottom row has Annuler and
 * Modifier buttons. Choosing a category loads that category's materials, sorts them by name and
 * hands them to the settings composite. setGeometryObject passes the object to that composite and
 * selects a category from the object's user data, which in turn reloads the material list. The
 * buttons do no work themselves and call cancel and updateObject on the owning window.
 */
package dressing.ui.util;

import dressing.model.ModelProvider;
import dressing.ui.engine3d.SceneTexture;
import dressing.ui.project.GeometricObjectSettingComposite;

import melrorio.object3d.GeometryObject;
import melrorio.shaders.PbrMaterial;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GeometryObjectSettingWindowComposite extends Composite {

	private GeometryObject geometryObject;
	private GeometricObjectConfigWindow window;
	private GeometricObjectSettingComposite settingComposite;
	/**
	 * The combo's selection decides which materials the settings composite lists.
	 */
	private ComboViewer cmbVierwerCategory;

	public GeometryObjectSettingWindowComposite(Composite parent, int style,
			GeometricObjectConfigWindow geometricObjectConfigWindow) {
		super(parent, style);
		this.window = geometricObjectConfigWindow;
		setLayout(new GridLayout(1, false));
		{
			Composite compTop = new Composite(this, SWT.NONE);
			compTop.setLayout(new GridLayout(2, false));
			compTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			{
				Label lblNature = new Label(compTop, SWT.NONE);
				lblNature.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
				lblNature.setText("Nature: ");

			}
			{
				cmbVierwerCategory = new ComboViewer(compTop, SWT.NONE);
				Combo combo = cmbVierwerCategory.getCombo();
				combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
				// These two categories are the only ones the combo offers.
				SceneTexture.CATEGORY[] cats = { SceneTexture.CATEGORY.FLOOR, SceneTexture.CATEGORY.MARBLE };
				cmbVierwerCategory.setContentProvider(ArrayContentProvider.getInstance());
				cmbVierwerCategory.setLabelProvider(new LabelProvider() {
					@Override
					public String getText(Object element) {
						if (element instanceof SceneTexture.CATEGORY) {
							SceneTexture.CATEGORY cc = (SceneTexture.CATEGORY) element;
							return cc.getDisplayName();
						}
						return super.getText(element);
					}
				});
				cmbVierwerCategory.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// The first selected element is cast to CATEGORY, which holds because the
						// input array contains only CATEGORY values.
						SceneTexture.CATEGORY cat = (SceneTexture.CATEGORY) cmbVierwerCategory.getStructuredSelection().getFirstElement();
						List<PbrMaterial> materials = ModelProvider.getMaterialsByCategory(cat);
						// The fetched list is sorted in place with case-sensitive String order, so
						// "Zinc" comes before "ardoise".
						materials.sort(new Comparator<PbrMaterial>() {
							@Override
							public int compare(PbrMaterial o1, PbrMaterial o2) {
								return o1.getName().compareTo(o2.getName());
							}
						});
						settingComposite.setMaterialsList(materials);
					}
				});
				// Setting the input fills the combo but selects nothing. The composite keeps the
				// full material list until a category is selected.
				cmbVierwerCategory.setInput(cats);
			}

		}
		{
			Composite compCenter = new Composite(this, SWT.NONE);
			compCenter.setLayout(new GridLayout(1, false));
			compCenter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// The composite starts with every material. setGeometryObject later supplies the
			// object and narrows the list by category.
			settingComposite = new GeometricObjectSettingComposite(compCenter, SWT.NONE, geometryObject,
					ModelProvider.getMaterials());
			settingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 0, 0));
		}
		{
			Composite compBottom = new Composite(this, SWT.NONE);
			compBottom.setLayout(new GridLayout(2, false));
			compBottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			{
				Button btnAnnuler = new Button(compBottom, SWT.NONE);
				// Both buttons act on mouse press and only delegate to the owning window.
				btnAnnuler.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						cancel();

					}
				});
				btnAnnuler.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, true, false, 1, 1));
				btnAnnuler.setText("Annuler");
			}
			{
				Button btnModifier = new Button(compBottom, SWT.NONE);
				btnModifier.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						updateGeometry();
					}
				});
				btnModifier.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
				btnModifier.setText("Modifier");
			}
		}
		// pack sizes this composite to the preferred size of its three rows.
		pack();

	}

	protected void updateGeometry() {
		window.updateObject();

	}

	protected void cancel() {
		window.cancel();
	}

	public GeometryObject getGeometryObject() {
		return geometryObject;
	}

	public void setGeometryObject(GeometryObject geometryObject) {
		this.geometryObject = geometryObject;
		// The object is handed to the settings composite before the category is selected, so the
		// material list that follows applies to this object.
		settingComposite.setWorldObject(geometryObject);

		// Only user data equal to "MARBLE" selects MARBLE. Null, "FLOOR", "CEILING" or any other
		// value selects FLOOR. Calling equals on the literal keeps a null user data from being
		// dereferenced.
		SceneTexture.CATEGORY cat="MARBLE".equals(this.geometryObject.getUserData())? SceneTexture.CATEGORY.MARBLE:  SceneTexture.CATEGORY.FLOOR;
		// setSelection fires the selection listener, so the material list is replaced right away
		// by the sorted list for the chosen category.
		this.cmbVierwerCategory.setSelection(new StructuredSelection(cat));
	}

}
