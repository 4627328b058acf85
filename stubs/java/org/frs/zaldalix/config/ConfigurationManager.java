// Stands for the ZaldaLix configuration service (org.frs.zaldalix.config), an OSGi service of the maker's platform.
package org.frs.zaldalix.config;

public interface ConfigurationManager {
	/** the value of key, or defaultValue when it is not set */
	String getString(String key, String defaultValue);
}
