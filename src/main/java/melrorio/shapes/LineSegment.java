package melrorio.shapes;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** The actor of a dimension line drawn by the user. */
public class LineSegment extends Actor {
}
