package melrorio.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;

import melrorio.assets.DrawingHelper;

/** A text note on the plan (context null) or on a wall surface (context = that Surface). */
public class Note extends Actor {

	private final String text;
	private final Object context;

	public Note(String text, Object context) {
		this.text = text;
		this.context = context;
		setColor(Color.BLACK);
	}

	public Object getContext() {
		return context;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		DrawingHelper.drawText(text, new Vector3(getX(), getY(), 0), getRotation(), getColor(), 0.7f, batch);
	}
}
