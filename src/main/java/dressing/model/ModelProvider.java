/*
 * Holds the program's shared model state in static fields and answers lookups on it: the
 * parametric model root, the design objects shown in the scene, PBR materials grouped by texture
 * category, 3D object models, tiles, scene textures registered by path and cached image data. The
 * class has no instance fields, so every caller sees the same lists and maps whether it goes
 * through getIntance or the static methods. Loaders fill the collections through the add methods
 * and setters, and the finders then search them by linear scan or by key. Lookups that walk the
 * model root read the modelroot field directly, so getModelroot or setModelroot must have set it
 * first.
 */
package dressing.model;

import com.ibm.icu.text.UTF16;

import dressing.config.WorkspaceConfiguration;
import dressing.config.persistence.ResourceManagers;
import dressing.events.EventDriver;
import dressing.model.types.PortType;
import dressing.ui.engine3d.SceneTexture;
import dressing.ui.engine3d.SceneTexture.CATEGORY;
import dressing.ui.util.ImageLoaderCache;

import melrorio.object3d.ModeledObject;
import melrorio.object3d.ObjectModel;
import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;
import melrorio.shaders.PbrMaterial;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.EList;

import param.DesignClasse;
import param.Material;
import param.MaterialType;
import param.MaterialTypeInstance;
import param.MechanicDesign;
import param.MechanicDesignGroup;
import param.ModelRoot;
import param.TypeDef;

public class ModelProvider {
	private static ModelProvider		instance	= null;
	private static ModelRoot			modelroot;

	/**
	 * Creates the single instance lazily; synchronized so that concurrent first calls cannot
	 * create two.
	 */
	public synchronized static ModelProvider getIntance() {
		if (instance == null) {
			instance = new ModelProvider();
		}
		return instance;
	}

	// le projet

	private static ProjectParent	pparent					= new ProjectParent();
	private static ArrayList<Chant>	listChant				= new ArrayList<>();
	private static List<ModeledObject> designObjects = new ArrayList<>();
	/**
	 * Materials grouped by texture category; a category's list is created on the first
	 * addPbrMaterial for it, so a category with no materials has no key.
	 */
	public final static HashMap<CATEGORY, List<PbrMaterial>>	materials				= new HashMap<>();
	public final static ArrayList<ObjectModel> objectModels		= new ArrayList<>();
	public static ArrayList<SceneTexture>		textures						= new ArrayList<>();
	public final static ArrayList<PbrMaterial>	tiles								= new ArrayList<>();
	private final static HashMap<String, BufferedImage>	bufferedImagesHashMap	= new HashMap<>();
	
  public static HashMap<UUID, DesignObject3D> libraryArticles = new HashMap<UUID, DesignObject3D>();

  private final static LinkedHashMap<PbrMaterial, SceneTexture> pbrMaterialSceneTextureHashMap = new LinkedHashMap<>();
  /**
   * Caches textures found for Material entries; only getMaterialSceneTexture(Material) fills it,
   * and only with non-null results.
   */
  private final static LinkedHashMap<Material, SceneTexture> materialSceneTextureHashMap = new LinkedHashMap<>();
	
	/**
	 * Returns the project root, creating an empty ProjectParent first if the field is null.
	 */
	public static ProjectParent RootInstance() {
		if (pparent != null) {
			return pparent;
		}
		pparent = new ProjectParent();
		return pparent;
	}

	/**
	 * Copies every PortType constant into a new list in declaration order.
	 */
	public List<PortType> getTypePortelist() {
		List<PortType> l = new ArrayList<>();
		for (PortType val : PortType.values()) {
			l.add(val);

		}
		return l;
	}

	public static ArrayList<Chant> getListChant() {
		return listChant;
	}

	public static void setListChant(ArrayList<Chant> listChant) {
		ModelProvider.listChant = listChant;
	}

	/**
	 * Loads the model root from ResourceManagers on the first call and keeps it; later calls
	 * return the stored root until setModelroot replaces it.
	 */
	public static ModelRoot getModelroot() {
		if (modelroot == null) {
			modelroot = ResourceManagers.getIntance().getModelroot();
		}
		return modelroot;
	}

	public static void setModelroot(ModelRoot modelroot) {
		ModelProvider.modelroot = modelroot;
	}

