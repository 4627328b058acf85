/*
 * Checks that Application.startFramework, given a properties file, makes a ConfigurationManager
 * service reachable from the program's own classes and that the service returns the file's value.
 */
package dressing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.frs.zaldalix.config.ConfigurationManager;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import dressing.ui.ImportMaterialWindow;

class ApplicationTest {

	@Test
	void theProgramsClassesFindTheConfigurationService() throws Exception {
		Path config = Files.createTempFile("config", ".properties");
		// The service is read with a fallback of "none", so a key the file did not supply would
		// show as "none" rather than as this URL.
		Files.writeString(config, "URL_CAD_STORE=http://localhost:9999/api/v1\n");
		Application.startFramework(config);
		// FrameworkUtil.getBundle returns null for a class not loaded from a bundle, so this line
		// fails unless the program's classes live inside the started framework.
		BundleContext ctx = FrameworkUtil.getBundle(ImportMaterialWindow.class).getBundleContext();
		ConfigurationManager manager = ctx.getService(ctx.getServiceReference(ConfigurationManager.class));
		assertEquals("http://localhost:9999/api/v1", manager.getString("URL_CAD_STORE", "none"));
	}
}
