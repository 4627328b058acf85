package param;

// an entry of the management lists (fabricants, finitions, natures)
public interface GestionElement {
	String getName();
}
