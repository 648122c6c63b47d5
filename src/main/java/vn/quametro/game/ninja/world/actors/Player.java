/*
 * Runs the player character as a Box2D-backed actor driven by a short status code. act steers the
 * body's velocity and advances the animation timers for the current status, then copies the body
 * position to the actor; draw then picks the animation frame for that status. setRun, setJump and
 * setAttack change status on input, and the death setters move it into one of the CHET_ states,
 * each also raising Constants.isPlayerDead. A CHEM attack spawns a separate Kiem actor with its
 * own body and keeps it positioned until the attack ends. Global Constants flags decide whether
 * act simulates at all.
 */
package vn.quametro.game.ninja.world.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.GamePlayStage;
import vn.quametro.game.ninja.world.logic.SoundManager;
import vn.quametro.game.ninja.world.logic.UserData;
import vn.quametro.game.ninja.world.logic.WorldUtils;

public class Player extends UserData{
	/**
	 * Every CHET_ status is a death.
	 */
	public static final short RUNNING = 1;
	public static final short JUMPING = 2;
	public static final short CHET_CHEM = 4;
	public static final short CHET_DAP_NHA = 3;
	public static final short CHEM = 5;
	public static final short CHET_NHAY_CHEM = 6;
	public static final short CHET_PHI_TIEU = 7;
	public static final short CHET_CHEM_XANH = 8;
	
	
	/**
	 * Current state; once it holds a CHET_ value, every setter except setStatus returns early, so
	 * the death is final.
	 */
	private short status;
	/**
	 * Clock for most animations; each setter resets or offsets it so the new animation starts on a
	 * chosen frame.
	 */
	private float stateTimeRun;
	/**
	 * Clock for the attack animation only, reset when CHEM begins.
	 */
	private float stateTimeChem;
	/**
	 * Time spent running since the last attack ended; setAttack needs at least 0.2 s of it, so
	 * attacks have a cooldown.
	 */
	private float timeFinishChem;
	
	private Animation<TextureRegion> aniRun;
	private Animation<TextureRegion> aniChem;
	private Animation<TextureRegion> aniJump;
	private Animation<TextureRegion> aniRoi;
	private Animation<TextureRegion> aniFoot;
	private Animation<TextureRegion> aniChetChem;
	private Animation<TextureRegion> aniChetPhiTieu;
	private Animation<TextureRegion> aniChetChemEnemyXanh;
	
	private Kiem kiem;
	
