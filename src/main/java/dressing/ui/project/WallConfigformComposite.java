package dressing.ui.project;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import dressing.model.ModelProvider;
import dressing.ui.engine3d.SceneTexture;
import dressing.ui.util.SingleImageItemLabelProvider;

import melrorio.object3d.Wall;
import melrorio.shaders.PbrMaterial;

// the look of new walls: a style (a WALL material) and the image laid on it (a WALL texture)
public class WallConfigformComposite extends Composite {
	private final TableComboViewer styleViewer;
	private final TableComboViewer textureViewer;
	private Wall wall;
	private PbrMaterial wallStyle;
	private SceneTexture albedoMap;

	public WallConfigformComposite(Composite parent, int style) {
		super(parent, style & ~SWT.EMBEDDED); // the pages pass SWT.CENTER, which is SWT.EMBEDDED's bit
		setLayout(new GridLayout(2, false));
		styleViewer = createViewer("Style");
		styleViewer.setInput(ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.WALL));
		styleViewer.addSelectionChangedListener(e -> {
			Object old = wallStyle;
			wallStyle = (PbrMaterial) e.getStructuredSelection().getFirstElement();
			changed("wallStyle", old, wallStyle);
		});
		textureViewer = createViewer("Texture");
		textureViewer.setInput(ModelProvider.getTextures(SceneTexture.CATEGORY.WALL));
		textureViewer.addSelectionChangedListener(e -> {
			Object old = albedoMap;
			albedoMap = (SceneTexture) e.getStructuredSelection().getFirstElement();
			changed("albedoMap", old, albedoMap);
		});
	}

	private TableComboViewer createViewer(String label) {
		new Label(this, SWT.NONE).setText(label);
		TableComboViewer viewer = new TableComboViewer(this, SWT.READ_ONLY);
		viewer.getTableCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(SingleImageItemLabelProvider.getInstance());
		return viewer;
	}

	// the page listens to the wall: tell it that a choice changed
	private void changed(String property, Object old, Object value) {
		if (wall != null)
			wall.firePropertyChange(property, old, value);
	}

	public void setWall(Wall wall) {
		this.wall = wall;
	}

	public Object getAlbedoMap() {
		return albedoMap;
	}

	public Object getWallStyle() {
		return wallStyle;
	}

	// gives the wall a copy of the style material with the chosen image
	public void updateWall() {
		if (wall == null || wallStyle == null || albedoMap == null)
			return;
		PbrMaterial material = wallStyle.cpy();
		material.setAlbedoMapPath(albedoMap.getPath());
		wall.setMaterial(material);
		wall.firePropertyChange("material", null, material);
	}
}
