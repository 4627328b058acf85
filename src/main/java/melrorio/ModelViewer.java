package melrorio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;

import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3D;
import melrorio.object3d.Object3DFactory;
import melrorio.shaders.SceneShader;

import java.nio.ByteBuffer;
import java.util.List;

/** Off-screen renderer (GL thread): draws objects with the scene shader into a FrameBuffer and reads the image back. */
public class ModelViewer implements Disposable {
	private final FrameBuffer frameBuffer;
	private final SceneShader shader;
	private final ModelBatch batch;

	/** A frame of `height` pixels and height x aspectRatio pixels wide. */
	public ModelViewer(int height, float aspectRatio) {
		int width = Math.max(1, Math.round(height * aspectRatio));
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true);
		shader = new SceneShader();
		shader.init();
		batch = new ModelBatch(new ShaderProvider() {
			@Override
			public Shader getShader(Renderable renderable) {
				return shader;
			}

			@Override
			public void dispose() {
			}
		});
	}

	/** Renders the objects seen by the camera on a white background; returns the image (top row first), owned by the caller. */
	public Pixmap render(List<Object3D> renderables, Camera camera) {
		int width = frameBuffer.getWidth(), height = frameBuffer.getHeight();
		frameBuffer.begin();
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		batch.begin(camera);
		for (Object3D object : renderables)
			batch.render(object);
		batch.end();
		Pixmap frame = ScreenUtils.getFrameBufferPixmap(0, 0, width, height);
		frameBuffer.end();
		// GL rows start at the bottom: flip them
		Pixmap image = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		ByteBuffer source = frame.getPixels();
		ByteBuffer target = image.getPixels();
		byte[] row = new byte[width * 4];
		for (int y = 0; y < height; y++) {
			source.position((height - 1 - y) * row.length);
			source.get(row);
			target.position(y * row.length);
			target.put(row);
		}
		source.position(0);
		target.position(0);
		frame.dispose();
		return image;
	}

	/** Renders one kitchen element alone, seen from its centre + cameraOffset (metres). */
	public Pixmap render(KitchenElement element, Vector3 cameraOffset) {
		Object3D object = Object3DFactory.create3DObject(element);
		object.calculateProperties();
		object.calculateEffectiveBoundingBox();
		object.updatePosition();
		object.calculateProperties();
		Vector3 center = object.getPosition().cpy();
		PerspectiveCamera camera = new PerspectiveCamera(45, frameBuffer.getWidth(), frameBuffer.getHeight());
		camera.position.set(center).add(cameraOffset);
		camera.up.set(0, 1, 0);
		camera.lookAt(center);
		camera.near = 0.05f;
		camera.far = 100f;
		camera.update();
		try {
			return render(List.of(object), camera);
		} finally {
			object.model.dispose();
			object.cleanUp();
		}
	}

	public FrameBuffer getFrameBuffer() {
		return frameBuffer;
	}

	@Override
	public void dispose() {
		batch.dispose();
		shader.dispose();
		frameBuffer.dispose();
	}
}
