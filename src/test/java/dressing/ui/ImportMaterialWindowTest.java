/*
 * Runs ImportMaterialWindow against a local TextureStore HTTP server. One test drives the window
 * on the SWT thread, imports the first texture group twice, and checks the saved materials, the
 * library file and the texture file. The other decodes the filter URL the window builds. The store
 * URL reaches the window through a ConfigurationManager registered with a high ranking, removed in
 * finally.
 */
package dressing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.frs.zaldalix.config.ConfigurationManager;
import org.frs.zaldalix.store.TextureStore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

import com.sun.net.httpserver.HttpServer;

import dressing.ProgramHarness;
import dressing.config.WorkspaceConfiguration;
import dressing.config.persistence.ResourceManagers;
import dressing.util.dto.TextureComboView;
import param.Material;

class ImportMaterialWindowTest {
	private static HttpServer store;
	private static String url;

	@BeforeAll
	static void startStore() throws IOException {
		// Port 0 lets the system pick a free port, which is read back into the URL.
		store = TextureStore.start(0);
		url = "http://localhost:" + store.getAddress().getPort() + "/api/v1";
	}

	@AfterAll
	static void stopStore() {
		store.stop(0);
	}

	@Test
	void importingAGroupSavesItsMaterialsAndASecondImportSkipsThem() throws Exception {
		ProgramHarness.start();
		BundleContext ctx = FrameworkUtil.getBundle(ImportMaterialWindow.class).getBundleContext();
		// The lambda answers url for every key. Ranking 100 puts it ahead of lower-ranked
		// services, so lookups get it until it is unregistered below.
		ServiceRegistration<ConfigurationManager> config = ctx.registerService(ConfigurationManager.class,
				(key, def) -> url, new Hashtable<>(Map.of(Constants.SERVICE_RANKING, 100)));
		try {
			// Opened with asyncExec so the test thread is not blocked; the window is then found by
			// its title.
			ProgramHarness.getShell().getDisplay().asyncExec(() -> new ImportMaterialWindow().open());
			Shell window = shell("Import Material");
			assertEquals("Downloaded: 2\nSkipped: 0", importFirstGroup(window));
			// Imported materials are those with an importID above zero, named in list order.
			assertEquals(List.of("Chêne Halifax MDF 18", "Noyer Lincoln MDF 18"), ResourceManagers.getIntance().getMaterials()
					.stream().filter(m -> m.getImportID() > 0).map(Material::getName).toList());
			assertTrue(Files.readString(Paths.get(WorkspaceConfiguration.WORKSPACE, "library", "library.json"))
					.contains("Noyer Lincoln MDF 18"));
			assertTrue(Files.exists(Paths.get(WorkspaceConfiguration.TEXTURES_FOLDER, "noyer_lincoln.png")));
			// The second import of the same group skips both materials.
			assertEquals("Downloaded: 0\nSkipped: 2", importFirstGroup(window));
			window.getDisplay().asyncExec(window::close);
		} finally {
			config.unregister();
		}
	}

	@Test
	void theFilterRequestCarriesTypesAndSourcesWithSpacesAccentsAndAmpersands() {
		TextureComboView group = new TextureComboView();
		// A space, an accent and an ampersand must be percent-encoded, or the & would split the
		// query.
		group.comboSupportId = 2L;
		group.comboType = "Stratifié mat";
		group.comboSource = "Fenix & Co";
		String request = new ImportMaterialWindow().buildTextureCombinationRequestUrl(url, group);
		Map<String, String> query = new HashMap<>(); // read as the store reads it
		// The query after '?' is split at each &, each pair at its first =, and values are
		// URL-decoded as UTF-8. A pair with no = reads as empty.
		for (String[] pair : Arrays.stream(request.substring(request.indexOf('?') + 1).split("&")).map(p -> p.split("=", 2)).toList())
			query.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		assertEquals(Map.of("supportId", "2", "textureType", "Stratifié mat", "textureSource", "Fenix & Co"), query);
	}

	// presses the first group's Importer; the summary's counts
	private static String importFirstGroup(Shell window) throws Exception {
		// The group's Importer is the first control whose data is a TextureComboView. It is
		// clicked with asyncExec because the click opens the summary window, which the test then
		// waits for.
		Control importer = ProgramHarness.swt(() -> ProgramHarness.find(window, Control.class).stream()
				.filter(c -> c.getData() instanceof TextureComboView).findFirst().get());
		window.getDisplay().asyncExec(() -> importer.notifyListeners(SWT.Selection, null));
		Shell summary = shell("Download Summary");
		return ProgramHarness.swt(() -> {
			// The summary label starts with "Download", and the text after its first newline holds
			// the counts.
			String text = ProgramHarness.find(summary, Label.class).stream().map(Label::getText)
					.filter(t -> t.startsWith("Download")).findFirst().get();
			summary.close();
			return text.substring(text.indexOf('\n') + 1);
		});
	}

	private static Shell shell(String title) throws Exception {
		// Polls up to 300 times, 100 ms apart, for about 30 seconds, looking up the shells on the
		// SWT thread each time.
		for (int i = 0; i < 300; i++) {
			Shell found = ProgramHarness.swt(() -> Arrays.stream(Display.getCurrent().getShells())
					.filter(s -> title.equals(s.getText())).findFirst().orElse(null));
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}
}
