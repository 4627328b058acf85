package dressing.ui.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import dressing.ui.engine3d.SceneTexture;

import melrorio.shaders.PbrMaterial;

// name and thumbnail of a material or texture; texture files may carry a display label, kept in a
// "labels.properties" file beside them (key: file name)
public class SingleImageItemLabelProvider extends LabelProvider {
	/**
	 * One properties file per folder, keyed by the image's file name, so two images with the same
	 * name in one folder share a label.
	 */
	private static final String LABELS_FILE = "labels.properties";
	private static final int THUMBNAIL_SIZE = 32;
	private static SingleImageItemLabelProvider instance;

	private final Map<Path, Properties> labelsByFolder = new HashMap<>();

	public static synchronized SingleImageItemLabelProvider getInstance() {
		if (instance == null)
			instance = new SingleImageItemLabelProvider();
		return instance;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof PbrMaterial material)
			return material.getName();
		if (element instanceof SceneTexture texture)
			return getFileLabel(Paths.get(texture.getPath()));
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		String path = null;
		if (element instanceof PbrMaterial material)
			path = material.getAlbedoMapPath();
		else if (element instanceof SceneTexture texture)
			path = texture.getPath();
		return path == null ? null : ImageLoaderCache.getThumbnail(path, THUMBNAIL_SIZE);
	}

	/**
	 * Writes the folder's whole cached label set back to disk. Entries added to the file by other
	 * means after it was first read are overwritten.
	 */
	public synchronized void setFileLabelProperty(Path imageFile, String label) {
		Path folder = imageFile.toAbsolutePath().getParent();
		Properties labels = getLabels(folder);
		if (labels == null)
			return; // the labels file could not be read: it is left as it is
		labels.setProperty(imageFile.getFileName().toString(), label);
		try (OutputStream out = Files.newOutputStream(folder.resolve(LABELS_FILE))) {
			labels.store(out, "display labels of the image files");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// the stored label of an image file, else its name without extension
	private synchronized String getFileLabel(Path imageFile) {
		String name = imageFile.getFileName().toString();
		Properties labels = getLabels(imageFile.toAbsolutePath().getParent());
		String label = labels == null ? null : labels.getProperty(name);
		if (label != null)
			return label;
		int dot = name.lastIndexOf('.');
		// A leading dot is not taken as an extension: "oak.jpg" gives "oak", while ".png" stays
		// ".png".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	// the folder's labels; null, and not kept, when its labels file cannot be read
	private Properties getLabels(Path folder) {
		return labelsByFolder.computeIfAbsent(folder, f -> {
			Properties labels = new Properties();
			Path file = f.resolve(LABELS_FILE);
			// A missing labels file gives an empty set that is cached, so the first label written
			// creates the file.
			if (Files.isReadable(file)) {
				try (InputStream in = Files.newInputStream(file)) {
					labels.load(in);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			return labels;
		});
	}
}
