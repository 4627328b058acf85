package dressing.io;

import java.io.File;

/** File helpers. */
public class IOUtilities {

	/** Deletes a folder and everything under it (or a single file); reports what could not be deleted. */
	public static void deleteFolder(File folder) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFolder(child);
		}
		if (folder.exists() && !folder.delete())
			System.err.println("could not delete " + folder.getAbsolutePath());
	}
}
