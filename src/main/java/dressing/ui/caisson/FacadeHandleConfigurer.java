/*
 * Builds an SWT panel for editing a door handle or profile: a model picked from a catalogue combo,
 * a material from the knobs category and, for non-profiles only, size, position and orientation.
 * The constructor builds the widgets, then bind() fills them from the handle being edited. The
 * user's choices are held in tmpDoorHandle, mtl and size, and are written into the handle only
 * when updateDoorHandle() is called. isProfile picks which catalogue is listed and whether the
 * dimension, position and rotation widgets exist at all; when it is true those fields stay null.
 */
package dressing.ui.caisson;

import com.badlogic.gdx.math.Vector3;

import dressing.model.ModelProvider;
import dressing.ui.engine3d.SceneTexture;
import dressing.ui.util.SingleImageItemLabelProvider;

import melrorio.object3d.DoorHandle;
import melrorio.object3d.Profile;
import melrorio.shaders.PbrMaterial;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import zaldalix.provider.FacadeHandleProvider;

public class FacadeHandleConfigurer extends Composite {

	private DoorHandle doorHandle;
	private TableComboViewer tableComboViewer;
	private Spinner widthSpinner;
	private Spinner heightSpinner;
	private Spinner depthSpinner;
	private Button btnPreview;
	private TableComboViewer tcvTexture;
	/**
	 * Dimensions held in spinner units divided by 1000; the spinners' modify listeners keep each
	 * axis in step.
	 */
	private final Vector3 size = new Vector3();
	private PbrMaterial mtl;
	/**
	 * Catalogue entry currently chosen in the model combo. It stays null until a selection
	 * happens, and updateDoorHandle does nothing while it is null.
	 */
	private DoorHandle tmpDoorHandle;
	private Combo hCombo;
	private Combo vCombo;
	private Combo rotCombo;
	/**
	 * Set once in the constructor; setDoorHandle does not recompute it.
	 */
	private boolean isProfile;
	
