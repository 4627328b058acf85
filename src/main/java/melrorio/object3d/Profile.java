package melrorio.object3d;

/** An edge-profile handle (a grip milled along the door): no size, place or rotation of its own. */
public class Profile extends DoorHandle {
}
