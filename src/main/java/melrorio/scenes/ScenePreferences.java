/*
 * Holds one scene's wall, ceiling and camera settings, plus the names of its wall and floor
 * materials. Only the names are stored; the PbrMaterial objects are transient and are looked up
 * through ModelProvider the first time a getter asks for them. load reads Properties over the
 * current values and tells the registered listeners what changed. A change of material name drops
 * the cached material, so the next getter looks it up again. When Java deserialisation reads the
 * object back, initAfterRead must run before listeners are added or load is called.
 */
package melrorio.scenes;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import dressing.model.ModelProvider;
import dressing.ui.engine3d.SceneTexture;
import melrorio.shaders.PbrMaterial;

// per scene settings (metres); the materials are found by name in ModelProvider when first asked for
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScenePreferences implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	private float wallHeight = 2.5f;
	private float wallThickness = 0.2f;
	private float ceilingThickness = 0.1f;
	private int cameraSensitivity = 10;
	private String wallMtlName;
	private String floorMtlName;
	private transient PbrMaterial wallMtl;
	private transient PbrMaterial floorMtl;
	/**
	 * Transient, so Java deserialisation leaves it null; initAfterRead rebuilds it.
	 */
	private transient PropertyChangeSupport support = new PropertyChangeSupport(this);

	public float getWallHeight() {
		return wallHeight;
	}

	public float getWallThickness() {
		return wallThickness;
	}

	public float getCeilingThickness() {
		return ceilingThickness;
	}

	public int getCameraSensitivity() {
		return cameraSensitivity;
	}

	public PbrMaterial getWallMtl() {
		if (wallMtl == null) {
			// A null or unknown name falls back to the category's first material. That material's
			// name is then written back, so a later store saves the fallback rather than the
			// unknown name.
			wallMtl = find(SceneTexture.CATEGORY.WALL, wallMtlName);
			if (wallMtl != null)
				wallMtlName = wallMtl.getName();
		}
		return wallMtl;
	}

	public PbrMaterial getFloorMtl() {
		if (floorMtl == null) {
			floorMtl = find(SceneTexture.CATEGORY.FLOOR, floorMtlName);
			if (floorMtl != null)
				floorMtlName = floorMtl.getName();
		}
		return floorMtl;
	}

	// the named material of the category, else its first one, else null
	private static PbrMaterial find(SceneTexture.CATEGORY category, String name) {
		// A null name skips the lookup and goes straight to the fallback.
		PbrMaterial mtl = name == null ? null : ModelProvider.findMaterial(category, name);
		if (mtl == null) {
			List<PbrMaterial> mtls = ModelProvider.getMaterialsByCategory(category);
			if (!mtls.isEmpty())
				mtl = mtls.get(0);
		}
		return mtl;
	}

	/** reads the "scene.*" keys, notifying the listeners of each change */
	public void load(Properties p) {
		float old = wallHeight;
		// A missing key keeps the current value through the default. A malformed value throws
		// NumberFormatException, and the fields read before it stay updated.
		wallHeight = Float.parseFloat(p.getProperty("scene.wallHeight", String.valueOf(wallHeight)));
		// PropertyChangeSupport sends no event when the old and new values are equal and non-null,
		// so reloading the same values notifies nobody.
		support.firePropertyChange("wallHeight", old, wallHeight);
		old = wallThickness;
		wallThickness = Float.parseFloat(p.getProperty("scene.wallThickness", String.valueOf(wallThickness)));
		support.firePropertyChange("wallThickness", old, wallThickness);
		old = ceilingThickness;
		ceilingThickness = Float.parseFloat(p.getProperty("scene.ceilingThickness", String.valueOf(ceilingThickness)));
		support.firePropertyChange("ceilingThickness", old, ceilingThickness);
		int oldSensitivity = cameraSensitivity;
		cameraSensitivity = Integer.parseInt(p.getProperty("scene.cameraSensitivity", String.valueOf(cameraSensitivity)));
		support.firePropertyChange("cameraSensitivity", oldSensitivity, cameraSensitivity);
		// Defaults to the current name, so a missing key or an unchanged name does nothing, and a
		// null name never clears the material.
		String name = p.getProperty("scene.wallMtl", wallMtlName);
		if (name != null && !name.equals(wallMtlName)) {
			PbrMaterial oldMtl = wallMtl;
			wallMtlName = name;
			wallMtl = null;
			// The event carries null as the new value; listeners get the new material by calling
			// getWallMtl, which resolves the new name.
			support.firePropertyChange("wallMtl", oldMtl, null);
		}
		name = p.getProperty("scene.floorMtl", floorMtlName);
		if (name != null && !name.equals(floorMtlName)) {
			PbrMaterial oldMtl = floorMtl;
			floorMtlName = name;
			floorMtl = null;
			support.firePropertyChange("floorMtl", oldMtl, null);
		}
	}

	/** writes the "scene.*" keys */
	public void store(Properties p) {
		p.setProperty("scene.wallHeight", String.valueOf(wallHeight));
		p.setProperty("scene.wallThickness", String.valueOf(wallThickness));
		p.setProperty("scene.ceilingThickness", String.valueOf(ceilingThickness));
		p.setProperty("scene.cameraSensitivity", String.valueOf(cameraSensitivity));
		// The name is null until a material has been resolved or loaded; until then the key is
		// left out.
		if (wallMtlName != null)
			p.setProperty("scene.wallMtl", wallMtlName);
		if (floorMtlName != null)
			p.setProperty("scene.floorMtl", floorMtlName);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/** forgets the listeners and the materials; the shared materials themselves stay alive */
	public void dispose() {
		// Each listener is removed one by one; the support object stays usable for new listeners.
		for (PropertyChangeListener listener : support.getPropertyChangeListeners())
			support.removePropertyChangeListener(listener);
		wallMtl = null;
		floorMtl = null;
	}

	/** restores the transient state after deserialisation */
	public void initAfterRead() {
		if (support == null)
			support = new PropertyChangeSupport(this);
		// Clears the cached materials so the getters resolve the names against the materials
		// ModelProvider currently holds.
		wallMtl = null;
		floorMtl = null;
	}

	@Override
	public ScenePreferences clone() {
		try {
			ScenePreferences copy = (ScenePreferences) super.clone();
			// super.clone is shallow, so the copy shares the cached materials. A fresh support
			// gives the copy no listeners and makes it fire events with itself as the source.
			copy.support = new PropertyChangeSupport(copy);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
