/*
 * Loads reporting.properties from the workspace once, on the first getInstance call, and answers
 * typed lookups that fall back to the caller's default. A missing file leaves the settings empty,
 * and a read error is only logged, so every lookup then returns its default.
 */
package dressing.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

// reporting settings read from <workspace>/reporting.properties; a missing or malformed key gives the default
public class ReportingPreferences {
	private static ReportingPreferences instance;
	private final Properties properties = new Properties();

	public static synchronized ReportingPreferences getInstance() {
		if (instance == null)
			instance = new ReportingPreferences();
		return instance;
	}

	private ReportingPreferences() {
		Path file = Paths.get(WorkspaceConfiguration.WORKSPACE, "reporting.properties");
		if (Files.exists(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				System.err.println("cannot read " + file + ": " + e.getMessage());
			}
		}
	}

	public String getProperty(String key, String def) {
		return properties.getProperty(key, def);
	}

	public boolean getProperty(String key, boolean def) {
		String value = properties.getProperty(key);
		// A blank value counts as absent; any other text except true, in any case, gives false.
		return value == null || value.isBlank() ? def : Boolean.parseBoolean(value.trim());
	}

	public double getProperty(String key, double def) {
		try {
			// An absent key becomes the empty string, which fails to parse and returns def, as
			// does any text that is not a number.
			return Double.parseDouble(properties.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
