package dressing.ui;

// a change of one WorldObject, recorded by the scene while the object is selected
public abstract class ChangeCommand {
}
