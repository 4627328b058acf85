package melrorio.Commun;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

/** Writes rendered images to disk. */
public final class ScreenshotFactory {

	/** Saves the pixmap as a PNG file; the pixmap stays the caller's. */
	public static void savePixmapAsPng(Pixmap pixmap, String path) {
		PixmapIO.writePNG(new FileHandle(path), pixmap);
	}
}
