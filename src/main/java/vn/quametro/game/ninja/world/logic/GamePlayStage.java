/*
 * Runs one play session of an endless side-scroller: a Scene2D Stage drives a Box2D world and is
 * also its contact listener. The constructor resets the static game flags in Constants. It then
 * builds the background, the layer groups, the player, the buttons and the first house, and makes
 * this stage the input processor. Each act frame while Constants.isPlaying, the stage raises
 * difficulty from the score, moves the camera after the player, spawns houses with enemies just
 * off screen, lets enemies react, and steps the world. Contacts reported during that step go
 * through beginContact to handlers that change actor states, the score and the death flags. act
 * watches Constants.isPlayerDead and switches to GameOverScreen exactly once.
 */
package vn.quametro.game.ninja.world.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import vn.quametro.game.ninja.NinjaGame;
import vn.quametro.game.ninja.world.actors.Enemy;
import vn.quametro.game.ninja.world.actors.House;
import vn.quametro.game.ninja.world.actors.PhiTieuEnemy;
import vn.quametro.game.ninja.world.actors.PhiTieuPlayer;
import vn.quametro.game.ninja.world.actors.Player;
import vn.quametro.game.ninja.world.screens.GameOverScreen;
import vn.quametro.game.ninja.world.screens.MenuScreen;

/**
 * Registered as the world's ContactListener in the constructor, so Box2D calls back into this
 * stage while world.step runs inside act.
 */
public class GamePlayStage extends Stage implements ContactListener{	
	private NinjaGame game;
	private World world;
	private Player player;
	private Group grHouse;
	private Group grEnemy;
	private Group grPlayer;
	private Group grPhiTieuEnemy;
	private Group grPhiTieuPlayer;
	private Group grButton;
	private BitmapFont bitmapFont;
	/**
	 * The pause button's listener runs before the stage-level listener as the touch event bubbles
	 * up. This flag lets the stage-level listener ignore a touch that began on the pause button,
	 * so a pause tap is never also taken as a jump or attack.
	 */
	private boolean isPlayTouchDown;
	private Image imPause;
	private Image imPlay;
	private Image imMenu;
	private Image imBgPlay;
	private Image imBgPause;
	private Image imCity1;
	private Image imCity2;
	private Image imTutorial1;
	private Image imTutorial2;
	/**
	 * Horizontal scroll offset of the two city images in pixels, kept between 0 and the viewport
	 * width.
	 */
	private float cityX;
	/**
	 * Length of the current run of small houses; any negative value means no run is in progress.
	 * createHouse reads it before building each house and decrements it afterwards.
	 */
	private short smallHouseNumber = -1;
	/**
	 * Latch that makes the switch to the game-over screen happen only once, even though act keeps
	 * running until the screen changes.
	 */
	private boolean isAddActionWhenGameOver;
	/**
	 * Camera position saved at the moment the player dies against a house wall; rungCamera shakes
	 * around it and then returns to it.
	 */
	private float cameraBeforeRungX;
	private float cameraBeforeRungY;
	/**
	 * Number of shake frames already applied by rungCamera.
	 */
	private short rungCameraCount = 0;
	
	public GamePlayStage(NinjaGame game){
		// StretchViewport fills the screen with a fixed Constants.WIDTH by Constants.HEIGHT world,
		// stretching the picture instead of adding bars.
		super(new StretchViewport(Constants.WIDTH, Constants.HEIGHT));
		this.game = game;
		
		// Init game
		Constants.isDestroyAllHouseBody = false;
		// These are static fields, so they keep their values from a previous session; a new stage
		// starts unstarted and not playing, and act changes nothing until the first tap.
		Constants.isDestroyAllEnemyBody = false;
		Constants.isDestroyAllPhiTieuEnemyBody = false;
		Constants.isPlayerDead = false;
		Constants.isStarted = false;
		Constants.isPlaying = false;
		
		// Camera
		setupCamera();
		
		// Background
		setupBackground();
		
		// The listener is attached before any body is created, so the very first contacts already
		// reach beginContact.
		world = WorldUtils.createWorld();
		world.setContactListener(this);
		
		// Drawing order follows the order of the addActor calls. The background and city images
		// come first, from setupBackground, then houses, enemies, player, enemy stars and player
		// stars, with buttons last and therefore on top.
		int zIndex = 2;
		
		grHouse = new Group();
		grHouse.setZIndex(++zIndex);
		addActor(grHouse);
		
		grEnemy = new Group();
		grEnemy.setZIndex(++zIndex);
		addActor(grEnemy);
		
		grPlayer = new Group();
		grPlayer.setZIndex(++zIndex);
		addActor(grPlayer);
		
		grPhiTieuEnemy = new Group();
		grPhiTieuEnemy.setZIndex(++zIndex);
		addActor(grPhiTieuEnemy);
		
		grPhiTieuPlayer = new Group();
		grPhiTieuPlayer.setZIndex(++zIndex);
		addActor(grPhiTieuPlayer);
		// Requires world and grPlayer to exist already, since the player body and actor go into
		// them.
		createPlayer();
		
		// Button
		grButton = new Group();
		grButton.setZIndex(++zIndex);
		addActor(grButton);
		
		// Also makes this stage the input processor, so it must run after the groups it touches
		// exist.
		setupTouchControlAreas();
		createButton();
		
		// Score, speed and font
		Constants.score = 0;
		// Speed starts at its default; act recomputes speedDelta and this velocity from the score
		// every frame until the maximum is reached.
		Constants.player_velocity_x = Constants.PLAYER_VELOCITY_X_DEFAULT;
		Constants.speedDelta = 0f;
		bitmapFont = new BitmapFont(Gdx.files.internal("fonts/score.fnt"), false);
		bitmapFont.setColor(Color.WHITE);
		bitmapFont.getData().setScale(0.5f);
		
		// First house
		float w = MathUtils.random(8,12) * Constants.HOUSE_WIDTH_DEFAULT;
		// The first house is 8 to 12 tiles wide and centred at w/2, so its left edge sits at x 0.
		// With y 150 and height 300 its bottom is at 0 and its roof at 300, which is exactly where
		// createPlayer puts the player's feet.
		float x = w / 2;
		float y = 150f; // 150 pixels
		// recNewHouse always holds the bounds of the newest house; updateHouse measures from its
		// right edge, so it must be set before the first act.
		recNewHouse = new Rectangle(x - w / 2, y - 150f, w, 300f); // h = 300
		Body bodyFirstHouse = WorldUtils.createHouseBody(world, x, y, w, 300f);
		House firstHouse = new House(game.textureAtlas, bodyFirstHouse, w, 300f, House.NAU);
		bodyFirstHouse.setUserData(firstHouse);
		grHouse.addActor(firstHouse);
		
		// Play sound
		SoundManager.runPlay();
	}
	
