package melrorio.object3d;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Vector4;
import dressing.model.ModelProvider;

import java.util.Properties;
import java.util.UUID;

/** Makes scene objects from designs and from objects built in the object editor. */
public class WorldObjectFactory {

	/** The cabinet's family: 1 for base cabinets, 2 for wall cabinets ("HAUT" caisson types). */
	public static int getDesignFamily(KitchenElement element) {
		return element.getDesignObject().getDesignCaissonType().startsWith("HAUT") ? 2 : 1;
	}

	/** A new catalogue-like object of the editor's model, placed, turned and sized as the instance is. */
	public static WorldObject create(Object3D object) {
		Properties properties = new Properties();
		properties.setProperty("name", "Objet 3D");
		ObjectModel model = new ObjectModel(object.model, new ModelInfo(UUID.randomUUID(), properties));
		// registered like a catalogue model, so that exporters find it by its id
		ModelProvider.addModelObject(model);
		ModeledObject created = new ModeledObject(model);
		Vector3 scale = object.transform.getScale(new Vector3());
		Vector4 size = created.getRealWorldDimension();
		created.setRealWorldDimension(new Vector4(size.x * scale.x, size.y * scale.y, size.z * scale.z, 0));
		created.setRealWorldPosition(object.getPosition());
		created.setRotation(object.transform.getRotation(new Quaternion(), true).getAngleAround(Vector3.Y));
		return created;
	}
}
