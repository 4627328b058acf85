package dressing;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.badlogic.gdx.Gdx;

import dressing.config.WorkspaceConfiguration;
import dressing.model.ModelProvider;
import dressing.ui.parts.GdxPart;
import melrorio.assets.AssetsTextures;

/** Starts the program's parts once per test JVM as Application does (needs a display: xvfb-run). */
public final class ProgramHarness {
	private static Display display;
	private static Shell shell;

	/**
	 * Runs only once: later calls return at once, so every test can call it first.
	 */
	public static synchronized void start() throws Exception {
		if (display != null)
			return;
		Application.startFramework(Paths.get(WorkspaceConfiguration.WORKSPACE, "config.properties"));
		ModelProvider.getModelroot();
		AssetsTextures.loadWorkspaceTextures();
		CompletableFuture<Display> started = new CompletableFuture<>();
		// SWT widgets must be created and used on the thread that owns the Display, so this thread
		// builds the shell and runs the event loop.
		Thread ui = new Thread(() -> {
			Display d = new Display();
			shell = new Shell(d);
			shell.setLayout(new FillLayout());
			new GdxPart(shell);
			shell.setSize(1000, 800);
			shell.open();
			// Completes before the loop starts, so start() can go on as soon as the shell is open.
			started.complete(d);
			while (!shell.isDisposed())
				if (!d.readAndDispatch())
					d.sleep();
		}, "swt");
		// Daemon, so the open window does not keep the test JVM alive.
		ui.setDaemon(true);
		ui.start();
		// Fails the start if the UI thread has not opened the shell within 30 seconds.
		display = started.get(30, TimeUnit.SECONDS);
		gl(() -> {
			Application.loadCatalogue();
			return null;
		});
	}

	/** Runs on the SWT thread and returns its result. */
	public static <T> T swt(Callable<T> action) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		// Queued rather than run in place; the 60 s limit turns a hung SWT thread into a failure.
		display.asyncExec(() -> complete(result, action));
		return result.get(60, TimeUnit.SECONDS);
	}

	/** Runs on the libGDX thread (after the views are created) and returns its result. */
	public static <T> T gl(Callable<T> action) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		// Gdx.app stays null until the GdxPart view has started libGDX, and posting before that
		// would throw.
		while (Gdx.app == null)
			Thread.sleep(50);
		Gdx.app.postRunnable(() -> complete(result, action));
		return result.get(60, TimeUnit.SECONDS);
	}

	public static Shell getShell() {
		return shell;
	}

	/** Creates a project the way Projet > Nouveau projet… does. */
	public static void newProject(String name) throws Exception {
		gl(() -> {
			Application.createProject(name, "0600000000");
			return null;
		});
	}

	/** The controls of a type under a parent, in tree order. */
	public static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth first, so a child comes before its own descendants.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite composite)
				found.addAll(find(composite, type));
		}
		return found;
	}

	private static <T> void complete(CompletableFuture<T> result, Callable<T> action) {
		try {
			result.complete(action.call());
		} catch (Throwable e) {
			result.completeExceptionally(e);
		}
	}
}
