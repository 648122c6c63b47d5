/*
 * Drives one enemy actor on the game stage. The short type picks which state machine runs, and the
 * short status holds the current state within it. Outside code moves the enemy between states
 * through setChem, setJump, setChetChem and the setDie methods. act then advances animation time,
 * applies per-state movement and sound, and copies the Box2D body position onto the actor, while
 * draw picks a frame for the same status. Global flags in Constants are shared with the other
 * actors: this class reads them and, when a jump falls back below its start height, raises the
 * flags that destroy house, enemy and enemy projectile bodies.
 */
package vn.quametro.game.ninja.world.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.GamePlayStage;
import vn.quametro.game.ninja.world.logic.SoundManager;
import vn.quametro.game.ninja.world.logic.UserData;

public class Enemy extends UserData {
	public static final short DUNG_CHO_STATUS = 1;
	public static final short CHEM_STATUS = 2;
	public static final short CHET_CHEM_STATUS = 3;
	public static final short NHAY_CHEM_STATUS = 4;
	public static final short CHAY_STATUS = 5;
	public static final short CHET_OVERLAP_PLAYER_STATUS = 6;

	public static final short CHEM_TYPE = 1;
	public static final short NEM_PHI_TIEU_TYPE = 2;
	public static final short CHAY_TYPE = 3;
	private boolean isKillByPhiTieu;
	private boolean isOverlapHouse;
	private Animation<TextureRegion> aniDungCho, aniChem, aniJumpChem, aniChetChem,
			aniXanhChay, aniXanhChet;
	private short type;
	private short status;
	/**
	 * Seconds spent in the current status. It is reset to 0 on entering a new animated state and
	 * passed to getKeyFrame in draw.
	 */
	private float stateTimeAnimation;
	private boolean isPlayAudioChetChem;
	/**
	 * Body y in Box2D units, recorded when setJump ran; NHAY_CHEM_STATUS compares the falling body
	 * against it.
	 */
	private float positionStartJumpY;

	/**
	 * Accumulated only in checkNemPhiTieu and never reset, so together with phiTieuNumber it
	 * allows at most one projectile per enemy.
	 */
	private float timeAddPhiTieu;
	private int phiTieuNumber;
	/**
	 * Set when this enemy's jump comes down while not overlapping a house, so act skips the global
	 * enemy-body destruction for this enemy alone.
	 */
	private boolean isNotDestroyBodyWhenChemPlayer;

	public Enemy(TextureAtlas textureAtlas, Body body, float width,
			float height, short type) {
		super(textureAtlas, body, width, height);
		this.userDataType = UserData.ENEMY;
		this.setDebug(false);
		this.type = type;
		// Both strike types start waiting and CHAY_TYPE starts running.
		switch (type) {
		case CHEM_TYPE:
			this.status = DUNG_CHO_STATUS;
			break;
		case NEM_PHI_TIEU_TYPE:
			this.status = DUNG_CHO_STATUS;
			break;
		case CHAY_TYPE:
			this.status = CHAY_STATUS;
			break;
		}

		// The body centre is converted from Box2D units with CONVERT_TO_WORLD and shifted by half
		// the size, so the actor's corner sits half a width and height below and left of the body
		// centre.
		this.setBounds(body.getPosition().x * Constants.CONVERT_TO_WORLD - this.getWidth()
				/ 2f, body.getPosition().y
				* Constants.CONVERT_TO_WORLD - this.getHeight() / 2f, this.getWidth(),
				this.getHeight());

		Array<TextureRegion> regs = new Array<TextureRegion>();
		regs.add(textureAtlas.findRegion("enemy_dung_cho"));
		this.aniDungCho = new Animation(100f, regs);

		// These frames are fresh TextureRegion copies rather than atlas regions, because setChem
		// flips them in place; there are 5 frames at 0.05 s each.
		regs = new Array<TextureRegion>(TextureRegion.class);
		for (int i = 1; i <= 5; i++) {
			regs.add(new TextureRegion(textureAtlas.findRegion("enemy_chem", i)));
		}
		this.aniChem = new Animation(0.05f, regs);

		regs = new Array<TextureRegion>();
		for (int i = 1; i <= 6; i++) {
			regs.add(textureAtlas.findRegion("enemy_jump_chem", i));
		}
		this.aniJumpChem = new Animation(0.05f, regs);

		regs = new Array<TextureRegion>();
		for (int i = 1; i <= 3; i++) {
			regs.add(textureAtlas.findRegion("enemy_chet_chem", i));
		}
		// Three frames at 0.1 s give a 0.3 s duration, which act uses to decide when a dying enemy
		// is removed.
		this.aniChetChem = new Animation(0.1f, regs);

		regs = new Array<TextureRegion>();
		for (int i = 1; i <= 10; i++) {
			regs.add(textureAtlas.findRegion("enemy_xanh_run", i));
		}
		this.aniXanhChay = new Animation(0.07f, regs);

		regs = new Array<TextureRegion>();
		for (int i = 1; i <= 3; i++) {
			regs.add(textureAtlas.findRegion("enemy_xanh_chet", i));
		}
		this.aniXanhChet = new Animation(0.05f, regs);
	}

