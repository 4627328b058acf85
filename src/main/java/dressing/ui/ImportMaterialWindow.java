/*
 * Shows an SWT window that fetches a summary of texture combinations from a catalogue web service
 * and lets the user import each group as library materials, and also resizes image folders with
 * two external tools. open reads the service root from an OSGi ConfigurationManager into the
 * static BASE_URL, loads the summary, builds the shell and runs the event loop. Each "Importer"
 * button and each resize button runs its work on a forked, cancelable ProgressMonitorDialog. An
 * import queries a filter URL, skips combinations whose import ID is already in the library,
 * builds materials with a found-or-created maker, finish and panel nature, then saves the library
 * resource. A resize runs two passes: small images are upscaled into __upscaled, then every file
 * there goes through the resize tool into __cropped or back over the original, depending on the
 * mode.
 */
package dressing.ui;

import dressing.config.WorkspaceConfiguration;
import dressing.config.persistence.ResourceManagers;
import dressing.ui.util.SingleImageItemLabelProvider;
import dressing.util.UtilDTO;
import dressing.util.dto.TextureCombination;
import dressing.util.dto.TextureCombinationResponse;
import dressing.util.dto.TextureComboView;
import dressing.util.dto.TextureComboViewResponse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.frs.zaldalix.config.ConfigurationManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

import param.Finition;
import param.Fournisseur_fabricant;
import param.Material;
import param.Nature_panneaux;
import param.impl.FinitionImpl;
import param.impl.Fournisseur_fabricantImpl;
import param.impl.MaterialImpl;
import param.impl.Nature_panneauxImpl;

public class ImportMaterialWindow {
	/**
	 * Default service root. open replaces it with the configured value and performDownload reads
	 * it later, so open must run before any import.
	 */
	private static String BASE_URL = "https://api.catalogue.example/api/v1";

	protected Shell shell;

