/*
 * Moves a player projectile at a fixed velocity vector and removes it when flagged or once it
 * leaves the view on the left. act reapplies vec2Velocity to the body every frame and syncs the
 * actor to the body. It is removed when its own isRemove flag or the global player-projectile flag
 * is set.
 */
package vn.quametro.game.ninja.world.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.UserData;

public class PhiTieuPlayer extends UserData {
	private TextureRegion regPhiTieu;
	private boolean isRemove;
	private Vector2 vec2Velocity;

	public PhiTieuPlayer(TextureAtlas textureAtlas, Body body, float width,
			float height, Vector2 vec2Velocity) {
		super(textureAtlas, body, width, height);
		this.userDataType = UserData.PHI_TIEU_PLAYER;
		this.vec2Velocity = vec2Velocity;
		this.setDebug(false);
		this.setBounds(body.getPosition().x * Constants.CONVERT_TO_WORLD - this.getWidth()
				/ 2f, body.getPosition().y
				* Constants.CONVERT_TO_WORLD - this.getHeight() / 2f, this.getWidth(),
				this.getHeight());
		this.regPhiTieu = textureAtlas.findRegion("am_khi_player");
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (batch != null) {
			batch.draw(regPhiTieu, this.getX(), this.getY(), this.getWidth(),
					this.getHeight());
			super.draw(batch, parentAlpha);
		} else {
			this.remove();
		}
	}

	@Override
	public void act(float delta) {
		if (!Constants.isPlaying) {
			return;
		}
		super.act(delta);
		// Either the per-projectile flag or the global flag destroys the body and removes the
		// actor.
		if (isRemove || Constants.isDestroyAllPhiTieuPlayer) {
			destroyBody();
			this.remove();
		} else if (this.getX() + this.getWidth() < this.getStage().getCamera().position.x
				- this.getStage().getCamera().viewportWidth * 0.5f - 10f) {
			destroyBody();
			this.remove();
		} else {
			if (body != null) {
				// The vector is reapplied each frame, so changes made by collisions or gravity do
				// not last.
				body.setLinearVelocity(vec2Velocity);
				this.setPosition(body.getPosition().x * Constants.CONVERT_TO_WORLD
						- this.getWidth() / 2f, body.getPosition().y * Constants.CONVERT_TO_WORLD
						- this.getHeight() / 2f);
			}
		}
	}

	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}

	/**
	 * The new vector takes effect on the next act.
	 */
	public void setVec2Velocity(Vector2 vec2Velocity) {
		this.vec2Velocity = vec2Velocity;
	}
}
