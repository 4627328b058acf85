/*
 * Holds one kitchen's scene, its three materials, its room size and the ordered list of its
 * top-level articles. The scene is created with the kitchen and never replaced. addElement checks
 * each article and links it back to this kitchen through its kitchen field, while removeElement
 * only drops it from the list. getElements returns the live list itself, so edits made through it
 * skip the checks of addElement.
 */
package dressing.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import melrorio.scenes.Scene;
import param.Material;

// a kitchen of a project: its scene, its materials and its ordered articles
public class Kitchen {
	private final ZaldaLixProject project;
	private final Scene scene;
	private final List<DesignObject3D> elements = new ArrayList<>();
	private String name;
	/**
	 * A fresh random id by default; setUuid replaces it.
	 */
	private UUID uuid = UUID.randomUUID();
	private float width, height;
	private Material backMaterial, primaryMaterial, faceMaterial;

	public Kitchen(ZaldaLixProject project) {
		this.project = project;
		this.scene = new Scene();
	}

	public ZaldaLixProject getProject() {
		return project;
	}

	public Scene getScene() {
		return scene;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	// room size from the wizard
	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public Material getBackMaterial() {
		return backMaterial;
	}

	public void setBackMaterial(Material backMaterial) {
		this.backMaterial = backMaterial;
	}

	public Material getPrimaryMaterial() {
		return primaryMaterial;
	}

	public void setPrimaryMaterial(Material primaryMaterial) {
		this.primaryMaterial = primaryMaterial;
	}

	public Material getFaceMaterial() {
		return faceMaterial;
	}

	public void setFaceMaterial(Material faceMaterial) {
		this.faceMaterial = faceMaterial;
	}

	// the articles in order: index + 1 is the article number of the cutting list
	public List<DesignObject3D> getElements() {
		return elements;
	}

	public boolean containsElement(DesignObject3D element) {
		return elements.contains(element);
	}

	/**
	 * Linear search of the top-level list by getID; the first match wins, and null comes back when
	 * no article has that id.
	 */
	public DesignObject3D getElement(UUID uuid) {
		for (DesignObject3D element : elements)
			if (element.getID().equals(uuid))
				return element;
		return null;
	}

	/**
	 * The three checks run in this order and each throws before any state changes, so a refused
	 * article leaves both the kitchen and the article as they were; the duplicate check uses
	 * equals through contains.
	 */
	public void addElement(DesignObject3D element) throws DesignException {
		if (element == null)
			throw new DesignException("Aucun élément à ajouter à la cuisine");
		if (element.parent != null)
			throw new DesignException("L'élément " + element.getName() + " fait partie d'un autre élément");
		if (elements.contains(element))
			throw new DesignException("L'élément " + element.getName() + " est déjà dans la cuisine");
		element.kitchen = this;
		elements.add(element);
	}

	/**
	 * Does nothing when the article is absent; the article's kitchen field is not reset.
	 */
	public void removeElement(DesignObject3D element) {
		elements.remove(element);
	}
}