	public Player(TextureAtlas atlas, Body body, float width, float height) {
		super(atlas, body, width, height);
		userDataType = UserData.PLAYER;
		setDebug(false);
		// Body positions are in Box2D units, so they are scaled to world units and offset by half
		// the size to centre the actor on the body.
		setBounds(body.getPosition().x * Constants.CONVERT_TO_WORLD - getWidth()/2, body.getPosition().y * Constants.CONVERT_TO_WORLD - getHeight()/2, getWidth(), getHeight());
		status = RUNNING;
		
		Array<TextureRegion> regsFoot = new Array<TextureRegion>();
		for (int i = 1; i <= 5; i++) {
			regsFoot.add(atlas.findRegion("player_foot",i));
		}
		aniFoot = new Animation(0.08f,regsFoot);
		
		
		Array<TextureRegion> regsRun = new Array<TextureRegion>();
		for (int i = 1; i <= 2; i++) {
			regsRun.add(atlas.findRegion("player_run",i));
		}
		aniRun = new Animation(0.15f,regsRun);

		
		
		
		Array<TextureRegion> regsChem = new Array<TextureRegion>();
		for (int i = 1; i <= 3; i++) {
			regsChem.add(atlas.findRegion("player_chem",i));
		}
		aniChem = new Animation(0.05f,regsChem);
		
		Array<TextureRegion> regsJump = new Array<TextureRegion>();
		for (int i = 1; i <= 10; i++) {
			regsJump.add(atlas.findRegion("player_jump",i));
		}
		aniJump = new Animation(0.055f,regsJump);
		
		Array<TextureRegion> regsRoi = new Array<TextureRegion>();
		for (int i = 2; i <= 9; i++) {
			regsRoi.add(atlas.findRegion("player_jump",i));
		}
		aniRoi = new Animation(0.05f,regsRoi);
		
		Array<TextureRegion> regsChetChem = new Array<TextureRegion>(TextureRegion.class);
		for (int i = 1; i <= 3; i++) {
			regsChetChem.add(new TextureRegion(atlas.findRegion("player_chet_chem",i)));
		}
		aniChetChem = new Animation(0.1f,regsChetChem);
		
		Array<TextureRegion> regsChetChemEnemyXanh = new Array<TextureRegion>();
		for (int i = 1; i <= 5; i++) {
			// Uses all five player_chet_phi_tieu frames, while aniChetPhiTieu below uses only
			// frames 3 to 5 of the same regions.
			regsChetChemEnemyXanh.add(atlas.findRegion("player_chet_phi_tieu",i));
		}
		aniChetChemEnemyXanh = new Animation(0.12f,regsChetChemEnemyXanh);
		
		
		Array<TextureRegion> regsChetPhiTieu = new Array<TextureRegion>();
		for (int i = 3; i <= 5; i++) {
			regsChetPhiTieu.add(atlas.findRegion("player_chet_phi_tieu",i));
		}
		aniChetPhiTieu = new Animation(0.12f,regsChetPhiTieu);
		
	}
		
	
	@Override
	public void act(float delta) {
		// Before the game starts, only the idle run animation ticks and the actor follows the
		// body; after play stops, nothing moves.
		if(! Constants.isPlaying){
			if(Constants.isStarted == false && status == RUNNING){
				stateTimeRun += delta;
				
				setPosition(body.getPosition().x * Constants.CONVERT_TO_WORLD - getWidth()/2, body.getPosition().y * Constants.CONVERT_TO_WORLD - getHeight()/2);
			}
			return;
		}
		
		if(status == CHET_CHEM || status == CHET_DAP_NHA || status == CHET_NHAY_CHEM || status == CHET_PHI_TIEU || status == CHET_CHEM_XANH){
			removeKiem();
		}
		
		// A body that falls below y = -5 while alive is treated as a fall death.
		if(status != CHET_CHEM && status != CHET_DAP_NHA && status != CHET_NHAY_CHEM && status != CHET_PHI_TIEU && status != CHET_CHEM_XANH &&  body.getPosition().y < -5){
			setChetRoi();
		}
		
		// The kiem exists only during CHEM, so leaving that state removes its body and actor.
		if(status != CHEM && kiem != null){
			removeKiem();
		}
		
		switch (status) {
		case RUNNING:
			// One-shot flag set from outside: the body is moved forward one frame's run distance
			// and lifted by 0.6 of its height, in Box2D units.
			if(isOverlapHouseButRunContinue){ // vuot mai nha
				isOverlapHouseButRunContinue = false;
				body.setTransform(body.getPosition().x + Constants.player_velocity_x * delta, body.getPosition().y + getHeight() * Constants.CONVERT_TO_BOX * 0.6f, 0);				
			}
			if(Constants.isPlaying){
				stateTimeRun += delta;	
				body.setLinearVelocity(Constants.player_velocity_x, body.getLinearVelocity().y);
			}
			// The attack cooldown counts up only while running; at 60 fps it passes 0.2 s after
			// about 12 frames.
			timeFinishChem += delta;
			break;
			
		case JUMPING:
			stateTimeRun += delta;
			break;
			
		case CHET_DAP_NHA:
			break;
			
		case CHET_CHEM:
			if(isSetChetChem){
				// Applied once through isSetChetChem: the body drifts back at 20% of run speed and
				// any upward speed is cut to 0.
				body.setLinearVelocity(0 - Math.abs(Constants.player_velocity_x * .2f), body.getLinearVelocity().y > 0 ? 0 : body.getLinearVelocity().y);
				isSetChetChem = false;				
			}
			stateTimeRun += delta;
			break;
			
		case CHET_NHAY_CHEM:
			if(isChetNhayChem){
				isChetNhayChem = false;
				body.setLinearVelocity(Constants.player_velocity_x * .75f, 3.5f);
			}
			// Caps the clock below two frame durations, so the flipped frames 0 and 1 are the only
			// ones shown.
			if(stateTimeRun + delta < aniChetChem.getFrameDuration() * 2){
				stateTimeRun += delta;				
			}
			break;
			
		case CHET_PHI_TIEU:
			
			body.setLinearVelocity(0, body.getLinearVelocity().y);
			stateTimeRun += delta;
			break;
			
		case CHET_CHEM_XANH:
			
			body.setLinearVelocity(0, body.getLinearVelocity().y);
			stateTimeRun += delta;
			break;
			
		case CHEM:
			// aniChem lasts 3 × 0.05 = 0.15 s; once stateTimeChem passes that, the attack ends and
			// the cooldown restarts at 0.
			if(stateTimeChem > aniChem.getAnimationDuration()){
				
				removeKiem();				
				timeFinishChem = 0;
				status = RUNNING;
			}else{
				stateTimeRun += delta;
				stateTimeChem += delta;
				
				// The kiem is created at 0.8 of one frame, 0.04 s into the attack, and only once,
				// since kiem stays non-null afterwards.
				if(kiem == null && stateTimeChem >= aniChem.getFrameDuration()* .8f){
					createKiem();				
				}
				
				if(stateTimeChem > aniChem.getAnimationDuration() * 4 && kiem != null){
					removeKiem();					
				}
				
				if(kiem != null){					
					// Keeps the kiem ahead of the player by half the width plus 22 world units,
					// converted to Box2D units.
					kiem.updatePosition(body.getPosition().x +  Constants.CONVERT_TO_BOX * (getWidth()/2 + 22), body.getPosition().y);
				}				
				
			}
			// Horizontal run speed is kept during the attack; vertical speed is left to physics.
			body.setLinearVelocity(Constants.player_velocity_x, body.getLinearVelocity().y);	
			break;
			
		default:
			break;
		}
		setPosition(body.getPosition().x * Constants.CONVERT_TO_WORLD - getWidth()/2, body.getPosition().y * Constants.CONVERT_TO_WORLD - getHeight()/2);
	}
	
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// A null batch makes the actor remove itself from the stage instead of drawing.
		if(batch == null){
			remove();
			return;
		}
		super.draw(batch, parentAlpha);
		
