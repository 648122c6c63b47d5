/*
 * Shows a static scenery block that follows its Box2D body and draws itself by repeating one
 * colour region across its width. The constructor's colour code picks the atlas region. act
 * destroys the body when the global house flag is raised, and removes the actor once it scrolls
 * past the camera's left edge.
 */
package vn.quametro.game.ninja.world.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;

import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.UserData;

public class House extends UserData {

	public static final short NAU = 1;
	public static final short VANG = 2;
	public static final short XANH = 3;
	public static final short TIM = 4;

	private TextureRegion regHouse;

	public House(TextureAtlas textureAtlas, Body body, float width,
			float height, short color) {
		super(textureAtlas, body, width, height);
		this.userDataType = UserData.HOUSE;
		this.setDebug(false);
		// Only codes 1 to 4 select a region; any other code leaves regHouse null.
		switch (color) {
		case NAU:
			this.regHouse = textureAtlas.findRegion("house_nau");
			break;
		case VANG:
			this.regHouse = textureAtlas.findRegion("house_vang");
			break;
		case XANH:
			this.regHouse = textureAtlas.findRegion("house_xanh");
			break;
		case TIM:
			this.regHouse = textureAtlas.findRegion("house_tim");
			break;
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Enemy raises this flag in NHAY_CHEM_STATUS; the actor itself stays on stage.
		if (Constants.isDestroyAllHouseBody) {
			destroyBody();
		}
		if (this.getX() + this.getWidth() < this.getStage().getCamera().position.x
				- this.getStage().getCamera().viewportWidth * 0.5f) {
			destroyBody();
			this.remove();
		} else {
			if (body != null) {
				this.setPosition(body.getPosition().x * Constants.CONVERT_TO_WORLD
						- this.getWidth() / 2f, body.getPosition().y * Constants.CONVERT_TO_WORLD
						- this.getHeight() / 2f);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (batch != null) {
			// Tiles of HOUSE_WIDTH_DEFAULT are drawn until they cover the width, so the last tile
			// may overhang. For example, width 250 with tile width 100 draws i = 0, 1, 2. Each
			// tile is 300 high and aligned to the actor's top.
			for (int i = 0; i * Constants.HOUSE_WIDTH_DEFAULT < this.getWidth(); i++) {
				batch.draw(regHouse, i * Constants.HOUSE_WIDTH_DEFAULT + this.getX(), this.getY()
						+ this.getHeight() - 300f, Constants.HOUSE_WIDTH_DEFAULT, 300f);
			}
		} else {
			this.remove();
		}
	}
}