	private void createButton() {
		// The pause button sits 20 px in from the left and top edges of the view and is 36 by 35
		// px; updateButton keeps it there as the camera moves.
		imPause = new Image(game.textureAtlas.findRegion("ic_pause"));
		imPause.setBounds(getCamera().position.x - getCamera().viewportWidth * 0.5f + 20f, 
				getCamera().position.y + getCamera().viewportHeight * 0.5f - 20f - 35f,
				36f, 35f);
		imPause.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning true below makes this listener receive touchUp, which clears the flag
				// again.
				isPlayTouchDown = true;
				// After death the tap is swallowed: it returns true without toggling pause.
				if(Constants.isPlayerDead) return true;
				
				SoundManager.buttonPlay();
				// The first press both starts the game and removes the tutorial images. isPlaying
				// then flips from false to true, so the game resumes instead of pausing.
				if(!Constants.isStarted) {
					Constants.isStarted = true;
					if(imTutorial1 != null) {imTutorial1.remove(); imTutorial1 = null;}
					if(imTutorial2 != null) {imTutorial2.remove(); imTutorial2 = null;}
				}
				Constants.isPlaying = !Constants.isPlaying;
				// pause() builds the overlay with the Play and home buttons; resume() removes it
				// and may restart the running sound.
				if(Constants.isPlaying) resume();
				else pause();
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				super.touchUp(event, x, y, pointer, button);
				isPlayTouchDown = false;
			}
		});
		imPause.setTouchable(Touchable.enabled);
		grButton.addActor(imPause);
		
		imTutorial1 = new Image(game.textureAtlas.findRegion("tutorial1"));
		// Tutorial images stay until the first tap, whether on the pause button or anywhere on the
		// stage.
		imTutorial1.setBounds(getCamera().position.x - getCamera().viewportWidth / 2 + 35f, 
				298f, 480f, 327f);
		grButton.addActor(imTutorial1);
		
		imTutorial2 = new Image(game.textureAtlas.findRegion("tutorial2"));
		imTutorial2.setBounds(getCamera().position.x - getCamera().viewportWidth / 2, 
				670f, 480f, 48f);
		grButton.addActor(imTutorial2);
	}
	
	/***************************************
	 * enemy - house
	 ***************************************/
	private synchronized void contactEnemyAndHouse(Body bodyEnemy, Body bodyHouse){
		// Every enemy that touches a house is stopped first, whatever its status.
		bodyEnemy.setLinearVelocity(0f, 0f);
		
		Enemy enemy = null;
		// A missing or wrong user-data object leaves enemy null, and the cast exception is ignored
		// on purpose.
		try { enemy = (Enemy) bodyEnemy.getUserData(); }
		catch (Exception e) {}
		// Only a jumping enemy that lands on a house is placed on its roof and sets all three
		// destroy flags.
		if(enemy != null && enemy.getEnemyStatus() == Enemy.NHAY_CHEM_STATUS){
			House hs = null;
			try { hs = (House) bodyHouse.getUserData(); }
			catch (Exception e) {}
			if(hs != null){
				// Actor y is the bottom edge, so this puts the enemy's feet on the roof.
				enemy.setY(hs.getY() + hs.getHeight());
				enemy.setOverlapHouse(true);
				
				// Destroy all obj
				Constants.isDestroyAllHouseBody = true;
				Constants.isDestroyAllEnemyBody = true;
				Constants.isDestroyAllPhiTieuEnemyBody = true;
			}
		}
	}
	
	/***************************************
	 * kiem - enemy
	 ***************************************/
	private synchronized void contactKiemAndEnemy(Body bodyKiem, Body bodyEnemy){
		// Only the Enemy attached as user data is changed; the sword body itself is left alone.
		Enemy enemy = null;
		try { enemy = (Enemy) bodyEnemy.getUserData(); }
		catch (Exception e) {}
		if(enemy == null) return;
		
		// Sword and star enemies die to the sword and add a point unless they are already dying. A
		// runner dies only while running, which also changes the player's state.
		if(enemy.getEnemyType() == Enemy.CHEM_TYPE || enemy.getEnemyType() == Enemy.NEM_PHI_TIEU_TYPE){
			
			// The status check keeps repeated sword contacts with the same dying enemy from
			// scoring more than once.
			if(enemy.getEnemyStatus() != Enemy.CHET_CHEM_STATUS) {
				enemy.setChetChem();
				Constants.score++;
			}
		}else if(enemy.getEnemyType() == Enemy.CHAY_TYPE){
			
			if(enemy.getEnemyStatus() == Enemy.CHAY_STATUS) {
				enemy.setXanhDieWhenPlayerChem();
				player.setChetChemEnemyXanh();
			}
		}
	}
	
	/***************************************
	 * player - enemy
	 ***************************************/
	private synchronized void contactPlayerAndEnemy(Body bodyPlayer, Body bodyEnemy){
		// A failed cast leaves enemy null and the contact is ignored.
		Enemy enemy = null;
		try { enemy = (Enemy) bodyEnemy.getUserData(); }
		catch (Exception e) {}
		// Touching an enemy is ignored while the sword exists or while the player is dying from a
		// cut, a jump strike, a house or a fall.
		if(enemy == null || player.getKiem() != null || player.getStatus() == Player.CHET_CHEM || player.getStatus() == Player.CHET_NHAY_CHEM || player.getStatus() == Player.CHET_DAP_NHA) return;
		
		if(enemy.getEnemyType() == Enemy.CHEM_TYPE || enemy.getEnemyType() == Enemy.NEM_PHI_TIEU_TYPE){
			
			// chet game
			if(enemy.getEnemyStatus() == Enemy.DUNG_CHO_STATUS || enemy.getEnemyStatus() == Enemy.CHEM_STATUS){
				enemy.setChem(false);
				player.setChetChem();
				
			// chet nhay chem
			}else{
				enemy.setChemNhay();
				player.setChetNhayChem();
			}
	
		}else if(enemy.getEnemyType() == Enemy.CHAY_TYPE){
			
			if(player.getStatus() == Player.JUMPING){
				// While jumping, the enemy is moved 10 px ahead of the player's right edge before its
				// death is set.
				enemy.setX(player.getX() + player.getWidth() + 10f);
			}
			enemy.setDieWhenOverlapPlayer();
			player.setChetChem();
		}
	}

	
	/***************************************
	 * player - house
	 ***************************************/
	private synchronized void contactPlayerAndHouse(Body bodyPlayer, Body bodyHouse){
		House house = null;
		try { house = (House) bodyHouse.getUserData(); }
		catch (Exception e) {}
		if(house == null) return;
		
		// Positions are in Box2D units, so pixel sizes are scaled by CONVERT_TO_BOX. The player
		// counts as landing if its centre, minus 0.4 of its height, is at or above the roof, or if
		// its centre is past the house's right edge. With a 40 px player the centre must be at
		// least 16 px above the roof. Any other touch is a hit on the wall.
		if(bodyPlayer.getPosition().y - 0.4f * (player.getHeight() * Constants.CONVERT_TO_BOX) >= bodyHouse.getPosition().y + house.getHeight() * Constants.CONVERT_TO_BOX * 0.5f // vi tri y player phai luon < vi tri y cua house
				|| bodyPlayer.getPosition().x > bodyHouse.getPosition().x + house.getWidth() * 0.5f * Constants.CONVERT_TO_BOX) // chi xet tu phia trai trung tam house toi phia cuoi house
			player.setRun();
		else{
			cameraBeforeRungX = getCamera().position.x; // lưu vị trí camera lúc bắt đầu rung
			cameraBeforeRungY = getCamera().position.y;
			// rungCamera in act shakes around the position saved just above and then snaps back to
			// it.
			player.setChetOverlapHouse();
		}
	}
	
	/***************************************
	 * player - phi tieu enemy
	 ***************************************/
	private synchronized void contactPlayerAndPhiTieuEnemy(Body bodyPlayer, Body bodyPhiTieuEnemy){
		// The player dies from any enemy star contact, even if the star's user data cannot be
		// read.
		PhiTieuEnemy phiTieuEnemy = null;
		try { phiTieuEnemy = (PhiTieuEnemy) bodyPhiTieuEnemy.getUserData(); }
		catch (Exception e) {}
		if(phiTieuEnemy != null){
			phiTieuEnemy.setRemove(true);
		}
		player.setChetPhiTieu();
	}
	
	/***************************************
	 * enemy - phi tieu player
	 ***************************************/
	private synchronized void contactEnemyAndPhiTieuPlayer(Body bodyEnemy, Body bodyPhiTieuPlayer){
		// Dat lai gia tri boolean
		Enemy enemy = null;
		// Score counts on every star hit here; there is no dying-status check as in
		// contactKiemAndEnemy.
		try { enemy = (Enemy) bodyEnemy.getUserData(); }
		catch (Exception e) {}
		if(enemy != null){
			// Clearing both flags lets updatePlayerAndEnemy pick a new target and lets
			// createPhiTieuPlayer throw again.
			isCanNemPhiTieu = false;
			isCreatedPhiTieuPlayer = false;
			enemy.setChetChem();
			Constants.score++;
		}
		
		// Giai phong phi tieu player
	    PhiTieuPlayer phiTieuPlayer = null;
	    try { phiTieuPlayer = (PhiTieuPlayer) bodyPhiTieuPlayer.getUserData(); }
	    catch (Exception e) {}
	    if(phiTieuPlayer != null){
	    	// The star is only flagged here, not destroyed, because Box2D does not allow
	    	// destroying bodies inside a contact callback while the world is stepping.
	    	phiTieuPlayer.setDestroyBody(true);
	    	phiTieuPlayer.setRemove(true);
	    }
	}
	
	private void createEnemy(float x, float y, float w, float h, short enemyType, boolean isKillByPhiTieu){
		// The body's user data points back to its actor, which is how every contact handler and
		// the update loop find the Enemy.
		Body bodyEnemy = WorldUtils.createEnemyBody(world, x, y, w, h);
		Enemy enemy = new Enemy(game.textureAtlas, bodyEnemy, w, h, enemyType);
		bodyEnemy.setUserData(enemy);
		// A kill-by-star enemy becomes the target that updatePlayerAndEnemy hands to
		// createPhiTieuPlayer.
		enemy.setKillByPhiTieu(isKillByPhiTieu);
		grEnemy.addActor(enemy);
	}
	
	/**
	 * Bounds of the most recently created house, in pixels; the constructor creates it and
	 * createHouse only updates it, so createHouse needs the constructor to have run.
	 */
	private Rectangle recNewHouse;
	private void createHouse(){
		// Calculate w, h, x, y of house
		float w, h, x, y;
		// Trace: from a negative count, a 1 in 4 roll sets 2 or 3 and builds a 1 to 2 tile house.
		// With 2, the count then reads 1 (small), then 0 (wide), then goes negative again. A run
		// is therefore 2 or 3 small houses followed by one wide house of 6 to 40 tiles.
		if(smallHouseNumber < 0){
			if(MathUtils.random(1,4) == 1){
				smallHouseNumber = (short) MathUtils.random(2,3);
				w = Constants.HOUSE_WIDTH_DEFAULT * MathUtils.random(1,2);
			}else{
				w = MathUtils.random(6,40) * Constants.HOUSE_WIDTH_DEFAULT;
			}
		}else if(smallHouseNumber == 0){
			w = MathUtils.random(6,40) * Constants.HOUSE_WIDTH_DEFAULT;
		}else{
			w = Constants.HOUSE_WIDTH_DEFAULT * MathUtils.random(1,2);
		}
		smallHouseNumber--;
		// Height is a whole number from 260 to 300 px, and y = h/2 keeps every house standing on
		// the ground at 0.
		h = MathUtils.random(260,300);
		// The new house's left edge lines up with the right edge of the view, so it appears just
		// off screen.
		x = getCamera().position.x + getCamera().viewportWidth / 2 + w / 2;
		y = h / 2;
		
		// Luu vi tri cua house moi vao rectangle
		recNewHouse.set(x - w / 2, y - h / 2, w, h);
		
		// House color
		short houseColor;
		// Colours cycle every 60 points in bands of 15: for example, score 77 gives 17, which
		// falls in the TIM band.
		int selectColor = Constants.score % 60;
		if(selectColor < 15) houseColor = House.NAU;
		else if(selectColor < 30) houseColor = House.TIM;
		else if(selectColor < 45) houseColor = House.VANG;
		else houseColor = House.XANH;
				
		Body bodyHouse = WorldUtils.createHouseBody(world, x, y, w, h);
		House house = new House(game.textureAtlas, bodyHouse, w, h, houseColor);
		bodyHouse.setUserData(house);
		grHouse.addActor(house);
		
		// Create enemy
		if(Constants.score < Constants.SCORE_LV1)
			createEnemyLv1(x, y, w, h);
		else if(Constants.score < Constants.SCORE_LV2)
			createEnemyLv2(x, y, w, h);
		else if(Constants.score < Constants.SCORE_LV3)
			createEnemyLv3(x, y, w, h);
		else
			createEnemyLv4(x, y, w, h);
	}
	
	/**
	 * Lv1 places enemies only on houses wider than half the viewport; narrower houses stay empty.
	 */
	private void createEnemyLv1(float x, float y, float w, float h){
		float startX, enemyX;
		short enemyType, enemyTypeBefore;
		
		// House
		if(w > getCamera().viewportWidth / 2){
			startX = MathUtils.random(3f,5f);
			// The cursor starts 3 to 5 tiles in from the house's left edge and moves right after
			// each enemy is placed.
			enemyX = x - w / 2 + Constants.HOUSE_WIDTH_DEFAULT * startX; // vi tri con tro
			int enemyRun = 0;
			
			// khoi tao loai quai
			if (MathUtils.randomBoolean()) enemyType = Enemy.CHEM_TYPE;
			else{
				enemyType = Enemy.CHAY_TYPE;
				enemyRun++;
			}
			
			// The do-while places at least one enemy, even when the start already lies past the
			// stop line. The loop stops once the cursor is within 2 tiles of the right edge. A
			// runner never appears more than twice in a row.
			do{
				// Create enemy
				createEnemy(enemyX, 20 + (y + h / 2), 40f, 40f, enemyType, false);

				// Random enemy type, toi da 2 quai loai 3 lien tiep
				enemyTypeBefore = enemyType;
				if(enemyRun < 2){
					if (MathUtils.randomBoolean()) {
						enemyType = Enemy.CHEM_TYPE;
						enemyRun = 0;
					}else{
						enemyType = Enemy.CHAY_TYPE;
						enemyRun++;
					}
				}else{
					enemyType = Enemy.CHEM_TYPE;
					enemyRun = 0;
				}
				
				// Random x
				if(enemyTypeBefore == Enemy.CHEM_TYPE || enemyTypeBefore == Enemy.NEM_PHI_TIEU_TYPE){
					if(enemyType == Enemy.CHEM_TYPE)
						enemyX += MathUtils.random(2.2f,5f) * Constants.HOUSE_WIDTH_DEFAULT;
					else if(enemyType == Enemy.CHAY_TYPE)
						enemyX += MathUtils.random(1.5f,3f) * Constants.HOUSE_WIDTH_DEFAULT;
				}else if(enemyTypeBefore == Enemy.CHAY_TYPE){
					if(enemyType == Enemy.CHAY_TYPE)
						enemyX += MathUtils.randomBoolean() ? 
								MathUtils.random(1f,2.5f) * Constants.HOUSE_WIDTH_DEFAULT : MathUtils.random(3f,5f) * Constants.HOUSE_WIDTH_DEFAULT;
					else
						enemyX += MathUtils.random(3.5f,6.5f) * Constants.HOUSE_WIDTH_DEFAULT;
				}
				
			}while(enemyX < w / 2 + x - 2 * Constants.HOUSE_WIDTH_DEFAULT);
		}
	}
	
	/**
	 * Lv2 fills every house wider than 2 tiles; it differs from Lv1 in the optional first star
	 * thrower and a 2.5-tile minimum between two sword enemies.
	 */
	private void createEnemyLv2(float x, float y, float w, float h){
		float startX, enemyX;
		short enemyType, enemyTypeBefore;
		
		// House
		if(w > 2 * Constants.HOUSE_WIDTH_DEFAULT){
			boolean isPhiTieu = MathUtils.randomBoolean();
			// A star thrower is only ever the first enemy on a house. It appears only on houses wider
			// than 8 tiles (536 px), where it starts 5.5 to 6.5 tiles in.
			if(isPhiTieu && w > 8 * Constants.HOUSE_WIDTH_DEFAULT){
				startX = MathUtils.random(5.5f,6.5f);
			}else{
				startX = MathUtils.random(3f,5f);
				isPhiTieu = false;
			}
			enemyX = x - w / 2 + Constants.HOUSE_WIDTH_DEFAULT * startX; // vi tri con tro
			
			// khoi tao loai quai
			int enemyRun = 0;
			if (isPhiTieu) enemyType = Enemy.NEM_PHI_TIEU_TYPE;
			else if (MathUtils.randomBoolean()) enemyType = Enemy.CHEM_TYPE;
			else {
				enemyType = Enemy.CHAY_TYPE;
				enemyRun++;
			}
			
			do{
				// Create enemy
				createEnemy(enemyX, 20 + (y + h / 2), 40f, 40f, enemyType, false);
				
				// Random enemy type, toi da 2 quai loai 3 lien tiep
				enemyTypeBefore = enemyType;
				if(enemyRun < 2){
					if (MathUtils.randomBoolean()) {
						enemyType = Enemy.CHEM_TYPE;
						enemyRun = 0;
					}else{
						enemyType = Enemy.CHAY_TYPE;
						enemyRun++;
					}
				}else{
					enemyType = Enemy.CHEM_TYPE;
					enemyRun = 0;
				}
				
				// Random x
				if(enemyTypeBefore == Enemy.CHEM_TYPE || enemyTypeBefore == Enemy.NEM_PHI_TIEU_TYPE){
					if(enemyType == Enemy.CHEM_TYPE)
						enemyX += MathUtils.random(2.5f,5f) * Constants.HOUSE_WIDTH_DEFAULT;
					else if(enemyType == Enemy.CHAY_TYPE)
						enemyX += MathUtils.random(1.5f,3f) * Constants.HOUSE_WIDTH_DEFAULT;
				}else if(enemyTypeBefore == Enemy.CHAY_TYPE){
					if(enemyType == Enemy.CHAY_TYPE)
						enemyX += MathUtils.randomBoolean() ? 
								MathUtils.random(1f,2.5f) * Constants.HOUSE_WIDTH_DEFAULT : MathUtils.random(3f,5f) * Constants.HOUSE_WIDTH_DEFAULT;
					else
						enemyX += MathUtils.random(3.5f,6.5f) * Constants.HOUSE_WIDTH_DEFAULT;
				}
				
			}while(enemyX < w / 2 + x - 2 * Constants.HOUSE_WIDTH_DEFAULT);
		}
	}
	
	/**
	 * Lv3 keeps the Lv2 start rule and stretches the gaps, especially after a runner.
	 */
	private void createEnemyLv3(float x, float y, float w, float h){
		float startX, enemyX;
		short enemyType, enemyTypeBefore;
		
		// House
		if(w > 2 * Constants.HOUSE_WIDTH_DEFAULT){
			boolean isPhiTieu = MathUtils.randomBoolean();
			if(isPhiTieu && w > 8 * Constants.HOUSE_WIDTH_DEFAULT){
				startX = MathUtils.random(5.5f,6.5f);
			}else{
				startX = MathUtils.random(3f,5f);
				isPhiTieu = false;
			}
			enemyX = x - w / 2 + Constants.HOUSE_WIDTH_DEFAULT * startX; // vi tri con tro
			
			// khoi tao loai quai
			int enemyRun = 0;
			if (isPhiTieu) enemyType = Enemy.NEM_PHI_TIEU_TYPE;
			else if (MathUtils.randomBoolean()) enemyType = Enemy.CHEM_TYPE;
			else {
				enemyType = Enemy.CHAY_TYPE;
				enemyRun++;
			}
			
			do{
				// Create enemy
				createEnemy(enemyX, 20 + (y + h / 2), 40f, 40f, enemyType, false);
				
				// Random enemy type, toi da 2 quai loai 3 lien tiep
				enemyTypeBefore = enemyType;
				if(enemyRun < 2){
					if (MathUtils.randomBoolean()) {
						enemyType = Enemy.CHEM_TYPE;
						enemyRun = 0;
					}else{
						enemyType = Enemy.CHAY_TYPE;
						enemyRun++;
					}
				}else{
					enemyType = Enemy.CHEM_TYPE;
					enemyRun = 0;
				}
				
				// Random x
				if(enemyTypeBefore == Enemy.CHEM_TYPE || enemyTypeBefore == Enemy.NEM_PHI_TIEU_TYPE){
					if(enemyType == Enemy.CHEM_TYPE)
						enemyX += MathUtils.random(2.8f,5f) * Constants.HOUSE_WIDTH_DEFAULT;
					else if(enemyType == Enemy.CHAY_TYPE)
						enemyX += MathUtils.random(1.7f,3f) * Constants.HOUSE_WIDTH_DEFAULT;
				}else if(enemyTypeBefore == Enemy.CHAY_TYPE){
					if(enemyType == Enemy.CHAY_TYPE)
						enemyX += MathUtils.randomBoolean() ? 
								MathUtils.random(1f,2.5f) * Constants.HOUSE_WIDTH_DEFAULT : MathUtils.random(4f,7f) * Constants.HOUSE_WIDTH_DEFAULT;
					else
						enemyX += MathUtils.random(5f,8f) * Constants.HOUSE_WIDTH_DEFAULT;
				}
				
			}while(enemyX < w / 2 + x - 2 * Constants.HOUSE_WIDTH_DEFAULT);
		}else{
			
			// 0 - 50% enemy killbyphitieu
			if(w <= 2 * Constants.HOUSE_WIDTH_DEFAULT && MathUtils.randomBoolean())
				createEnemy(x, y + h / 2 + 20f, 40f, 40f, Enemy.CHEM_TYPE, true);
		}
	}
	
	/**
	 * Lv4 starts the first enemy further in, at 4 to 6 tiles or 6.5 to 9 for a star thrower, uses
	 * the widest gaps, and stops 3 tiles from the right edge.
	 */
	private void createEnemyLv4(float x, float y, float w, float h){
		float startX, enemyX;
		short enemyType, enemyTypeBefore;
		
		// House
		if(w > 2 * Constants.HOUSE_WIDTH_DEFAULT){
			boolean isPhiTieu = MathUtils.randomBoolean();
			if(isPhiTieu && w > 8 * Constants.HOUSE_WIDTH_DEFAULT){
				startX = MathUtils.random(6.5f,9f);
			}else{
				startX = MathUtils.random(4f,6f);
				isPhiTieu = false;
			}
			enemyX = x - w / 2 + Constants.HOUSE_WIDTH_DEFAULT * startX; // vi tri con tro
			
			// khoi tao loai quai
			int enemyRun = 0;
			if (isPhiTieu) enemyType = Enemy.NEM_PHI_TIEU_TYPE;
			else if (MathUtils.randomBoolean()) enemyType = Enemy.CHEM_TYPE;
			else {
				enemyType = Enemy.CHAY_TYPE;
				enemyRun++;
			}
			
			do{
				// Create enemy
				createEnemy(enemyX, 20 + (y + h / 2), 40f, 40f, enemyType, false);
				
				// Random enemy type, toi da 2 quai loai 3 lien tiep
				enemyTypeBefore = enemyType;
				if(enemyRun < 2){
					if (MathUtils.randomBoolean()) {
						enemyType = Enemy.CHEM_TYPE;
						enemyRun = 0;
					}else{
						enemyType = Enemy.CHAY_TYPE;
						enemyRun++;
					}
				}else{
					enemyType = Enemy.CHEM_TYPE;
					enemyRun = 0;
				}
				
				// Random x
				if(enemyTypeBefore == Enemy.CHEM_TYPE || enemyTypeBefore == Enemy.NEM_PHI_TIEU_TYPE){
					if(enemyType == Enemy.CHEM_TYPE)
						enemyX += MathUtils.random(3.8f,7f) * Constants.HOUSE_WIDTH_DEFAULT;
					else if(enemyType == Enemy.CHAY_TYPE)
						enemyX += MathUtils.random(2.5f,4f) * Constants.HOUSE_WIDTH_DEFAULT;
				}else if(enemyTypeBefore == Enemy.CHAY_TYPE){
					if(enemyType == Enemy.CHAY_TYPE)
						enemyX += MathUtils.randomBoolean() ? 
								MathUtils.random(1.5f,3f) * Constants.HOUSE_WIDTH_DEFAULT : MathUtils.random(5f,8f) * Constants.HOUSE_WIDTH_DEFAULT;
					else
						enemyX += MathUtils.random(6.5f,8f) * Constants.HOUSE_WIDTH_DEFAULT;
				}
				
			}while(enemyX < w / 2 + x - 3 * Constants.HOUSE_WIDTH_DEFAULT);
		}else{
			// 0 - 50% enemy killbyphitieu
			if(w <= 2 * Constants.HOUSE_WIDTH_DEFAULT && MathUtils.randomBoolean())
				createEnemy(x, y + h / 2 + 20f, 40f, 40f, Enemy.CHEM_TYPE, true);
		}
	}
	
	private void createPlayer(){
		float w = 40f, h = 40f;
		// The centre at (110, 320) puts the 40 px player's feet at y 300, on the roof of the
		// constructor's first house.
		Body bodyPlayer = WorldUtils.createPlayerBody(world, 90f + w / 2, 300f + h / 2, w, h);
		player = new Player(game.textureAtlas, bodyPlayer, w, h);
		bodyPlayer.setUserData(player);
		grPlayer.addActor(player);
	}
	
	private void setupBackground(){
		// The null checks keep a second call from adding duplicate images.
		if(imBgPlay == null) {
			imBgPlay = new Image(game.textureAtlas.findRegion("bg_play"));
			imBgPlay.setBounds(getCamera().position.x - getCamera().viewportWidth / 2, 
						getCamera().position.y - getCamera().viewportHeight / 2, 
						getCamera().viewportWidth, getCamera().viewportHeight);
			addActor(imBgPlay);
		}
		
		if(imCity1 == null){
			imCity1 = new Image(game.textureAtlas.findRegion("city"));
			imCity1.setSize(getCamera().viewportWidth, getCamera().viewportHeight);
			imCity1.setPosition(getCamera().position.x - getCamera().viewportWidth / 2, 0);
			addActor(imCity1);
		}
		if(imCity2 == null){
			imCity2 = new Image(game.textureAtlas.findRegion("city"));
			imCity2.setSize(imCity1.getWidth(), imCity1.getHeight());
			// imCity2 sits directly right of imCity1, and each is one viewport in size, so the
			// pair spans two screen widths for scrolling.
			imCity2.setPosition(imCity1.getX() + imCity1.getWidth(), imCity1.getY());
			addActor(imCity2);
		}
	}
	
	private void setupCamera(){
	}
	
	private void setupTouchControlAreas(){
		// A listener on the stage root receives touches that bubble up from any actor, as well as
		// touches on empty space.
		addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				// Touch first finger
				if(pointer == 0 && !isPlayTouchDown) {
					
					// Bat dau game
					if(!Constants.isStarted) {
						// The very first touch only starts play: it sets isPlaying directly and
						// does not jump or attack.
						Constants.isStarted = true;
						Constants.isPlaying = true;
						if(imTutorial1 != null) {imTutorial1.remove(); imTutorial1 = null;}
						if(imTutorial2 != null) {imTutorial2.remove(); imTutorial2 = null;}
					}else{
						// player jump
						if(Constants.isPlaying && !Constants.isPlayerDead){
							// x is in stage coordinates, so a touch left of the camera centre
							// jumps and one on the right attacks.
							if(x < getCamera().position.x) player.setJump();
							else player.setAttack();
						}
					}
				}

				// Returning false means this listener does not take touch focus and gets no
				// touchUp or drag events.
				return false;
			}
			
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Back key
				if(keycode == Keys.BACK){
					// After the start, Back toggles the pause overlay; before the start, it stops
					// the running sound and returns to the menu.
					if(Constants.isStarted) {
						if(Constants.isPlaying) pause();
						else resume();
					} else {
						SoundManager.runStop();
						game.switchScreen(GamePlayStage.this, new MenuScreen(game));
					}
				}
				return false;
			}
		});	

		// Replaces whatever input processor was active, so this stage receives all touches and
		// keys.
		Gdx.input.setInputProcessor(this);
	}
	
	private void updateBackground(){
		// The sky image follows the camera every frame, even while paused.
		imBgPlay.setPosition(getCamera().position.x - getCamera().viewportWidth / 2, 
				getCamera().position.y - getCamera().viewportHeight / 2);
		if(Constants.isPlaying){
			// The city scrolls 2 px per frame only while the player is alive, above the Box2D y of
			// 1, and moving right; this is the same test the camera uses in act.
			if(!Constants.isPlayerDead && player.body.getPosition().y > 1 && player.body.getLinearVelocity().x > 0){
				cityX += 2;
				if(cityX >= getCamera().viewportWidth) cityX = 0;
			}
			
			// imCity1 is shifted left by cityX and imCity2 follows at its right, so the pair
			// always covers the view until cityX wraps to 0.
			imCity1.setPosition(getCamera().position.x - getCamera().viewportWidth / 2 - cityX, 0);
			imCity2.setPosition(imCity1.getX() + imCity1.getWidth(), imCity1.getY());
		}
	}
	
	private void updateHouse(){
		// Xác định vị trí house cuối cùng là < nhân vật + nửa màn hình thì tạo mới
		// quãng đường theo trục x của player trong ~0.56s = vN * t * 100
		float x = Constants.player_velocity_x * (0.56f - 0.04f * Constants.speedDelta) * Constants.CONVERT_TO_WORLD + recNewHouse.getX() + recNewHouse.getWidth();
		if(x < getCamera().position.x + getCamera().viewportWidth * 0.5f)
			createHouse();
	}

	/**
	 * Box2D position of the current kill-by-star target, read later by createPhiTieuPlayer.
	 */
	private Vector2 vec2PositionEnemyKillByPhiTieu;
	/**
	 * True once a target exists; createPhiTieuPlayer throws nothing until then.
	 */
	private boolean isCanNemPhiTieu;
	/**
	 * True while a player star is in flight, so only one is thrown at a time.
	 */
	private boolean isCreatedPhiTieuPlayer;
	private synchronized void updatePlayerAndEnemy(){
		// Enemies are stored in creation order, so the first child is the oldest enemy still
		// present.
		SnapshotArray<Actor> enemys = grEnemy.getChildren();
		// Sword and star enemies slash when the player's right edge comes within 75 px of the
		// enemy's left edge while the player runs or cuts.
		float distance = 75f;
		Enemy enemy = null;
		
		// Only the first enemy in the group is checked for the kill-by-star flag each frame.
		boolean isCheckEnemyKillByPhiTieu = false;
		for(Actor enemyActor : enemys){
			try { enemy = (Enemy) enemyActor; }
			catch (Exception e) { enemy = null; }
			if(enemy == null) continue;
			
			// Neu co enemy KillByPhiTieu
			if(!isCheckEnemyKillByPhiTieu){
				if(enemy.isKillByPhiTieu() && enemy.body != null){
					// Nem phi tieu
					if(!isCreatedPhiTieuPlayer){
						vec2PositionEnemyKillByPhiTieu = enemy.body.getPosition();
						isCanNemPhiTieu = true;
					}
				}
				isCheckEnemyKillByPhiTieu = true;
			}
			
			// Only sword and star enemies react here, and only while the player is alive and the
			// enemy is neither jump-striking nor dying.
			if((enemy.getEnemyType() == Enemy.CHEM_TYPE || enemy.getEnemyType() == Enemy.NEM_PHI_TIEU_TYPE) && 
					!Constants.isPlayerDead && enemy.getEnemyStatus() != Enemy.NHAY_CHEM_STATUS && enemy.getEnemyStatus() != Enemy.CHET_CHEM_STATUS){
					
				// Whichever enemy reacts first ends the loop, so at most one enemy per frame is
				// told to slash or jump.
				if((player.getStatus() == Player.RUNNING || player.getStatus() == Player.CHEM) && player.getX() + player.getWidth() > enemy.getX() - distance){
					enemy.setChem(false); // chet hoi
					
					// thoat khoi vong for
					break;
				}
				
				if(enemy.body != null && player.body != null){
					// Player position x > enemy position x
					if(player.body.getPosition().x > enemy.body.getPosition().x){
						enemy.setJump(player.body.getPosition().x, player.body.getLinearVelocity().x);
						
						// thoat khoi vong for
						break;
					}
				}
			}
		}
	}

	private void updateButton(){
		// Uses the same offsets as createButton, keeping the pause button pinned to the view's
		// top-left corner.
		imPause.setPosition(getCamera().position.x - getCamera().viewportWidth * 0.5f + 20f, 
				getCamera().position.y + getCamera().viewportHeight * 0.5f - 20f - 35f);
	}
	
	private void rungCamera(){
		if(rungCameraCount < 8){
			// Each call moves the camera to a random point within 5 px of the saved position on
			// both axes.
			getCamera().position.set(MathUtils.random(-5f, 5f) + cameraBeforeRungX, MathUtils.random(-5f, 5f) + cameraBeforeRungY, 0f);
			++rungCameraCount;
		}else getCamera().position.set(cameraBeforeRungX, cameraBeforeRungY, 0f);
	}
	
	public void pause() {
		// Gameplay stops because act skips world.step and all the update methods while isPlaying
		// is false.
		Constants.isPlaying = false;
		SoundManager.runStop();
		
		// The overlay is 10 px larger than the view on every side, so no edge shows; it is added
		// to grButton, which draws on top.
		imBgPause = new Image(game.textureAtlas.findRegion("bg_pause"));
		imBgPause.setBounds(getCamera().position.x - getCamera().viewportWidth * 0.5f - 10f, 
				getCamera().position.y - getCamera().viewportHeight * 0.5f - 10f,
				getCamera().viewportWidth + 20f, getCamera().viewportHeight + 20f);
		grButton.addActor(imBgPause);
		
		imPlay = new Image(game.textureAtlas.findRegion("play"));
		// The Play button is 137 px wide, so x − 68 roughly centres it horizontally on the camera;
		// home sits 80 px lower.
		imPlay.setBounds(getCamera().position.x - 68f, 
				getCamera().position.y,
				137f, 56f);
		imPlay.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundManager.buttonPlay();
				resume();
			}
		});
		grButton.addActor(imPlay);
		
		imMenu = new Image(game.textureAtlas.findRegion("home"));
		imMenu.setBounds(getCamera().position.x - 50f, 
				getCamera().position.y - 80f,
				101f, 41f);
		imMenu.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				SoundManager.buttonPlay();
				game.switchScreen(GamePlayStage.this, new MenuScreen(game));
			}
		});
		grButton.addActor(imMenu);
	}
	
	public void resume() {
		// Each overlay field is nulled after removal, so calling resume when no overlay exists is
		// harmless.
		if(imBgPause != null){ 
			imBgPause.remove(); 
			imBgPause = null; 
		}
		
		if(imPlay != null){ 
			imPlay.remove(); 
			imPlay = null; 
		}
		
		if(imMenu != null){ 
			imMenu.remove(); 
			imMenu = null; 
		}
		
		// pause() stopped the steps; they come back only if the player was running.
		if(player.getStatus() == Player.RUNNING || player.getStatus() == Player.CHEM) SoundManager.runPlay();
		// isPlaying is set last, after the overlay is gone and the sound is handled.
		Constants.isPlaying = true;
	}
	
	/**
	 * Seconds since death, accumulated only for the death kinds that wait on a timer before game
	 * over.
	 */
	private float timePlayerDead;
	@Override
	public void act(float delta) {
		// Player is dead and add new action.
		if(!isAddActionWhenGameOver && Constants.isPlayerDead){
			// Each death status has its own delay before the game-over screen. A jump-strike death
			// waits until the player is fully below the screen, a runner's cut waits 0.6 s, a house
			// or a fall switches at once, and any other waits 0.25 s. isAddActionWhenGameOver makes
			// the switch happen once, and return skips the rest of this frame.
			switch (player.getStatus()) {
				case Player.CHET_NHAY_CHEM:
					if(player.getY() + player.getHeight() < 0){
						isAddActionWhenGameOver = true;
						SoundManager.gameOverPlay();
						game.switchScreen(GamePlayStage.this, new GameOverScreen(game)); // Gameover Screen
						return;
					}
					break;
				case Player.CHET_CHEM_XANH:
					timePlayerDead += delta;
					if(timePlayerDead > 0.6f){
						isAddActionWhenGameOver = true;
						SoundManager.gameOverPlay();
						game.switchScreen(GamePlayStage.this, new GameOverScreen(game)); // Gameover Screen
						return;
					}
					break;
				case Player.CHET_DAP_NHA:
					isAddActionWhenGameOver = true;
					SoundManager.gameOverPlay();
					game.switchScreen(GamePlayStage.this, new GameOverScreen(game)); // Gameover Screen
					return;
				default:
					timePlayerDead += delta;
					if(timePlayerDead > 0.25f){
						isAddActionWhenGameOver = true;
						SoundManager.gameOverPlay();
						game.switchScreen(GamePlayStage.this, new GameOverScreen(game)); // Gameover Screen
						return;
					}
					break;
			}
		}
		
		// Gameplay is started
		if(Constants.isPlaying) {
			
			// Tang toc do theo score
			if(Constants.speedDelta < Constants.SPEED_DELTA_MAX){
				// Speed scales linearly with score and reaches the maximum at 80 points: score 20
				// gives 0.25 of SPEED_DELTA_MAX. Once the maximum is reached this whole block is
				// skipped.
				Constants.speedDelta = (Constants.score / 80f) * Constants.SPEED_DELTA_MAX; // tang theo score
				if(Constants.speedDelta > Constants.SPEED_DELTA_MAX) Constants.speedDelta = Constants.SPEED_DELTA_MAX;
				
				// Gravity
				Vector2 vec2Gravity = world.getGravity();
				vec2Gravity.y = Constants.speedDelta * Constants.WORLD_GRAVITY_DELTA + Constants.WORLD_GRAVITY_DEFAULT;
				world.setGravity(vec2Gravity);
				
				// Player velocity x
				Constants.player_velocity_x = Constants.speedDelta * Constants.PLAYER_VELOCITY_X_DELTA + Constants.PLAYER_VELOCITY_X_DEFAULT;
				
				// Player vec2 jump
				Constants.player_vec2_jump.y = Constants.PLAYER_JUMP_Y_DEFAULT + Constants.speedDelta * Constants.PLAYER_JUMP_Y_DELTA;
			}
			
			// Camera
			if(!Constants.isPlayerDead && player.body.getPosition().y > 1 && player.body.getLinearVelocity().x > 0)
				getCamera().position.set(150f + player.getX(), getCamera().position.y, 0);
			// rungCameraCount is never reset, so only the first 8 frames of CHET_DAP_NHA in this
			// stage jitter the camera, by up to 5 px. After that the camera holds the saved position.
			if(Player.CHET_DAP_NHA == player.getStatus()) rungCamera();
			// update() must follow any position change, or the view and later coordinate
			// conversions use the old matrix.
			getCamera().update();
			
			// Update
			updateBackground();
			updateHouse();
			updatePlayerAndEnemy();
			updateButton();
			
			// Update world
			world.step(Constants.BOX_STEP, 6, 2);
		}
		
		// Act actors
		super.act(delta);
	}
	
	/***************************************
	 * world overlap
	 * 
	 * @param contact
	 ***************************************/
	
	@Override
	public void beginContact(Contact contact) {
		// Box2D gives fixtures in no fixed order, so each pair is tested both ways. The else-if
		// chain handles only the first matching pair per contact.
		Body bodyA, bodyB;
		bodyA = contact.getFixtureA().getBody();
		bodyB = contact.getFixtureB().getBody();
		
		// Player overlap house
		if(BodyUtils.bodyIsPlayer(bodyA) && BodyUtils.bodyIsHouse(bodyB)){
			contactPlayerAndHouse(bodyA, bodyB);
			
		}else if(BodyUtils.bodyIsPlayer(bodyB) && BodyUtils.bodyIsHouse(bodyA)){
			contactPlayerAndHouse(bodyB, bodyA);
		}else
		
		// Player overlap enemy
		if(BodyUtils.bodyIsPlayer(bodyA) && BodyUtils.bodyIsEnemy(bodyB)){
			contactPlayerAndEnemy(bodyA, bodyB);
			
		}else if(BodyUtils.bodyIsPlayer(bodyB) && BodyUtils.bodyIsEnemy(bodyA)){
			contactPlayerAndEnemy(bodyB, bodyA);
		}else
			
		// Kiem overlap enemy
		if(BodyUtils.bodyIsKiem(bodyA) && BodyUtils.bodyIsEnemy(bodyB)){
			contactKiemAndEnemy(bodyA, bodyB);
			
		}else if(BodyUtils.bodyIsKiem(bodyB) && BodyUtils.bodyIsEnemy(bodyA)){
			contactKiemAndEnemy(bodyB, bodyA);
		}else
			
		// Player overlap phi tieu enemy
		if(BodyUtils.bodyIsPlayer(bodyA) && BodyUtils.bodyIsPhiTieuEnemy(bodyB)){
			contactPlayerAndPhiTieuEnemy(bodyA, bodyB);
			
		}else if(BodyUtils.bodyIsPlayer(bodyB) && BodyUtils.bodyIsPhiTieuEnemy(bodyA)){
			contactPlayerAndPhiTieuEnemy(bodyB, bodyA);
		}else
	
		// Enemy overlap house
		if(BodyUtils.bodyIsEnemy(bodyA) && BodyUtils.bodyIsHouse(bodyB)){
			contactEnemyAndHouse(bodyA, bodyB);
			
		}else if(BodyUtils.bodyIsEnemy(bodyB) && BodyUtils.bodyIsHouse(bodyA)){
			contactEnemyAndHouse(bodyB, bodyA);
		}else
			
		//Enemy overlap phi tieu player
		if(BodyUtils.bodyIsEnemy(bodyA) && BodyUtils.bodyIsPhiTieuPlayer(bodyB)) {
			contactEnemyAndPhiTieuPlayer(bodyA, bodyB);	
		}else if(BodyUtils.bodyIsEnemy(bodyB) && BodyUtils.bodyIsPhiTieuPlayer(bodyA)) {
			contactEnemyAndPhiTieuPlayer(bodyB, bodyA);
		}
	}

	public void createPhiTieuEnemy(float x, float y){
		// Creates a 20 by 20 enemy star at the given position and plays the throw sound.
		SoundManager.nemPhiTieuPlay();

		float w = 20f;
		float h = 20f;

		Body bodyPhiTieuEnemy = WorldUtils.createPhiTieuEnemyBody(world, x, y, w, h);
		PhiTieuEnemy phiTieuEnemy = new PhiTieuEnemy(game.textureAtlas, bodyPhiTieuEnemy, w, h);
		bodyPhiTieuEnemy.setUserData(phiTieuEnemy);
		grPhiTieuEnemy.addActor(phiTieuEnemy);
	}
	
	public void createPhiTieuPlayer(){
		// Both guards are needed: a target must exist, and no player star may already be in
		// flight.
		if(!isCanNemPhiTieu) return;
		if(isCreatedPhiTieuPlayer) return;

		SoundManager.nemPhiTieuPlay();

		float w = 20f;
		float h = 20f;
		// The star starts one player width to the right of the body centre, converted from Box2D
		// units to pixels.
		float x = player.body.getPosition().x * Constants.CONVERT_TO_WORLD + player.getWidth();
		float y = player.body.getPosition().y * Constants.CONVERT_TO_WORLD;
		float distanceX = vec2PositionEnemyKillByPhiTieu.x * Constants.CONVERT_TO_WORLD - x;
		float distanceY = vec2PositionEnemyKillByPhiTieu.y * Constants.CONVERT_TO_WORLD - y;
		// Horizontal speed is fixed at twice the run speed, and vertical speed is scaled so the
		// star reaches the target's height as it covers the horizontal distance. Example:
		// distanceX 300, distanceY −60 and speed 10 give 300/10 = 30, so the vertical speed is
		// −60/30 = −2.
		x = 2 * Constants.player_velocity_x;
		y = distanceY / (distanceX / x);
		Body bodyPhiTieuPlayer = WorldUtils.createPhiTieuPlayerBody(world, player.body.getPosition().x * Constants.CONVERT_TO_WORLD + player.getWidth(), player.body.getPosition().y * Constants.CONVERT_TO_WORLD, w, h);
		PhiTieuPlayer phiTieuPlayer = new PhiTieuPlayer(game.textureAtlas, bodyPhiTieuPlayer, w, h, new Vector2(x, y));
		bodyPhiTieuPlayer.setUserData(phiTieuPlayer);
		grPhiTieuPlayer.addActor(phiTieuPlayer);
		// Stays true until contactEnemyAndPhiTieuPlayer clears it on a hit.
		isCreatedPhiTieuPlayer = true;
	}
	
	@Override
	public void dispose() {
		if(world != null){
			// Bodies are copied into an Array first and then destroyed, and the world is disposed
			// only after they are gone.
			Array<Body> bodies = new Array<Body>();
			world.getBodies(bodies);
			
			for(Body b : bodies) if(b != null) world.destroyBody(b);
			world.dispose();
		}
		if(bitmapFont != null) bitmapFont.dispose();
		
		super.dispose();
	}
	
	@Override
	public void draw() {
		// The score is drawn after the stage, so it is on top of everything; super.draw has
		// already ended the batch, so it is begun again here.
		super.draw();
		
		String score = String.valueOf(Constants.score);
		// The text width from GlyphLayout right-aligns the score 20 px from the view's top-right
		// corner.
		float w = new GlyphLayout(bitmapFont, score).width;
		if(getBatch() != null){
			getBatch().begin();
			
			bitmapFont.draw(getBatch(), score, getCamera().position.x + getCamera().viewportWidth / 2 - 20f - w, 
					getCamera().position.y + getCamera().viewportHeight / 2 - 20f);
			
			getBatch().end();
		}
	}
	
	/**
	 * Only beginContact reacts; the remaining ContactListener callbacks do nothing.
	 */
	@Override
	public void endContact(Contact contact) {
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}
}
