package zaldalix.provider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dressing.config.WorkspaceConfiguration;
import dressing.model.ModelProvider;
import dressing.ui.engine3d.SceneTexture;

import melrorio.object3d.DoorHandle;
import melrorio.object3d.Profile;
import melrorio.shaders.PbrMaterial;

// the catalogue of door handles and edge profiles, read once from <workspace>/handles/handles.json:
// {"handles": [{"id": UUID, "name", "preview": image file in the folder, "dimension": [x, y, z] metres, "price",
//   "material": the name of its colour among the KNOBS materials}],
//  "profiles": [{"id", "name", "preview", "price"}]}; a handle's 3D model is the catalogue model with its id
public class FacadeHandleProvider {
	private static final String CATALOGUE_FILE = "handles.json";
	private static FacadeHandleProvider instance;

	private final List<DoorHandle> handles = new ArrayList<>();
	private final List<Profile> profiles = new ArrayList<>();

	public static synchronized FacadeHandleProvider getInstance() {
		if (instance == null)
			instance = new FacadeHandleProvider(new File(WorkspaceConfiguration.HANDLES_FOLDER));
		return instance;
	}

	private FacadeHandleProvider(File folder) {
		File file = new File(folder, CATALOGUE_FILE);
		try {
			JsonNode root = new ObjectMapper().readTree(file);
			for (JsonNode node : root.path("handles")) {
				DoorHandle handle = read(node, new DoorHandle(), folder);
				JsonNode dimension = node.path("dimension");
				handle.setDimension((float) dimension.path(0).asDouble(), (float) dimension.path(1).asDouble(),
						(float) dimension.path(2).asDouble());
				for (PbrMaterial material : ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.KNOBS))
					if (material.getName().equals(node.path("material").asText()))
						handle.setMaterial(material);
				handles.add(handle);
			}
			for (JsonNode node : root.path("profiles"))
				profiles.add(read(node, new Profile(), folder));
		} catch (IOException | IllegalArgumentException e) {
			System.err.println("cannot read the handle catalogue " + file + ": " + e.getMessage());
		}
	}

	private static <T extends DoorHandle> T read(JsonNode node, T handle, File folder) {
		UUID id = UUID.fromString(node.path("id").asText());
		handle.setModelId(id);
		handle.setName(node.path("name").asText());
		handle.setPrice(node.path("price").asDouble());
		if (node.hasNonNull("preview"))
			handle.setPreviewPath(new File(folder, node.get("preview").asText()).getAbsolutePath());
		handle.setModel(ModelProvider.get3DObjectModel(id));
		return handle;
	}

	public List<Profile> getProfiles() {
		return profiles;
	}

	public List<DoorHandle> getHandlers() {
		return handles;
	}

	// the catalogue instance (handle or profile) with that model id, or null
	public DoorHandle getHandleById(UUID id) {
		for (DoorHandle handle : handles)
			if (handle.getModelId().equals(id))
				return handle;
		for (Profile profile : profiles)
			if (profile.getModelId().equals(id))
				return profile;
		return null;
	}
}
