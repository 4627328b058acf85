/*
 * Builds an HTML page describing one kitchen element, writes it to a reporting folder and can open
 * it in the system browser. generate picks the file name and folder, and html assembles three
 * tables: dimensions, the mechanic design's public parameters, and every piece found under the
 * design object. The helpers row, mm and escape format each cell, so every value passes through
 * escape before reaching the page.
 */
package reporting.htmlReporting;

import dressing.model.DesignObject3D;
import dressing.model.Piece2D;
import dressing.model.ProjectManager;

import melrorio.object3d.KitchenElement;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import param.MechanicDesign;
import param.MechanicPublicParam;

/** HTML report of one kitchen element: name, dimensions, design parameters and pieces (sizes, materials). */
public class ElementReport {
	private final KitchenElement element;

	public ElementReport(KitchenElement element) {
		this.element = element;
	}

	/** Writes &lt;project&gt;/reporting/&lt;element&gt;.html; open: show it in the system browser when there is one. */
	public void generate(boolean open) {
		DesignObject3D design = element.getDesignObject();
		// Falls back from the element's name to its design's name, then to the literal "element".
		String name = element.getName() != null ? element.getName() : design != null ? design.getName() : "element";
		String directory = ProjectManager.getManager().getCurrentProjectDirectory();
		if (directory == null)
			directory = System.getProperty("java.io.tmpdir");
		// Characters not allowed in file names are replaced, so a name like "A/B" becomes
		// "A_B.html".
		File file = new File(directory + File.separator + "reporting", name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".html");
		try {
			// A failed mkdirs is not checked here; writeString then fails with an IOException and
			// the catch reports it.
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), html(name, design), StandardCharsets.UTF_8);
			System.out.println("element report written: " + file.getAbsolutePath());
		} catch (IOException e) {
			System.err.println("element report not written: " + file.getAbsolutePath() + " (" + e + ")");
			// Returning here skips opening the browser on a file that was not written.
			return;
		}
		if (open && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			// Browsing runs on its own thread, so generate returns without waiting for the browser
			// to launch.
			new Thread(() -> {
				try {
					Desktop.getDesktop().browse(file.toURI());
				} catch (IOException | RuntimeException e) {
					System.err.println("cannot open " + file + ": " + e);
				}
			}, "open element report").start();
		}
	}

	private String html(String name, DesignObject3D design) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(escape(name)).append("</title>\n")
				.append("<style>body{font-family:sans-serif}table{border-collapse:collapse}td,th{border:1px solid #999;padding:3px 8px}th{background:#eee}</style>\n")
				.append("</head><body>\n<h1>").append(escape(name)).append("</h1>\n");

		html.append("<h2>Dimensions (mm)</h2>\n<table><tr><th>Longueur</th><th>Hauteur</th><th>Profondeur</th></tr>\n");
		// With a design, its outer sizes are shown as they are; without one, the real-world
		// dimension is multiplied by 1000 to fit the mm heading.
		if (design != null)
			row(html, mm(design.getLongeurext()), mm(design.getHauteurext()), mm(design.getProfondeurext()));
		else
			row(html, mm(element.getRealWorldDimension().x * 1000), mm(element.getRealWorldDimension().y * 1000),
					mm(element.getRealWorldDimension().z * 1000));
		html.append("</table>\n");

		MechanicDesign mechanicDesign = element.getMechanicDesign();
		if (mechanicDesign != null) {
			html.append("<h2>Conception : ").append(escape(mechanicDesign.getName())).append("</h2>\n")
					.append("<table><tr><th>Paramètre</th><th>Valeur</th></tr>\n");
			for (MechanicPublicParam param : mechanicDesign.getPublicParams()) {
				// The label is the user label, falling back to the description; the value is the
				// non-empty default, else the type-definition element's key, else blank.
				String label = param.getUserlabel() != null ? param.getUserlabel() : param.getDescription();
				String value = param.getDefaultvalue() != null && !param.getDefaultvalue().isEmpty() ? param.getDefaultvalue()
						: param.getTypedefelement() != null ? param.getTypedefelement().getKey() : "";
				row(html, label, value);
			}
			html.append("</table>\n");
		}

		List<Piece2D> pieces = new ArrayList<>();
		// With no design, the list stays empty and the table shows "Pièces (0)" with no rows.
		if (design != null)
			collectPieces(design, pieces);
		html.append("<h2>Pièces (").append(pieces.size()).append(")</h2>\n")
				.append("<table><tr><th>#</th><th>Pièce</th><th>Longueur</th><th>Hauteur</th><th>Profondeur</th><th>Matériau</th></tr>\n");
		int i = 1;
		for (Piece2D piece : pieces) {
			// A material type's material takes precedence over the piece's own material; with
			// neither, the cell is blank.
			String material = piece.getMaterialType() != null && piece.getMaterialType().getMaterial() != null
					? piece.getMaterialType().getMaterial().getName()
					: piece.getMaterial() != null ? piece.getMaterial().getName() : "";
			row(html, String.valueOf(i++), piece.getName(), mm(piece.getLongeurext()), mm(piece.getHauteurext()),
					mm(piece.getProfondeurext()), material);
		}
		html.append("</table>\n</body></html>\n");
		return html.toString();
	}

	private static void collectPieces(DesignObject3D object, List<Piece2D> pieces) {
		// Depth-first over children in their stored order; a Piece2D is added without searching
		// beneath it, and any other child is searched recursively.
		for (DesignObject3D child : object.getChilds()) {
			if (child instanceof Piece2D)
				pieces.add((Piece2D) child);
			else
				collectPieces(child, pieces);
		}
	}

	/**
	 * Each cell is escaped, and a null cell becomes an empty td.
	 */
	private static void row(StringBuilder html, String... cells) {
		html.append("<tr>");
		for (String cell : cells)
			html.append("<td>").append(escape(cell)).append("</td>");
		html.append("</tr>\n");
	}

	private static String mm(double value) {
		// Whole values print with no decimals, so 600.0 gives "600", while 12.34 gives "12.3";
		// Locale.ROOT keeps the decimal point regardless of the system locale.
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.1f", value);
	}

	private static String escape(String text) {
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped a second time.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
