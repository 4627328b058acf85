package zaldalix.graphics;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Copies an exported 3D scene folder (OBJ, MTL, textures) to a place the user chose. */
public class SceneExporter {

	/**
	 * Copies sceneFolder into destinationFolder/&lt;scene folder name&gt;.
	 * Failures are reported, not thrown (called from a dialog callback).
	 */
	public void exportScene(String sceneFolder, String destinationFolder) {
		Path source = new File(sceneFolder).toPath();
		Path target = new File(destinationFolder).toPath().resolve(source.getFileName());
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = target.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(copy);
				else
					Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
			}
			System.out.println("3D scene exported to " + target);
		} catch (IOException e) {
			System.err.println("3D scene export to " + target + " failed: " + e);
		}
	}
}
