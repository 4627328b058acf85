/*
 * Shows a dialog that edits a world object's size and position with six integer spinners: width,
 * height and depth in one group, X, Y and Z in the other. init reads the object's real-world
 * dimension and position, multiplies them by 1000 and rounds them into the spinners, showing Y at
 * the object's base rather than its centre. terminer reverses this conversion, writes both vectors
 * back, flags the object for refresh and broadcasts an object-changed event. init writes to the
 * spinners, so createClientArea must run before init or setWorldObject is used.
 */
package dressing.ui.util;

import com.badlogic.gdx.math.Vector3;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.mathutils.Vector4;

import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class ModelInstanceEditorWindow extends EditorWindow {
	
	private WorldObject worldObject;
	
	Composite parentComposite;
	
	private Composite clientArea;
	private Spinner spinnerLargeur;
	private Spinner spinnerHauteur;
	private Spinner spinnerProfondeur;
	private Spinner spinnerX;
	private Spinner spinnerY;
	private Spinner spinnerZ;
	
	/**
	 * Constructeur
	 * @param parentShell
	 * @param worldObject
	 * @param updateMode
	 */
	public ModelInstanceEditorWindow(Shell parentShell, WorldObject worldObject,int updateMode) {
		super(parentShell,updateMode);
		setTitle("Editeur Model 3D");
		this.worldObject = worldObject;
		// A non-null name replaces the title set just above. This call dereferences worldObject,
		// so the constructor argument must not be null.
		if(worldObject.getName()!=null)
			setTitle("Editeur Model 3D : " + worldObject.getName());
		
	}

	@Override
	protected Composite createClientArea(Composite parent) {
		
		parentComposite=parent;
		
		clientArea = new Composite(parent, SWT.BORDER);
		clientArea.setLayout(new GridLayout(2,true));
		clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		//Group Dimension
		Group grpDimension = new Group(clientArea, SWT.SHADOW_ETCHED_IN);
		grpDimension.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		grpDimension.setBounds(0, 0, 150, 100);
		grpDimension.setText("Dimensions");
		grpDimension.setLayout(new GridLayout(2,false));
		
		Label lblLargeur = new Label(grpDimension, SWT.NONE);
		lblLargeur.setText("Largeur");
		spinnerLargeur = new Spinner(grpDimension, SWT.BORDER);
		// SWT spinners start with a minimum of 0, and setSelection clamps out-of-range values, so
		// only scaled values from 0 to 10000 can be shown or entered. Larger or negative values
		// end up clamped to these bounds.
		spinnerLargeur.setMaximum(10000);
		spinnerLargeur.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblHauteur = new Label(grpDimension, SWT.NONE);
		lblHauteur.setText("Hauteur");
		spinnerHauteur = new Spinner(grpDimension, SWT.BORDER);
		spinnerHauteur.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		spinnerHauteur.setMaximum(10000);
		
		Label lblProfondeur = new Label(grpDimension, SWT.NONE);
		lblProfondeur.setText("Profondeur");
		spinnerProfondeur = new Spinner(grpDimension, SWT.BORDER);
		spinnerProfondeur.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		spinnerProfondeur.setMaximum(10000);
		
		//Group Position
		Group grpPosition = new Group(clientArea, SWT.SHADOW_ETCHED_IN);
		grpPosition.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		grpPosition.setText("Position");
		grpPosition.setLayout(new GridLayout(2,false));
		
		Label lblX = new Label(grpPosition, SWT.NONE);
		lblX.setText("X");
		spinnerX = new Spinner(grpPosition, SWT.BORDER);
		spinnerX.setMaximum(10000);
		spinnerX.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblY = new Label(grpPosition, SWT.NONE);
		lblY.setText("Y");
		spinnerY = new Spinner(grpPosition, SWT.BORDER);
		spinnerY.setMaximum(10000);
		spinnerY.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblZ = new Label(grpPosition, SWT.NONE);
		lblZ.setText("Z");
		spinnerZ = new Spinner(grpPosition, SWT.BORDER);
		spinnerZ.setMaximum(10000);
		spinnerZ.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// A window built without an object leaves every spinner at zero until setWorldObject fills
		// them.
		if(worldObject!=null){
			init();			
		}
		
		
		
		// Asks for a new layout so that the groups just created get their sizes.
		parent.requestLayout();
		
		return clientArea;
	}

	@Override
	public boolean check() {
		
		// Every input is accepted here, so the spinner ranges are the only bound on the values.
		return true;
	}

	@Override
	protected void cancel() {
		
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(500, 400);
	}
	@Override
	protected boolean isMaximized() {
		return false;
	}

	public WorldObject getWorldObject() {
		return worldObject;
	}

	public void setWorldObject(WorldObject worldObject) {
		this.worldObject = worldObject;
		// Refills the spinners from the new object, so this must only be called after
		// createClientArea has created them.
		init();
	}
	
	/**
	 * Initialisation
	 */
	private void init(){
		Vector4 dimension = worldObject.getRealWorldDimension().cpy();
		// Scaling by 1000 moves each real-world length onto the integer spinner scale, and
		// Math.round picks the nearest integer, so 0.8004 shows as 800.
		dimension.scl(1000);
		spinnerLargeur.setSelection(Math.round(dimension.x));
		spinnerHauteur.setSelection(Math.round(dimension.y));
		spinnerProfondeur.setSelection(Math.round(dimension.z));
		
		Vector3 position = worldObject.getRealWorldPosition().cpy();
		position.scl(1000);
		spinnerX.setSelection(Math.round(position.x));
		// Y is lowered by half the scaled height so that the spinner shows the base, not the
		// centre. For example, a position y of 0.4 with a height of 0.8 gives 400 - 400 = 0.
		float y=position.y-dimension.y/2;
		spinnerY.setSelection(Math.round(y));
		spinnerZ.setSelection(Math.round(position.z));
	}

	@Override
	public boolean terminer() {

		// If the base check fails, nothing is written back and false is returned.
		if(!super.terminer())
			return false;
		
		// scl(0.001f) divides the spinner values back by 1000, and the fourth dimension component
		// is always 0.
		Vector4 newDimension = new Vector4(spinnerLargeur.getSelection(),spinnerHauteur.getSelection(),spinnerProfondeur.getSelection(),0).scl(0.001f);
		Vector3 newPosition = new Vector3(spinnerX.getSelection(),spinnerY.getSelection(),spinnerZ.getSelection()).scl(0.001f);
		// Undoes the half-height shift made in init. A Y spinner of 0 with a height of 800 gives 0
		// + 0.8 / 2 = 0.4, which is the centre again.
		newPosition.y+=newDimension.y/2;
		
		// Both vectors are written before the refresh flag is set and the event is sent, so any
		// listener handling OBJECT_CHANGED finds the new values.
		worldObject.setRealWorldPosition(newPosition);
		worldObject.setRealWorldDimension(newDimension);
		worldObject.setRequireRefrech(true);
		EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_CHANGED.name(), worldObject));
		
		finish();
		return true;
	}

}
