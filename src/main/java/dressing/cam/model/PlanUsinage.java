package dressing.cam.model;

// the six faces of a panel: LEFT/RIGHT across x, DOWN/TOP across y, BACK/FRONT across z
public enum PlanUsinage {
	LEFT, RIGHT, TOP, DOWN, FRONT, BACK
}
