/*
 * Keeps one Properties object loaded from user.properties in the workspace, together with the
 * scene preferences read from it, and writes both back. Each save first stores the scene
 * preferences into the properties. A save happens when the scene preferences are replaced and
 * again at JVM shutdown, so values put through getProperties reach the file only at one of those
 * points.
 */
package dressing.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import melrorio.scenes.ScenePreferences;

// the user's remembered values and default scene preferences, kept in <workspace>/user.properties
public class UserPreference {
	private static UserPreference preference;
	private final Path file = Paths.get(WorkspaceConfiguration.WORKSPACE, "user.properties");
	private final Properties properties = new Properties();
	private ScenePreferences scenePreferences = new ScenePreferences();

	public static synchronized UserPreference getPreference() {
		if (preference == null)
			preference = new UserPreference();
		return preference;
	}

	private UserPreference() {
		if (Files.exists(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				System.err.println("cannot read " + file + ": " + e.getMessage());
			}
		}
		// Scene preferences are filled from the file's properties only after the load attempt,
		// which may have left them empty.
		scenePreferences.load(properties);
		// the values put by the program are written when it ends
		Runtime.getRuntime().addShutdownHook(new Thread(this::save));
	}

	/**
	 * Returns the live object, not a copy, so changes made through it are kept by the next save.
	 */
	public Properties getProperties() {
		return properties;
	}

	public ScenePreferences getScenePreferences() {
		return scenePreferences;
	}

	public void setScenePreferences(ScenePreferences scenePreferences) {
		this.scenePreferences = scenePreferences;
		save();
	}

	/**
	 * synchronized so the shutdown hook and a setScenePreferences call cannot write the file at
	 * the same time.
	 */
	private synchronized void save() {
		scenePreferences.store(properties);
		try {
			Files.createDirectories(file.getParent());
			try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
				properties.store(writer, "ZaldaLix user preferences");
			}
		} catch (IOException e) {
			// A write failure is only logged, and the program carries on.
			System.err.println("cannot write " + file + ": " + e.getMessage());
		}
	}
}
