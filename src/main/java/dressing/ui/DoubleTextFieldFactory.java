/*
 * Builds SWT text fields that refuse any edit leaving a non-decimal text, and normalises such
 * text.
 */
package dressing.ui;

import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

// text fields that accept decimal numbers only
public final class DoubleTextFieldFactory {
	private static final Pattern DECIMAL = Pattern.compile("-?\\d*(\\.\\d*)?");

	public static Text createDoubleTextField(Composite parent, int style) {
		Text text = new Text(parent, style);
		// Builds the text as it would be after the edit (range start to end replaced by e.text)
		// and cancels the edit when it fails the pattern; partial input such as "", "-", "." or
		// "12." passes.
		text.addVerifyListener(e -> {
			String old = text.getText();
			String result = old.substring(0, e.start) + e.text + old.substring(e.end);
			e.doit = DECIMAL.matcher(result).matches();
		});
		return text;
	}

	// "007.50" -> "7.50", "-00.5" -> "-0.5", "" -> "0"
	public static String cleanLeadingZeros(String value) {
		String s = value == null ? "" : value.trim();
		boolean negative = s.startsWith("-");
		if (negative)
			s = s.substring(1);
		int i = 0;
		// Stops at the last character or before a zero followed by a dot: "007.50" stops at "7",
		// "00.5" at "0.5".
		while (i < s.length() - 1 && s.charAt(i) == '0' && s.charAt(i + 1) != '.')
			i++;
		s = s.substring(i);
		if (s.endsWith("."))
			s = s.substring(0, s.length() - 1);
		if (s.isEmpty())
			return "0";
		if (s.startsWith("."))
			s = "0" + s;
		// A negative zero such as "-0.0" comes back as "0.0", without the sign.
		return negative && !s.matches("0(\\.0*)?") ? "-" + s : s;
	}
}