	/**
	 * Standalone entry point; it still needs the class to sit in an OSGi bundle, because open
	 * looks up the configuration service through FrameworkUtil.
	 */
	public static void main(String[] args) {
		try {
			ImportMaterialWindow window = new ImportMaterialWindow();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These three widgets are read by runResizeTask on the UI thread when a resize button is
	 * pressed; the combo text is parsed by ScaleMode.fromString.
	 */
	private Text minSizeText;
	private Text maxSizeText;
	private Combo combo;

	public void open() {
		Display display = Display.getDefault();
		TextureComboViewResponse textureComboViewResponse = new TextureComboViewResponse();
		BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ServiceReference<ConfigurationManager> ref = ctx.getServiceReference(ConfigurationManager.class);
        ConfigurationManager configManager = ctx.getService(ref);
		// The URL_CAD_STORE key overrides the service root, falling back to the same default as
		// the field.
		BASE_URL = configManager.getString("URL_CAD_STORE", "https://api.catalogue.example/api/v1");
		
		// The summary is fetched before any widget is built. On failure an error dialog opens on a
		// fresh shell and the method returns without showing the window. ConnectException must be
		// caught first because it is a subclass of IOException.
		try {
			textureComboViewResponse = UtilDTO.parseUrlResposne(new URL(BASE_URL + "/texture-combinations/summary"),
					TextureComboViewResponse.class);
		}catch (ConnectException e) {
			e.printStackTrace();
			MessageDialog.openError(new Shell(display), "Connexion échouée timeout",
					"Impossible de se connecter au zaldalix store."
							+ "Veuillez vérifier l’URL de configuration ou votre connexion Internet.");
			return;
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(new Shell(display), "Connexion échouée",
					"Impossible de se connecter au zaldalix store."
							+ "Veuillez vérifier l’URL de configuration ou votre connexion Internet.");
			return;
		}
		
		// createContents assigns the shell field, and the loop below keeps dispatching events
		// until the user closes it.
		createContents(textureComboViewResponse);
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Builds a toolbar row and a scrollable list below it that holds one bordered row per summary
	 * entry.
	 */
	protected void createContents(TextureComboViewResponse textureComboViewResponse) {
		shell = new Shell();
		shell.setSize(1200, 720);
		shell.setText("Import Material");
		shell.setLayout(new GridLayout(1, false));

		Composite composite = new Composite(shell, SWT.NONE);
		// Eight columns match the eight toolbar controls in order: label, combo, label, text,
		// label, text and two buttons.
		composite.setLayout(new GridLayout(8, false));
		GridData gd_composite = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_composite.heightHint = 32;
		composite.setLayoutData(gd_composite);

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Type de correction");

		combo = new Combo(composite, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("dimension minimale");

		minSizeText = new Text(composite, SWT.BORDER);
		// These defaults match the fallbacks used in runResizeTask when the text is not a number.
		minSizeText.setText("512");
		GridData gd_minSizeText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_minSizeText.widthHint = 71;
		minSizeText.setLayoutData(gd_minSizeText);

		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_2.setText("dimension maximale");

		maxSizeText = new Text(composite, SWT.BORDER);
		maxSizeText.setText("2048");
		GridData gd_maxSizeText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_maxSizeText.widthHint = 59;
		maxSizeText.setLayoutData(gd_maxSizeText);

		Button btnResizeMaterial = new Button(composite, SWT.NONE);
		btnResizeMaterial.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runResizeTask(new File(WorkspaceConfiguration.MATERIALS_FOLDER), "Resizing Materials...");
			}
		});
		btnResizeMaterial.setText("Resize Materials");

		Button btnResize = new Button(composite, SWT.NONE);
		btnResize.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runResizeTask(new File(WorkspaceConfiguration.TEXTURES_FOLDER), "Resizing Textures...");
			}
		});
		btnResize.setText("Resize Textures");

		ScrolledComposite scrolledComposite = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite container = new Composite(scrolledComposite, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		// Generate UI items
		for (TextureComboView comboView : textureComboViewResponse) {
			Composite itemComposite = new Composite(container, SWT.BORDER);
			itemComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			itemComposite.setLayout(new GridLayout(2, false));
			itemComposite.setBackgroundMode(SWT.INHERIT_FORCE);

			Composite contentGrid = new Composite(itemComposite, SWT.NONE);
			contentGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// Three equal columns make the four info labels wrap, so Count lands alone on a second
			// line.
			contentGrid.setLayout(new GridLayout(3, true));

			createInfoLabel(contentGrid, "Type: " + comboView.comboType);
			createInfoLabel(contentGrid, "Source: " + comboView.comboSource);
			createInfoLabel(contentGrid, "Support: " + comboView.comboSupport);
			createInfoLabel(contentGrid, "Count: " + comboView.comboCount);

			Button downloadBtn = new Button(itemComposite, SWT.PUSH);
			downloadBtn.setText("Importer");
			downloadBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
			// The view is stored on the button and read back in the listener, so each button
			// imports its own entry.
			downloadBtn.setData(comboView);
			downloadBtn.addListener(SWT.Selection, e -> {
				TextureComboView selected = (TextureComboView) downloadBtn.getData();
				runDownloadTask(selected);
			});

		}
		// These strings must match the cases in ScaleMode.fromString exactly, or a resize throws
		// IllegalArgumentException; select(0) keeps the combo text from being empty.
		combo.setItems(new String[] { "FixNP2-ToMain", "FixAll-ToSub" });
		combo.select(0);

		container.pack();
		scrolledComposite.setContent(container);
		// The minimum size comes from the packed container, so the scrolled area shows scrollbars
		// instead of squeezing the rows.
		scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	private void createInfoLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Mode and sizes are read here on the UI thread, before forking, because the worker lambda
	 * cannot touch widgets. NumberUtils.toInt returns the default on bad input, so "abc" in the
	 * minimum field gives 512. The upscale factor is fixed at 2.
	 */
	private void runResizeTask(File folder, String taskName) {
		Shell shell = Display.getDefault().getActiveShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		ScaleMode scaleMode = ScaleMode.fromString(combo.getText());
		int minSize = NumberUtils.toInt(minSizeText.getText().strip().trim(), 512);
		int maxSize = NumberUtils.toInt(maxSizeText.getText().strip().trim(), 2048);
		int scaleFactor = 2;

		try {
			// The lambda runs off the UI thread. Checked exceptions are wrapped in
			// InvocationTargetException so the dialog rethrows them here, and the cause check then
			// tells a user cancel apart from a real failure.
			dialog.run(true, true, // fork = true, cancelable = true
					monitor -> {
						monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
						try {
							resize(folder, scaleMode, scaleFactor, minSize, maxSize, monitor);
						} catch (IOException | InterruptedException ex) {
							throw new InvocationTargetException(ex);
						} finally {
							monitor.done();
						}
					});
			// The success message appears only when run returns normally.
			MessageDialog.openInformation(shell, "Succès", "Toutes les images ont été traitées avec succès.");
		} catch (InvocationTargetException | InterruptedException e) {
			Throwable cause = e.getCause();
			if (cause instanceof InterruptedException) {
				MessageDialog.openWarning(shell, "Annulé",
						"L'action a été annulée. Elle sera reprise la prochaine fois, si la reprise est prise en charge.");
			} else {
				MessageDialog.openError(shell, "Error", "Failed to resize textures:\n" + e.getCause().getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Order matters: the crop pass reads what the upscale pass put in __upscaled. In
	 * FIX_NP2_TO_MAIN the temp folder is deleted at the end because the results overwrite the
	 * originals. In the other mode it is kept, so a later run skips files already present there.
	 */
	private void resize(File inputDir, ScaleMode scaleMode, int scaleFactor, int minSize, int maxSize,
			IProgressMonitor monitor) throws IOException, InterruptedException {

		// Directories
		File tempUpscaleDir = new File(inputDir, "__upscaled");
		File outputDir = new File(inputDir, "__cropped");
		tempUpscaleDir.mkdirs();
		outputDir.mkdirs();
		upscaleImages(inputDir, tempUpscaleDir, scaleMode, scaleFactor, minSize, monitor, verbose);
		cropImages(inputDir, tempUpscaleDir, outputDir, scaleMode, maxSize, monitor, verbose);
		if (scaleMode == ScaleMode.FIX_NP2_TO_MAIN)
			deleteDirectoryRecursively(tempUpscaleDir);

	}

	private void upscaleImages(File inputDir, File tempUpscaleDir, ScaleMode scaleMode, int scaleFactor, int minSize,
			IProgressMonitor monitor, boolean verbose) throws IOException, InterruptedException {
		// The upscaling executable is looked up in the configured resize tools folder.
		String realesrganExe = new File(WorkspaceConfiguration.RESIZE_TOOLS, "realesrgan-ncnn-vulkan.exe")
				.getAbsolutePath();
		List<File> imageFiles;
		// The walk is recursive but leaves out the two work folders, so earlier outputs are not
		// processed again. Backslashes are turned into slashes so the check also works on Windows
		// paths. Only names ending in jpg, jpeg or png are kept, in any letter case.
		try (Stream<Path> paths = Files.walk(inputDir.toPath())) {
			imageFiles = paths.filter(path -> {
				String pathStr = path.toString().replace("\\", "/");
				return !(pathStr.contains("/__upscaled/") || pathStr.contains("/__cropped/"));
			}).filter(Files::isRegularFile).map(Path::toFile)
					.filter(f -> f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)")).collect(Collectors.toList());
		}

		int skippedUpscale = 0;
		for (int i = 0; i < imageFiles.size(); i++) {
			// Cancellation is checked once per file, so it takes effect between images, not while
			// an external process is running.
			if (monitor.isCanceled()) {
				System.out.println("❌ Upscaling cancelled.");
				throw new InterruptedException("Upscaling cancelled by user.");
			}

			File inputFile = imageFiles.get(i);
			Path relativePath = inputDir.toPath().relativize(inputFile.toPath());
			// The temp output mirrors the file's subfolder path under __upscaled.
			File outputFile = new File(tempUpscaleDir, relativePath.toString());
			outputFile.getParentFile().mkdirs();
			String folderName = relativePath.getParent() != null ? relativePath.getParent().toString() : "(root)";
			// An existing output means an earlier, possibly cancelled, run already handled this
			// file; this is what lets a rerun resume.
			if (outputFile.exists()) {
				if (verbose)
					System.out.println(
							"⏩ Skipping already upscaled image: " + inputFile.getName() + " in folder: " + folderName);
				skippedUpscale++;
				monitor.subTask("Upscaling " + (i + 1) + "/" + imageFiles.size() + " (Skipped: " + skippedUpscale + ")");
				continue;
			}

			BufferedImage img;
			try {
				img = ImageIO.read(inputFile);
				if (img == null) {
					// No registered reader could decode the file
					System.err.println("❌ Skipping unreadable image (null): " + inputFile.getAbsolutePath());
					skippedUpscale++;
					continue; // Avoid crash
				}
			} catch (IOException e) {
				System.err.println("❌ Failed to read image: " + inputFile.getAbsolutePath());
				skippedUpscale++;
				e.printStackTrace();
				continue;
			}
			outputFile.getParentFile().mkdirs();
			// Cases with minSize 512: 1024x1024 in FixNP2 mode writes nothing, so the crop pass
			// never sees it and the original stays as it is. 768x1024 is large enough, so it is
			// copied unchanged and the crop pass can still cap it at maxSize. 300x800 has one side
			// under 512, so it goes to the upscaler with scale 2.
			boolean isLargeEnough = img.getWidth() >= minSize && img.getHeight() >= minSize;
			boolean isPowerOfTwo = isPowerOfTwo(img.getWidth()) && isPowerOfTwo(img.getHeight());
			if (isLargeEnough) {
				if (scaleMode == ScaleMode.FIX_NP2_TO_MAIN && isPowerOfTwo) {
					if (verbose)
						System.out.println("⏩ Skipping upscale COMPLETELY for : " + inputFile.getName() + " in folder: "
								+ folderName + " (Image is larger than " + minSize + "x" + minSize + ")");
					skippedUpscale++;
					monitor.subTask(
							"Upscaling " + (i + 1) + "/" + imageFiles.size() + " (Skipped: " + skippedUpscale + ")");
				} else {
					// Still copy the file to output if skipping upscale
					Files.copy(inputFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					if (verbose)
						System.out.println("⏩ Skipping upscale for copied instead : " + inputFile.getName()
								+ " in folder: " + folderName + " (Image is larger than " + minSize + "x" + minSize
								+ ")");
					skippedUpscale++;
					monitor.subTask(
							"Upscaling " + (i + 1) + "/" + imageFiles.size() + " (Skipped: " + skippedUpscale + ")");
				}
				continue;

			}
			monitor.subTask("Upscaling " + (i + 1) + "/" + imageFiles.size() + " (Skipped: " + skippedUpscale + ")");
			// Images are upscaled one at a time, since waitFor blocks the worker thread until the
			// external process exits.
			ProcessBuilder upscalePb = new ProcessBuilder(realesrganExe, "-i", inputFile.getAbsolutePath(), "-o",
					outputFile.getAbsolutePath(), "-s", String.valueOf(scaleFactor));
			Process process = upscalePb.start();
			process.waitFor();

			if (verbose)
				System.out.println(
						"✅ Upscaled: " + inputFile.getName() + " in folder: " + folderName + " (" + (i + 1) + "/"
								+ imageFiles.size() + ")");
		}
	}

	private void cropImages(File inputDir, File tempUpscaleDir, File outputDir, ScaleMode scaleMode, int maxSize,
			IProgressMonitor monitor, boolean verbose) throws IOException, InterruptedException {
		// The second external tool takes an input path, an output path and a --max-size limit.
		String resizeExe = new File(WorkspaceConfiguration.RESIZE_TOOLS, "resize.exe").getAbsolutePath();

		List<File> upscaledFiles;
		// No exclusion filter is needed here because only the temp folder is walked.
		try (Stream<Path> paths = Files.walk(tempUpscaleDir.toPath())) {
			upscaledFiles = paths.filter(Files::isRegularFile).map(Path::toFile)
					.filter(f -> f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)")).collect(Collectors.toList());
		}

		for (int i = 0; i < upscaledFiles.size(); i++) {
			if (monitor.isCanceled()) {
				System.out.println("❌ Cropping cancelled.");
				throw new InterruptedException("Cropping cancelled by user.");
			}

			File upscaledFile = upscaledFiles.get(i);
			Path relativePath = tempUpscaleDir.toPath().relativize(upscaledFile.toPath());
			File finalOutputFile;
			// FIX_NP2_TO_MAIN writes the result over the original path in the input folder;
			// FIX_ALL_TO_SUB writes into __cropped and leaves the originals alone.
			if (scaleMode == ScaleMode.FIX_NP2_TO_MAIN) {
				finalOutputFile = new File(inputDir, relativePath.toString());
			} else {
				finalOutputFile = new File(outputDir, relativePath.toString());
			}
			finalOutputFile.getParentFile().mkdirs();

			monitor.subTask("Cropping " + (i + 1) + "/" + upscaledFiles.size());
			ProcessBuilder resizePb = new ProcessBuilder(resizeExe, upscaledFile.getAbsolutePath(),
					finalOutputFile.getAbsolutePath(), "--max-size", String.valueOf(maxSize));
			Process resizeProc = resizePb.start();
			resizeProc.waitFor();
			String folderName = relativePath.getParent() != null ? relativePath.getParent().toString() : "(root)";
			if (verbose)
				System.out.println("✅ Cropped: " + upscaledFile.getName() + " in folder: " + folderName + " ("
						+ (i + 1) + "/" + upscaledFiles.size() + ")");
		}
	}

	/**
	 * Reverse ordering puts deeper paths before their parents, so files and subfolders are deleted
	 * before the folder that holds them; the results of delete are ignored.
	 */
	private void deleteDirectoryRecursively(File directory) throws IOException {
		if (directory.exists()) {
			try (Stream<Path> paths = Files.walk(directory.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/**
	 * x & (x - 1) clears the lowest set bit, so the result is zero only when exactly one bit is
	 * set: 512 & 511 is 0, but 768 & 767 is 512. The x > 0 guard rules out 0 and
	 * Integer.MIN_VALUE, which would also give zero.
	 */
	private boolean isPowerOfTwo(int x) {
		return x > 0 && (x & (x - 1)) == 0;
	}

	private void runDownloadTask(TextureComboView comboView) {
		Shell shell = Display.getDefault().getActiveShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

		try {
			dialog.run(true, true, // fork + cancelable
					monitor -> {
						// Total work is the count from the summary, but worked is called only for
						// newly created materials, so skipped items do not advance the bar.
						monitor.beginTask("Téléchargement des textures...", comboView.getComboCount().intValue());
						try {
							performDownload(comboView, monitor);
						} catch (IOException | InterruptedException ex) {
							throw new InvocationTargetException(ex);
						} finally {
							monitor.done();
						}
					});
		} catch (InvocationTargetException | InterruptedException e) {
			Throwable cause = e.getCause();
			// A cancel inside performDownload arrives wrapped, so the cause is inspected rather
			// than the outer exception.
			if (cause instanceof InterruptedException) {
				MessageDialog.openWarning(shell, "Annulé",
						"L'action a été annulée. Elle sera reprise la prochaine fois, si la reprise est prise en charge.");
			} else {
				MessageDialog.openError(shell, "Erreur", "Échec de l'importation :\n" + cause.getMessage());
				cause.printStackTrace();
			}
		}
	}

	/**
	 * The library is saved once after the loop. A cancel throws before that save and before the
	 * summary is shown.
	 */
	private void performDownload(TextureComboView comboView, IProgressMonitor monitor)
			throws IOException, InterruptedException {
		String requestUrl = buildTextureCombinationRequestUrl(BASE_URL, comboView);
		int skipped = 0;
		int downloaded = 0;
		TextureCombinationResponse textureCombinationResponse = UtilDTO.parseUrlResposne(new URL(requestUrl),
				TextureCombinationResponse.class);

		for (int i = 0; i < textureCombinationResponse.size(); i++) {
			if (monitor.isCanceled())
				throw new InterruptedException("Téléchargement annulé par l'utilisateur");

			TextureCombination textureCombination = textureCombinationResponse.get(i);
			monitor.subTask("Téléchargement " + (i + 1) + "/" + textureCombinationResponse.size() + " : "
					+ textureCombination.label);

			// Matching on import ID makes a re-import skip combinations already in the library, so
			// a cancelled import can be run again.
			if (materialExists(textureCombination)) {
				skipped++;
				continue;
			}

			Material newMaterial = createMaterial(textureCombination);
			addMaterialToSystem(newMaterial);
			downloaded++;
			monitor.worked(1);
		}

		ResourceManagers.getIntance().saveLibraryResource();
		showDownloadSummary(downloaded, skipped);
	}

	private boolean materialExists(TextureCombination textureCombination) {
		// Compares each library material's import ID with the combination's id.
		return ResourceManagers.getIntance().getMaterials().stream().anyMatch(m -> m.getImportID() == textureCombination.getId());
	}

	private void addMaterialToSystem(Material material) {
		ResourceManagers.getIntance().getSystemMaterialGroup().getMaterial().add(material);
	}

	private Material createMaterial(TextureCombination textureCombination) {
		Material materialWeb = new MaterialImpl();
		// The image is optional; without one the material is still created with all other fields
		// set.
		if (textureCombination.texture.getImage() != null) {
			Path imagePath = downloadImage(textureCombination);
			// A failed download yields no path; the material is kept without image
			if (imagePath != null)
				materialWeb.setImage(imagePath.toString());
		}

		materialWeb.setEpaisseur(textureCombination.thickness.value);
		materialWeb.setName(textureCombination.label);
		// Every imported material gets grain direction and texture application set to true.
		materialWeb.setSensFil(true);
		materialWeb.setApplyTexture(true);
		materialWeb.setImportID(textureCombination.getId());

		materialWeb.setFabricant(getOrCreateFabricant(textureCombination));
		materialWeb.setFinition(getOrCreateFinition(textureCombination));
		materialWeb.setNature_type(getOrCreateNature(textureCombination));

		return materialWeb;
	}

	/**
	 * Looks up a maker whose name matches the texture source, ignoring case. A missing one is
	 * created, added and saved at once, so later combinations in the same run find it instead of
	 * creating duplicates.
	 */
	private Fournisseur_fabricant getOrCreateFabricant(TextureCombination textureCombination) {
		return ResourceManagers.getIntance().getGestion().getFabricants().getFabricants().stream()
				.filter(f -> f.getName().equalsIgnoreCase(textureCombination.texture.source)).findFirst()
				.orElseGet(() -> {
					Fournisseur_fabricantImpl fournisseur = new Fournisseur_fabricantImpl();
					fournisseur.setName(textureCombination.texture.source);
					ResourceManagers.getIntance().getGestion().getFabricants().getFabricants().add(fournisseur);
					ResourceManagers.getIntance().saveLibraryResource();
					return fournisseur;
				});
	}

	/**
	 * Same find-or-create rule, keyed on the texture type against the finish list.
	 */
	private Finition getOrCreateFinition(TextureCombination textureCombination) {
		return ResourceManagers.getIntance().getGestion().getFinitions().getFinitions().stream()
				.filter(f -> f.getName().equalsIgnoreCase(textureCombination.texture.type)).findFirst()
				.orElseGet(() -> {
					FinitionImpl finition = new FinitionImpl();
					finition.setName(textureCombination.texture.type);
					ResourceManagers.getIntance().getGestion().getFinitions().getFinitions().add(finition);
					ResourceManagers.getIntance().saveLibraryResource();
					return finition;
				});
	}

	/**
	 * Same find-or-create rule, keyed on the support name against the panel nature list.
	 */
	private Nature_panneaux getOrCreateNature(TextureCombination textureCombination) {
		return ResourceManagers.getIntance().getGestion().getNaturePanneaux().getNatures().stream()
				.filter(nature -> nature.getName().equalsIgnoreCase(textureCombination.support.name)).findFirst()
				.orElseGet(() -> {
					Nature_panneauxImpl type = new Nature_panneauxImpl();
					type.setName(textureCombination.support.name);
					ResourceManagers.getIntance().getGestion().getNaturePanneaux().getNatures().add(type);
					ResourceManagers.getIntance().saveLibraryResource();
					return type;
				});
	}

	private void showDownloadSummary(int downloaded, int skipped) {
		String message = String.format("Download complete!\nDownloaded: %d\nSkipped: %d", downloaded, skipped);

		// asyncExec posts the dialog to the UI thread, because this method is called from the
		// worker thread.
		Display.getDefault().asyncExec(() -> MessageDialog.openInformation(Display.getDefault().getActiveShell(),
				"Download Summary", message));
	}

	/**
	 * The file name is the last segment of the raw URL, so one ending in /img/oak.png is written
	 * to TEXTURES_FOLDER/oak.png, overwriting any file with that name. Empty names, such as from a
	 * URL ending in "/", are rejected, as are names that normalize to the folder itself or outside
	 * it, such as "..". Any IOException is logged and gives null.
	 */
	private Path downloadImage(TextureCombination textureCombination) {
		String imageUrl = textureCombination.getTexture().getImage().getRowUrl();
		try {

			String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
			Path destinationPath = Paths.get(WorkspaceConfiguration.TEXTURES_FOLDER, fileName);
			Path texturesDir = Paths.get(WorkspaceConfiguration.TEXTURES_FOLDER).toAbsolutePath().normalize();
			Path resolvedDestination = destinationPath.toAbsolutePath().normalize();
			if (fileName.isEmpty() || !resolvedDestination.startsWith(texturesDir)
					|| resolvedDestination.equals(texturesDir)) {
				throw new IOException("Invalid image file name: " + fileName);
			}
			URL url = new URL(imageUrl);
			try (InputStream in = url.openStream()) {
				Files.createDirectories(destinationPath.getParent());
				Files.copy(in, destinationPath, StandardCopyOption.REPLACE_EXISTING);
			}
			String label = textureCombination.getTexture().getName() + " "
					+ textureCombination.getTexture().getSource();
			// Records a "name source" label for the downloaded file through
			// SingleImageItemLabelProvider.
			SingleImageItemLabelProvider.getInstance().setFileLabelProperty(destinationPath, label);
			return destinationPath;
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Failed to download image: " + e.getMessage());
			return null;
		}

	}

	/**
	 * The support id is appended as it is, while type and source are URL-encoded as UTF-8, so a
	 * type "Bois massif" becomes textureType=Bois+massif.
	 */
	public String buildTextureCombinationRequestUrl(String baseUrl, TextureComboView textureComboView) {
		// Start building the URL
		StringBuilder requestUrlBuilder = new StringBuilder();
		requestUrlBuilder.append(baseUrl).append("/texture-combinations/filter?")
				.append("supportId=").append(textureComboView.comboSupportId).append("&")

				.append("textureType=").append(URLEncoder.encode(textureComboView.comboType, StandardCharsets.UTF_8)).append("&")

				.append("textureSource=").append(URLEncoder.encode(textureComboView.comboSource, StandardCharsets.UTF_8));

		return requestUrlBuilder.toString();
	}
	/**
	 * Maps the combo labels to the two resize modes; any other text throws.
	 */
	private enum ScaleMode {
		FIX_NP2_TO_MAIN, FIX_ALL_TO_SUB;

		public static ScaleMode fromString(String mode) {
			switch (mode) {
			case "FixNP2-ToMain":
				return FIX_NP2_TO_MAIN;
			case "FixAll-ToSub":
				return FIX_ALL_TO_SUB;
			default:
				throw new IllegalArgumentException("Unknown scale mode: " + mode);
			}
		}
	}
	/**
	 * When true, upscaleImages and cropImages print a line per file to standard output.
	 */
	private static final boolean verbose = true;
}
