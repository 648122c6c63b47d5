/*
 * Builds the end-of-round screen as a scene2d Stage of atlas images and takes the run's result
 * from the shared Constants.score. It raises the stored high score when the run beats it, and
 * draws both numbers over the stage each frame. Button listeners only set flags or call into the
 * game object, and render acts on those flags. A share press is therefore carried out on the next
 * frame, and a play or home press starts a fade of the score text. The constructor makes the stage
 * the input processor, so the buttons and the back key respond only once it has run.
 */
package vn.quametro.game.ninja.world.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import vn.quametro.game.ninja.NinjaGame;
import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.SoundManager;

public class GameOverScreen implements Screen {
	private NinjaGame game;
	private Stage stage;
	private BitmapFont bitmapFont;
	private int score, highScore;
	/**
	 * Fade amount that is subtracted from the text alpha; it stays 0 until isNextScreen is set,
	 * then climbs towards about 0.9.
	 */
	private float timeNextScreen;
	/**
	 * isNextScreen starts the fade; isSaveScreenShot is a one-frame request set by the share
	 * button and cleared by render once it has been handled.
	 */
	private boolean isNextScreen, isSaveScreenShot;
	
	public GameOverScreen(NinjaGame game) {
		this.game = game;
		
		stage = new Stage(new StretchViewport(Constants.WIDTH, Constants.HEIGHT));
		
		Image imMoreGames = new Image(game.textureAtlas.findRegion("more_games"));
		imMoreGames.setSize(141, 32);
		// Centres the button about x 240: 240 - 141/2 puts its left edge at 169.5.
		imMoreGames.setPosition(240 - imMoreGames.getWidth()/2, 744);
		// Origin at the centre so any scale or rotation applied to this image pivots about its
		// middle.
		imMoreGames.setOrigin(imMoreGames.getWidth()/2, imMoreGames.getHeight()/2);
		imMoreGames.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.buttonPlay();
				game.ninjaListener.moreGame();
			}
		});
		stage.addActor(imMoreGames);
		
		Image imGameOver = new Image(game.textureAtlas.findRegion("game_over"));
		imGameOver.setBounds(71, 600, 338, 47);
		stage.addActor(imGameOver);
		
		Image imScore = new Image(game.textureAtlas.findRegion("score"));
		imScore.setBounds(71, 350, 338, 185);
		stage.addActor(imScore);
		
		Image imPlay = new Image(game.textureAtlas.findRegion("play"));
		imPlay.setBounds(171.5f, 230, 137, 56);
		imPlay.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				playClick();
			}
		});
		stage.addActor(imPlay);
		
		Image imHightScore = new Image(game.textureAtlas.findRegion("hight_score_online"));
		imHightScore.setBounds(203.5f, 160, 73, 41);
		imHightScore.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hightScoreOnlineClick();
			}
		});
		stage.addActor(imHightScore);
		
		Image imMenu = new Image(game.textureAtlas.findRegion("home"));
		imMenu.setBounds(75, imHightScore.getY(), 101, 41);
		imMenu.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				menuClick();
			}
		});
		stage.addActor(imMenu);
		
		Image imShare = new Image(game.textureAtlas.findRegion("share"));
		imShare.setBounds(305, imHightScore.getY(), 101, 41);
		imShare.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				shareClick();
			}
		});
		stage.addActor(imShare);
		
		Image imAds = new Image(game.textureAtlas.findRegion("ads"));
		imAds.setBounds(330, 230, 57, 57);
		imAds.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				removeAdsClick();
			}
		});
		stage.addActor(imAds);
		
		// rank picture chosen by the score reached
		Image imStatus;
		if (Constants.score < Constants.SCORE_LV1) {
			imStatus = new Image(game.textureAtlas.findRegion("lv1"));
			imStatus.setBounds(imScore.getX() + 225, imScore.getY() + 25, 86, 105);
		} else if (Constants.score < Constants.SCORE_LV2) {
			imStatus = new Image(game.textureAtlas.findRegion("lv2"));
			imStatus.setBounds(imScore.getX() + 225, imScore.getY() + 25, 86, 105);
		} else if (Constants.score < Constants.SCORE_LV3) {
			imStatus = new Image(game.textureAtlas.findRegion("lv3"));
			imStatus.setBounds(imScore.getX() + 225, imScore.getY() + 21, 86, 109);
		} else if (Constants.score < Constants.SCORE_LV4) {
			imStatus = new Image(game.textureAtlas.findRegion("lv4"));
			imStatus.setBounds(imScore.getX() + 225, imScore.getY() + 25, 86, 105);
		} else {
			imStatus = new Image(game.textureAtlas.findRegion("lv5"));
			imStatus.setBounds(imScore.getX() + 216, imScore.getY() + 25, 104, 105);
		}
		stage.addActor(imStatus);
		
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Back returns to a newly built MenuScreen; returning false leaves the event
				// unmarked as handled.
				if (keycode == Keys.BACK) {
					game.switchScreen(stage, new MenuScreen(game));
				}
				return false;
			}
		});
		
		Gdx.input.setInputProcessor(stage);
		
		bitmapFont = new BitmapFont(Gdx.files.internal("fonts/score.fnt"), false);
		bitmapFont.setColor(Color.WHITE);
		bitmapFont.getData().setScale(0.4f);
		
		score = Constants.score;
		
		Preferences preferences = Gdx.app.getPreferences(Constants.PREFERENCES);
		// A missing key reads as 0. The store is written and flushed only when the run is strictly
		// higher, so an equal score causes no write.
		highScore = preferences.getInteger("high_score", 0);
		if (highScore < score) {
			highScore = score;
			
			preferences.putInteger("high_score", highScore);
			preferences.flush();
		}
	}

	@Override
	public void show() {
		// Posts the score every time this screen is shown, not only when it is a new high.
		game.ninjaListener.postHighScore(score);
	}

	@Override
	public void render(float delta) {
		// fade out the score text while switching to the next screen
		if (isNextScreen) {
			// The fade steps 0.025 per frame rather than by delta. From 0 it takes 36 frames to
			// reach about 0.9, which leaves the text at roughly 0.1 alpha.
			if (timeNextScreen < .9f)
				timeNextScreen += .025f;
		}
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		stage.act(delta);
		stage.draw();
		
		// The score text uses the stage's own batch after stage.draw, so it shares the stage's
		// viewport coordinates and lies on top of the images.
		stage.getBatch().begin();
		bitmapFont.setColor(1, 1, 1, 1 - timeNextScreen);
		// y 520 and y 400 both sit inside the score panel, which spans y 350 to 535.
		bitmapFont.draw(stage.getBatch(), String.valueOf(score), 170, 520);
		bitmapFont.draw(stage.getBatch(), String.valueOf(highScore), 170, 400);
		stage.getBatch().end();
		
		if (isSaveScreenShot) {
			// Runs after this frame's stage and score text are drawn. Clearing the flag right away
			// keeps one share press to one screenshot and one share call.
			game.saveScreenshot("ninja");
			isSaveScreenShot = false;
			
			// random(1, 5) is inclusive, so a full-screen ad is picked one time in five and the
			// banner otherwise.
			if (MathUtils.random(1, 5) == 1) {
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
		// Removes the screenshot a share may have saved whenever another screen replaces this one.
		game.deleteScreenShot();
	}

	@Override
	public void dispose() {
		if (bitmapFont != null)
			bitmapFont.dispose();
		
		if (stage != null)
			stage.dispose();
	}
	
	private void playClick() {
		SoundManager.buttonPlay();
		// Starts the score fade for the frames still rendered during the switch.
		isNextScreen = true;
		// Asks for a full-screen ad to be loaded before the game screen takes over.
		game.ninjaListener.loadAdsFullScreen();
		game.switchScreen(stage, new GamePlayScreen(game));
	}
	
	private void menuClick() {
		SoundManager.buttonPlay();
		isNextScreen = true;
		game.switchScreen(stage, new MenuScreen(game));
	}
	
	private void shareClick() {
		SoundManager.buttonPlay();
		isSaveScreenShot = true;
	}
	
	private void hightScoreOnlineClick() {
		SoundManager.buttonPlay();
		game.ninjaListener.showHighScoreOnline();
	}
	
	private void removeAdsClick() {
		SoundManager.buttonPlay();
		game.ninjaListener.removeAds();
	}
}
