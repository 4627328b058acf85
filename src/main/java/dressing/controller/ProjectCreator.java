package dressing.controller;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.config.UserPreference;
import dressing.config.persistence.ResourceManagers;
import dressing.model.DesignException;
import dressing.model.Kitchen;
import dressing.model.ProjectManager;
import dressing.model.ZaldaLixProject;

import melrorio.Commun.Preferences;
import melrorio.object3d.DoorHandle;
import melrorio.object3d.Wall;
import melrorio.scenes.ScenePreferences;
import melrorio.screens.room.RoomController;

import geometry.CompoundShape;
import geometry.Polygon;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.eclipse.jface.dialogs.MessageDialog;
import org.frs.debitage.engine.core.evalutor.GeometricEngineException;

import param.Material;
import param.impl.MaterialImpl;

/**
 * Collects the settings for a new kitchen project, checks them, and builds a ZaldaLixProject
 * holding one Kitchen and its room walls. Most setters fire bound property events so that forms
 * can follow the values.
 */
public class ProjectCreator implements Creator{
	
	public enum CornerType {
		/**
		 * Only None overrides toString, so it displays as "Aucun". The other constants display by
		 * their constant names.
		 */
		Rectancle, Angle, None {
			@Override
			public String toString() {

				return "Aucun";
			}
		};
	}

	private String KITCHENNAME = "Cuisine";

	private MaterialImpl basematerial;
	private MaterialImpl backmaterial;
	private MaterialImpl facematerial;

	private ZaldaLixProject project = new ZaldaLixProject();
	private String client;
	
	/**
	 * These defaults come from the user preferences, and createSubElements writes them back. Each
	 * new creator therefore starts from the values of the last project created.
	 */
	private String clientNumber = UserPreference.getPreference().getProperties().getProperty("clientNumber", "123");
	private String site = UserPreference.getPreference().getProperties().getProperty("site", "Atelier");
	private String commercial = UserPreference.getPreference().getProperties().getProperty("commercial", "");
	private String commericalPhone = UserPreference.getPreference().getProperties().getProperty("commericalPhone", "");
	private String projectName;
	private ZaldaLixProject.ProjectType type = ZaldaLixProject.ProjectType.KITCHEN;
	private Kitchen cuisine;
	private final KitchenShapeBuilder kitchenShapeBuilder = new KitchenShapeBuilder();
	
	private ScenePreferences preferences = new ScenePreferences();
	private DoorHandle dooHandle;
	private Wall kitchenWall;
	/**
	 * Lazily set by getInstance. If the constructor throws, this stays null and the next call
	 * tries again.
	 */
	public static ProjectCreator instance = null;

	/**
	 * Needs one system material 18 thick and one 5 thick. If several match, findAny does not say
	 * which one is taken. If either is missing, an error dialog is shown and construction fails.
	 */
	public ProjectCreator() {
		Material mat18 = ResourceManagers.getIntance().getSystemMaterialGroup().getMaterial().stream()
				.filter(mat -> mat.getEpaisseur() == 18).findAny().orElse(null);
		Material mat5 = ResourceManagers.getIntance().getSystemMaterialGroup().getMaterial().stream()
				.filter(mat -> mat.getEpaisseur() == 5).findAny().orElse(null);

		if (mat18 == null || mat5 == null) {

			MessageDialog.openError(null, "Matériel manquant",
					"Aucun matériel trouvé. Veuillez vérifier votre configuration et télécharger les donners avant de continuer.");
			throw new IllegalStateException("Missing required materials: 18mm or 5mm not found.");
		}

		// Base and face start as the same 18-thick material. The casts throw ClassCastException if
		// the group holds another Material implementation.
		this.basematerial =(MaterialImpl) mat18;
		this.backmaterial = (MaterialImpl)mat5;
		this.facematerial = (MaterialImpl)mat18;

	}
	
	public static ProjectCreator getInstance() {
		if(instance==null) {
			instance = new ProjectCreator();
		}
		return instance;
	}

	/**
	 * Getter of the property <tt>basematerial</tt>
	 * 
	 * @return Returns the basematerial.
	 * 
	 */
	public MaterialImpl getBasematerial() {
		return basematerial;
	}

