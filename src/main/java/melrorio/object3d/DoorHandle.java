package melrorio.object3d;

import com.badlogic.gdx.math.Vector3;

import java.io.File;
import java.util.UUID;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import melrorio.shaders.PbrMaterial;

/**
 * A facade handle: its catalogue model, finish and price, size in metres, place on the door (relative position
 * {horizontal, vertical}, each -1, 0 or 1 for left/bottom, centre, right/top) and rotation (0 horizontal, 90 vertical).
 */
public class DoorHandle {
	private UUID modelId;
	private ObjectModel model;
	private PbrMaterial material;
	private String name;
	private double price;
	private String previewPath;
	private Image previewImg;
	private final Vector3 dimension = new Vector3();
	private final int[] relativePosition = new int[2];
	private int rotation;

	public DoorHandle() {
	}

	/** A copy of another handle (same model and finish; own size, place and rotation). */
	DoorHandle(DoorHandle other) {
		modelId = other.modelId;
		model = other.model;
		material = other.material;
		name = other.name;
		price = other.price;
		previewPath = other.previewPath;
		dimension.set(other.dimension);
		setRelativePosition(other.relativePosition[0], other.relativePosition[1]);
		rotation = other.rotation;
	}

	public UUID getModelId() {
		return modelId;
	}

	public void setModelId(UUID modelId) {
		this.modelId = modelId;
	}

	public ObjectModel getModel() {
		return model;
	}

	public void setModel(ObjectModel model) {
		this.model = model;
	}

	public PbrMaterial getMaterial() {
		return material;
	}

	public void setMaterial(PbrMaterial material) {
		this.material = material;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPreviewPath() {
		return previewPath;
	}

	public void setPreviewPath(String previewPath) {
		// A changed or cleared path disposes the loaded image. The same path keeps it.
		if (previewPath == null || !previewPath.equals(this.previewPath)) {
			if (previewImg != null)
				previewImg.dispose();
			previewImg = null;
		}
		this.previewPath = previewPath;
	}

	/** The preview picture loaded from the preview path (null when there is no such file). */
	public Image getPreviewImg() {
		// Loaded once and owned by this handle, which disposes it on a path change. Callers must
		// not dispose it.
		if (previewImg == null && previewPath != null && new File(previewPath).isFile())
			previewImg = new Image(Display.getDefault(), previewPath);
		return previewImg;
	}

	/**
	 * The live vector: changing it resizes the handle.
	 */
	public Vector3 getDimension() {
		return dimension;
	}

	public void setDimension(float x, float y, float z) {
		dimension.set(x, y, z);
	}

	/**
	 * The live array: writing into it moves the handle.
	 */
	public int[] getRelativePosition() {
		return relativePosition;
	}

	public void setRelativePosition(int h, int v) {
		relativePosition[0] = h;
		relativePosition[1] = v;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int degrees) {
		rotation = degrees;
	}

	/** Its name, as the handle lists show it. */
	@Override
	public String toString() {
		return name;
	}
}