	public static List<ModeledObject> getDesignObjects() {
		return designObjects;
	}

	/**
	 * Stores the list as given and then publishes UPDATE_DATAMODEL with it, so listeners are told
	 * only after the field already holds the new list.
	 */
	public static void setDesignObjects(List<ModeledObject> designObjects) {
		ModelProvider.designObjects = designObjects;
		EventDriver.getDriver().deliverEvent(SceneEvent.UPDATE_DATAMODEL, designObjects);

	}
	/**
	 * Keeps objects whose "category" and "class" properties both exactly equal the arguments, and
	 * skips objects missing either property. When the stored list is null or empty, that list
	 * itself is returned instead of a new one, so the result can be null.
	 */
	public static List<ModeledObject> getDesignObjects(String categorie,String classe) {
		List<ModeledObject> designs = new ArrayList<>();
		if(designObjects==null || designObjects.isEmpty()){
			return designObjects;
		}
		for (ModeledObject object : designObjects) {
			String cat = object.getProperties().getProperty("category");
			String clss = object.getProperties().getProperty("class");
			if(cat!=null && cat.contentEquals(categorie)){
				if(clss!=null && clss.contentEquals(classe) ){
					designs.add(object);
				}
			}
		}
		return designs;
	}
	/**
	 * Same filter on the "class" property alone, with the same null-or-empty shortcut.
	 */
	public static List<ModeledObject> getDesignObjects(String classe) {
		List<ModeledObject> designs = new ArrayList<>();
		if(designObjects==null || designObjects.isEmpty()){
			return designObjects;
		}
		for (ModeledObject object : designObjects) {
			String clss = object.getProperties().getProperty("class");
			if(clss!=null && clss.contentEquals(classe)){
				designs.add(object);
			}
		}
		return designs;
	}
	public static List<ModeledObject> getDesignObjectsByCategory(String category) {
		List<ModeledObject> designs = new ArrayList<>();
		if(designObjects==null || designObjects.isEmpty()){
			return designObjects;
		}
			for (ModeledObject object : designObjects) {
					String cat = object.getProperties().getProperty("category");
					if(cat!=null && cat.contentEquals(category) ){
						designs.add(object);
					}
			}
		return designs;
	}
	/**
	 * Collects each distinct non-null category once in first-seen order, then sorts the names with
	 * ICU's UTF-16 string comparator; a null or empty list gives an empty result.
	 */
	public static List<String> getDesignObjectsCategories() {
		List<String> categories = new ArrayList<>();
		if(designObjects!=null && !designObjects.isEmpty()){
			for (WorldObject object : designObjects) {
					String cat = object.getProperties().getProperty("category");
					if(cat!=null && !categories.contains(cat) ){
						categories.add(cat);
					}
			}
		}
			categories.sort(new UTF16.StringComparator());
			System.err.println(new Date().toLocaleString());
		return categories;
	}

	/**
	 * Searches only the design class named "Cuisine" and returns the mechanic designs of a group
	 * with the given name, or null when the class or the group is absent.
	 */
	public Object getMechanicDesignByGrp(String grpName) {
		
		Optional<DesignClasse> designClass	= modelroot.getClasses().getDesignClasse().stream().filter(e->e.getName().equals("Cuisine")).findFirst();
						if (designClass.isPresent()){
							Optional<MechanicDesignGroup> grp = designClass.get().getCategorie().stream().filter(c->c.getName().equals(grpName)).findAny();
										if (grp.isPresent()) {
												return grp.get().getMechanicdesign();
											}
										}
						return null;
								 
	}

/**
 * Returns a clone of the first object whose UUID equals the argument, not the stored object;
 * objects without a UUID are skipped, and no match gives null.
 */
public static ModeledObject getModeledObjectById(UUID uuid) {
	for (ModeledObject object : designObjects) {
			if (object.getUuid()!= null&&object.getUuid().equals(uuid)) {
				return object.clone();
		}
	}
	return null;
}

public static BufferedImage getBufferedImage(String name) {
	return getBufferedImagesHashMap().get(name);
}

/**
 * Index of textures by path. addTexture writes to both this map and the textures list, so adding
 * the same path twice leaves two list entries while the map keeps only the later texture.
 */
private static final HashMap<String, SceneTexture> registredTextures = new HashMap<>();
public static void addTexture(String path, SceneTexture sceneTexture) {
	textures.add(sceneTexture);
	registredTextures.put(path, sceneTexture);
}
public static SceneTexture getSceneTexture(String path) {
	return registredTextures.get(path);
}

