/*
 * Builds the title screen as a scene2d Stage of atlas images with play, rate, share, sound and
 * more-games buttons. The sound setting is read from preferences into the shared Constants.isSound
 * on construction, and every toggle writes it back. show decides between a one-shot full-screen ad
 * and the banner. As on the game-over screen, share only sets a flag that render acts on during
 * the next frame. hide disposes the stage, so each instance is shown once; the play and back paths
 * in both screens build a fresh MenuScreen.
 */
package vn.quametro.game.ninja.world.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import vn.quametro.game.ninja.NinjaGame;
import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.SoundManager;

public class MenuScreen implements Screen {
	private NinjaGame game;
	private Stage stage;
	private boolean isSaveScreenShot;
	
	public MenuScreen(NinjaGame game) {
		this.game = game;
		
		stage = new Stage(new StretchViewport(Constants.WIDTH, Constants.HEIGHT));
		
		Image imMoreGames = new Image(game.textureAtlas.findRegion("more_games"));
		imMoreGames.setSize(141, 32);
		imMoreGames.setPosition(240 - imMoreGames.getWidth()/2, 744);
		imMoreGames.setOrigin(imMoreGames.getWidth()/2, imMoreGames.getHeight()/2);
		imMoreGames.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.buttonPlay();
				game.ninjaListener.moreGame();
			}
		});
		stage.addActor(imMoreGames);
		
		Image imBanner = new Image(game.textureAtlas.findRegion("banner"));
		imBanner.setBounds(53, 500, 374, 187);
		stage.addActor(imBanner);
		
		Image imCopyright = new Image(game.textureAtlas.findRegion("copyright"));
		imCopyright.setBounds(177, 25, 126, 14);
		stage.addActor(imCopyright);
		
		Image imPlay = new Image(game.textureAtlas.findRegion("play"));
		imPlay.setBounds(171.5f, 320, 137, 56);
		imPlay.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				playClickListener();
			}
		});
		stage.addActor(imPlay);
		
		Image imRate = new Image(game.textureAtlas.findRegion("rate"));
		imRate.setBounds(62, 220, 138, 56);
		imRate.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				rateClickListener();
			}
		});
		stage.addActor(imRate);
		
		Image imShare = new Image(game.textureAtlas.findRegion("share"));
		imShare.setBounds(282, 220, 137, 56);
		imShare.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				shareClickListener();
			}
		});
		stage.addActor(imShare);
		
		Preferences preferences = Gdx.app.getPreferences(Constants.PREFERENCES);
		// Defaults to sound on when nothing has been stored yet. The icon below is picked from the
		// value just read.
		Constants.isSound = preferences.getBoolean("sound", true);
		final Image imSound = new Image(game.textureAtlas.findRegion(Constants.isSound ? "ic_sound" : "ic_notsound"));
		// Sits in the gap between rate, which ends at x 200, and share, which starts at x 282.
		imSound.setBounds(215, 223, 50, 49);
		imSound.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// preferences and imSound are captured by the listener, so each toggle uses the
				// same preferences object and swaps the same image's drawable.
				soundClickListener(preferences, imSound);
			}
		});
		stage.addActor(imSound);
		
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					// Back on the title screen closes the application instead of going to another
					// screen.
					Gdx.app.exit();
				}
				return false;
			}
		});
		
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void show() {
		// isShowFullScreenMenu is a one-shot request: it is cleared right after the full-screen ad
		// is shown, so later shows fall back to the banner until something sets it again.
		if (Constants.isShowFullScreenMenu) {
			game.ninjaListener.hideAdsBanner();
			game.ninjaListener.showAdsFullScreen();
			Constants.isShowFullScreenMenu = false;
		} else
			game.ninjaListener.showAdsBanner();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		stage.act(delta);
		stage.draw();
		
		if (isSaveScreenShot) {
			// Handled after the stage is drawn. Clearing the flag at once means one share press
			// produces one screenshot and one share call.
			game.saveScreenshot("ninja");
			isSaveScreenShot = false;
			
			// random(1, 3) is inclusive, giving a full-screen ad one time in three here, against
			// one in five on the game-over screen.
			if (MathUtils.random(1, 3) == 1) {
				game.ninjaListener.hideAdsBanner();
				game.ninjaListener.showAdsFullScreen();
			} else
				game.ninjaListener.showAdsBanner();
			
			game.ninjaListener.share();
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
		// Deletes the share screenshot, then disposes the stage, because this screen is not reused
		// after being hidden.
		game.deleteScreenShot();
		dispose();
	}

	@Override
	public void dispose() {
		if (stage != null)
			stage.dispose();
	}
	
	private void playClickListener() {
		SoundManager.buttonPlay();
		game.switchScreen(stage, new GamePlayScreen(game));
	}
	
	private void rateClickListener() {
		SoundManager.buttonPlay();
		game.ninjaListener.rate();
	}
	
	private void shareClickListener() {
		SoundManager.buttonPlay();
		isSaveScreenShot = true;
	}
	
	private void soundClickListener(Preferences preferences, final Image imSound) {
		// The flag flips before buttonPlay runs and before the icon and preference are updated, so
		// all three follow the new value.
		Constants.isSound =!Constants.isSound;
		SoundManager.buttonPlay();
		imSound.setDrawable(new TextureRegionDrawable(
				game.textureAtlas.findRegion(Constants.isSound ? "ic_sound" : "ic_notsound")));
		// Flushed right away so the setting survives a restart and is picked up by the next
		// MenuScreen built.
		preferences.putBoolean("sound", Constants.isSound);
		preferences.flush();
	}
}
