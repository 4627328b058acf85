package melrorio.assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import dressing.config.WorkspaceConfiguration;
import dressing.model.ModelProvider;
import dressing.ui.engine3d.SceneTexture;
import dressing.ui.engine3d.SceneTexture.CATEGORY;

import melrorio.shaders.PbrMaterial;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;

/** Shared libGDX assets: the UI skin (built in code, on the GL thread) and the named materials. */
public class AssetsTextures {
	private static AssetsTextures instance;

	private Skin skin;
	private final LinkedHashMap<String, PbrMaterial> materials = new LinkedHashMap<>();

	private AssetsTextures() {
		PbrMaterial glass = new PbrMaterial("Verre Claire");
		glass.setAlbedo(new Vector3(0.82f, 0.9f, 0.93f));
		glass.set(new BlendingAttribute(0.35f));
		materials.put(glass.getName(), glass);
	}

	public static synchronized AssetsTextures getInstance() {
		if (instance == null)
			instance = new AssetsTextures();
		return instance;
	}

	/**
	 * Named material; a name not known yet is a glass pane like "Verre Claire" (glass types are the
	 * materials asked by name, see Planche.getVitreMaterial) and is kept under that name.
	 */
	public PbrMaterial getMaterial(String name) {
		PbrMaterial material = materials.get(name);
		if (material == null) {
			material = materials.get("Verre Claire").cpy();
			material.id = name;
			materials.put(name, material);
		}
		return material;
	}

	/** Skin with the "white" region, "default-font" and default Label, Button, TextButton and ScrollPane styles. */
	public Skin getSkin() {
		if (skin == null) {
			skin = new Skin();
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			skin.add("white", new Texture(pixmap));
			pixmap.dispose();
			BitmapFont font = new BitmapFont();
			skin.add("default-font", font);

			skin.add("default", new LabelStyle(font, Color.BLACK));

			Drawable up = skin.newDrawable("white", new Color(0.96f, 0.96f, 0.96f, 1));
			Drawable over = skin.newDrawable("white", new Color(0.80f, 0.88f, 1f, 1));
			Drawable down = skin.newDrawable("white", new Color(0.62f, 0.75f, 0.95f, 1));
			Drawable disabled = skin.newDrawable("white", new Color(0.90f, 0.90f, 0.90f, 1));

			ButtonStyle button = new ButtonStyle(up, down, null);
			button.over = over;
			button.disabled = disabled;
			skin.add("default", button);

			TextButtonStyle textButton = new TextButtonStyle(up, down, null, font);
			textButton.over = over;
			textButton.disabled = disabled;
			textButton.fontColor = Color.BLACK;
			textButton.disabledFontColor = Color.GRAY;
			skin.add("default", textButton);

			ScrollPaneStyle scrollPane = new ScrollPaneStyle();
			scrollPane.vScrollKnob = skin.newDrawable("white", Color.GRAY);
			scrollPane.vScrollKnob.setMinWidth(12);
			scrollPane.hScrollKnob = skin.newDrawable("white", Color.GRAY);
			scrollPane.hScrollKnob.setMinHeight(12);
			skin.add("default", scrollPane);
		}
		return skin;
	}

	/**
	 * Registers the workspace textures with ModelProvider: every png/jpg of TEXTURES_FOLDER/&lt;CATEGORY&gt;/
	 * (and of the folder's root, as PANEL) gives one SceneTexture and one PbrMaterial named after the file.
	 * No GL work: textures are loaded when first drawn. Files already registered are skipped.
	 */
	public static void loadWorkspaceTextures() {
		for (CATEGORY category : CATEGORY.values()) {
			String folder = category == CATEGORY.PANEL ? WorkspaceConfiguration.TEXTURES_FOLDER
					: WorkspaceConfiguration.TEXTURES_FOLDER + File.separator + category.name();
			File[] files = new File(folder).listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g)"));
			if (files == null)
				continue;
			Arrays.sort(files);
			for (File file : files) {
				String path = folder + File.separator + file.getName();
				if (ModelProvider.getSceneTexture(path) != null)
					continue;
				ModelProvider.addTexture(path, new SceneTexture(path, category));
				String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
				PbrMaterial material = new PbrMaterial(name);
				material.setAlbedoMapPath(path);
				ModelProvider.addPbrMaterial(material, category);
			}
		}
	}
}
