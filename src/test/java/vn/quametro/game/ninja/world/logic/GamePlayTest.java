/*
 * End-to-end tests that run the real game through GameRunner on its render thread and steer it
 * with taps, keys and the autopilot. They read Constants and private SoundManager fields to check
 * the controls, house spacing, the camera, scoring, death, the game-over switch and its music, the
 * step sound thread and pausing. Seeded runs repeat the same houses and enemies each time. Each
 * test makes its own runner and tearDown ends it, so each test sets runner before anything that
 * can fail.
 */
package vn.quametro.game.ninja.world.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.quametro.game.ninja.GameRunner;
import vn.quametro.game.ninja.world.actors.Enemy;
import vn.quametro.game.ninja.world.actors.House;
import vn.quametro.game.ninja.world.actors.PhiTieuPlayer;
import vn.quametro.game.ninja.world.actors.Player;
import vn.quametro.game.ninja.world.screens.GameOverScreen;
import vn.quametro.game.ninja.world.screens.GamePlayScreen;
import vn.quametro.game.ninja.world.screens.MenuScreen;

public class GamePlayTest {
	private GameRunner runner;

	@After
	public void tearDown() {
		runner.exit();
	}

	/** Plays with the autopilot, which starts the run on the first frame. */
	private void play(int frames, Runnable eachFrame) {
		final int[] n = { 0 };
		// The condition counts its own calls, so with a limit of frames + 1 exactly frames frames
		// are rendered: it is false for calls 0 to frames - 1 and true on the next one.
		runner.until(() -> n[0]++ >= frames, frames + 1, () -> {
			runner.autopilot();
			eachFrame.run();
		});
	}

	@Test
	public void firstTapStartsLeftJumpsRightCutsWithTheSword() {
		runner = new GameRunner();
		runner.toPlay();
		runner.run(() -> {
			// The tap's x decides the action: 300 starts the run, 100 on the left jumps and 400 on
			// the right cuts, the same taps the autopilot uses.
			runner.touch(300, 400);
			assertTrue(Constants.isStarted && Constants.isPlaying);
			assertEquals(0, runner.images("tutorial1") + runner.images("tutorial2"));
			runner.touch(100, 400);
			assertEquals(Player.JUMPING, runner.player().getStatus());
		});
		runner.until(() -> runner.player().getStatus() == Player.RUNNING, 120);

		runner.frames(13);
		runner.run(() -> runner.touch(400, 400));
		assertEquals(Player.CHEM, (short) runner.get(() -> runner.player().getStatus()));
		// The sword exists only during the cut: it appears within 10 frames and is gone once the
		// player runs again.
		runner.until(() -> runner.player().getKiem() != null, 10);
		runner.until(() -> runner.player().getStatus() == Player.RUNNING, 30);
		assertNull(runner.get(() -> runner.player().getKiem()));
	}

	@Test
	public void housesKeepComingWithJumpableGapsAndTheCameraFollows() {
		runner = GameRunner.playing(6);
		final List<float[]> houses = new ArrayList<float[]>();
		final Set<Object> seen = new HashSet<Object>();
		final Set<Object> enemies = new HashSet<Object>();
		// Stops at four houses or at a death, whichever comes first, within 1500 frames.
		runner.until(() -> houses.size() >= 4 || Constants.isPlayerDead, 1500, () -> {
			runner.autopilot();
			// Each house keeps the gap expected when it is first seen, player_velocity_x * (0.56 -
			// 0.04 * speedDelta) * 100 px. For example, a velocity of 3 with speedDelta 0 gives
			// 168 px, and the real gap may exceed that by less than 8 px.
			for (House house : runner.find(House.class))
				if (seen.add(house))
					houses.add(new float[] { house.getX(), house.getX() + house.getWidth(),
							Constants.player_velocity_x * (0.56f - 0.04f * Constants.speedDelta) * 100 });
			enemies.addAll(runner.find(Enemy.class));
		});

		assertFalse(Constants.isPlayerDead);
		assertTrue(enemies.size() >= 4);
		for (int i = 1; i < houses.size(); i++) {
			float gap = houses.get(i)[0] - houses.get(i - 1)[1];
			// A house comes once the last one's end is that run away from the screen's edge.
			assertTrue("gap " + gap, gap > houses.get(i)[2] && gap < houses.get(i)[2] + 8);
		}
		// Each frame puts the camera 150 px ahead of where the player stood as the frame began.
		float[] follow = runner.get(() -> {
			float x = runner.player().getX();
			runner.render(1);
			return new float[] { 150 + x, runner.stage().getCamera().position.x };
		});
		assertEquals(follow[0], follow[1], 0.01f);
	}

