/*
 * Keeps an actor aligned with a Box2D body that outside code repositions through updatePosition.
 * act converts the body centre to world units each frame.
 */
package vn.quametro.game.ninja.world.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Body;

import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.UserData;

public class Kiem extends UserData {

	public Kiem(TextureAtlas textureAtlas, Body body, float width, float height) {
		super(textureAtlas, body, width, height);
		this.userDataType = UserData.KIEM;
		this.setDebug(false);
		// The actor starts centred on the body, converted from Box2D units.
		this.setBounds(body.getPosition().x * Constants.CONVERT_TO_WORLD - this.getWidth()
				/ 2f, body.getPosition().y * Constants.CONVERT_TO_WORLD - this.getHeight()
				/ 2f, this.getWidth(), this.getHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (body != null) {
			this.setPosition(body.getPosition().x * Constants.CONVERT_TO_WORLD
					- this.getWidth() / 2f, body.getPosition().y
					* Constants.CONVERT_TO_WORLD - this.getHeight() / 2f);
		}
	}
	
	public void updatePosition(float x, float y) {
		// Coordinates are in Box2D units and the angle is forced to 0; the actor catches up on the
		// next act.
		body.setTransform(x, y, 0);
	}

}
