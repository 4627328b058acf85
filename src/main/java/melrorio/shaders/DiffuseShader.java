/*
 * Draws meshes in one colour each, shaded by a fixed directional light. init() compiles the
 * program. begin() stores the camera, sends its combined matrix and sets depth test on, culling
 * off and blending off. render() takes the colour from the material's diffuse attribute, or white,
 * and the model matrix from the world transform. getProgram() lets tools draw raw meshes with the
 * same program, re-binding it and re-sending the camera matrix from the last begin(). end()
 * unbinds the program.
 */
package melrorio.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Plain diffuse shader of the object editor. Its program takes the uniforms "color" (vec4) and "model" (mat4)
 * and the attribute a_position, so that tools (box outline, selection boundaries) draw raw meshes with it;
 * the camera matrix (u_projViewTrans) is set by the shader.
 */
public class DiffuseShader implements Shader {
	/**
	 * The normal is turned by the upper 3x3 of the model matrix, so translation does not affect
	 * it.
	 */
	private static final String VERTEX = ""
			+ "attribute vec3 a_position;\n"
			+ "attribute vec3 a_normal;\n"
			+ "uniform mat4 u_projViewTrans;\n"
			+ "uniform mat4 model;\n"
			+ "varying vec3 v_normal;\n"
			+ "void main() {\n"
			+ "  v_normal = mat3(model[0].xyz, model[1].xyz, model[2].xyz) * a_normal;\n"
			+ "  gl_Position = u_projViewTrans * model * vec4(a_position, 1.0);\n"
			+ "}\n";

	/**
	 * A mesh without a_normal reads the GL default attribute value, whose xyz is zero, so it gets
	 * full light. Otherwise abs(dot) lights front and back faces alike, from 0.35 when
	 * perpendicular to the light up to 1.0 when facing it.
	 */
	private static final String FRAGMENT = ""
			+ "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
			+ "uniform vec4 color;\n"
			+ "varying vec3 v_normal;\n"
			+ "void main() {\n"
			+ "  float light = 1.0;\n"
			+ "  if (length(v_normal) > 0.01) {\n"
			+ "    vec3 n = normalize(v_normal);\n"
			+ "    light = 0.35 + 0.65 * abs(dot(n, normalize(vec3(0.4, 1.0, 0.6))));\n"
			+ "  }\n"
			+ "  gl_FragColor = vec4(color.rgb * light, color.a);\n"
			+ "}\n";

	private ShaderProgram program;
	private Camera camera;

	@Override
	public void init() {
		program = new ShaderProgram(VERTEX, FRAGMENT);
		if (!program.isCompiled())
			throw new GdxRuntimeException("DiffuseShader: " + program.getLog());
	}

	/** The program, with the camera matrix of the last rendering pass brought up to date. */
	public ShaderProgram getProgram() {
		// Before the first begin() the camera is null, so the program is returned without binding
		// and without a camera matrix.
		if (camera != null) {
			program.bind();
			program.setUniformMatrix(program.getUniformLocation("u_projViewTrans"), camera.combined);
		}
		return program;
	}

	@Override
	public int compareTo(Shader other) {
		return 0;
	}

	@Override
	public boolean canRender(Renderable instance) {
		return true;
	}

	@Override
	public void begin(Camera camera, RenderContext context) {
		this.camera = camera;
		program.bind();
		program.setUniformMatrix(program.getUniformLocation("u_projViewTrans"), camera.combined);
		context.setDepthTest(GL20.GL_LEQUAL);
		context.setDepthMask(true);
		context.setCullFace(0);
		context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void render(Renderable renderable) {
		// A missing material or a missing diffuse colour both fall back to white.
		ColorAttribute diffuse = renderable.material == null ? null
				: (ColorAttribute) renderable.material.get(ColorAttribute.Diffuse);
		if (diffuse == null)
			program.setUniformf(program.getUniformLocation("color"), 1, 1, 1, 1);
		else
			program.setUniformf(program.getUniformLocation("color"), diffuse.color);
		program.setUniformMatrix(program.getUniformLocation("model"), renderable.worldTransform);
		renderable.meshPart.render(program);
	}

	@Override
	public void end() {
		Gdx.gl.glUseProgram(0);
	}

	@Override
	public void dispose() {
		program.dispose();
	}
}
