package vn.quametro.game.ninja.world.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

import vn.quametro.game.ninja.NinjaGame;
import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.GamePlayStage;

/**
 * Hosts the GamePlayStage, which holds the whole game.
 */
public class GamePlayScreen implements Screen {
	private GamePlayStage stage;
	
	public GamePlayScreen(NinjaGame game) {
		stage = new GamePlayStage(game);
	}

	@Override
	public void show() {
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		stage.act(delta);
		// Leaving the screen during act disposes the stage, and then nothing is drawn.
		if (stage != null)
			stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
		// The app leaving a running game leaves it on the pause overlay.
		if (Constants.isPlaying)
			stage.pause();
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
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
	}
}
