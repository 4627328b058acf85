/*
 * Lights the 3D room with a GGX specular term plus a diffuse term, over the albedo made of the
 * material's diffuse colour times its texture. init() also builds a 1x1 white texture, used as the
 * map when a material has none, so textured and untextured meshes share one path. begin() sends
 * per-pass uniforms, including quotations mode, and keeps the RenderContext. render() reads the
 * material's colour, texture and blending and sends per-object uniforms. setQuotsMode takes effect
 * at the next begin().
 */
package melrorio.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * The shader of the 3D room: Cook-Torrance (GGX) lighting of the albedo (colour x map) of any material
 * (PbrMaterial or plain diffuse colour/texture) under two directional lights and a sky/ground ambient.
 * Quotations mode washes the colours out so that the dimension lines drawn over the scene stand out.
 */
public class SceneShader implements Shader {
	/**
	 * Flags replace missing attributes: without normals v_normal is zero, so the albedo is shown
	 * unlit, and without UVs the map is sampled at its centre.
	 */
	private static final String VERTEX = ""
			+ "attribute vec3 a_position;\n"
			+ "attribute vec3 a_normal;\n"
			+ "attribute vec2 a_texCoord0;\n"
			+ "uniform mat4 u_projViewTrans;\n"
			+ "uniform mat4 u_worldTrans;\n"
			+ "uniform mat3 u_normalMatrix;\n"
			+ "uniform float u_hasNormal;\n"
			+ "uniform float u_hasUV;\n"
			+ "varying vec3 v_position;\n"
			+ "varying vec3 v_normal;\n"
			+ "varying vec2 v_uv;\n"
			+ "void main() {\n"
			+ "  vec4 world = u_worldTrans * vec4(a_position, 1.0);\n"
			+ "  v_position = world.xyz;\n"
			+ "  v_normal = u_hasNormal > 0.5 ? u_normalMatrix * a_normal : vec3(0.0);\n"
			+ "  v_uv = u_hasUV > 0.5 ? a_texCoord0 : vec2(0.5);\n"
			+ "  gl_Position = u_projViewTrans * world;\n"
			+ "}\n";

	/**
	 * Albedo is raised to the power 2.2 before lighting and back to 1/2.2 after clamping. The
	 * normal is flipped toward the viewer, so back faces are lit like front ones. With ROUGHNESS
	 * 0.6, a2 is 0.6^4 ≈ 0.13 and k is 1.6²/8 = 0.32 for every material. Quotations mode mixes 55%
	 * toward white, so a channel of 0.2 becomes 0.2 + 0.55 × 0.8 = 0.64.
	 */
	private static final String FRAGMENT = ""
			+ "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
			+ "uniform sampler2D u_albedoMap;\n"
			+ "uniform vec4 u_albedo;\n"
			+ "uniform vec3 u_cameraPosition;\n"
			+ "uniform float u_quotsMode;\n"
			+ "varying vec3 v_position;\n"
			+ "varying vec3 v_normal;\n"
			+ "varying vec2 v_uv;\n"
			+ "const float PI = 3.14159265;\n"
			+ "const float ROUGHNESS = 0.6;\n"
			+ "const float METALLIC = 0.0;\n"
			+ "vec3 light(vec3 N, vec3 V, vec3 L, vec3 radiance, vec3 albedo, vec3 F0) {\n"
			+ "  vec3 H = normalize(V + L);\n"
			+ "  float NdotL = max(dot(N, L), 0.0);\n"
			+ "  float NdotV = max(dot(N, V), 0.001);\n"
			+ "  float a2 = pow(ROUGHNESS, 4.0);\n"
			+ "  float NdotH = max(dot(N, H), 0.0);\n"
			+ "  float d = NdotH * NdotH * (a2 - 1.0) + 1.0;\n"
			+ "  float D = a2 / (PI * d * d);\n"
			+ "  float k = (ROUGHNESS + 1.0) * (ROUGHNESS + 1.0) / 8.0;\n"
			+ "  float G = NdotV / (NdotV * (1.0 - k) + k) * NdotL / (NdotL * (1.0 - k) + k);\n"
			+ "  vec3 F = F0 + (1.0 - F0) * pow(1.0 - max(dot(H, V), 0.0), 5.0);\n"
			+ "  vec3 specular = D * G * F / (4.0 * NdotV * max(NdotL, 0.001));\n"
			+ "  vec3 kD = (vec3(1.0) - F) * (1.0 - METALLIC);\n"
			+ "  return (kD * albedo / PI + specular) * radiance * NdotL;\n"
			+ "}\n"
			+ "void main() {\n"
			+ "  vec4 base = texture2D(u_albedoMap, v_uv) * u_albedo;\n"
			+ "  vec3 albedo = pow(base.rgb, vec3(2.2));\n"
			+ "  vec3 color;\n"
			+ "  if (length(v_normal) < 0.01) {\n"
			+ "    color = albedo;\n"
			+ "  } else {\n"
			+ "    vec3 N = normalize(v_normal);\n"
			+ "    vec3 V = normalize(u_cameraPosition - v_position);\n"
			+ "    if (dot(N, V) < 0.0) N = -N;\n"
			+ "    vec3 F0 = mix(vec3(0.04), albedo, METALLIC);\n"
			+ "    color = light(N, V, normalize(vec3(0.4, 1.0, 0.6)), vec3(2.6), albedo, F0);\n"
			+ "    color += light(N, V, normalize(vec3(-0.6, 0.5, -0.5)), vec3(0.8), albedo, F0);\n"
			+ "    vec3 ambient = mix(vec3(0.16, 0.15, 0.13), vec3(0.32, 0.33, 0.36), N.y * 0.5 + 0.5);\n"
			+ "    color += ambient * albedo;\n"
			+ "  }\n"
			+ "  color = pow(clamp(color, 0.0, 1.0), vec3(1.0 / 2.2));\n"
			+ "  if (u_quotsMode > 0.5) color = mix(color, vec3(1.0), 0.55);\n"
			+ "  gl_FragColor = vec4(color, base.a);\n"
			+ "}\n";

