package melrorio.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** A text note on the plan (context null) or on a wall surface (context = that Surface). */
public class Note extends Actor {

	private Object context;

	/**
	 * May be null; check it before treating it as a Surface.
	 */
	public Object getContext() {
		return context;
	}
}
