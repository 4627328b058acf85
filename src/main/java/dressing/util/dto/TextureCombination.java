/*
 * The nested static classes mirror the nesting of one store record, so an image URL is reached as
 * getTexture().getImage().getRowUrl(). Jackson leaves a part null when the record lacks it, and
 * UtilDTO's mapper skips JSON properties that have no field here.
 */
package dressing.util.dto;

// a ready-made material of the store: a texture on a support of some thickness (mm)
public class TextureCombination {
	private long id;
	public String label;
	public Texture texture;
	public Thickness thickness;
	public Support support;

	public long getId() {
		return id;
	}

	public Texture getTexture() {
		return texture;
	}

	public static class Texture {
		public String source;
		public String type;
		private String name;
		private Image image;

		public String getName() {
			return name;
		}

		public String getSource() {
			return source;
		}

		public Image getImage() {
			return image;
		}
	}

	public static class Image {
		private String rowUrl;

		public String getRowUrl() {
			return rowUrl;
		}
	}

	public static class Thickness {
		public double value;
	}

	public static class Support {
		public String name;
	}
}
