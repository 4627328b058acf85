package dressing.model.types;

// the role of a panel in a cabinet
public enum PieceType {
	SIDE, BOTTOM, TOP, BACK, DOOR
}
