/*
 * Exports a list of scene objects as a folder of model files plus a scene.json that lists, for
 * each distinct model, its file path and the world transforms of every object that uses it.
 * exportScene first groups the objects by model, then recreates the target folder with a maps
 * subfolder. It writes each model that has no known path through ModelExporter, then builds the
 * JSON while advancing a progress bar on the SWT display thread. The maps instances, dotObjModels
 * and modelsPath carry data from one stage to the next.
 */
package zaldalix.graphics;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;

import dressing.io.IOUtilities;
import dressing.ui.ProgressBarMonitor;

import melrorio.assets.ModelExporter;
import melrorio.object3d.ModelInfo;
import melrorio.object3d.Object3D;
import melrorio.object3d.WorldObject;
import melrorio.shaders.PbrMaterial;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class InstancedSceneExporter {

	private List<Object3D> sceneObjects;
	private ArrayList<Mesh> meshes = new ArrayList<>();
	private ArrayList<PbrMaterial> materials = new ArrayList<>();
	private HashMap<Model, List<Matrix4>> instances = new HashMap<>();
	private HashMap<Model, String> modelsPath = new HashMap<>();
	private HashMap<Model, String> dotObjModels = new HashMap<>();
	
	public String exportScene(List<Object3D> objects, String folder) {
		sceneObjects = objects;
		// Must run before the loops below, which read the instances and dotObjModels maps it
		// fills.
		groupByModel();
		
		Path rootFolder = Paths.get(folder);
		File file = null;
		
		// The whole existing folder is deleted, so each export starts from an empty folder.
		if((file = rootFolder.toFile()).exists()) {
			IOUtilities.deleteFolder(file);
		}
		
		String mapsFolder = "maps";
		
		// Failures here are only printed and the export goes on.
		try {
			Files.createDirectories(rootFolder);
			Files.createDirectories(rootFolder.resolve(mapsFolder));
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		int size = 0;
		for(Map.Entry<Model, List<Matrix4>> entry : instances.entrySet()) {
			size += entry.getValue().size();
		}
		
		// SWT widgets must be touched on the display thread, so progress calls go through
		// syncExec; one task is counted per distinct model.
		Display.getDefault().syncExec(new Runnable() {
		  public void run() {
			  ProgressBarMonitor.setTasks(instances.keySet().size());
		  }
		});
		
		int i = 0;
		ModelExporter  modelExporter = new ModelExporter();
		for(Model model : instances.keySet()) {
			// Names follow the HashMap's iteration order (object0, object1, ...), so a given
			// model's name depends on that order.
			String modelName = "object"+i++;
			String path = dotObjModels.get(model);
			
			// Models of MODELED world objects reuse the path recorded during grouping. The others
			// are exported, and the .obj path is then expected at modelName.obj in the root
			// folder.
			if(path == null) {
				modelExporter.exportModelForInstances(model, rootFolder.toString(), modelName, mapsFolder);
				path = rootFolder.resolve(modelName+".obj").toString();
			}
			
			modelsPath.put(model, path);
		}
		
		JSONArray jsonArray = new JSONArray();
		for(Model model : instances.keySet()) {
			String path = modelsPath.get(model);
			List<String> transforms = instances.get(model).stream().map(
					mat4 -> serializeTransform(mat4)
			).toList();
			
			JSONObject modelJSON = new JSONObject();
			modelJSON.put("model", path);
			modelJSON.put("instances", transforms);
			jsonArray.add(modelJSON);
			
			Display.getDefault().syncExec(new Runnable() {
			  public void run() {
				  ProgressBarMonitor.advance(1);
			  }
			});
		}

		Path output = rootFolder.resolve("scene.json");
		try {
			// createFile throws if the file already exists; the folder was emptied above. On any
			// IOException the method returns null.
			Files.createFile(output);
			Files.writeString(output, jsonArray.toString());
			return output.toString();
		} 	
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		finally {
			// Runs on both the success and the failure path, so exporter resources are always
			// released.
			modelExporter.clearRessources();
			modelExporter = null;
		}
	}
	
	/**
	 * Buckets transforms by Model, using Model's equals and hashCode. Each transform is the
	 * object's transform times its first node's global transform, computed on a copy so
	 * obj.transform is left unchanged; for example, a translation of (2,0,0) and a node at (0,1,0)
	 * give (2,1,0). A null list returns early, leaving the previous groups in place.
	 */
	private void groupByModel() {
		if(sceneObjects == null) {
			return;
		}
		
		instances.clear();
		sceneObjects.forEach(obj -> {
			List<Matrix4> bucket = instances.get(obj.model);
			
			if(bucket == null) {
				bucket = new ArrayList<>();
				instances.put(obj.model, bucket);
			}
			
			Node node = obj.nodes.get(0);
			Matrix4 transform = obj.transform.cpy().mul(node.globalTransform);
			bucket.add(transform);
			
			WorldObject worldObject = obj.getWorldObject();
			if(worldObject != null) {
				if(worldObject.getType() == WorldObject.ObjectType.MODELED) {
					ModelInfo info = obj.getWorldObject().getModel().getInfo();
					// This property may be absent; a null path makes exportScene write the model
					// itself.
					String path = (String) info.getProperties().get("path_to_HP");
					dotObjModels.put(obj.model, path);
				}
			}
		});
	}
	
	void processModel(Model model) {
		model.nodes.forEach(node -> processNode(node));
	}
	
	void processNode(Node node) {
		node.parts.forEach(part -> processNodePart(part));
	}
	
	/**
	 * Meshes and materials are deduplicated with contains, so each is listed once; the cast
	 * requires the part's material to be a PbrMaterial.
	 */
	void processNodePart(NodePart part) {
		Mesh mesh = part.meshPart.mesh;
		if(!meshes.contains(mesh)) {
			meshes.add(mesh);
		}
		
		int meshIndex = meshes.indexOf(mesh);
		
		PbrMaterial material = (PbrMaterial) part.material;
		if(!materials.contains(material)) {
			materials.add(material);
		}
		
	}
	
	/**
	 * Joins the 16 values of the libGDX column-major array in order, each followed by ", ", then
	 * cuts the last separator. An identity matrix starts "1.0, 0.0, 0.0, 0.0, 0.0, 1.0, ...".
	 */
	public static String serializeTransform(Matrix4 matrix) {
		String serialized = "";

		for(int i = 0; i < 16; i ++) {
			serialized = serialized+String.valueOf(matrix.getValues()[i])+", ";
		}

		return serialized.substring(0, serialized.length() - 2);
	}
}
