package param;

import java.util.List;
import java.util.UUID;

// a parametric design (cabinet) with its public parameters
public interface MechanicDesign {
	String getName();

	UUID getModelId();

	/** the public parameter with this key, or null */
	MechanicPublicParam getPublicParam(String key);

	/** every public parameter, in order */
	List<MechanicPublicParam> getPublicParams();

	/** a copy with its own params: one cabinet's design, sized apart from the catalogue's */
	MechanicDesign copy();
}
