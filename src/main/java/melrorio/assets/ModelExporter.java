/*
 * Turns a libGDX Model into a Wavefront OBJ file and its MTL companion, with vertices baked into
 * world space. An export call goes through write, which opens both files and walks the node tree
 * with writeNode. writeNode works out each node's matrices, names and writes each Material once,
 * and hands every part to writePart to print its vertices and faces. The matrix from setTransform
 * must be set before exportModel or exportModelInstance. The mesh arrays and the copied-texture
 * table persist across calls until clearRessources.
 */
package melrorio.assets;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import dressing.model.ModelProvider;

import melrorio.object3d.ModeledObject;
import melrorio.object3d.ObjectModel;
import melrorio.shaders.PbrMaterial;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Writes libGDX models as Wavefront OBJ + MTL files; texture images are copied into a maps folder next to them.
 * Vertex data is read from the meshes' client-side buffers (no GL call).
 */
public class ModelExporter {
	/**
	 * Identity until setTransform copies a matrix into it, so the caller may reuse its own matrix
	 * afterwards.
	 */
	private final Matrix4 transform = new Matrix4();
	/** vertices/indices read per mesh, and copied texture files (source path -> name in the maps folder) */
	private final HashMap<Mesh, float[]> vertices = new HashMap<>();
	private final HashMap<Mesh, short[]> indices = new HashMap<>();
	private final HashMap<String, String> copiedMaps = new HashMap<>();

	/** Forgets the cached mesh data and copied textures. */
	public void clearRessources() {
		// A mesh whose vertices change between exports is written with its old cached data until
		// this runs.
		vertices.clear();
		indices.clear();
		copiedMaps.clear();
	}

	/** World transform baked into the next exportModelInstance/exportModel (that of the instance's first node). */
	public void setTransform(Matrix4 transform) {
		this.transform.set(transform);
	}

	/** Exports the catalogue model of that UUID (a MODELED object's model) with the current transform. */
	public void exportModel(String folder, String name, UUID modelId) {
		// Catalogue models are looked up first; a modeled object's model is the fallback.
		ObjectModel objectModel = ModelProvider.get3DObjectModel(modelId);
		if (objectModel == null) {
			ModeledObject object = ModelProvider.getModeledObjectById(modelId);
			objectModel = object == null ? null : object.getModel();
		}
		if (objectModel == null || objectModel.getModel() == null)
			throw new IllegalArgumentException("no model for " + modelId);
		// Textures always go to the fixed "texture" subfolder here.
		exportModelInstance(objectModel.getModel(), folder, name, "texture");
	}

	/** Writes folder/name.obj in world space (current transform), textures into folder/textureFolder. */
	public void exportModelInstance(Model model, String folder, String name, String textureFolder) {
		write(model, folder, name, textureFolder, transform);
	}

	/** Writes folder/name.obj in the space of the model's first node (instances carry their transform), textures into folder/mapsFolder. */
	public void exportModelForInstances(Model model, String folder, String name, String mapsFolder) {
		// With an identity base, the first node's own transform cancels out, so the first node
		// ends up at the origin of the file.
		write(model, folder, name, mapsFolder, new Matrix4());
	}

