package dressing.config;

import java.io.File;
import java.nio.file.Paths;

// absolute folders of the workspace, whose root is the system property zaldalix.workspace (default ./workspace),
// and of the stand-in tools, in stubs/tools under the project's root (the working directory)
public class WorkspaceConfiguration {
	public static final String WORKSPACE = Paths.get(System.getProperty("zaldalix.workspace", "workspace"))
			.toAbsolutePath().normalize().toString();
	public static final String TEXTURES_FOLDER = WORKSPACE + File.separator + "textures";
	public static final String MATERIALS_FOLDER = WORKSPACE + File.separator + "materials";
	public static final String MODELS_FOLDER = WORKSPACE + File.separator + "models";
	public static final String HANDLES_FOLDER = WORKSPACE + File.separator + "handles";
	public static final String PROJECTS_FOLDER = WORKSPACE + File.separator + "projects";
	public static final String RESIZE_TOOLS = Paths.get("stubs", "tools").toAbsolutePath().normalize().toString();
	public static final String MONKEY_ENGINE = RESIZE_TOOLS + File.separator + "monkey-engine";
}
