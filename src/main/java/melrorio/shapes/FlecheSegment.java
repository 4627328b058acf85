package melrorio.shapes;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** The actor of an annotation arrow ("flèche"). */
public class FlecheSegment extends Actor {
}