	public synchronized static ArrayList<SceneTexture> getTextures() {
		return textures;
	}
	/**
	 * Builds a new list of the textures whose category is the same enum constant as the argument.
	 */
	public synchronized static ArrayList<SceneTexture> getTextures(CATEGORY category) {

		return (ArrayList<SceneTexture>) textures.stream().filter(s->s.getCategory()== category).collect(Collectors.toList());
	}

  static long callfrequecy = 0;
  /**
   * Looks up the exact path string that was given to addTexture and loads nothing, so an
   * unregistered path gives null.
   */
  public static SceneTexture getTexture(String path) {
		return ModelProvider.getSceneTexture(path);
	}

  public static HashMap<String, BufferedImage> getBufferedImagesHashMap() {
    return bufferedImagesHashMap;
  }

	/**
	 * Flattens every design of every group of every design class, in model order.
	 */
	public static List<MechanicDesign> getMechanicDesigns() {
		List<MechanicDesign> designs = new ArrayList<>();
		for (DesignClasse designClass : modelroot.getClasses().getDesignClasse()) {
			for (MechanicDesignGroup mdGroup : designClass.getCategorie()) {
				for (MechanicDesign design : mdGroup.getMechanicdesign()) {
					designs.add(design);
				}
			}
		}
		return designs;
	}
	/**
	 * Returns the first design whose model id equals the uuid; once one is found, the null checks
	 * stop both inner loops.
	 */
	public static MechanicDesign getMechanicDesignById(UUID uuid) {
		MechanicDesign  mechanicDesign = null;

		for (DesignClasse designClass : modelroot.getClasses().getDesignClasse()) {
			for (MechanicDesignGroup mdGroup : designClass.getCategorie()) {
				if (mechanicDesign != null) {
					break;
				}
				for (MechanicDesign design : mdGroup.getMechanicdesign()) {
					if (mechanicDesign != null) {
						break;
					}
					if (design.getModelId().equals(uuid)) {
						mechanicDesign = design;
					}
				}
			}
		}
		return mechanicDesign;
	}

	/**
	 * An unknown category gives a fresh empty list that is not stored, so adding to that list
	 * registers nothing.
	 */
	public static List<PbrMaterial> getMaterialsByCategory(SceneTexture.CATEGORY category) {
		List<PbrMaterial> result = materials.get(category);
		if (result == null) {
			result = new ArrayList<>();
		}
		return result;

	}

	public static MechanicDesign getMechanicDesignByName(String name) {
		MechanicDesign  mechanicDesign = null;
		for (DesignClasse designClass : modelroot.getClasses().getDesignClasse()) {
			for (MechanicDesignGroup mdGroup : designClass.getCategorie()) {
				for (MechanicDesign design : mdGroup.getMechanicdesign()) {
					if (design.getName().equals(name)) {
						mechanicDesign = design;
						break;
					}
				}
			}
		}
		return mechanicDesign;
	}

