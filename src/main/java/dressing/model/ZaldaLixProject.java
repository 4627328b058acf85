/*
 * Holds a customer project's fields, its kitchens and the current kitchen. set copies every field
 * from another project into this one, sharing the Kitchen objects but giving this project its own
 * list, so later adds or removes on either list leave the other alone. addElement registers
 * kitchens without duplicates, and the first one added becomes current. getProjectDirectory builds
 * a path from the projects folder constant and the name.
 */
package dressing.model;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dressing.config.WorkspaceConfiguration;

// a customer project: its data and its kitchens
public class ZaldaLixProject {

	public static enum ProjectType {
		KITCHEN
	}

	private String name;
	private String client;
	private UUID id;
	private String commercial;
	private String commercialPhone;
	private String site;
	private ProjectType type;
	private LocalDateTime creationDate;
	private boolean loaded;
	private Kitchen currentKitchen;
	private List<Kitchen> kitchens = new ArrayList<>();

	// copies every field of other into this project
	public void set(ZaldaLixProject other) {
		name = other.name;
		client = other.client;
		id = other.id;
		commercial = other.commercial;
		commercialPhone = other.commercialPhone;
		site = other.site;
		type = other.type;
		creationDate = other.creationDate;
		loaded = other.loaded;
		// The same Kitchen object as the other project's current one.
		currentKitchen = other.currentKitchen;
		kitchens = new ArrayList<>(other.kitchens);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public void setCommercial(String commercial) {
		this.commercial = commercial;
	}

	public void setCommercialPhone(String commercialPhone) {
		this.commercialPhone = commercialPhone;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setType(ProjectType type) {
		this.type = type;
	}

	public void setCreationDate(LocalDateTime creationDate) {
		this.creationDate = creationDate;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public Kitchen getCurrentKitchen() {
		return currentKitchen;
	}

	public void setCurrentKitchen(Kitchen currentKitchen) {
		this.currentKitchen = currentKitchen;
	}

	// attaches a kitchen; it becomes the current one when none is
	public void addElement(Kitchen kitchen) {
		// Duplicates are found with equals; a later add never switches the current kitchen.
		if (!kitchens.contains(kitchen))
			kitchens.add(kitchen);
		if (currentKitchen == null)
			currentKitchen = kitchen;
	}

	// the project's folder: <workspace>/projects/<name>
	public String getProjectDirectory() {
		// Example: a project named Cuisine1 gives PROJECTS_FOLDER followed by the separator and
		// Cuisine1.
		return WorkspaceConfiguration.PROJECTS_FOLDER + File.separator + name;
	}
}
