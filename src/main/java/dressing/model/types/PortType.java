package dressing.model.types;

// how a cabinet door opens
public enum PortType {
	BATTANT_GAUCHE, BATTANT_DROIT, ABATTANT, RELEVANT, COULISSANT
}
