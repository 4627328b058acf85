/*
 * A modal dialog that reads the edge, and for a wall its WallFragment, when its contents are
 * built, and changes the model only when Valider is pressed. apply() stretches the edge to the
 * typed length and, if height or thickness differ from their starting values, inserts a wall
 * fragment for the edge into the current scene. Stage lengths become millimetres through the room
 * controller's x scale. setEdges must be called before Valider for the following edge to move
 * along.
 */
package dressing.ui.util;

import java.util.ArrayList;
import java.util.Optional;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import com.badlogic.gdx.math.Vector2;

import dressing.mathutils.Edge;
import dressing.model.ProjectManager;

import melrorio.object3d.Wall;
import melrorio.scenes.Scene;
import melrorio.screens.room.RoomController;
import melrorio.screens.wall.WallFragment;

// edits one edge of a drawn outline (stage coordinates): its length in mm, and for a wall that edge's height
// and thickness (a WallFragment of the scene)
public class EdgeConfigWindow extends Window {
	/**
	 * Tolerance, in stage units, for treating two vertices as the same point.
	 */
	private static final float EPSILON = 0.01f;
	private final Edge edge;
	private final Wall wall;
	private ArrayList<Edge> edges = new ArrayList<>();
	private Spinner lengthSpinner;
	private Spinner heightSpinner;
	private Spinner thicknessSpinner;
	/**
	 * Starting values in mm, kept so apply can tell whether the user changed them.
	 */
	private int height;
	private int thickness;

	public EdgeConfigWindow(Shell parent, Edge edge, Wall wall) {
		super(parent);
		this.edge = edge;
		this.wall = wall;
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		setBlockOnOpen(true);
	}

	// the edges of the outline, so that the edge following the edited one moves with its end vertex
	public void setEdges(ArrayList<Edge> edges) {
		this.edges = edges == null ? new ArrayList<>() : edges;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(wall != null ? "Segment de mur" : "Segment");
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		lengthSpinner = createSpinner(composite, "Longueur (mm)", 1, 100000, Math.round(toMillimetres(edge.getLength())));
		if (wall != null) {
			Scene scene = ProjectManager.getManager().getCurrentScene();
			Optional<WallFragment> fragment = scene.findFragment(edge);
			// The fragment's own values when the scene has one for this edge, otherwise the
			// scene's preferred wall height and the wall's thickness, e.g. 2.5 m becomes 2500 mm.
			height = Math.round(1000 * (fragment.isPresent() ? fragment.get().getHeight() : scene.getPreferences().getWallHeight()));
			thickness = Math.round(1000 * (fragment.isPresent() ? fragment.get().getThickness() : wall.getThickness()));
			heightSpinner = createSpinner(composite, "Hauteur (mm)", 1, 10000, height);
			thicknessSpinner = createSpinner(composite, "Epaisseur (mm)", 1, 2000, thickness);
		}
		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		buttons.setLayout(new GridLayout(2, true));
		Button ok = new Button(buttons, SWT.PUSH);
		ok.setText("Valider");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// apply must run before close, because closing disposes the spinners it reads.
		ok.addListener(SWT.Selection, e -> {
			apply();
			setReturnCode(OK);
			close();
		});
		Button cancel = new Button(buttons, SWT.PUSH);
		cancel.setText("Annuler");
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cancel.addListener(SWT.Selection, e -> {
			setReturnCode(CANCEL);
			close();
		});
		getShell().setDefaultButton(ok);
		return composite;
	}

	private Spinner createSpinner(Composite parent, String label, int min, int max, int value) {
		new Label(parent, SWT.NONE).setText(label);
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		// The starting value is clamped into the range first, e.g. a 150000 mm edge shows 100000.
		spinner.setValues(Math.max(min, Math.min(max, value)), min, max, 0, 1, 10);
		spinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return spinner;
	}

	private float toMillimetres(float stageLength) {
		// Stage units divided by the x scale give metres, e.g. length 250 at scale 100 gives 2500
		// mm.
		return stageLength / RoomController.getInstance().getScaleX() * 1000;
	}

	private void apply() {
		float length = edge.getLength();
		int millimetres = lengthSpinner.getSelection();
		// A zero-length edge has no direction to scale, and comparing with the rounded shown value
		// keeps rounding alone from moving anything. The new stage length is length × typed /
		// current, so delta is the shift of the end vertex, e.g. 2000 mm shown for 200 units and
		// 2500 typed gives 250 units, a shift of 50 along the edge.
		if (length > 0 && millimetres != Math.round(toMillimetres(length))) {
			// move the end vertex along the edge; the following edge is translated with it
			Vector2 delta = edge.getDirector().nor().scl(length * millimetres / toMillimetres(length))
					.add(edge.getV0()).sub(edge.getV1());
			// The following edge starts at this edge's end and does not run straight back to its
			// start; if several match, the last one wins.
			Edge next = null;
			for (Edge e : edges)
				if (e != edge && e.getV0().epsilonEquals(edge.getV1(), EPSILON) && !e.getV1().epsilonEquals(edge.getV0(), EPSILON))
					next = e;
			// If next holds the very same Vector2 as this edge's end, the end is left to
			// next.translate instead of also being shifted here.
			if (next == null || next.getV0() != edge.getV1())
				edge.getV1().add(delta);
			if (next != null)
				next.translate(delta.x, delta.y);
		}
		// Spinner values go back to metres, and the wall's material is passed along with them.
		if (wall != null && (heightSpinner.getSelection() != height || thicknessSpinner.getSelection() != thickness))
			ProjectManager.getManager().getCurrentScene().insertWallFragment(edge, heightSpinner.getSelection() / 1000f,
					thicknessSpinner.getSelection() / 1000f, wall.getMaterial());
	}
}