	/**
	 * Setter of the property <tt>basematerial</tt>
	 * 
	 * @param basematerial The basematerial to set.
	 * 
	 */
	public void setBasematerial(MaterialImpl basematerial) {
		MaterialImpl oldValue = this.basematerial;
		this.basematerial = basematerial;
		firePropertyChange("basematerial", oldValue, this.basematerial);
	}

	/**
	 * Getter of the property <tt>backmaterial</tt>
	 * 
	 * @return Returns the backmaterial.
	 * 
	 */
	public MaterialImpl getBackmaterial() {
		return backmaterial;
	}

	/**
	 * Setter of the property <tt>backmaterial</tt>
	 * 
	 * @param backmaterial The backmaterial to set.
	 * 
	 */
	public void setBackmaterial(MaterialImpl backmaterial) {
		MaterialImpl oldValue = this.backmaterial;
		this.backmaterial = backmaterial;
		firePropertyChange("backmaterial", oldValue, this.backmaterial);
	}

	/**
	 * Getter of the property <tt>facematerial</tt>
	 * 
	 * @return Returns the facematerial.
	 * 
	 */
	public MaterialImpl getFacematerial() {
		return facematerial;
	}

	/**
	 * Setter of the property <tt>facematerial</tt>
	 * 
	 * @param facematerial The facematerial to set.
	 * 
	 */
	public void setFacematerial(MaterialImpl facematerial) {
		MaterialImpl oldValue = this.facematerial;
		this.facematerial = facematerial;
		firePropertyChange("facematerial", oldValue, this.facematerial);
	}

	/**
	 * Getter of the property <tt>KITCHENNAME</tt>
	 * 
	 * @return Returns the KITCHENNAME.
	 * 
	 */
	public String getKitchenname() {
		return KITCHENNAME;
	}

	/**
	 * Setter of the property <tt>KITCHENNAME</tt>
	 * 
	 * @param kitchenname The KITCHENNAME to set.
	 * 
	 */
	public void setKitchenname(String kitchenname) {
		String oldValue = this.KITCHENNAME;
		this.KITCHENNAME = kitchenname;
		firePropertyChange("kitchenname", oldValue, kitchenname);
	}

	/**
	 * Getter of the property <tt>project</tt>
	 * 
	 * @return Returns the project.
	 * 
	 */
	public ZaldaLixProject getProject() {
		return project;
	}

	/**
	 * Setter of the property <tt>project</tt>
	 * 
	 * @param project The project to set.
	 * 
	 */
	public void setProject(ZaldaLixProject project) {
		// The old value is a separate project filled from the current one, so listeners get a
		// distinct before-object. The field keeps the same object, which is filled from the
		// argument.
		ZaldaLixProject oldValue = new ZaldaLixProject();
		oldValue.set(this.project);
		this.project.set(project);
		firePropertyChange("project", oldValue, project);
	}

	/**
	 * Getter of the property <tt>client</tt>
	 * 
	 * @return Returns the client.
	 * 
	 */
	public String getClient() {
		return client;
	}

	/**
	 * Setter of the property <tt>client</tt>
	 * 
	 * @param client The client to set.
	 * 
	 */
	public void setClient(String client) {
		String oldValue = this.client;
		this.client = client;
		firePropertyChange("client", oldValue, client);
	}

	/**
	 * Getter of the property <tt>site</tt>
	 * 
	 * @return Returns the site.
	 * 
	 */
	public String getSite() {
		return site;
	}

	/**
	 * Setter of the property <tt>site</tt>
	 * 
	 * @param site The site to set.
	 * 
	 */
	public void setSite(String site) {
		String oldValue = this.site;
		this.site = site;
		firePropertyChange("site", oldValue, site);
	}

	/**
	 * Getter of the property <tt>commercial</tt>
	 * 
	 * @return Returns the commercial.
	 * 
	 */
	public String getCommercial() {
		return commercial;
	}

	/**
	 * Setter of the property <tt>commercial</tt>
	 * 
	 * @param commercial The commercial to set.
	 * 
	 */
	public void setCommercial(String commercial) {
		String oldValue = this.commercial;
		this.commercial = commercial;
		firePropertyChange("commercial", oldValue, commercial);
	}