	public FacadeHandleConfigurer(Composite parent, DoorHandle doorHandle) {
		super(parent, SWT.NONE);
		this.doorHandle = doorHandle;
		// Must be known before createControl, because it decides which catalogue is loaded and
		// which widgets are built.
		isProfile = (doorHandle instanceof Profile);
		createControl();
	}

	
	private void createControl() {
		setLayout(new GridLayout(1, false));
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite paramComposite = new Composite(composite, SWT.NONE);
		paramComposite.setLayout(new GridLayout(2, false));
		paramComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		
		Label lblMotif = new Label(paramComposite, SWT.NONE);
		lblMotif.setText("Motif");
		
		tableComboViewer = new TableComboViewer(paramComposite, SWT.READ_ONLY);
		TableCombo tableCombo = tableComboViewer.getTableCombo();
		tableCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		tableCombo.setEditable(false);
		tableComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		
		Object input = isProfile ? FacadeHandleProvider.getInstance().getProfiles()
								: FacadeHandleProvider.getInstance().getHandlers();
		
		tableComboViewer.setInput(input);
		
		// The listener is on the TableCombo widget rather than the viewer, so bind() can fire it
		// with notifyListeners. For non-profiles, picking a model replaces the spinner values with
		// that model's own dimension.
		tableCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tmpDoorHandle = (DoorHandle) tableComboViewer.getStructuredSelection().getFirstElement();
				btnPreview.setImage(getImage(tmpDoorHandle));
				if(!isProfile) {
					updateDimsCompnents(tmpDoorHandle.getDimension());
				}
			}
		});
		
		Label lblCouleur = new Label(paramComposite, SWT.NONE);
		lblCouleur.setText("Couleur");
		
		tcvTexture = new TableComboViewer(paramComposite, SWT.READ_ONLY);
		TableCombo tcTexture = tcvTexture.getTableCombo();
		tcTexture.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		tcvTexture.setLabelProvider(SingleImageItemLabelProvider.getInstance());
		tcvTexture.setContentProvider(ArrayContentProvider.getInstance());
		// distinct() drops duplicate materials by equals before they are listed.
		tcvTexture.setInput(
				ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.KNOBS)
				.stream().distinct().toList());
		
		tcvTexture.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				mtl = (PbrMaterial) event.getStructuredSelection().getFirstElement();
			}
		});
		

		if (!isProfile) {
			Label lblDimension = new Label(paramComposite, SWT.NONE);
			lblDimension.setText("Dimensions");

			Composite composite_4 = new Composite(paramComposite, SWT.NONE);
			composite_4.setLayout(new RowLayout(SWT.HORIZONTAL));

			Label lblX = new Label(composite_4, SWT.NONE);
			lblX.setText("L:");

			widthSpinner = new Spinner(composite_4, SWT.BORDER);
			// The range 0 to 1000 allows sizes from 0 up to 1.0 in size units.
			widthSpinner.setMaximum(1000);
			widthSpinner.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Example: a spinner value of 450 stores 0.45 in size.x.
					size.x = widthSpinner.getSelection() / 1000F;
				}
			});

			Label lblY = new Label(composite_4, SWT.NONE);
			lblY.setText("H:");

			heightSpinner = new Spinner(composite_4, SWT.BORDER);
			heightSpinner.setMaximum(1000);
			heightSpinner.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					size.y = heightSpinner.getSelection() / 1000F;
				}
			});

			Label lblX_1_1 = new Label(composite_4, SWT.NONE);
			lblX_1_1.setText("P:");

			depthSpinner = new Spinner(composite_4, SWT.BORDER);
			depthSpinner.setMaximum(1000);
			depthSpinner.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					size.z = depthSpinner.getSelection() / 1000F;
				}
			});

			
			Label lblPosition = new Label(paramComposite, SWT.NONE);
			lblPosition.setText("Position");
			
			Composite composite_3 = new Composite(paramComposite, SWT.NONE);
			composite_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			composite_3.setLayout(new GridLayout(2, false));
			
			hCombo = new Combo(composite_3, SWT.READ_ONLY);
			hCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Item indices 0..2 stand for relative positions -1..1, so Gauche=-1, Centre=0 and
			// Droite=1.
			hCombo.setItems("Gauche", "Centre", "Droite");
			
			vCombo = new Combo(composite_3, SWT.READ_ONLY);
			vCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Same index offset: Bas=-1, Centre=0, Haut=1.
			vCombo.setItems("Bas", "Centre", "Haut");
			
			Label lblOrientation = new Label(paramComposite, SWT.NONE);
			lblOrientation.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblOrientation.setText("Orientation");
			
			rotCombo = new Combo(paramComposite, SWT.READ_ONLY);
			rotCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			// Index 0 maps to rotation 0 and index 1 to rotation 90, both in bind and in
			// updateDoorHandle.
			rotCombo.setItems("Horizontale", "Verticale");
		}
		
		
		Composite modelPreview = new Composite(composite, SWT.PUSH);
		
		GridData gd_modelPreview = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_modelPreview.heightHint = 200;
		gd_modelPreview.widthHint = 200;
		
		modelPreview.setLayoutData(gd_modelPreview);
		modelPreview.setLayout(new GridLayout(1, false));
		
		// Shows the preview image of the chosen model rather than text.
		btnPreview = new Button(modelPreview, SWT.CENTER);
		
		btnPreview.setText("");
		btnPreview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		
		// Must run last, because bind selects values in every widget created above.
		bind();

	}
	
	
	/**
	 * Loads the edited handle into the widgets. It finds the catalogue entry by model id and fires
	 * a Selection event, so tmpDoorHandle and the preview are set as if the user had picked it. It
	 * then selects the material whose name matches, and for non-profiles sets position, rotation
	 * and dimensions.
	 */
	public void bind() {
		DoorHandle handle = FacadeHandleProvider.getInstance().getHandleById(doorHandle.getModelId());
		
		tableComboViewer.setSelection(new StructuredSelection(handle));
		// The event object is null, which is fine because the listener reads the viewer's
		// selection and not the event.
		tableComboViewer.getTableCombo().notifyListeners(SWT.Selection, null);
		if(doorHandle.getMaterial() != null) {
			try {
				List<PbrMaterial> mats = ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.KNOBS);
				for(PbrMaterial mat : mats) {
					// Materials are matched by name, not identity, so a different instance with
					// the same name is accepted; the first match wins.
					if(mat.getName().equals(doorHandle.getMaterial().getName())) {
						tcvTexture.setSelection(new StructuredSelection(mat));
						mtl = mat;
						break;
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		
		if (!isProfile) {
			// Example: a relative position of -1 selects index 0, "Gauche".
			hCombo.select(doorHandle.getRelativePosition()[0] + 1);
			vCombo.select(doorHandle.getRelativePosition()[1] + 1);
			
			int rot = doorHandle.getRotation();
			// Any non-zero rotation shows as Verticale; for example, 180 displays as index 1 and
			// is saved back as 90.
			rotCombo.select((rot == 0 ? 0 : 1));
			// This runs after the Selection event, so the handle's own size replaces the model
			// default that the listener put into the spinners.
			updateDimsCompnents(doorHandle.getDimension());
		}
	}

	
	/**
	 * Copies the staged choices into doorHandle. The material is replaced only when one has been
	 * chosen. Size, position and rotation are written only for non-profiles, whose combos and
	 * spinners exist.
	 */
	public void updateDoorHandle() {
		if (tmpDoorHandle == null)
			return;

		doorHandle.setModelId(tmpDoorHandle.getModelId());
		doorHandle.setModel(tmpDoorHandle.getModel());
		if (mtl != null)
			doorHandle.setMaterial(mtl);
		doorHandle.setName(tmpDoorHandle.getName());
		doorHandle.setPrice(tmpDoorHandle.getPrice());
		doorHandle.setPreviewPath(tmpDoorHandle.getPreviewPath());
		
		if (!isProfile) {
			doorHandle.setDimension(size.x, size.y, size.z);
			int v = vCombo.getSelectionIndex() - 1;
			// The index is shifted back by one; for example, Droite at index 2 becomes 1.
			int h = hCombo.getSelectionIndex() - 1;
			doorHandle.setRelativePosition(h, v);
			int rot = rotCombo.getSelectionIndex() == 0 ? 0 : 90;
			doorHandle.setRotation(rot);
		}
	}

	
	/**
	 * Re-reads the texture viewer's selection into mtl, the same result its selection listener
	 * gives.
	 */
	protected void textureChanged() {
		mtl = (PbrMaterial) tcvTexture.getStructuredSelection().getFirstElement();
	}

	
	protected Image getImage(DoorHandle doorHandle) {
		return doorHandle.getPreviewImg();
	}
	

	/**
	 * Scales by 1000 and truncates; for example, 0.4567 becomes 456. The spinners exist only when
	 * isProfile is false.
	 */
	protected void updateDimsCompnents(Vector3 dims) {
		this.widthSpinner.setSelection((int) (dims.x * 1000));
		this.heightSpinner.setSelection((int) (dims.y * 1000));
		this.depthSpinner.setSelection((int) (dims.z * 1000));
	}

	
	@Override
	public void dispose() {
		super.dispose();
	}

	
	public DoorHandle getTmpDoorHandle() {
		return tmpDoorHandle;
	}


	/**
	 * Setting this directly changes what updateDoorHandle copies, without updating the combo or
	 * the preview.
	 */
	public void setTmpDoorHandle(DoorHandle tmpDoorHandle) {
		this.tmpDoorHandle = tmpDoorHandle;
	}


	public PbrMaterial getMtl() {
		return mtl;
	}


	public void setMtl(PbrMaterial mtl) {
		this.mtl = mtl;
	}


	public DoorHandle getDoorHandle() {
		return doorHandle;
	}

	/**
	 * Replaces the target of updateDoorHandle; isProfile and the widget contents stay as they
	 * were.
	 */
	public void setDoorHandle(DoorHandle doorHandle) {
		this.doorHandle = doorHandle;
	}
	
}
