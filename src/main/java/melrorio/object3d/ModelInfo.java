package melrorio.object3d;

import java.util.Properties;
import java.util.UUID;

/** Catalogue metadata of a model: its id and properties ("name", "category", "class", "role", "path_to_HP"...). */
public class ModelInfo {
	private final UUID uuid;
	private final Properties properties;

	public ModelInfo(UUID uuid, Properties properties) {
		this.uuid = uuid;
		this.properties = properties == null ? new Properties() : properties;
	}

	public UUID getUuid() {
		return uuid;
	}

	public Properties getProperties() {
		return properties;
	}
}