	/**
	 * Getter of the property <tt>projectName</tt>
	 * 
	 * @return Returns the projectName.
	 * 
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * Setter of the property <tt>projectName</tt>
	 * 
	 * @param projectName The projectName to set.
	 * 
	 */
	public void setProjectName(String projectName) {
		String oldValue = this.projectName;
		this.projectName = projectName;
		firePropertyChange("projectName", oldValue, projectName);
	}

	/**
	 * Getter of the property <tt>type</tt>
	 * 
	 * @return Returns the type.
	 * 
	 */
	public ZaldaLixProject.ProjectType getType() {
		return type;
	}

	/**
	 * Setter of the property <tt>type</tt>
	 * 
	 * @param type The type to set.
	 * 
	 */
	public void setType(ZaldaLixProject.ProjectType type) {
		ZaldaLixProject.ProjectType oldValue = this.type;
		this.type = type;
		firePropertyChange("type", oldValue, type);
	}

	/**
	 * Getter of the property <tt>cuisine</tt>
	 * 
	 * @return Returns the cuisine.
	 * 
	 */
	public Kitchen getCuisine() {
		return cuisine;
	}

	/**
	 * Setter of the property <tt>cuisine</tt>
	 * 
	 * @param cuisine The cuisine to set.
	 * 
	 */
	public void setCuisine(Kitchen cuisine) {
		Kitchen oldValue = this.cuisine;
		this.cuisine = cuisine;
		firePropertyChange("cuisine", oldValue, cuisine);
	}

	/**
	 * Getter of the property <tt>preferences</tt>
	 * 
	 * @return Returns the preferences.
	 * 
	 */
	public ScenePreferences getPreferences() {
		return preferences;
	}

	/**
	 * Setter of the property <tt>preferences</tt>
	 * 
	 * @param preferences The preferences to set.
	 * 
	 */
	public void setPreferences(ScenePreferences preferences) {
		ScenePreferences oldValue = this.preferences;
		this.preferences = preferences;
		firePropertyChange("preferences", oldValue, preferences);
	}

	/**
	 * Getter of the property <tt>propertyChangeSupport</tt>
	 * 
	 * @return Returns the propertyChangeSupport.
	 * 
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		return propertyChangeSupport;
	}

	/**
	 * Setter of the property <tt>propertyChangeSupport</tt>
	 * 
	 * @param propertyChangeSupport The propertyChangeSupport to set.
	 * 
	 */
	public void setPropertyChangeSupport(PropertyChangeSupport propertyChangeSupport) {
		this.propertyChangeSupport = propertyChangeSupport;
	}

	/**
	 * Replacing this through setPropertyChangeSupport drops every listener already registered.
	 * Being transient, it is left out of Java serialization.
	 */
	protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Add a PropertyChangeListener for all properties.
	 * 
	 * @param listener The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Add a PropertyChangeListener for a specific property.
	 * 
	 * @param propertyName The name of the property to listen to.
	 * @param listener     The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Remove a PropertyChangeListener.
	 * 
	 * @param listener The PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Remove a PropertyChangeListener for a specific property.
	 * 
	 * @param propertyName The name of the property that was listened on.
	 * @param listener     The PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Report a bound property update to listeners.
	 * 
	 * @param propertyName The programmatic name of the property that was changed.
	 * @param oldValue     The old value of the property.
	 * @param newValue     The new value of the property.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// PropertyChangeSupport sends no event when old and new values are equal and non-null.
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public ZaldaLixProject getProjectInstance() {
		return project;
	}
	@Override
	public void check() throws DesignException {
		checkProject();
		checkKitchen();
	}
	public void checkProject() throws DesignException {
		// Allows words of ASCII letters and digits separated by single spaces. "Projet A1" passes.
		// "Projet  A1", a trailing space, and "Cuisiné" all fail.
		String regex = "^[a-zA-Z0-9]+(?:\\s[a-zA-Z0-9]+)*$";
		// Allows an optional "+" with 1 to 4 digits, an optional space, then digits, spaces and
		// hyphens. "+33 6 12-34" passes, and so does the default "123".
		String phoneNumberRegx = "^(\\+\\d{1,4})?\\s?[0-9\\s-]+$";
		String projectName = getProjectName();
		String clientNumber = getClientNumber();
		if(projectName == null || getProjectName().isEmpty()) {
			throw new DesignException("Le nom de projet est obligatoire");
		}
		if(!projectName.matches(regex)) {
			throw new DesignException(
					"Les caractères spéciaux et les espaces en fin de ligne sont interdits.");
		}
		if(clientNumber == null || clientNumber.isEmpty()) {
			throw new DesignException("Le numéro de téléphone du client est obligatoire");
		}
		if(!clientNumber.matches(phoneNumberRegx)) {
			throw new DesignException("Numéro de téléphone invalide!");
		}
		// The name comparison is exact and case-sensitive, so "Projet" and "projet" count as
		// different names.
		if(ProjectManager.getManager().getProjects() != null) {
			for (ZaldaLixProject proj : ProjectManager.getManager().getProjects()) {
				if (getProjectName() != null && getProjectName().contentEquals(proj.getName())) {
					throw new DesignException("Ce nom de projet est déjà utilisé.");
				}
			}
		}
	}
	