	@Override
	public void act(float delta) {
		// While the game is not playing nothing advances, including animation time.
		if (!Constants.isPlaying) {
			return;
		}
		super.act(delta);
		// An enemy whose jump landed away from a house keeps its body when the global enemy flag
		// is raised.
		if (Constants.isDestroyAllEnemyBody && !isNotDestroyBodyWhenChemPlayer) {
			destroyBody();
		}
		// Removal happens once the right edge passes the camera's left edge. For example, with the
		// camera at 400 and a viewport of 800 the left edge is 0, so an enemy at x -130 and width
		// 100 (right edge -30) is removed.
		if (this.getX() + this.getWidth() < this.getStage().getCamera().position.x
				- this.getStage().getCamera().viewportWidth * 0.5f) {
			destroyBody();
			this.remove();
		} else {
			if (type == CHEM_TYPE || type == NEM_PHI_TIEU_TYPE) {
				switch (status) {
				case DUNG_CHO_STATUS:
					// Time stays at 0, so draw only ever shows the first frame of whichever
					// animation it picks.
					stateTimeAnimation = 0f;

					this.checkNemPhiTieu(delta);
					break;
				case CHEM_STATUS:
					stateTimeAnimation += delta;
					break;
				case CHET_CHEM_STATUS:
					stateTimeAnimation += delta;
					// The enemy slides 5 units right every frame while the death animation plays.
					// The pain sound plays only on the first such frame.
					this.setX(this.getX() + 5f);
					if (!isPlayAudioChetChem) {
						SoundManager.painPlay();
						isPlayAudioChetChem = true;
					}
					// The enemy is removed once the 0.3 s animation has run; the return skips the
					// body sync below.
					if (stateTimeAnimation > aniChetChem.getAnimationDuration()) {
						this.remove();
						return;
					}
					break;
				case NHAY_CHEM_STATUS:
					stateTimeAnimation += delta;
					// The body has fallen back below its jump start height while moving down.
					// Every house, enemy and enemy projectile body is flagged for destruction, and
					// this enemy is exempted unless it overlaps a house.
					if (body != null
							&& body.getPosition().y < positionStartJumpY
							&& body.getLinearVelocity().y < 0f) {
						if (!isOverlapHouse) {
							isNotDestroyBodyWhenChemPlayer = true;
						} else {
							isNotDestroyBodyWhenChemPlayer = false;
						}
						Constants.isDestroyAllHouseBody = true;
						Constants.isDestroyAllEnemyBody = true;
						Constants.isDestroyAllPhiTieuEnemyBody = true;
					} else {
						// When vertical speed is exactly 0, the horizontal speed is cleared as
						// well.
						if (body != null && body.getLinearVelocity().y == 0f) {
							body.setLinearVelocity(0f, 0f);
						}
					}
					break;
				}
			} else if (type == CHAY_TYPE) {
				switch (status) {
				case CHAY_STATUS:
					stateTimeAnimation += delta;
					// Once the body is gone or the player is dead, the actor is moved by hand. It
					// shifts left by 1.5 times the player speed each frame while its x is left of
					// the camera's right edge.
					if ((body == null || Constants.isPlayerDead)) {
						this.destroyBody();
						if (this.getX() < this.getStage().getCamera().position.x
								+ this.getStage().getCamera().viewportWidth
								* 0.5f) {
							this.setX(this.getX() - 1.5f
									* Constants.player_velocity_x);
						}
					}
					break;
				case CHET_OVERLAP_PLAYER_STATUS:
					stateTimeAnimation += delta;
					// The body is destroyed through its world and nulled here, so this runs only
					// once and the sync below is skipped from then on.
					if (body != null) {
						body.setLinearVelocity(0f, 0f);
						body.getWorld().destroyBody(body);
						body = null;
					}
					break;
				}
			}
			// The actor follows the body only while the body's top, in Box2D units, stays above
			// minus 20% of the viewport height. Below that, it keeps its last position.
			if (body != null
					&& body.getPosition().y + this.getHeight() * Constants.CONVERT_TO_BOX / 2f > 0f
							- this.getStage().getCamera().viewportHeight * 0.2f) {
				this.setPosition(body.getPosition().x * Constants.CONVERT_TO_WORLD
						- this.getWidth() / 2f,
						body.getPosition().y * Constants.CONVERT_TO_WORLD - this.getHeight()
								/ 2f);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (batch != null) {
			if (type == CHEM_TYPE || type == NEM_PHI_TIEU_TYPE) {
				switch (status) {
				case DUNG_CHO_STATUS:
					// The waiting frame shows while the enemy is more than a quarter viewport
					// right of the camera centre, or after the player died. Otherwise time pinned
					// at 0 yields the first aniChem frame.
					if (this.getX() > this.getStage().getCamera().position.x
							+ this.getStage().getCamera().viewportWidth * 0.25f
							|| Constants.isPlayerDead) {
						batch.draw(aniDungCho.getKeyFrame(stateTimeAnimation,
								false), this.getX() - 53f, this.getY() - 10f,
								130f, 100f);
					} else {
						batch.draw(aniChem.getKeyFrame(stateTimeAnimation,
								false), this.getX() - 52f, this.getY() - 10f,
								130f, 100f);
					}
					break;
				case CHEM_STATUS:
					batch.draw(aniChem.getKeyFrame(stateTimeAnimation, false),
							this.getX() - 52f,
							this.getY() - 10f,
							130f, 100f);
					break;
				case CHET_CHEM_STATUS:
					TextureRegion reg = aniChetChem.getKeyFrame(stateTimeAnimation, false);
					if (reg != null && reg.getTexture() != null) {
						batch.draw(reg, this.getX() - 48f,
								this.getY() - 1f, 130f,
								100f);
					}
					break;
				case NHAY_CHEM_STATUS:
					batch.draw(aniJumpChem.getKeyFrame(stateTimeAnimation,
							false), this.getX() - 41f,
							this.getY() - 8f,
							130f, 100f);
					break;
				}
			} else if (type == CHAY_TYPE) {
				switch (status) {
				case CHAY_STATUS:
					batch.draw(aniXanhChay.getKeyFrame(stateTimeAnimation,
							true), this.getX() - 38f,
							this.getY() - 17f,
							130f, 100f);
					break;
				case CHET_OVERLAP_PLAYER_STATUS:
					TextureRegion regChet = aniXanhChet.getKeyFrame(
							stateTimeAnimation, false);
					if (regChet != null && regChet.getTexture() != null) {
						// Each of the three death frames gets its own offset. With 0.05 s frames,
						// below 0.05 s it draws at x-5, y-18; below 0.1 s at x, y-18; after that
						// at x, y-19.
						if (stateTimeAnimation < 1f
								* aniXanhChet.getFrameDuration()) {
							batch.draw(regChet, this.getX() - 5f,
									this.getY() - 18f, 130f,
									100f);
						} else if (stateTimeAnimation < 2f
								* aniXanhChet.getFrameDuration()) {
							batch.draw(regChet, this.getX() + 0f,
									this.getY() - 18f, 130f,
									100f);
						} else {
							batch.draw(regChet, this.getX() + 0f,
									this.getY() - 19f, 130f,
									100f);
						}
					}
					break;
				}
			}
		} else {
			// A null batch removes the actor instead of drawing.
			this.remove();
		}
	}

	/**
	 * Sound and flip happen only on entering CHEM_STATUS. flip toggles this enemy's own copies of
	 * the strike regions, so other enemies keep their facing.
	 */
	public void setChem(boolean isFlipx) {
		if (status != CHEM_STATUS) {
			SoundManager.chemPlay();
			body.setLinearVelocity(0f, -0.01f);
			TextureRegion[] regs = this.aniChem.getKeyFrames();
			for (TextureRegion region : regs) {
				region.flip(isFlipx, false);
			}
			this.status = CHEM_STATUS;
		}
	}

	/**
	 * This plays the strike sound and gives a tiny downward velocity without changing status.
	 */
	public void setChemNhay() {
		SoundManager.chemPlay();
		body.setLinearVelocity(0f, -0.01f);
	}

	public void setJump(float playerX, float playerLinearVelocityX) {
		SoundManager.jumpPlay();
		this.positionStartJumpY = body.getPosition().y;
		// The horizontal force is 6 times the gap to the player's x plus its x velocity. For
		// example, playerX 10, velocity 2 and body x 7 give 6*5 = 30. The vertical force is 2.5
		// times the player's jump y.
		body.applyForceToCenter(6f
				* (playerX + playerLinearVelocityX - body.getPosition().x),
				2.5f * Constants.player_vec2_jump.y, true);
		this.status = NHAY_CHEM_STATUS;
		stateTimeAnimation = 0f;
	}

	public void setChetChem() {
		if (this.status != CHET_CHEM_STATUS) {
			// The guard makes setDestroyBody, the 25-unit shift and the timer restart happen only
			// on the first call.
			this.setDestroyBody(true);
			this.setX(this.getX() + 25f);
			stateTimeAnimation = 0f;
			this.status = CHET_CHEM_STATUS;
		}
	}

	/**
	 * set enemy die when overlap with player
	 */
	public void setDieWhenOverlapPlayer() {
		if (type == CHAY_TYPE) {
			if (status == CHAY_STATUS) {
				// This matches setXanhDieWhenPlayerChem except for the hit sound; both act only on
				// a running CHAY_TYPE enemy.
				SoundManager.hitPlay();
				stateTimeAnimation = 0f;
				body.setLinearVelocity(0f, 0f);
				status = CHET_OVERLAP_PLAYER_STATUS;
			}
		}
	}
	
	public void setXanhDieWhenPlayerChem() {
		if (type == CHAY_TYPE) {
			if (status == CHAY_STATUS) {
				stateTimeAnimation = 0f;
				body.setLinearVelocity(0f, 0f);
				status = CHET_OVERLAP_PLAYER_STATUS;
			}
		}
	}

	private void checkNemPhiTieu(float delta) {
		// Only a throwing enemy that is waiting, with the global enemy-projectile flag down and
		// nothing thrown yet, counts time. After 0.65 s it spawns one projectile half a width left
		// of its x, at half its height.
		if (type == NEM_PHI_TIEU_TYPE && !Constants.isDestroyAllPhiTieuEnemyBody && phiTieuNumber < 1) {
			timeAddPhiTieu += delta;
			if (timeAddPhiTieu > 0.65f) {
				((GamePlayStage) this.getStage()).createPhiTieuEnemy(
						this.getX() - this.getWidth() / 2f, this.getY()
								+ this.getHeight() / 2f);
				phiTieuNumber++;
			}
		}
	}

	public short getEnemyStatus() {
		return status;
	}

	public void setEnemyStatus(short status) {
		this.status = status;
	}

	public short getEnemyType() {
		return type;
	}

	public boolean isKillByPhiTieu() {
		return isKillByPhiTieu;
	}

	public void setKillByPhiTieu(boolean isKillByPhiTieu) {
		this.isKillByPhiTieu = isKillByPhiTieu;
	}

	public void setOverlapHouse(boolean isOverlapHouse) {
		this.isOverlapHouse = isOverlapHouse;
	}

}
