/*
 * Subclassing ArrayList gives Jackson a concrete class for a top-level JSON array of combinations.
 */
package dressing.util.dto;

import java.util.ArrayList;

// answer of GET texture-combinations/filter
public class TextureCombinationResponse extends ArrayList<TextureCombination> {
	private static final long serialVersionUID = 1L;
}
