/*
 * Holds a JSON array of texture combination groups; the subclass fixes the element type for
 * Jackson.
 */
package dressing.util.dto;

import java.util.ArrayList;

// answer of GET texture-combinations/summary
public class TextureComboViewResponse extends ArrayList<TextureComboView> {
	private static final long serialVersionUID = 1L;
}