		switch (status) {
		case RUNNING:	
			// While vertical speed is above -1 the run body and the foot overlay are drawn; a
			// faster fall shows the looping aniRoi frames.
			if(body.getLinearVelocity().y > -1){
				batch.draw(aniRun.getKeyFrame(stateTimeRun,true), getX() - 30, getY() - 11, 130, 100);			
				
				TextureRegion frame = aniFoot.getKeyFrame(stateTimeRun, true);
				batch.draw(frame, getX() - 30  , getY() - 11, 130, 100);	
			}else{
				batch.draw(aniRoi.getKeyFrame(stateTimeRun,true), getX() - 40, getY() - 11, 130, 100);
			}
			
			break;
		case JUMPING:
			batch.draw(aniJump.getKeyFrame(stateTimeRun,false), getX() - 44, getY() - 20, 130, 100);
			
			break;
		case CHET_DAP_NHA:
			// stateTimeRun does not advance in CHET_DAP_NHA, so this stays on frame 0: it starts
			// at 0 or 0.05, below one 0.1 s frame.
			TextureRegion chetRoi = aniChetChem.getKeyFrame(stateTimeRun,false);
			// Drawn rotated 60 degrees about (65, 50), the centre of the 130 × 100 sprite.
			batch.draw(chetRoi, getX() - 75 , getY() - 45, 65, 50, 130, 100, 1, 1, 60);
			break;
			
		case CHET_CHEM:
			// The x offset moves with each frame: -85 for frame 0, -88 for frame 1, -90 after.
			if(stateTimeRun < aniChetChem.getFrameDuration() * 1){
				batch.draw(aniChetChem.getKeyFrame(stateTimeRun,false), getX() - 85 , getY() - 14, 130, 100);
			}else if(stateTimeRun < aniChetChem.getFrameDuration() * 2){
				batch.draw(aniChetChem.getKeyFrame(stateTimeRun,false), getX() - 88, getY() - 14, 130, 100);
			}else{
				batch.draw(aniChetChem.getKeyFrame(stateTimeRun,false), getX() - 90 , getY() - 14, 130, 100);

			}
			break;
			
		case CHET_NHAY_CHEM:
			TextureRegion chetNhayChem = aniChetChem.getKeyFrame(stateTimeRun,false);
			batch.draw(chetNhayChem, getX() - 25 , getY() - 34, 65, 50, 130, 100, 1, 1, -45);
			break;
			
		case CHET_PHI_TIEU:
			
			batch.draw(aniChetPhiTieu.getKeyFrame(stateTimeRun,false), getX() - 38, getY() - 12, 130, 100);
			break;
			
		case CHET_CHEM_XANH:

			batch.draw(aniChetChemEnemyXanh.getKeyFrame(stateTimeRun,false), getX() - 38, getY() - 12, 130, 100);
			break;
			
		case CHEM:
			// The upper body follows the attack clock while the feet keep looping on the run
			// clock.
			batch.draw(aniChem.getKeyFrame(stateTimeChem,false), getX() - 30 , getY() - 11, 130, 100);
			
			batch.draw(aniFoot.getKeyFrame(stateTimeRun, true),getX() - 30, getY() - 11, 130, 100);	
			break;			

		default:
			break;
		}	
		
	}
	
	public synchronized void setRun(){
		if(status == CHET_CHEM || status == CHET_NHAY_CHEM || status == CHET_DAP_NHA || status == CHET_PHI_TIEU || status == CHET_CHEM_XANH){
			return;
		}
		SoundManager.runPlay();
		// 0.15 × 1.01 ≈ 0.1515 s puts the run animation on its second frame at once.
		stateTimeRun = aniRun.getFrameDuration() * 1.01f; 
		
		// Landing resets the jump count, enabling another double jump.
		jumpCount = 0;
		if(Constants.isPlaying){
			body.setLinearVelocity(Constants.player_velocity_x, 0);
		}
		
		status = RUNNING;				
	}
	
	private short jumpCount;
	
	public synchronized void setJump(){
		if(status == CHET_CHEM || status == CHET_NHAY_CHEM || status == CHET_DAP_NHA || status == CHET_PHI_TIEU || status == CHET_CHEM_XANH){
			return;
		}
		// At most two jumps between calls to setRun.
		if(jumpCount >= 2)
			return;
		SoundManager.runStop();
		SoundManager.jumpPlay();
		jumpCount ++;
		// Vertical speed is reset before the jump force, so jump height does not depend on how
		// fast the body was falling.
		if(jumpCount == 1){
			body.setLinearVelocity(Constants.player_velocity_x, 0);
		}
		if(jumpCount == 2){
			body.setLinearVelocity(Constants.player_velocity_x, .01f);
		}
		
		
		// The jump animation is not looped: 10 frames × 0.055 s = 0.55 s, then the last frame
		// holds.
		stateTimeRun = 0;		
		status = JUMPING;
		body.applyForceToCenter(Constants.player_vec2_jump, true);
	}
	
	public synchronized void setAttack(){		
		switch (status) {
		case RUNNING:
			if(timeFinishChem >= 0.2f){
				SoundManager.chemPlay();
				stateTimeChem = 0;
				status = CHEM;
			}
			
			break;
			
		case JUMPING:
			
			// Assumes the actor sits on a GamePlayStage; in the air, attacking calls
			// createPhiTieuPlayer there instead of entering CHEM.
			GamePlayStage stage = (GamePlayStage)getStage();
			stage.createPhiTieuPlayer();
			break;

		default:
			break;
		}
				
	}
	
	private boolean isSetChetChem; 
	public void setChetChem(){
		
		if(status == CHET_CHEM || status == CHET_NHAY_CHEM || status == CHET_DAP_NHA || status == CHET_PHI_TIEU || status == CHET_CHEM_XANH){
			return;
		}
		
		SoundManager.runStop();
		body.setLinearVelocity(0, 0);	
		stateTimeRun = 0;	
		// The velocity change is deferred to the next act call, which reads and clears this flag.
		isSetChetChem = true;
		status = CHET_CHEM;
		Constants.isPlayerDead = true;
	}
	
	private boolean isChetNhayChem;
	
	public void setChetNhayChem(){
		if(status == CHET_CHEM || status == CHET_NHAY_CHEM || status == CHET_PHI_TIEU || status == CHET_DAP_NHA || status == CHET_CHEM_XANH){
			return;
		}
		SoundManager.runStop();
		// This flips this player's own copies of the frames, so the next game's player starts
		// unflipped. Only frames 0 and 1 are flipped because CHET_NHAY_CHEM never reaches frame 2.
		TextureRegion[] textureRegions = aniChetChem.getKeyFrames();		
		textureRegions[0].flip(true, false);
		textureRegions[1].flip(true, false);
		
		stateTimeRun = 0;
		isChetNhayChem = true;
		status = CHET_NHAY_CHEM;
		Constants.isPlayerDead = true;
	}
	
	private boolean isOverlapHouseButRunContinue;
	
	public void setChetOverlapHouse(){
		if(status == CHET_CHEM || status == CHET_NHAY_CHEM || status == CHET_DAP_NHA || status == CHET_CHEM_XANH || status == CHET_PHI_TIEU){
			return;
		}
		SoundManager.runStop();        
		SoundManager.bumpPlay();
		// Bounces the body back at half its horizontal speed and upward at a quarter of its
		// vertical speed, taking absolute values so the directions are fixed.
		body.setLinearVelocity(0 - Math.abs(body.getLinearVelocity().x/2), Math.abs(body.getLinearVelocity().y/4));
		stateTimeRun = aniChetChem.getFrameDuration() * .5f;
		status = CHET_DAP_NHA;
		Constants.isPlayerDead = true;
	}
	
	public void setChetPhiTieu(){
		if(status == CHET_CHEM || status == CHET_NHAY_CHEM || status == CHET_DAP_NHA || status == CHET_PHI_TIEU || status == CHET_CHEM_XANH){
			return;
		}
		SoundManager.runStop();
		stateTimeRun = 0;
		if(body != null){
			body.setLinearVelocity(0, 0);
		}
		
		status = CHET_PHI_TIEU;
		Constants.isPlayerDead = true;
	}
	
	public void setChetChemEnemyXanh(){
		if(status == CHET_CHEM || status == CHET_NHAY_CHEM || status == CHET_DAP_NHA || status == CHET_PHI_TIEU || status == CHET_CHEM_XANH){
			return;
		}
		SoundManager.runStop();
		stateTimeRun = 0;
		if(body != null){
			body.setLinearVelocity(0, 0);
		}
		
		status = CHET_CHEM_XANH;
		Constants.isPlayerDead = true;
	}
	
	public void setChetRoi(){
		if(status == CHET_CHEM || status == CHET_NHAY_CHEM || status == CHET_DAP_NHA || status == CHET_PHI_TIEU || status == CHET_CHEM_XANH){
			return;
		}
		SoundManager.runStop();
		stateTimeRun = 0;
		if(body != null){
			// Horizontal motion stops but the fall continues; this shares the CHET_DAP_NHA state
			// with setChetOverlapHouse.
			body.setLinearVelocity(0, body.getLinearVelocity().y);
		}
		
		status = CHET_DAP_NHA;
		Constants.isPlayerDead = true;
	}
	
	
	private void createKiem(){
		
		World world = body.getWorld();
		
		// createKiemBody takes world units, so the body position is scaled up and placed 22 units
		// beyond the player's front edge.
		Body bodyKiem = WorldUtils.createKiemBody(world, body.getPosition().x * Constants.CONVERT_TO_WORLD + getWidth()/2 + 22,
												body.getPosition().y * Constants.CONVERT_TO_WORLD,30, getHeight()); 
		// The Kiem is built with no atlas and stored as its body's user data so collisions can
		// reach it.
		kiem = new Kiem(null, bodyKiem, 30, getHeight());
		bodyKiem.setUserData(kiem);
		getStage().addActor(kiem);
	}
	
	private void removeKiem(){
		// Does nothing when no kiem exists, so act can call it on every frame; nulling the field
		// lets a later attack create a new one.
		if(kiem != null){
			World world = body.getWorld();
			world.destroyBody(kiem.body);			
			kiem.remove();
			kiem = null;
		}
	}
	
	public short getStatus() {
		return status;
	}
	
	public void setStatus(short status) {
		// Sets the state directly, without the sound, velocity, timer or death-flag changes the
		// other setters make.
		this.status = status;
	}
	
	public Kiem getKiem() {
		return kiem;
	}
	
	public void setKiem(Kiem kiem) {
		this.kiem = kiem;
	}
	
	public void setOverlapHouseButRunContinue(boolean isOverlapHouseButRunContinue) {
		this.isOverlapHouseButRunContinue = isOverlapHouseButRunContinue;
	}
}
