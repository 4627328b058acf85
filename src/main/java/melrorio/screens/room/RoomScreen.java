package melrorio.screens.room;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;

import melrorio.Commun.AbstractScreen;
import melrorio.quotation.QuotationSorter;

/** The 2D plan: the room seen from above, drawn by RoomController's stages, with its outer dimension lines. */
public class RoomScreen extends AbstractScreen {

	private final RoomController room;
	private int width, height;

	public RoomScreen() {
		super(RoomController.getInstance());
		room = (RoomController) getController();
	}

	@Override
	public void show() {
		room.setHandle(true);
		Gdx.input.setInputProcessor(room.inputMultiplexer);
		if (scene() != null)
			room.reloadActors();
	}

	@Override
	public void hide() {
		room.setHandle(false);
	}

	@Override
	public void resize(int width, int height) {
		if (width == this.width && height == this.height)
			return;
		this.width = width;
		this.height = height;
		room.stage.getViewport().update(width, height, true);
		room.uiStage.getViewport().update(width, height, true);
		room.resizeStage();
		if (scene() != null) {
			// walls keep their outline in stage units: rebuild the actors for the new scale
			room.clear();
			room.reloadActors();
		}
	}

	@Override
	protected void draw(float delta) {
		room.stage.act(delta);
		room.stage.draw();
		// the outer dimension lines, over the plan and under its menus
		room.createQuotations();
		Batch batch = room.stage.getBatch();
		batch.setProjectionMatrix(room.stage.getCamera().combined);
		batch.begin();
		QuotationSorter.getInstance().draw(batch);
		batch.end();
		room.uiStage.act(delta);
		room.uiStage.draw();
	}
}
