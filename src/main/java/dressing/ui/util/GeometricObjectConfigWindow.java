/*
 * Shared blocking window for editing one GeometryObject. After getInstance builds the shell,
 * setGeometryObject saves the object's border material, y position and y dimension, then hands the
 * object to the settings composite. cancel writes that saved state back and drops the object,
 * while updateObject flags the object for refresh and sends an OBJECT_CHANGED event. Closing,
 * cancelling and updating only hide the shell, so later calls reuse the same window.
 */
package dressing.ui.util;

import dressing.events.Event;
import dressing.events.EventDriver;

import melrorio.object3d.GeometryObject;
import melrorio.scenes.SceneEvent;
import melrorio.shaders.PbrMaterial;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class GeometricObjectConfigWindow extends Window {
	private PbrMaterial oldMtl;
	private float oldHeight;
	private float oldThickness;
	/**
	 * Created lazily by getInstance and never reset here, so every caller shares one window.
	 */
	private static GeometricObjectConfigWindow instance;
	private GeometryObject geometryObject;
	private GeometryObjectSettingWindowComposite composite;

	protected GeometricObjectConfigWindow(Shell parentShell) {
		super(parentShell);
		setBlockOnOpen(true);
	}

	/**
	 * Create contents of the window
	 * 
	 */
	protected Control createContents(Composite parent) {
		getShell().setLayout(new GridLayout());
		composite = new GeometryObjectSettingWindowComposite(getShell(), SWT.NONE, this);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return composite;
	}

	public void show() {
		if (!getShell().isDisposed()) {
			getShell().setVisible(true);
			getShell().setActive();
		}
	}

	public static GeometricObjectConfigWindow getInstance() {
		if (instance == null) {
			instance = new GeometricObjectConfigWindow(Display.getDefault().getActiveShell());
			// create() builds the shell and contents without opening it, so setGeometryObject can
			// use the composite right away.
			instance.create();
		}
		return instance;
	}

	protected boolean canHandleShellCloseEvent() {
		return true;
	}

	protected void handleShellCloseEvent() {
		// Closing from the title bar only records CANCEL and hides; the saved values are written
		// back only by cancel().
		setReturnCode(CANCEL);
		hide();
	}

	private void hide() {
		if (!getShell().isDisposed()) {
			getShell().setVisible(false);
		}
	}

	public GeometryObject getGeometryObject() {
		return geometryObject;
	}

	public void setGeometryObject(GeometryObject geometryObject) {
		this.geometryObject = geometryObject;
		// Snapshot taken before the composite can change the object; cancel() restores exactly
		// these three values.
		this.oldMtl= this.geometryObject.getGeometry().getBorder().getMaterial().cpy();
		oldHeight= geometryObject.getRealWorldPosition().y;
		oldThickness=   this.geometryObject.getRealWorldDimension().y;
		composite.setGeometryObject(geometryObject);
		composite.pack();
	}

	public void cancel() {
		geometryObject.getRealWorldDimension().y=oldThickness;
		geometryObject.getRealWorldPosition().y=oldHeight;
		geometryObject.getGeometry().getBorder().setMaterial(oldMtl);
		geometryObject.setRequireRefrech(false);
		geometryObject = null;
		hide();
	}

	public void updateObject() {
		geometryObject.setRequireRefrech(true);
		EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_CHANGED.name(), geometryObject));
		hide();
	}

}
