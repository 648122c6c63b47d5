/*
 * Checks the game-over screen: the rank image for each score band, the best score saved under
 * "high_score" in the "datas" preferences, the listener calls each button makes, and where back
 * and home lead. runner.calls records listener calls in order, so tests clear it before the taps
 * they check.
 */
package vn.quametro.game.ninja.world.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import vn.quametro.game.ninja.GameRunner;
import vn.quametro.game.ninja.world.logic.Constants;

public class GameOverScreenTest {
	private GameRunner runner;

	@After
	public void tearDown() {
		runner.exit();
	}

	/** Starts a run with that score and lets the player run into the next house. */
	private void dieWithScore(int score) {
		// The touch starts the run, and the score set right after it is the one the player dies
		// with.
		runner.run(() -> {
			runner.touch(300, 400);
			Constants.score = score;
		});
		// Gives the player up to 600 frames to die and reach the game-over screen.
		runner.until(() -> runner.game.getScreen() instanceof GameOverScreen, 600);
	}

	@Test
	public void gameOverShowsTheRankSavesTheBestAndPostsTheScore() {
		runner = new GameRunner();
		runner.toPlay();
		dieWithScore(35);

		assertEquals(1, (int) runner.get(() -> runner.images("lv3")));
		assertEquals(35, (int) runner.get(() -> Gdx.app.getPreferences("datas").getInteger("high_score")));
		// Posting the score is the last listener call the screen makes.
		assertEquals("postHighScore:35", runner.calls.get(runner.calls.size() - 1));
	}

	@Test
	public void buttonsPlayAgainScoresNoAdsMoreGamesAndHomeOrBack() {
		runner = new GameRunner();
		runner.toPlay();
		dieWithScore(0);
		// Clears the calls made so far, so only the button taps are compared.
		runner.calls.clear();

		runner.tap(240, 180);
		runner.tap(358, 258);
		runner.tap(240, 760);
		assertEquals(Arrays.asList("showHighScoreOnline", "removeAds", "moreGame"), runner.calls);
		runner.tap(355, 180);
		// One frame lets the screenshot be written before the file is checked.
		runner.frames(1);
		assertTrue(new File(runner.game.filePathScreenShot).exists());
		assertEquals("share", runner.calls.get(runner.calls.size() - 1));
		runner.calls.clear();
		// Play again asks for a full-screen ad and then returns to the game.
		runner.tap(240, 258);
		assertEquals(Arrays.asList("loadAdsFullScreen"), runner.calls);
		runner.until(() -> runner.game.getScreen() instanceof GamePlayScreen, 60);

		dieWithScore(0);
		runner.tap(125, 180);
		runner.until(() -> runner.game.getScreen() instanceof MenuScreen, 60);

		runner.tap(240, 348);
		runner.until(() -> runner.game.getScreen() instanceof GamePlayScreen, 60);
		dieWithScore(0);
		runner.key(Keys.BACK);
		runner.until(() -> runner.game.getScreen() instanceof MenuScreen, 60);
	}

	@Test
	public void rankFollowsTheScoreBandsAndTheBestIsKeptUntilBeaten() {
		runner = new GameRunner();
		runner.toMenu();
		// Ranks go up at 10, 30, 50 and 80, and since the scores only rise each one becomes the
		// new best.
		int[] scores = { 9, 10, 29, 30, 49, 50, 79, 80 };
		String[] ranks = { "lv1", "lv2", "lv2", "lv3", "lv3", "lv4", "lv4", "lv5" };
		for (int i = 0; i < scores.length; i++) {
			final int score = scores[i];
			final String rank = ranks[i];
			Object screen = runner.get(() -> {
				Constants.score = score;
				return new GameOverScreen(runner.game);
			});
			assertEquals(rank, 1, (int) runner.get(() -> runner.images(rank)));
			assertEquals(score, GameRunner.field(screen, "highScore"));
		}

		Constants.score = 20;
		// Score 20 is below the saved 80, so the screen keeps 80 as the best.
		Object lower = runner.get(() -> new GameOverScreen(runner.game));
		assertEquals("a lower score keeps the best", 80, GameRunner.field(lower, "highScore"));
		assertEquals(80, (int) runner.get(() -> Gdx.app.getPreferences("datas").getInteger("high_score")));
	}
}
