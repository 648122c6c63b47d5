/*
 * Moves an enemy projectile in a straight horizontal line and removes it when flagged or once it
 * leaves the view on the left. Each act resets the body velocity and syncs the actor to the body.
 * It is removed when either its own isRemove flag or the global enemy-projectile flag is set.
 */
package vn.quametro.game.ninja.world.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;

import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.UserData;

public class PhiTieuEnemy extends UserData {
	private TextureRegion regPhiTieu;
	private boolean isRemove;

	public PhiTieuEnemy(TextureAtlas textureAtlas, Body body, float width,
			float height) {
		super(textureAtlas, body, width, height);
		this.userDataType = UserData.PHI_TIEU_ENEMY;
		this.setDebug(false);
		this.setBounds(body.getPosition().x * Constants.CONVERT_TO_WORLD - this.getWidth()
				/ 2f, body.getPosition().y
				* Constants.CONVERT_TO_WORLD - this.getHeight() / 2f, this.getWidth(),
				this.getHeight());
		this.regPhiTieu = textureAtlas.findRegion("am_khi_enemy");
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
		// The global flag clears every enemy projectile at once, for example when Enemy raises it
		// after a jump.
		if (isRemove || Constants.isDestroyAllPhiTieuEnemyBody) {
			destroyBody();
			this.remove();
		} else if (this.getX() + this.getWidth() < this.getStage().getCamera().position.x
				- this.getStage().getCamera().viewportWidth * 0.5f - 10f) {
			destroyBody();
			this.remove();
		} else {
			if (body != null) {
				// The velocity is forced every frame, so the path stays horizontal at the constant
				// speed whatever the physics did since.
				body.setLinearVelocity(
						Constants.PHI_TIEU_ENEMY_LINEAR_VELOCITY_X, 0f);
				this.setPosition(body.getPosition().x * Constants.CONVERT_TO_WORLD
						- this.getWidth() / 2f, body.getPosition().y * Constants.CONVERT_TO_WORLD
						- this.getHeight() / 2f);
			}
		}
	}

	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}
}
