package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

/** Reads what the last frame drew under a screen point. */
public final class ScreenUtilities {

	private static final FloatBuffer depth = BufferUtils.newFloatBuffer(1);

	/** Window depth (0 near .. 1 far) at a GL pixel (origin bottom-left). */
	public static float getDepthFromBuffer(int x, int y) {
		depth.clear();
		Gdx.gl.glReadPixels(x, y, 1, 1, GL20.GL_DEPTH_COMPONENT, GL20.GL_FLOAT, depth);
		return depth.get(0);
	}

	/** The world point drawn under a screen point (origin top-left). */
	public static Vector3 getRealWorldPoint(int screenX, int screenY, Camera camera) {
		float z = getDepthFromBuffer(screenX, Gdx.graphics.getHeight() - 1 - screenY);
		return camera.unproject(new Vector3(screenX, screenY, z));
	}
}
