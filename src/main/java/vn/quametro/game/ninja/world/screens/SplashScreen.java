/*
 * Shows the banner on a stage stretched to Constants.WIDTH by Constants.HEIGHT while the sounds
 * are set up, and once two seconds of frames have passed asks the game to switch to a new
 * MenuScreen, a single time. render counts the time and also keeps acting and drawing the stage on
 * every frame; hide and dispose release the stage.
 */
package vn.quametro.game.ninja.world.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import vn.quametro.game.ninja.NinjaGame;
import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.SoundManager;

/**
 * First screen: shows the banner and loads the sounds, then moves on to the menu once.
 */
public class SplashScreen implements Screen {
	/**
	 * Seconds of summed frame deltas; at 1/60 s frames the switch comes at about the 120th frame.
	 */
	private static final float SHOW_TIME = 2f;

	private NinjaGame game;
	private Stage stage;
	private float stateTime;
	/**
	 * Set on the first frame past SHOW_TIME, so later frames, which stay past it, make no second
	 * MenuScreen.
	 */
	private boolean isNextScreen;
	
	public SplashScreen(NinjaGame game) {
		this.game = game;
		
		stage = new Stage(new StretchViewport(Constants.WIDTH, Constants.HEIGHT));
		
		Image imBanner = new Image(game.textureAtlas.findRegion("banner"));
		imBanner.setBounds(53, 307, 374, 187);
		stage.addActor(imBanner);
		
		SoundManager.init();
		// The first menu shows the full-screen ad that AndroidLauncher loads at start.
		Constants.isShowFullScreenMenu = true;
	}

	@Override
	public void show() {
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		stateTime += delta;
		if (!isNextScreen && stateTime > SHOW_TIME) {
			isNextScreen = true;
			game.switchScreen(stage, new MenuScreen(game));
		}
		
		stage.act(delta);
		stage.draw();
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
		dispose();
	}

	@Override
	public void dispose() {
		if (stage != null)
			stage.dispose();
	}
}
