// Stands for the maker's implementation of ConfigurationManager: here the settings come from a properties file.
package org.frs.zaldalix.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class PropertiesConfigurationManager implements ConfigurationManager {
	private final Properties properties = new Properties();

	/** reads file (e.g. <workspace>/config.properties); a missing file leaves every key at its default */
	public PropertiesConfigurationManager(Path file) {
		if (Files.exists(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				System.err.println("cannot read " + file + ": " + e.getMessage());
			}
		}
	}

	@Override
	public String getString(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