	private void write(Model model, String folder, String name, String mapsFolder, Matrix4 base) {
		File obj = new File(folder, name + ".obj");
		File mtl = new File(folder, name + ".mtl");
		// The folder must exist before the PrintWriters open their files.
		obj.getParentFile().mkdirs();
		// Removing the first node's transform means placement comes only from base; a model whose
		// first node sits at (1,0,0) is written as if that node were at the origin.
		Matrix4 firstNodeInverse = model.nodes.size > 0 ? model.nodes.get(0).globalTransform.cpy().inv() : new Matrix4();
		// Keyed by identity, so a Material instance shared by several parts is named and written
		// once, while equal but distinct instances each get their own entry.
		IdentityHashMap<Material, String> materialNames = new IdentityHashMap<>();
		try (PrintWriter objOut = new PrintWriter(obj, StandardCharsets.UTF_8);
				PrintWriter mtlOut = new PrintWriter(mtl, StandardCharsets.UTF_8)) {
			objOut.println("# ZaldaLix export");
			objOut.println("mtllib " + mtl.getName());
			objOut.println("o " + name);
			// Shared by every node and part, because OBJ indices count from the start of the file,
			// not per object.
			int[] counts = new int[3];
			for (Node node : model.nodes)
				writeNode(node, base, firstNodeInverse, objOut, mtlOut, materialNames, folder, mapsFolder, counts);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void writeNode(Node node, Matrix4 base, Matrix4 firstNodeInverse, PrintWriter obj, PrintWriter mtl,
			IdentityHashMap<Material, String> materialNames, String folder, String mapsFolder, int[] counts) throws IOException {
		// Order matters: the node's global transform first, then the first-node cancel, then the
		// base.
		Matrix4 world = base.cpy().mul(firstNodeInverse).mul(node.globalTransform);
		// The inverse-transpose keeps normals perpendicular under non-uniform scale; a singular
		// matrix is used as-is, and each normal is renormalised when written.
		Matrix3 normalMatrix = new Matrix3().set(world);
		if (normalMatrix.det() != 0)
			normalMatrix.inv().transpose();
		for (NodePart part : node.parts) {
			String materialName = materialNames.get(part.material);
			if (materialName == null) {
				// The running index keeps names unique even when two ids sanitise to the same
				// text; for example, the third material with id "Oak wood" becomes "m2_Oak_wood".
				materialName = "m" + materialNames.size() + "_" + sanitize(part.material == null ? "default" : part.material.id);
				materialNames.put(part.material, materialName);
				writeMaterial(part.material, materialName, mtl, folder, mapsFolder);
			}
			obj.println("usemtl " + materialName);
			writePart(part.meshPart, world, normalMatrix, obj, counts);
		}
		for (Node child : node.getChildren())
			writeNode(child, base, firstNodeInverse, obj, mtl, materialNames, folder, mapsFolder, counts);
	}

	/** Writes the vertices a part uses then its faces (triangles) or lines; counts = v, vt, vn written so far. */
	private void writePart(MeshPart part, Matrix4 world, Matrix3 normalMatrix, PrintWriter obj, int[] counts) {
		Mesh mesh = part.mesh;
		// Vertex size is in bytes, so this is floats per vertex: position, normal and uv take 32
		// bytes, giving 8.
		int stride = mesh.getVertexSize() / 4;
		// Read once per mesh, even when many parts and nodes share it.
		float[] data = vertices.computeIfAbsent(mesh, m -> {
			float[] v = new float[m.getNumVertices() * stride];
			m.getVertices(v);
			return v;
		});
		short[] index = indices.computeIfAbsent(mesh, m -> {
			short[] i = new short[m.getNumIndices()];
			// Non-indexed meshes keep an empty array, and part.offset + k is used as the vertex
			// number.
			if (i.length > 0)
				m.getIndices(i);
			return i;
		});
		VertexAttribute position = mesh.getVertexAttribute(Usage.Position);
		VertexAttribute normal = mesh.getVertexAttribute(Usage.Normal);
		VertexAttribute uv = mesh.getVertexAttribute(Usage.TextureCoordinates);
		// Without positions nothing is written and the counters stay as they were.
		if (position == null)
			return;
		int[] used = new int[part.size];
		// Numbers mesh vertices in first-seen order, so a vertex shared by several triangles of
		// this part is printed once; parts do not share vertices.
		HashMap<Integer, Integer> local = new HashMap<>();
		Vector3 tmp = new Vector3();
		for (int k = 0; k < part.size; k++) {
			// Masking reads the short as unsigned: (short) -1 gives 65535, not -1.
			int vertex = index.length > 0 ? index[part.offset + k] & 0xFFFF : part.offset + k;
			Integer known = local.get(vertex);
			if (known == null) {
				known = local.size();
				local.put(vertex, known);
				int o = vertex * stride;
				// Attribute offsets are in bytes; dividing by 4 gives the float offset.
				tmp.set(data[o + position.offset / 4], data[o + position.offset / 4 + 1], data[o + position.offset / 4 + 2]).mul(world);
				obj.println(String.format(Locale.ROOT, "v %.6f %.6f %.6f", tmp.x, tmp.y, tmp.z));
				if (uv != null)
					obj.println(String.format(Locale.ROOT, "vt %.6f %.6f", data[o + uv.offset / 4], 1 - data[o + uv.offset / 4 + 1]));
				if (normal != null) {
					tmp.set(data[o + normal.offset / 4], data[o + normal.offset / 4 + 1], data[o + normal.offset / 4 + 2]).mul(normalMatrix).nor();
					obj.println(String.format(Locale.ROOT, "vn %.6f %.6f %.6f", tmp.x, tmp.y, tmp.z));
				}
			}
			used[k] = known;
		}
		// OBJ indices are 1-based: after 10 earlier v lines, local vertex 0 is referenced as 11.
		int vBase = counts[0] + 1, tBase = counts[1] + 1, nBase = counts[2] + 1;
		// Other primitive types, such as strips or points, still write their vertices but no
		// elements.
		if (part.primitiveType == GL20.GL_TRIANGLES) {
			// A trailing index group too short for a full triangle is dropped.
			for (int k = 0; k + 2 < used.length; k += 3)
				obj.println("f " + ref(used[k], vBase, tBase, nBase, uv != null, normal != null) + " "
						+ ref(used[k + 1], vBase, tBase, nBase, uv != null, normal != null) + " "
						+ ref(used[k + 2], vBase, tBase, nBase, uv != null, normal != null));
		} else if (part.primitiveType == GL20.GL_LINES) {
			for (int k = 0; k + 1 < used.length; k += 2)
				obj.println("l " + (used[k] + vBase) + " " + (used[k + 1] + vBase));
		}
		counts[0] += local.size();
		// vt and vn advance only when written, so their bases can lag behind vBase after parts
		// without uvs or normals.
		counts[1] += uv != null ? local.size() : 0;
		counts[2] += normal != null ? local.size() : 0;
	}

	/**
	 * Formats a reference as v/vt/vn, v/vt, v//vn or v, matching the lines writePart printed.
	 */
	private static String ref(int i, int vBase, int tBase, int nBase, boolean hasUV, boolean hasNormal) {
		String v = String.valueOf(i + vBase);
		if (hasUV && hasNormal)
			return v + "/" + (i + tBase) + "/" + (i + nBase);
		if (hasUV)
			return v + "/" + (i + tBase);
		if (hasNormal)
			return v + "//" + (i + nBase);
		return v;
	}

	private void writeMaterial(Material material, String name, PrintWriter mtl, String folder, String mapsFolder) throws IOException {
		ColorAttribute diffuse = material == null ? null : (ColorAttribute) material.get(ColorAttribute.Diffuse);
		BlendingAttribute blending = material == null ? null : (BlendingAttribute) material.get(BlendingAttribute.Type);
		float r = diffuse == null ? 0.8f : diffuse.color.r, g = diffuse == null ? 0.8f : diffuse.color.g,
				b = diffuse == null ? 0.8f : diffuse.color.b;
		// Opacity counts only when blending is on: diffuse alpha 1 with opacity 0.35 gives "d
		// 0.3500".
		float alpha = (diffuse == null ? 1 : diffuse.color.a) * (blending != null && blending.blended ? blending.opacity : 1);
		mtl.println("newmtl " + name);
		mtl.println("Ka 0 0 0");
		mtl.println(String.format(Locale.ROOT, "Kd %.4f %.4f %.4f", r, g, b));
		mtl.println("Ks 0.04 0.04 0.04");
		mtl.println("Ns 50");
		mtl.println(String.format(Locale.ROOT, "d %.4f", alpha));
		mtl.println("illum 2");
		String map = mapPath(material);
		// A texture reference is written only when the image file exists on disk.
		if (map != null && new File(map).isFile())
			mtl.println("map_Kd " + copyMap(map, folder, mapsFolder));
		mtl.println();
	}

	/** Image file of the material's albedo: PbrMaterial path, else the file a diffuse texture was loaded from. */
	private static String mapPath(Material material) {
		// A PbrMaterial's albedo path takes precedence over any diffuse texture.
		if (material instanceof PbrMaterial && ((PbrMaterial) material).getAlbedoMapPath() != null)
			return ((PbrMaterial) material).getAlbedoMapPath();
		TextureAttribute texture = material == null ? null : (TextureAttribute) material.get(TextureAttribute.Diffuse);
		if (texture == null || texture.textureDescription.texture == null)
			return null;
		TextureData data = texture.textureDescription.texture.getTextureData();
		// Only textures loaded from a file have a path; other textures give no map.
		return data instanceof FileTextureData ? ((FileTextureData) data).getFileHandle().file().getAbsolutePath() : null;
	}

	private String copyMap(String source, String folder, String mapsFolder) throws IOException {
		File mapsDir = new File(folder, mapsFolder);
		// The key includes the destination, so one source is copied once per maps folder.
		String key = mapsDir.getAbsolutePath() + "|" + source;
		String relative = copiedMaps.get(key);
		if (relative == null) {
			String fileName = new File(source).getName();
			relative = mapsFolder + "/" + fileName;
			// Different images with the same file name are numbered: a second oak.png becomes
			// maps/1_oak.png.
			for (int i = 1; copiedMaps.containsValue(relative); i++)
				relative = mapsFolder + "/" + i + "_" + fileName;
			mapsDir.mkdirs();
			// Replaces a file left there by an earlier run.
			Files.copy(new File(source).toPath(), new File(folder, relative).toPath(), StandardCopyOption.REPLACE_EXISTING);
			copiedMaps.put(key, relative);
		}
		return relative;
	}

	private static String sanitize(String name) {
		// Any character outside letters, digits, underscore, dot and hyphen becomes an underscore:
		// "Verre Claire" becomes "Verre_Claire".
		return name.replaceAll("[^A-Za-z0-9_.-]", "_");
	}
}
