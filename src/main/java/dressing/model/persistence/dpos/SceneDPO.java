package dressing.model.persistence.dpos;

// the saved form of a melrorio.scenes.Scene
public class SceneDPO {
}
