package melrorio.Commun;

import com.badlogic.gdx.scenes.scene2d.Stage;

import dressing.events.EventHandler;
import dressing.ui.ChangeCommandController;

import melrorio.object3d.WorldObject;

/** The controller of one view (plan, 3D, wall): T is the actor type that stands for a WorldObject there. */
public interface ScreenController<T> extends EventHandler {

	void dropActor(Object actor, float x, float y);

	void reloadActors();

	void reloadActor(WorldObject... objects);

	void updateWorldObject(T object);

	void updateObject(WorldObject object);

	void rectifyPosition(T object);

	T getObject(WorldObject worldObject);

	void addActor(Object actor);

	void removeActor(Object actor);

	void clear();

	ChangeCommandController getChangeCommandController();

	Stage getUIStage();

	/** The stage holding the view's actors; views without one draw on their UI stage. */
	default Stage getStage() {
		return getUIStage();
	}

	/** World to stage scales (x, y). */
	float[] getScales();
}