	public void checkKitchen() throws DesignException {
		if(getKitchenname() == null || getKitchenname().isEmpty()) {
			throw new DesignException("Le nom de cuisine est obligatoire");
		}
		if(getBasematerial()== null) {
			throw new DesignException("Le matériau de base doit être renseigné");
		}
		if(getFacematerial()==null) {
			throw new DesignException("Le matériau de façade doit être renseigné");
		}
		if(getBackmaterial()==null) {
			throw new DesignException("Le matériau de dos doit être renseigné");
		}
		// Zero or negative thickness is rejected. The face material thickness is not checked here.
		if(getBasematerial().getEpaisseur()<=0) {
			
			throw new DesignException("L'épaisseur de matériaux de base doit être superieur à 1 mm");
		}
		if(getBackmaterial().getEpaisseur()<=0) {
			throw new DesignException("L'épaisseur de matériaux de dos doit être superieur à 1 mm");
		}
	}

	@Override
	public void create() throws DesignException,GeometricEngineException{
		// Validation runs before the field is replaced, so a failed check leaves the previous
		// project in place.
		check();
		// This replaces the field without firing "project". Earlier results of getProject still
		// refer to the old object.
		project = new ZaldaLixProject();
		project.setName(getProjectName());
		project.setClient(getClient());
		project.setId(UUID.randomUUID());
		project.setCommercial(getCommercial());
		project.setCommercialPhone(getCommericalPhone());
		project.setSite(getSite());
		project.setType(getType());
		project.setCreationDate(LocalDateTime.now());
		createSubElements();
		// Set only after sub-elements are built. If createSubElements throws, the new project is
		// left with this flag unset.
		project.setLoaded(true);
		
	}
	@Override
	public void createSubElements() throws DesignException, GeometricEngineException {
		// Clears the current kitchen before the new one is created and added.
		project.setCurrentKitchen(null);
		cuisine = new Kitchen(project);
		cuisine.setWidth(kitchenShapeBuilder.getWidth());
		cuisine.setHeight(kitchenShapeBuilder.getHeight()); 
		cuisine.setBackMaterial(getBackmaterial());
		cuisine.setPrimaryMaterial(getBasematerial());
		cuisine.setFaceMaterial(getFacematerial());
		cuisine.setName(getKitchenname());
		cuisine.setUuid(UUID.randomUUID());
		// The kitchen scene receives a clone, not the creator's preferences object. createWall
		// later reads the wall settings from this clone.
		cuisine.getScene().setPreferences(preferences.clone());
		project.addElement(cuisine);
		
		// Saves this form's values as the defaults for the next creator. Properties rejects null
		// values, so site, commercial, clientNumber and commericalPhone must be non-null here.
		UserPreference.getPreference().setScenePreferences(getPreferences().clone());
		UserPreference.getPreference().getProperties().put("site", site);
		UserPreference.getPreference().getProperties().put("commercial", commercial);
		UserPreference.getPreference().getProperties().put("clientNumber", clientNumber);
		UserPreference.getPreference().getProperties().put("commericalPhone", commericalPhone);
		
		// Must run after cuisine is set, because createWall adds the wall to cuisine's scene.
		createKitchenRoom();
	}
		public void createKitchenRoom() {
			ArrayList<Polygon> polys = kitchenShapeBuilder.createWalls();
			// With no wall polygons, nothing is added and kitchenWall keeps its previous value.
			if (polys.isEmpty()) {
				return;
			}
			CompoundShape c2d = new CompoundShape();
			// maps the 2D plan (x, y) onto the 3D floor plane (x, 0, y)
			float[] values = { 1, 0, 0, 0, 0, 1, 0, 1, 0 };
			Matrix3 worldTransform = new Matrix3(values);
			Matrix4 sceneTranform = RoomController.getInstance().getWorldToSceneTransform();
			// Puts the plan origin at the middle of the world floor. With a world 1000 by 600,
			// plan point (0, 0) becomes (500, 0, 300).
			Vector3 worldCenter = new Vector3(Preferences.WORLD_WIDTH / 2, 0, Preferences.WORLD_HEIGHT / 2);
			for (Polygon p : polys) {
				// Vertices are rewritten in place below, so the builder's polygons end up in scene
				// coordinates.
				p.removeDuplicateVertices();
				for (Vector2 p2d : p.getVertices()) {
					// The order is plan to 3D floor, then the offset to the world centre, then
					// world to scene. Only x and y of the scene point are kept.
					Vector3 scenePoint = new Vector3(p2d, 0).mul(worldTransform).add(worldCenter).mul(sceneTranform);
					p2d.set(scenePoint.x, scenePoint.y);

				}
				// Every polygon is given winding 1, whatever its original vertex order.
				p.setWinding(1);
				c2d.addNode(p);
			}
			// The vertices are now in scene space, so the compound carries the scene-to-world
			// transform.
			c2d.setWorldTransform(RoomController.getInstance().getSceneToWorldTransform());
			// kitchenWall shares c2d with the wall built by createWall, but only that other wall
			// is added to the scene.
			kitchenWall = new Wall();
			kitchenWall.setPerimeter(c2d);
			createWall(c2d);	
	}

