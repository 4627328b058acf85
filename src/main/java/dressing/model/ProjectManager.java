/*
 * Keeps one shared registry of the open projects and the current one; getManager and getInstance
 * return the same instance. The current kitchen, scene and directory are looked up through the
 * current project on each call, and each returns null when no project is current.
 */
package dressing.model;

import java.util.ArrayList;
import java.util.List;

import melrorio.scenes.Scene;

// the open projects and the current one (singleton)
public class ProjectManager {
	public static ProjectManager instance = new ProjectManager();

	private final List<ZaldaLixProject> projects = new ArrayList<>();
	private ZaldaLixProject currentProject;

	private ProjectManager() {
	}

	public static ProjectManager getManager() {
		return instance;
	}

	public static ProjectManager getInstance() {
		return instance;
	}

	public List<ZaldaLixProject> getProjects() {
		return projects;
	}

	public ZaldaLixProject getCurrentProject() {
		return currentProject;
	}

	// registers the project (once) and makes it the current one
	public void setCurrentProject(ZaldaLixProject project) {
		// A null project clears the current one without touching the list, and a project already
		// registered is not added twice.
		if (project != null && !projects.contains(project))
			projects.add(project);
		currentProject = project;
	}

	public Kitchen getCurrentKitchen() {
		return currentProject == null ? null : currentProject.getCurrentKitchen();
	}

	public Scene getCurrentScene() {
		Kitchen kitchen = getCurrentKitchen();
		return kitchen == null ? null : kitchen.getScene();
	}

	public String getCurrentProjectDirectory() {
		return currentProject == null ? null : currentProject.getProjectDirectory();
	}
}
