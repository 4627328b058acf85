/*
 * Starts an OSGi framework with a configuration service, loads the model root and the workspace
 * textures, then builds an SWT window that holds the libGDX view, a progress bar and a menu bar,
 * and runs the SWT event loop until the window closes. Two threads take part. Menu listeners run
 * on the SWT thread and pass scene work to the libGDX thread through gl. Dialogs raised during
 * libGDX work come back to the SWT thread through info and error. On close, the libGDX part is
 * disposed, the framework is stopped with a wait of up to five seconds, and the process exits.
 */
package dressing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.fasterxml.jackson.databind.ObjectMapper;

import dressing.config.WorkspaceConfiguration;
import dressing.controller.ProjectCreator;
import dressing.events.EventDriver;
import dressing.handlers.TransformCadToCoup;
import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.model.Space3DFree;
import dressing.ui.ImportMaterialWindow;
import dressing.ui.ProgressBarMonitor;
import dressing.ui.parts.GdxPart;
import melrorio.assets.AssetsTextures;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.ModelInfo;
import melrorio.object3d.ModeledObject;
import melrorio.object3d.ObjectModel;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomController;
import melrorio.screens.room3d.Room3DController;
import melrorio.shapes.ShapeType;
import modeljtree.ModelTree;
import org.frs.zaldalix.config.ConfigurationManager;
import org.frs.zaldalix.config.PropertiesConfigurationManager;
import param.DesignClasse;
import param.MechanicDesign;
import param.MechanicDesignGroup;
import zaldalix.provider.FacadeHandleProvider;

/** The start: plays the part of the e4 workbench that hosts the Dressing plug-in. */
public class Application {
	/**
	 * The main window, set in main before createMenus and ask use it as the parent of menus and
	 * dialogs; it is null until then.
	 */
	private static Shell shell;

	public static void main(String[] args) throws Exception {
		// The framework is started and its configuration service registered before the model root,
		// the textures or any widget are set up.
		Framework framework = startFramework(Paths.get(WorkspaceConfiguration.WORKSPACE, "config.properties"));
		// The returned root is discarded; the call only makes sure it is obtained at startup,
		// before the view or the Insertion menu asks for it.
		ModelProvider.getModelroot();
		AssetsTextures.loadWorkspaceTextures();
		Display display = new Display();
		shell = new Shell(display);
		shell.setText("ZaldaLix");
		shell.setLayout(new GridLayout());
		Composite views = new Composite(shell, SWT.NONE);
		views.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		views.setLayout(new org.eclipse.swt.layout.FillLayout());
		new GdxPart(views);
		// This relies on Gdx.app being set by the GdxPart built just above; the catalogue then
		// loads on the libGDX thread, where the OBJ loader can build meshes in the GL context.
		Gdx.app.postRunnable(Application::loadCatalogue);
		ProgressBar progressBar = new ProgressBar(shell, SWT.SMOOTH);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ProgressBarMonitor.setProgressBar(progressBar);
		createMenus();
		shell.setSize(1200, 900);
		shell.open();
		// The standard SWT loop dispatches pending events and sleeps when the queue is empty,
		// until the shell is disposed.
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		GdxPart.dispose();
		framework.stop();
		// Waits at most 5000 ms for the framework to stop; System.exit then ends any threads still
		// running.
		framework.waitForStop(5000);
		System.exit(0);
	}