	@Test
	public void swordAndStarKillsScoreOncePerEnemy() {
		runner = GameRunner.playing(6);
		final Set<Enemy> killed = new HashSet<Enemy>();
		final Enemy[] target = { null };
		final boolean[] thrown = { false };
		play(700, () -> {
			List<Enemy> enemies = runner.find(Enemy.class);
			Player player = runner.player();
			for (Enemy enemy : enemies)
				if (enemy.getEnemyStatus() == Enemy.CHET_CHEM_STATUS)
					killed.add(enemy);
			// The set counts each dying enemy once, however many frames it stays dying, so the
			// score must match it on every frame.
			assertEquals("one point per dying enemy", killed.size(), Constants.score);
			// Once two fell to the sword, mark the first enemy ahead to be killed by a star.
			if (target[0] == null && Constants.score >= 2 && !enemies.isEmpty() && enemies.get(0).body != null
					&& enemies.get(0).getX() > player.getX() + 150) {
				target[0] = enemies.get(0);
				// The marked enemy must die by a star, which the final checks expect to find among
				// the killed.
				target[0].setKillByPhiTieu(true);
			} else if (target[0] != null && !thrown[0] && player.getStatus() == Player.RUNNING) {
				runner.touch(100, 400);
				runner.touch(400, 400);
				// If no star appeared, thrown stays false and the jump-then-right-tap pair repeats
				// on a later running frame.
				thrown[0] = !runner.find(PhiTieuPlayer.class).isEmpty();
			}
		});
		assertTrue(thrown[0]);
		assertTrue(killed.contains(target[0]));
		assertTrue(killed.size() >= 3);
	}

	@Test
	public void runningIntoTheNextHouseKillsThenGameOverFollowsWithItsMusic() {
		runner = GameRunner.playing(2);
		// Without the autopilot, the seeded run goes straight on into the next house.
		runner.run(() -> runner.touch(300, 400));
		assertTrue("steps loop while running", (Boolean) GameRunner.field(SoundManager.class, "isStepRun"));

		final short[] status = { 0 };
		// The status is kept on each check, so it holds the one from the frame on which the player
		// died.
		runner.until(() -> {
			status[0] = runner.player().getStatus();
			return Constants.isPlayerDead;
		}, 400);
		assertEquals(Player.CHET_DAP_NHA, status[0]);
		assertFalse((Boolean) GameRunner.field(SoundManager.class, "isStepRun"));
		Music gameOver = (Music) GameRunner.field(SoundManager.class, "mGameOver");
		final boolean[] played = { false };
		// Counts frames until the switch: 36 frames of 1/60 s make the 0.6 s fade. The music check
		// is or-ed, so a single playing frame is enough.
		int frames = runner.until(() -> {
			played[0] |= gameOver.isPlaying();
			return runner.game.getScreen() instanceof GameOverScreen;
		}, 100);
		// A side hit switches at once; the switch fades for 0.6 s.
		assertEquals(36, frames, 2);
		// Looked at on the switch's own frames: the music lasts about 1 s and may end before a later look.
		assertTrue(played[0]);
	}

	@Test
	public void landingWithinAStepLeavesOneStepLoop() throws Exception {
		runner = new GameRunner();
		runner.toPlay();
		runner.run(() -> {
			runner.touch(300, 400);
			runner.touch(100, 400);
			runner.player().setRun();
		});
		// Gives a second step thread time to start if landing within the step made one; exactly
		// one must be alive.
		Thread.sleep(1000);
		assertEquals(1, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().endsWith("SoundManager$StepRun")).count());
	}

	@Test
	public void pauseButtonBackAndTheAppPausingHoldTheGameAndHomeLeaves() {
		runner = new GameRunner();
		runner.toPlay();
		// Back before the first tap returns to the menu, and Play then starts a new game.
		runner.key(Keys.BACK);
		runner.until(() -> runner.game.getScreen() instanceof MenuScreen, 60);
		runner.tap(240, 348);
		runner.until(() -> runner.game.getScreen() instanceof GamePlayScreen, 60);

		runner.run(() -> runner.touch(300, 400));
		// Window coordinates of the pause button, near the top-left corner.
		runner.tapWindow(38, 38);
		assertFalse(Constants.isPlaying);
		assertEquals(1, (int) runner.get(() -> runner.images("bg_pause")));
		float x = runner.get(() -> runner.player().getX());
		runner.frames(20);
		assertEquals(x, runner.get(() -> runner.player().getX()), 0f);

		runner.tapWindow(240, 372);
		assertTrue(Constants.isPlaying);
		assertEquals(0, (int) runner.get(() -> runner.images("bg_pause")));
		// While playing, Back toggles the pause overlay off and on, and the app pausing shows it
		// too.
		runner.key(Keys.BACK);
		assertFalse(Constants.isPlaying);
		runner.key(Keys.BACK);
		assertTrue(Constants.isPlaying);
		runner.run(() -> runner.game.pause());
		assertFalse(Constants.isPlaying);
		assertEquals(1, (int) runner.get(() -> runner.images("bg_pause")));

		runner.calls.clear();
		// The overlay's button at 240,460 goes to the menu, and the only platform call on the way
		// is showAdsBanner.
		runner.tapWindow(240, 460);
		runner.until(() -> runner.game.getScreen() instanceof MenuScreen, 60);
		assertEquals(Arrays.asList("showAdsBanner"), runner.calls);
	}
}
