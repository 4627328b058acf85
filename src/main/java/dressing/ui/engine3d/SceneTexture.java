package dressing.ui.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;

/** A texture file of the workspace with its category; the GL texture is loaded on first use (GL thread). */
public class SceneTexture {

	public static enum CATEGORY {
		FLOOR("Sol"), MARBLE("Marbre"), CEILING("Plafond"), KNOBS("Poignées"), WALL("Mur"),
		/** board (panel) material images, kept at the root of the textures folder */
		PANEL("Panneaux");

		private final String displayName;

		private CATEGORY(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	private final String path;
	private final CATEGORY category;
	private Texture texture;

	public SceneTexture(String path, CATEGORY category) {
		this.path = path;
		this.category = category;
	}

	public String getPath() {
		return path;
	}

	public CATEGORY getCategory() {
		return category;
	}

	/** The shared GL texture (mipmapped, repeating); call on the GL thread. */
	public Texture getTexture() {
		if (texture == null) {
			texture = new Texture(Gdx.files.absolute(path), true);
			texture.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
			texture.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
		}
		return texture;
	}
}