		/*******************************************************************************************
		 * Creating a new Wall object based on the compound shape.
		 * 
		 * @param compound the compound shape representing the external shape of
		 *                 the wall
		 ******************************************************************************************/
		public void createWall(CompoundShape compound) {
			
			// Reads the kitchen scene's preferences, not the creator's field. getCuisine must be
			// non-null.
			ScenePreferences preferences = getCuisine().getScene().getPreferences();

			Wall wall = new Wall(preferences.getWallHeight(), preferences.getWallThickness());
			wall.setPerimeter(compound);
			wall.setMaterial(preferences.getWallMtl());
			
			getCuisine().getScene().addActor(wall,false);

		}
	/**
	 * Getter of the property <tt>dooHandle</tt>
	 * @return  Returns the dooHandle.
	 */
	public DoorHandle getDoorHandle() {
		return dooHandle;
	}
	/**
	 * Setter of the property <tt>dooHandle</tt>
	 * @param dooHandle  The dooHandle to set.
	 */
	public void setDoorHandle(DoorHandle dooHandle) {
		this.dooHandle = dooHandle;
	}
	/**
	 * Getter of the property <tt>clientNumber</tt>
	 * @return  Returns the clientNumber.
	 */
	public String getClientNumber() {
		return clientNumber;
	}
	/**
	 * Setter of the property <tt>clientNumber</tt>
	 * @param clientNumber  The clientNumber to set.
	 */
	public void setClientNumber(String clientNumber) {
		String oldValue = this.clientNumber;
		this.clientNumber = clientNumber;
		firePropertyChange("clientNumber", oldValue, clientNumber);
		System.out.println("client number changed to: "+clientNumber);
	}
	
	public KitchenShapeBuilder getKitchenShapeBuilder() {
		return kitchenShapeBuilder;
	}

	/**
	 * Getter of the property <tt>commericalPhone</tt>
	 * @return  Returns the commericalPhone.
	 */
	public String getCommericalPhone() {
		return commericalPhone;
	}

	/**
	 * Setter of the property <tt>commericalPhone</tt>
	 * @param commericalPhone  The commericalPhone to set.
	 */
	public void setCommericalPhone(String commericalPhone) {
		// Unlike most setters here, this one fires no property change event, and neither does
		// setDoorHandle.
		this.commericalPhone = commericalPhone;
	}
}