	private ShaderProgram program;
	/**
	 * Bound when a material has no diffuse texture, so texture2D returns 1 and u_albedo alone sets
	 * the colour.
	 */
	private Texture white;
	/**
	 * Context of the current pass, kept from begin() because render() sets blending and binds
	 * textures through it.
	 */
	private RenderContext context;
	private boolean quotsMode;
	/**
	 * Reused by every render call instead of allocating a matrix per renderable.
	 */
	private final Matrix3 normalMatrix = new Matrix3();

	@Override
	public void init() {
		program = new ShaderProgram(VERTEX, FRAGMENT);
		if (!program.isCompiled())
			throw new GdxRuntimeException("SceneShader: " + program.getLog());
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(1, 1, 1, 1);
		pixmap.fill();
		white = new Texture(pixmap);
		// The pixels are uploaded when the Texture is created, so the pixmap can be disposed right
		// away.
		pixmap.dispose();
	}

	/** Quotations mode: colours washed out while the 3D dimension lines are shown. */
	public void setQuotsMode(boolean quotsMode) {
		this.quotsMode = quotsMode;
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
		this.context = context;
		program.bind();
		program.setUniformMatrix(program.getUniformLocation("u_projViewTrans"), camera.combined);
		program.setUniformf(program.getUniformLocation("u_cameraPosition"), camera.position);
		// Camera and mode uniforms are sent once per pass and hold for every renderable until
		// end().
		program.setUniformf(program.getUniformLocation("u_quotsMode"), quotsMode ? 1f : 0f);
		context.setDepthTest(GL20.GL_LEQUAL);
		context.setDepthMask(true);
		context.setCullFace(0);
	}

	@Override
	public void render(Renderable renderable) {
		Material material = renderable.material;
		// prepare() runs before the diffuse attributes are read below.
		if (material instanceof PbrMaterial)
			((PbrMaterial) material).prepare();
		ColorAttribute color = material == null ? null : (ColorAttribute) material.get(ColorAttribute.Diffuse);
		TextureAttribute map = material == null ? null : (TextureAttribute) material.get(TextureAttribute.Diffuse);
		BlendingAttribute blending = material == null ? null : (BlendingAttribute) material.get(BlendingAttribute.Type);

		// Alpha is the diffuse alpha times the blending opacity, so 0.8 with opacity 0.5 gives
		// 0.4. Without blending, the alpha still reaches gl_FragColor but nothing is blended.
		float alpha = color == null ? 1 : color.color.a;
		if (blending != null && blending.blended) {
			alpha *= blending.opacity;
			context.setBlending(true, blending.sourceFunction, blending.destFunction);
		} else {
			// Blending is reset for each unblended renderable, since the context keeps the state
			// left by the previous one.
			context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
		if (color == null)
			program.setUniformf(program.getUniformLocation("u_albedo"), 1, 1, 1, alpha);
		else
			program.setUniformf(program.getUniformLocation("u_albedo"), color.color.r, color.color.g, color.color.b, alpha);
		// The binder returns the texture unit it used, and that unit is what the sampler uniform
		// needs.
		int unit = context.textureBinder.bind(map == null ? white : map.textureDescription.texture);
		program.setUniformi(program.getUniformLocation("u_albedoMap"), unit);

		program.setUniformMatrix(program.getUniformLocation("u_worldTrans"), renderable.worldTransform);
		// The inverse transpose of the upper 3x3 keeps normals perpendicular under non-uniform
		// scale. A singular matrix, with a determinant of 0, is sent unchanged because inverting
		// it would throw.
		normalMatrix.set(renderable.worldTransform);
		if (normalMatrix.det() != 0)
			normalMatrix.inv().transpose();
		program.setUniformMatrix(program.getUniformLocation("u_normalMatrix"), normalMatrix);
		// Checked per mesh, because the shader reads these flags rather than the attributes'
		// presence.
		boolean hasNormal = renderable.meshPart.mesh.getVertexAttribute(Usage.Normal) != null;
		boolean hasUV = renderable.meshPart.mesh.getVertexAttribute(Usage.TextureCoordinates) != null;
		program.setUniformf(program.getUniformLocation("u_hasNormal"), hasNormal ? 1f : 0f);
		program.setUniformf(program.getUniformLocation("u_hasUV"), hasUV ? 1f : 0f);
		renderable.meshPart.render(program);
	}

	@Override
	public void end() {
		Gdx.gl.glUseProgram(0);
	}

	@Override
	public void dispose() {
		program.dispose();
		white.dispose();
	}
}