	/** Starts Equinox and registers the configuration service read from the given properties file. */
	public static Framework startFramework(Path config) throws Exception {
		Map<String, String> settings = new HashMap<>();
		// A fresh temporary directory is used for each launch and cleaned on first init, so no
		// bundle state carries over between runs.
		settings.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("zaldalix-osgi").toString());
		settings.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Takes the first FrameworkFactory found by ServiceLoader; next() throws
		// NoSuchElementException if no OSGi implementation is on the class path.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(settings);
		framework.start();
		// The service is registered with no properties, and the config path is passed to
		// PropertiesConfigurationManager as given.
		framework.getBundleContext().registerService(ConfigurationManager.class, new PropertiesConfigurationManager(config), null);
		// Lets ApplicationBundleHelper answer bundle lookups with this framework, which is itself
		// the system bundle.
		ApplicationBundleHelper.bundle = framework;
		return framework;
	}

	/** Loads the catalogue models (GL thread): <models>/<name>.properties (uuid, name, category, class) + <name>.obj. */
	static void loadCatalogue() {
		List<ModeledObject> catalogue = new ArrayList<>();
		// listFiles returns null when the folder is missing or unreadable; the loop below treats
		// that as no files.
		File[] files = new File(WorkspaceConfiguration.MODELS_FOLDER).listFiles((dir, name) -> name.endsWith(".properties"));
		for (File file : files == null ? new File[0] : files) {
			Properties properties = new Properties();
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
				// The mesh path is the .properties path with its extension swapped, e.g.
				// models/chair.properties gives models/chair.obj.
				String obj = file.getPath().replaceAll("\\.properties$", ".obj");
				// The uuid key is required: a missing or malformed value makes UUID.fromString
				// throw, and the catch then skips only this model.
				ObjectModel model = new ObjectModel(new ObjLoader().loadModel(Gdx.files.absolute(obj)),
						new ModelInfo(UUID.fromString(properties.getProperty("uuid")), properties));
				ModelProvider.addModelObject(model);
				// Every loaded model is registered with ModelProvider, but models whose class is
				// handle stay out of the insertable catalogue.
				if (!"handle".equals(properties.getProperty("class")))
					catalogue.add(new ModeledObject(model));
			} catch (Exception e) {
				// A failing file is reported and skipped, and the remaining files still load.
				System.err.println("cannot load the model " + file + ": " + e);
			}
		}
		// Set once after the loop, so the catalogue is replaced in one step, even when it is
		// empty.
		ModelProvider.setDesignObjects(catalogue);
		// The result is discarded; the provider is obtained only after every model has been
		// registered.
		FacadeHandleProvider.getInstance();
	}

	private static void createMenus() {
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		Menu projet = menu(bar, "Projet");
		item(projet, "Nouveau projet…", Application::newProject);
		item(projet, "Importer des matériaux…", () -> new ImportMaterialWindow().open());
		item(projet, "Exporter le débit…", Application::exportCuttingList);
		// The element lookup runs on the libGDX thread, where the scene lives. The report event is
		// queued again after showRoom, so it is handled only after the plan is shown.
		item(projet, "Rapport de l'élément…", () -> gl(() -> {
			KitchenElement element = GdxPart.getSelectedElement() == null ? null
					: ProjectManager.getManager().getCurrentScene().getKitchenElement(GdxPart.getSelectedElement());
			if (element == null)
				info("Rapport", "Sélectionnez d'abord un élément dans la vue 3D.");
			else { // the plan's controller writes it: it handles events while shown
				GdxPart.showRoom();
				gl(() -> EventDriver.getDriver().deliverEvent(SceneEvent.GENERATE_REPORT, element));
			}
		}));
		Menu view = menu(bar, "Affichage");
		item(view, "Plan 2D", GdxPart::showRoom);
		item(view, "Vue 3D", GdxPart::show3D);
		item(view, "Vue murale", GdxPart::showSurfaceSelector);
		item(view, "Editeur d'objet", GdxPart::showObjectEditor);
		Menu draw = menu(bar, "Dessin");
		item(draw, "Forme…", () -> {
			GdxPart.showRoom();
			gl(() -> RoomController.getInstance().drawShape(ShapeType.POLYGON));
		});
		Menu insert = menu(bar, "Insertion");
		// The menu is rebuilt on each Show, so it reflects the catalogue loaded on the libGDX
		// thread after the menus were created.
		insert.addListener(SWT.Show, e -> fillCatalogue(insert));
		Menu d3 = menu(bar, "3D");
		MenuItem quotations = new MenuItem(d3, SWT.CHECK);
		quotations.setText("Cotations");
		quotations.addListener(SWT.Selection, e -> {
			// The check state is read on the SWT thread and captured in event before the work
			// moves to the libGDX thread.
			SceneEvent event = quotations.getSelection() ? SceneEvent.QUOTS_REQUEST : SceneEvent.HIDE_QUOTS;
			in3D("Cotations", () -> EventDriver.getDriver().deliverEvent(event, null));
		});
		item(d3, "Exporter la scène", () -> in3D("Exporter la scène", () -> {
			String path = Room3DController.getInstance().export3DElements(false);
			info("Exporter la scène", "Scène exportée : " + path);
		}));
		item(d3, "Exporter vers un dossier…",
				() -> in3D("Exporter vers un dossier", () -> Room3DController.getInstance().exportScene()));
		item(d3, "Rendu avancé", () -> in3D("Rendu avancé", () -> Room3DController.getInstance().enhancedRender()));
		item(d3, "Vues murales", () -> in3D("Vues murales", () -> {
			List<String> views = Room3DController.getInstance().takeWallViews();
			// The SVGs go to the reporting folder under the project directory. That folder is not
			// created here, so if it is missing the write fails with an IOException, which is
			// shown in an error dialog.
			String folder = ProjectManager.getManager().getCurrentProjectDirectory() + File.separator + "reporting";
			try {
				for (String svg : views) // named as the vue<i>.png (i: the wall side) it lies over
					Files.writeString(Paths.get(folder, svg.replaceFirst("(?s).*/(vue\\d+)\\.png.*", "$1") + ".svg"), svg);
				info("Vues murales", views.size() + " vues écrites dans " + folder);
			} catch (IOException ex) {
				error("Vues murales", ex.getMessage());
			}
		}));
	}

	/** Runs a 3D menu action in Vue 3D, whose controller fills its objects and handles events only while shown. */
	private static void in3D(String title, Runnable action) {
		// Both the project check and show3D run on the libGDX thread, and the action is queued
		// behind them, so the 3D controller is already shown when the action runs.
		gl(() -> {
			if (ProjectManager.getManager().getCurrentKitchen() == null) {
				error(title, "Aucun projet ouvert.");
				return;
			}
			GdxPart.show3D();
			gl(action);
		});
	}

	private static void fillCatalogue(Menu insert) {
		// Old entries are disposed first, so each Show starts from an empty menu.
		for (MenuItem old : insert.getItems())
			old.dispose();
		for (DesignClasse designClass : ModelProvider.getModelroot().getClasses().getDesignClasse()) {
			// Only the design class named Cuisine contributes; each of its groups becomes a
			// submenu listing its designs.
			if (!designClass.getName().equals("Cuisine"))
				continue;
			for (MechanicDesignGroup group : designClass.getCategorie()) {
				Menu groupMenu = menu(insert, group.getName());
				for (MechanicDesign design : group.getMechanicdesign())
					item(groupMenu, design.getName(), () -> insert(() -> new KitchenElement(
							new Space3DFree(design.copy(), ProjectManager.getManager().getCurrentKitchen()))));
			}
		}
		// Catalogue models are listed by category, and each click drops a clone rather than the
		// catalogue entry itself.
		for (String category : ModelProvider.getDesignObjectsCategories()) {
			Menu categoryMenu = menu(insert, category);
			for (ModeledObject object : ModelProvider.getDesignObjectsByCategory(category))
				item(categoryMenu, object.getName(), () -> insert(object::clone));
		}
	}

	/**
	 * Runs on the SWT thread from a menu click; the supplier is called only when a kitchen is
	 * open, so otherwise nothing is built.
	 */
	private static void insert(Supplier<Object> object) {
		if (ProjectManager.getManager().getCurrentKitchen() == null) {
			error("Insertion", "Créez d'abord un projet.");
			return;
		}
		GdxPart.drop(object.get());
	}

	private static void newProject() {
		String[] values = ask("Nouveau projet", "Nom du projet", "Téléphone du client");
		// null means the dialog was cancelled, and no project is created.
		if (values == null)
			return;
		gl(() -> {
			try {
				// values[0] is the name and values[1] the phone, following the label order passed
				// to ask. If creation fails, the error is shown and the room is not switched to.
				createProject(values[0], values[1]);
				GdxPart.showRoom();
			} catch (Exception e) {
				error("Nouveau projet", e.getMessage());
			}
		});
	}

	/** Creates the project and makes it current (GL thread); a DesignException creates nothing. */
	static void createProject(String name, String phone) throws Exception {
		// The name and phone are set on the shared creator before create() is called.
		ProjectCreator creator = ProjectCreator.getInstance();
		creator.setProjectName(name);
		creator.setClientNumber(phone);
		creator.create();
		// The project becomes current only after create() returns; if create() throws, the current
		// project is left unchanged.
		ProjectManager.getManager().setCurrentProject(creator.getProject());
		// Refreshes the plan's actors for the project that has just become current.
		RoomController.getInstance().reloadActors();
	}

	private static void exportCuttingList() {
		gl(() -> {
			if (ProjectManager.getManager().getCurrentKitchen() == null) {
				error("Exporter le débit", "Aucun projet ouvert.");
				return;
			}
			// The cutting list is built from the current kitchen on the libGDX thread, then
			// written as indented JSON to debit.json in the project directory.
			ModelTree tree = TransformCadToCoup.transformcuisineToModelTree(ProjectManager.getManager().getCurrentKitchen());
			File file = new File(ProjectManager.getManager().getCurrentProjectDirectory(), "debit.json");
			try {
				// Creates the project directory if it is missing; the result is ignored, because a
				// failure shows up as the IOException of the write.
				file.getParentFile().mkdirs();
				new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(file, tree);
				// The piece total is the sum over all articles, e.g. two articles with 3 and 5
				// pieces give 8.
				int pieces = tree.getV_art().stream().mapToInt(a -> a.getV_piece().size()).sum();
				info("Exporter le débit", tree.getV_art().size() + " articles, " + pieces + " pièces : " + file);
			} catch (IOException e) {
				error("Exporter le débit", e.getMessage());
			}
		});
	}

	/** A small dialog with one text field per label; null when cancelled. */
	private static String[] ask(String title, String... labels) {
		// values and fields are shared with the anonymous dialog: fields is filled when the dialog
		// area is built, and values only when OK is pressed.
		String[] values = new String[labels.length];
		Text[] fields = new Text[labels.length];
		Window dialog = new org.eclipse.jface.dialogs.Dialog(shell) {
			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(title);
			}

			@Override
			protected org.eclipse.swt.widgets.Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				area.setLayout(new GridLayout(2, false));
				for (int i = 0; i < labels.length; i++) {
					new Label(area, SWT.NONE).setText(labels[i]);
					fields[i] = new Text(area, SWT.BORDER);
					fields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				}
				return area;
			}

			@Override
			protected void buttonPressed(int buttonId) {
				// The texts are copied before super.buttonPressed closes the dialog and disposes
				// its widgets.
				if (buttonId == IDialogConstants.OK_ID)
					for (int i = 0; i < labels.length; i++)
						values[i] = fields[i].getText();
				super.buttonPressed(buttonId);
			}
		};
		// Any result other than OK, including closing the window, returns null; after OK, each
		// entry is its field's text, which may be empty.
		return dialog.open() == Window.OK ? values : null;
	}

	/**
	 * Adds a cascade item titled text and returns its new drop-down menu.
	 */
	private static Menu menu(Menu parent, String text) {
		MenuItem item = new MenuItem(parent, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(item);
		item.setMenu(menu);
		return menu;
	}

	private static void item(Menu parent, String text, Runnable action) {
		MenuItem item = new MenuItem(parent, SWT.PUSH);
		item.setText(text);
		// The action runs on the SWT thread, within the selection event.
		item.addListener(SWT.Selection, e -> action.run());
	}

	/** Runs on the libGDX thread. */
	private static void gl(Runnable action) {
		// Only queues the action, so the caller does not wait for it to run.
		Gdx.app.postRunnable(action);
	}

	private static void info(String title, String message) {
		ui(() -> MessageDialog.openInformation(shell, title, message));
	}

	private static void error(String title, String message) {
		ui(() -> MessageDialog.openError(shell, title, message));
	}

	private static void ui(Runnable action) {
		// asyncExec queues the dialog on the SWT thread, so info and error can be called from the
		// libGDX thread and return without blocking.
		Display.getDefault().asyncExec(action);
	}
}
