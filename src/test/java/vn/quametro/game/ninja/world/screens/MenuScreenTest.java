/*
 * Checks the launch path from splash screen to menu and each menu button: play, the sound toggle
 * and where it is saved, share with its screenshot, rate, more games, and back. Listener calls are
 * read from runner.calls, and images from the runner's count of drawn regions by name.
 */
package vn.quametro.game.ninja.world.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import vn.quametro.game.ninja.GameRunner;
import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.logic.GamePlayStage;
import vn.quametro.game.ninja.world.logic.SoundManager;

public class MenuScreenTest {
	private GameRunner runner;

	@After
	public void tearDown() {
		runner.exit();
	}

	@Test
	public void launchLoadsTheWindowsAtlasAndSoundsShowsSplashThenMenuWithFullScreenAd() {
		runner = new GameRunner();
		assertTrue(runner.get(() -> runner.game.getScreen()) instanceof SplashScreen);
		// The 480x800 page is 1024 px wide; the other folders' pages are 512 and 2048.
		assertEquals(1024, (int) runner.get(() -> runner.game.textureAtlas.getTextures().first().getWidth()));
		assertNotNull("sounds are loaded", GameRunner.field(SoundManager.class, "mGameOver"));

		runner.toMenu();
		// Reaching the menu hides the banner and asks for the full-screen ad, in that order.
		assertEquals(Arrays.asList("hideAdsBanner", "showAdsFullScreen"), runner.calls);
	}

	@Test
	public void playFadesIntoTheGame() {
		runner = new GameRunner();
		runner.toPlay();
		assertTrue(runner.get(() -> runner.stage()) instanceof GamePlayStage);
		// The game waits for a first touch and shows the tutorial until then.
		assertFalse(Constants.isStarted);
		assertEquals(1, (int) runner.get(() -> runner.images("tutorial1")));
	}

	@Test
	public void soundToggleFlipsTheIconAndIsSavedForTheNextMenu() throws Exception {
		runner = new GameRunner();
		runner.toMenu();
		assertEquals(1, (int) runner.get(() -> runner.images("ic_sound")));

		runner.tap(240, 247);
		assertFalse(Constants.isSound);
		assertEquals(1, (int) runner.get(() -> runner.images("ic_notsound")));
		// The preferences named "datas" are read back from the .prefs folder under the user's home
		// directory.
		String saved = new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".prefs/datas").toPath()));
		assertTrue(saved, saved.contains("key=\"sound\">false"));

		// Turning the flag back on means the false read below can only come from the saved
		// preference.
		Constants.isSound = true;
		runner.run(() -> runner.game.setScreen(new MenuScreen(runner.game)));
		assertFalse("the next menu reads it back", Constants.isSound);
		assertEquals(1, (int) runner.get(() -> runner.images("ic_notsound")));
	}

	@Test
	public void shareSavesAnUprightScreenshotAndLeavingDeletesIt() {
		runner = new GameRunner();
		runner.toMenu();
		// Seeds libGDX's shared random generator so that every run takes the same path.
		runner.run(() -> MathUtils.random.setSeed(3));
		runner.calls.clear();

		runner.tap(350, 248);
		runner.frames(1);
		File shot = new File(runner.get(() -> Gdx.files.getExternalStoragePath()), "ninja.png");
		assertEquals(shot, new File(runner.game.filePathScreenShot));
		assertTrue(shot.exists());
		// More games is at the top of the menu and teal.
		Color top = runner.get(() -> {
			Pixmap pixmap = new Pixmap(new FileHandle(shot));
			// Pixel (240, 40) sits near the top of the image, so a teal pixel there shows the
			// screenshot is upright.
			Color color = new Color(pixmap.getPixel(240, 40));
			pixmap.dispose();
			return color;
		});
		assertEquals(0x16 / 255f, top.r, 0.05f);
		assertEquals(0xa0 / 255f, top.g, 0.05f);
		assertEquals("share", runner.calls.get(runner.calls.size() - 1));
		// Either the banner has been shown, or the calls still begin with the pair the menu made
		// on arrival.
		assertTrue(runner.calls.toString(), runner.calls.contains("showAdsBanner")
				|| runner.calls.subList(0, 2).equals(Arrays.asList("hideAdsBanner", "showAdsFullScreen")));

		runner.tap(240, 348);
		runner.until(() -> runner.game.getScreen() instanceof GamePlayScreen, 100);
		// Leaving the menu for the game deletes the screenshot.
		assertFalse(shot.exists());
	}

	@Test
	public void rateAndMoreGamesCallTheListener() {
		runner = new GameRunner();
		runner.toMenu();
		runner.calls.clear();

		runner.tap(131, 248);
		runner.tap(240, 760);
		assertEquals(Arrays.asList("rate", "moreGame"), runner.calls);
	}

	@Test
	public void backOnTheMenuExits() throws Exception {
		runner = new GameRunner();
		runner.toMenu();

		runner.key(Keys.BACK);
		assertTrue(runner.endsWithin(10000));
	}

	@Test
	public void buttonSoundPlaysOnlyWithSoundOn() {
		runner = new GameRunner();
		runner.toMenu();
		Music button = (Music) GameRunner.field(SoundManager.class, "mButton");

		// The click is short: look at it on the tap's own turn of the loop.
		Callable<Boolean> tapSound = () -> {
			// Touch takes y from the other edge of the 800-px-high screen than tap, so this is the
			// same sound button as tap(240, 247).
			runner.touch(240, 800 - 247);
			return button.isPlaying();
		};
		// Sound starts on, so the first tap turns it off and plays nothing, and the second turns
		// it back on and plays the click.
		assertFalse("sound off: silent", runner.get(tapSound));
		assertTrue("sound on: the click plays", runner.get(tapSound));
	}
}
