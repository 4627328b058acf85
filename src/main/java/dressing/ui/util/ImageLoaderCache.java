package dressing.ui.util;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

// image files: path checks and a cache of thumbnails (SWT thread only), disposed with the display
public final class ImageLoaderCache {
	private static final Set<String> EXTENSIONS = Set.of("png", "jpg", "jpeg", "bmp", "gif", "tif", "tiff", "ico");
	private static final Map<String, Image> THUMBNAILS = new HashMap<>();

	// true if the path names an existing, readable image file
	public static boolean isValidImagePath(String path) {
		if (path == null || path.isEmpty())
			return false;
		File file = new File(path);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 && EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))
				&& file.isFile() && file.canRead();
	}

	// the image at `path` scaled to fit a size x size square (aspect kept), or null if it cannot be read
	public static Image getThumbnail(String path, int size) {
		String key = size + "|" + path;
		Image image = THUMBNAILS.get(key);
		if (image != null && !image.isDisposed())
			return image;
		Display display = Display.getCurrent();
		if (display == null || !isValidImagePath(path))
			return null;
		try {
			ImageData data = new ImageData(path);
			float scale = Math.min(1f, size / (float) Math.max(data.width, data.height));
			data = data.scaledTo(Math.max(1, Math.round(data.width * scale)), Math.max(1, Math.round(data.height * scale)));
			image = new Image(display, data);
		} catch (SWTException e) {
			return null;
		}
		if (THUMBNAILS.isEmpty())
			display.disposeExec(ImageLoaderCache::disposeAll);
		THUMBNAILS.put(key, image);
		return image;
	}

	private static void disposeAll() {
		for (Image image : THUMBNAILS.values())
			image.dispose();
		THUMBNAILS.clear();
	}
}
