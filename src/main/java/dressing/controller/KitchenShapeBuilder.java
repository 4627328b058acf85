package dressing.controller;

import java.util.ArrayList;
import java.util.Arrays;

import com.badlogic.gdx.math.Vector2;

import dressing.config.UserPreference;
import geometry.Polygon;

// the room of a new kitchen: a width x height rectangle (metres) centred on the origin of the plan,
// sized by the user preferences "kitchen.width" and "kitchen.height"
public class KitchenShapeBuilder {
	private final float width;
	private final float height;

	public KitchenShapeBuilder() {
		width = Float.parseFloat(UserPreference.getPreference().getProperties().getProperty("kitchen.width", "4"));
		height = Float.parseFloat(UserPreference.getPreference().getProperties().getProperty("kitchen.height", "3"));
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** the room outline as closed plan polygons (x, y), new objects on each call */
	public ArrayList<Polygon> createWalls() {
		ArrayList<Polygon> walls = new ArrayList<>();
		if (width <= 0 || height <= 0)
			return walls;
		float w = width / 2, h = height / 2;
		Polygon room = new Polygon();
		room.setVertices(new ArrayList<>(Arrays.asList(new Vector2(-w, -h), new Vector2(w, -h), new Vector2(w, h),
				new Vector2(-w, h))));
		room.setClosed(true);
		walls.add(room);
		return walls;
	}
}
