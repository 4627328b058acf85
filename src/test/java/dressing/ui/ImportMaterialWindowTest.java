package dressing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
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
import dressing.util.UtilDTO;
import dressing.util.dto.TextureCombination;
import dressing.util.dto.TextureCombinationResponse;
import dressing.util.dto.TextureComboView;
import dressing.util.dto.TextureComboViewResponse;
import param.Material;
import param.impl.MaterialImpl;

class ImportMaterialWindowTest {
	private static HttpServer store;
	private static String url;

	@BeforeAll
	static void startStore() throws IOException {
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
		ServiceRegistration<ConfigurationManager> config = ctx.registerService(ConfigurationManager.class,
				(key, def) -> url, new Hashtable<>(Map.of(Constants.SERVICE_RANKING, 100)));
		try {
			ProgramHarness.getShell().getDisplay().asyncExec(() -> new ImportMaterialWindow().open());
			Shell window = shell("Import Material");
			assertEquals("Downloaded: 2\nSkipped: 0", importFirstGroup(window));
			assertEquals(List.of("Chêne Halifax MDF 18", "Noyer Lincoln MDF 18"), ResourceManagers.getIntance().getMaterials()
					.stream().filter(m -> m.getImportID() > 0).map(Material::getName).toList());
			assertTrue(Files.readString(Paths.get(WorkspaceConfiguration.WORKSPACE, "library", "library.json"))
					.contains("Noyer Lincoln MDF 18"));
			assertTrue(Files.exists(Paths.get(WorkspaceConfiguration.TEXTURES_FOLDER, "noyer_lincoln.png")));
			assertEquals("Downloaded: 0\nSkipped: 2", importFirstGroup(window));
			window.getDisplay().asyncExec(window::close);
		} finally {
			config.unregister();
		}
	}

	@Test
	void theFilterUrlNamesTheGroupAndAnImportedIdIsSkipped() throws Exception {
		ImportMaterialWindow window = new ImportMaterialWindow();
		String filter = window.buildTextureCombinationRequestUrl(url, summary().get(2));
		assertEquals(url + "/texture-combinations/filter?supportId=2&textureType=UNI&textureSource=Kronospan", filter);
		TextureCombination combination = UtilDTO.parseUrlResposne(new URL(filter), TextureCombinationResponse.class).get(0);
		Method exists = ImportMaterialWindow.class.getDeclaredMethod("materialExists", TextureCombination.class);
		exists.setAccessible(true);
		assertEquals(false, exists.invoke(window, combination), "local materials have import id 0");
		MaterialImpl imported = new MaterialImpl();
		imported.setImportID(combination.getId());
		List<Material> system = ResourceManagers.getIntance().getSystemMaterialGroup().getMaterial();
		system.add(imported);
		assertEquals(true, exists.invoke(window, combination));
		system.remove(imported);
	}

	@Test
	void utilDtoReadsTheStoresAnswersAndFailsOnErrors() throws Exception {
		TextureComboViewResponse summary = summary();
		TextureComboView g = summary.get(0);
		assertEquals(List.of(3, "BOIS", "Egger", "MDF", 2L, 1L),
				List.of(summary.size(), g.comboType, g.comboSource, g.comboSupport, g.comboCount, g.comboSupportId));
		TextureCombination c = UtilDTO.parseUrlResposne(new URL(url + "/texture-combinations/filter?supportId=1"),
				TextureCombinationResponse.class).get(1);
		assertEquals(List.of(2L, "Noyer Lincoln MDF 18", "Noyer Lincoln", "Egger", "BOIS", url.replace("api/v1",
				"images/noyer_lincoln.png"), 18.0, "MDF"), List.of(c.getId(), c.label, c.getTexture().getName(), c.texture.source,
						c.texture.type, c.getTexture().getImage().getRowUrl(), c.thickness.value, c.support.name));
		assertThrows(IOException.class, () -> UtilDTO.parseUrlResposne(new URL(url + "/none"), TextureComboViewResponse.class));
		assertThrows(ConnectException.class, () -> UtilDTO.parseUrlResposne(new URL("http://localhost:1/"), Object.class));
	}

	private static TextureComboViewResponse summary() throws IOException {
		return UtilDTO.parseUrlResposne(new URL(url + "/texture-combinations/summary"), TextureComboViewResponse.class);
	}

	// presses the first group's Importer; the summary's counts
	private static String importFirstGroup(Shell window) throws Exception {
		Control importer = ProgramHarness.swt(() -> find(window, c -> c.getData() instanceof TextureComboView));
		window.getDisplay().asyncExec(() -> importer.notifyListeners(SWT.Selection, null));
		Shell summary = shell("Download Summary");
		return ProgramHarness.swt(() -> {
			String text = ((Label) find(summary, c -> c instanceof Label l && l.getText().startsWith("Download"))).getText();
			summary.close();
			return text.substring(text.indexOf('\n') + 1);
		});
	}

	private static Shell shell(String title) throws Exception {
		for (int i = 0; i < 300; i++) {
			Shell found = ProgramHarness.swt(() -> Arrays.stream(Display.getCurrent().getShells())
					.filter(s -> title.equals(s.getText())).findFirst().orElse(null));
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	private static Control find(Composite parent, Predicate<Control> match) {
		for (Control child : parent.getChildren()) {
			Control found = match.test(child) ? child : child instanceof Composite c ? find(c, match) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