	/**
	 * Returns the first material type from the resource manager's group whose name matches
	 * exactly, or null.
	 */
	public static MaterialType getMaterialTypeByName(String name) {
		MaterialType mtl = null;
		for (MaterialType material : ResourceManagers.getIntance().getMaterialTypesGroup().getMaterialTypes()) {
			if (material.getName().contentEquals(name)) {
				mtl= material;
				break;
			}
		} 
		return mtl;
	}
	

public PbrMaterial getTile(String name) {
	PbrMaterial tile = null;
	for (PbrMaterial mtl : tiles) {
		if (mtl.getName().contentEquals(name)) {
			tile = mtl;
			break;
		}
	}
	return tile;
}

public static ArrayList<PbrMaterial> getTiles() {
	return tiles;
}

/**
 * Appends to the category's list, creating and storing the list the first time the category is
 * seen; the same material can be added more than once.
 */
public static void addPbrMaterial(PbrMaterial mtl, CATEGORY category) {
	
	List<PbrMaterial> collection = materials.get(category);
	if (collection == null) {
		collection = new ArrayList<>();
		materials.put(category, collection);
	}
	collection.add(mtl);

}
/**
 * Searches by the UUID in each model's info; the first match wins, and null means none.
 */
public static ObjectModel get3DObjectModel(UUID uuid) {
	ObjectModel model = null;
	for (ObjectModel objectModel : objectModels) {
		if (objectModel.getInfo().getUuid().equals(uuid)) {
			model = objectModel;
			break;
		}
	}
	return model;
}
public static void addModelObject(ObjectModel model) {
	objectModels.add(model);
}

public static TypeDef getTypeDef(String key) {
	EList<TypeDef> types = modelroot.getCategorie().getTypedef();
	for (TypeDef type : types) {
		if (type.getKey().contentEquals(key)) {
			return type;
		}
	}
		

	return null;
}

/**
 * Builds a new flat list of all materials; the category order follows HashMap iteration.
 */
public static List<PbrMaterial> getMaterials() {
	ArrayList<PbrMaterial> mtls = new ArrayList<>();
	for (List<PbrMaterial> list : materials.values()) {
		mtls.addAll(list);
	}
	return mtls;
}
/**
 * Returns the first material whose name equals the argument and skips unnamed ones; with a null
 * category and the same name in several categories, HashMap iteration order decides which material
 * is returned.
 */
public static PbrMaterial findMaterial(CATEGORY category, String name) {
	// without a category, every category is searched
	if (category == null) {
		for (Map.Entry<CATEGORY, List<PbrMaterial>> entry : ModelProvider.materials.entrySet()) {
			for (PbrMaterial mtl : entry.getValue()) {
				if (mtl.getName()!= null && mtl.getName().equals(name)) {
					return mtl;
				}
			}
		}
		return null;
	}
	
	List<PbrMaterial> collection = materials.get(category);
	if (collection != null) {
			for (PbrMaterial mtl : collection) {
			if (mtl.getName()!= null && mtl.getName().equals(name)) {
				return mtl;
			}
		}
	}
	return null;

}

/**
 * Checks the cache first, so a material found once skips path resolution, and a material without
 * an image gives null. Only found textures are cached, so a path that is not registered yet is
 * looked up again on the next call.
 */
public static SceneTexture getMaterialSceneTexture(Material material) {
	SceneTexture texture = materialSceneTextureHashMap.get(material);
	if (texture != null) {
		return texture;
	}
	if (material == null || material.getImage() == null || material.getImage().isEmpty()) {
		return texture;
	}
	String path = material.getImage();
	// relative image names are resolved against the textures folder
	if(!ImageLoaderCache.isValidImagePath(path)) {
		path = WorkspaceConfiguration.TEXTURES_FOLDER + File.separator + material.getImage();
	}
	if (path == null || path.isEmpty()) {
		return texture;
	}
	try {
			texture = ModelProvider.getTexture(path);
			if(texture!=null) {
				materialSceneTextureHashMap.put(material, texture);
			}

	} catch (Exception e) {
		System.err.println("failed to get image label " + path);
		e.printStackTrace();
	}
	return texture;
}
/**
 * Unlike the Material overload, this one neither reads nor fills a cache. After a relative name is
 * prefixed with the textures folder, the path is validated again, and a path that is still invalid
 * gives null without a lookup.
 */
public static SceneTexture getMaterialSceneTexture(MaterialTypeInstance material) {
	SceneTexture texture = null;
	if (material == null || material.getTexture() == null || material.getTexture().isEmpty()) {
		return texture;
	}
	String path = material.getTexture();
	if(!ImageLoaderCache.isValidImagePath(path)) {
		path = WorkspaceConfiguration.TEXTURES_FOLDER + File.separator + material.getTexture();
	}
	if (path == null || path.isEmpty()) {
		return texture;
	}
	if (!ImageLoaderCache.isValidImagePath(path)) {
		return texture;
	}
	try {
			texture = ModelProvider.getTexture(path);
	} catch (Exception e) {
		System.err.println("failed to get image label " + path);
		e.printStackTrace();
	}
	return texture;
}

}
