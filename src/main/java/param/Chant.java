package param;

// an edge band; epaisseur in mm
public interface Chant {
	String getName();

	double getEpaisseur();
}
