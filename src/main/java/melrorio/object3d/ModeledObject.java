package melrorio.object3d;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import dressing.mathutils.Vector4;

import java.util.UUID;

/** A catalogue 3D model placed in the scene; its size starts as the model's own size. */
public class ModeledObject extends WorldObject {

	public ModeledObject(ObjectModel model) {
		setModel(model);
		uuid = model.getInfo() != null ? model.getInfo().getUuid() : UUID.randomUUID();
		name = getProperties().getProperty("name");
		BoundingBox box = model.getModel().calculateBoundingBox(new BoundingBox());
		Vector3 size = box.isValid() ? box.getDimensions(new Vector3()) : new Vector3();
		setRealWorldDimension(new Vector4(size.x, size.y, size.z, 0));
	}

	@Override
	public ObjectType getType() {
		return ObjectType.MODELED;
	}

	/** A new instance of the same catalogue item: same uuid, shared model, copied placement. */
	@Override
	public ModeledObject clone() {
		ModeledObject copy = new ModeledObject(getModel());
		copy.setRealWorldDimension(getRealWorldDimension().cpy());
		if (getRealWorldPosition() != null)
			copy.setRealWorldPosition(getRealWorldPosition().cpy());
		copy.setRotation(getRotation());
		return copy;
	}
}
