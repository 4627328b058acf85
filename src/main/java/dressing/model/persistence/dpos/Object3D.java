package dressing.model.persistence.dpos;

// the saved form of a 3D object of a scene
public class Object3D {
}
