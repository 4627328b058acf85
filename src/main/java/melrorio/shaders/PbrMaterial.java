package melrorio.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;

import dressing.model.ModelProvider;
import dressing.ui.engine3d.SceneTexture;

import java.util.HashMap;

/**
 * Material lit by SceneShader: a name (the Material id), an albedo colour and optionally an albedo map file.
 * It keeps the standard attributes up to date (ColorAttribute.Diffuse, TextureAttribute.Diffuse once prepared)
 * so any libGDX shader or exporter reads it. No GL work happens before prepare()/getAlbedoMap().
 */
public class PbrMaterial extends Material {
	/** GL textures of map files that are not registered in ModelProvider, shared by path */
	private static final HashMap<String, SceneTexture> unregisteredMaps = new HashMap<>();
	/** 1x1 textures of colour materials, shared by colour (RGBA8888) so that no material holds its own */
	private static final HashMap<Integer, Texture> colorMaps = new HashMap<>();

	/**
	 * White until setAlbedo is called.
	 */
	private final Vector3 albedo = new Vector3(1, 1, 1);
	private String albedoMapPath;
	private Texture albedoMap;
	private boolean mapMissing;

	public PbrMaterial() {
		super();
		// Every constructor sets ColorAttribute.Diffuse, so it is always present.
		updateColor();
	}

	public PbrMaterial(String name) {
		super(name);
		updateColor();
	}

	public PbrMaterial(param.Material material) {
		this(material == null ? "material" : material.getName());
		SceneTexture texture = ModelProvider.getMaterialSceneTexture(material);
		if (texture != null)
			setAlbedoMapPath(texture.getPath());
	}

	public String getName() {
		return id;
	}

	public PbrMaterial cpy() {
		PbrMaterial copy = new PbrMaterial(id);
		copy.albedo.set(albedo);
		copy.albedoMapPath = albedoMapPath;
		copy.albedoMap = albedoMap;
		copy.mapMissing = mapMissing;
		// Drops what the constructor set, then takes a copy of each attribute of this one. The
		// loaded texture is shared, not reloaded.
		copy.clear();
		for (Attribute attribute : this)
			copy.set(attribute.copy());
		return copy;
	}

	/** ModelInstance copies its model's materials with copy(): keep them PbrMaterials. */
	@Override
	public PbrMaterial copy() {
		return cpy();
	}

	/** Image file of the albedo; null for a plain colour material. */
	public void setAlbedoMapPath(String path) {
		albedoMapPath = path;
		albedoMap = null;
		mapMissing = false;
		// Removing the old texture attribute leaves the colour showing until prepare() loads the
		// new file.
		remove(TextureAttribute.Diffuse);
	}

	public String getAlbedoMapPath() {
		return albedoMapPath;
	}

	/** RGB colour, 0..1 (components above 1 are read as 0..255). */
	public void setAlbedo(Vector3 rgb) {
		albedo.set(rgb);
		// One component above 1 scales all three. For example, (255, 128, 0) becomes (1, 0.502,
		// 0).
		if (albedo.x > 1 || albedo.y > 1 || albedo.z > 1)
			albedo.scl(1 / 255f);
		updateColor();
	}

	/** Loads the albedo map on the GL thread (once; a missing file leaves the colour). */
	public void prepare() {
		// Without a GL context, a later call tries again. After a failure, nothing is retried
		// until the path is set again.
		if (albedoMapPath == null || albedoMap != null || mapMissing || Gdx.gl == null)
			return;
		SceneTexture texture = ModelProvider.getSceneTexture(albedoMapPath);
		// Shared by path for the whole application and not released here.
		if (texture == null)
			texture = unregisteredMaps.computeIfAbsent(albedoMapPath, p -> new SceneTexture(p, null));
		try {
			// Checked first so that a missing file takes the same path as a load error.
			if (!Gdx.files.absolute(albedoMapPath).exists())
				throw new GdxRuntimeException("file not found");
			albedoMap = texture.getTexture();
			set(TextureAttribute.createDiffuse(albedoMap));
		} catch (GdxRuntimeException e) {
			mapMissing = true;
			System.err.println("albedo map not loaded for material " + id + ": " + albedoMapPath + " (" + e.getMessage() + ")");
		}
	}

	/** The albedo map, or for a colour material a 1x1 texture of its colour (GL thread). */
	public Texture getAlbedoMap() {
		prepare();
		if (albedoMap != null)
			return albedoMap;
		// Keyed by the packed RGBA8888 colour with alpha 1 and shared by all materials of that
		// colour. Callers must not dispose it.
		return colorMaps.computeIfAbsent(Color.rgba8888(albedo.x, albedo.y, albedo.z, 1), rgba -> {
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(rgba);
			pixmap.fill();
			Texture colorMap = new Texture(pixmap);
			pixmap.dispose();
			return colorMap;
		});
	}

	private void updateColor() {
		ColorAttribute current = (ColorAttribute) get(ColorAttribute.Diffuse);
		// The current alpha is kept, so changing the colour does not reset transparency.
		float alpha = current == null ? 1 : current.color.a;
		set(ColorAttribute.createDiffuse(albedo.x, albedo.y, albedo.z, alpha));
	}

	@Override
	public boolean equals(Object other) {
		// Identity keeps two materials with equal attributes distinct as map keys. hashCode
		// matches it.
		return this == other;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return id;
	}
}
