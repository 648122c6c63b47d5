/*
 * Plays the game through GameRunner to check its rules: which actor a body carries, the jump and
 * cut limits, which death sticks, how houses and enemies change with the score, how speed, jump
 * and gravity scale, and how each kind of death reaches the game-over screen. Many tests set
 * Constants.score directly and then render or call a private method, so the game picks up the new
 * score. The death tests share die, which lets a move predicate take over from the autopilot, and
 * ahead, which finds the enemy that move reacts to. Timings count rendered frames, 60 to a second.
 */
package vn.quametro.game.ninja.world.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import vn.quametro.game.ninja.GameRunner;
import vn.quametro.game.ninja.world.actors.Enemy;
import vn.quametro.game.ninja.world.actors.House;
import vn.quametro.game.ninja.world.actors.Kiem;
import vn.quametro.game.ninja.world.actors.PhiTieuEnemy;
import vn.quametro.game.ninja.world.actors.PhiTieuPlayer;
import vn.quametro.game.ninja.world.actors.Player;
import vn.quametro.game.ninja.world.screens.GameOverScreen;

public class GameRulesTest {
	/**
	 * Each test, or die for it, assigns a runner before play starts, and tearDown exits whichever
	 * runner is here.
	 */
	private GameRunner runner;

	@After
	public void tearDown() {
		runner.exit();
	}

	@Test
	public void bodyUtilsTellsEachKindOfBodyApart() {
		runner = new GameRunner();
		runner.run(() -> {
			World world = WorldUtils.createWorld();
			TextureAtlas atlas = runner.game.textureAtlas;
			// Eight bodies but seven set values: body 6 holds a plain string and body 7 holds no
			// user data, so both must fail every check, while body i for i below 6 must pass only
			// check i.
			Body[] bodies = new Body[8];
			for (int i = 0; i < bodies.length; i++)
				bodies[i] = WorldUtils.createEnemyBody(world, 100 * i, 100, 40, 40);
			bodies[0].setUserData(new Player(atlas, bodies[0], 40, 40));
			bodies[1].setUserData(new House(atlas, bodies[1], 40, 40, House.NAU));
			bodies[2].setUserData(new Enemy(atlas, bodies[2], 40, 40, Enemy.CHEM_TYPE));
			bodies[3].setUserData(new Kiem(null, bodies[3], 30, 40));
			bodies[4].setUserData(new PhiTieuEnemy(atlas, bodies[4], 20, 20));
			bodies[5].setUserData(new PhiTieuPlayer(atlas, bodies[5], 20, 20, new Vector2()));
			bodies[6].setUserData("not an actor");
			for (int i = 0; i < bodies.length; i++) {
				// The checks follow the order the actors were set in above, so check k should be
				// true only for body k.
				boolean[] is = { BodyUtils.bodyIsPlayer(bodies[i]), BodyUtils.bodyIsHouse(bodies[i]),
						BodyUtils.bodyIsEnemy(bodies[i]), BodyUtils.bodyIsKiem(bodies[i]),
						BodyUtils.bodyIsPhiTieuEnemy(bodies[i]), BodyUtils.bodyIsPhiTieuPlayer(bodies[i]) };
				for (int kind = 0; kind < is.length; kind++)
					assertEquals("body " + i + " kind " + kind, i == kind, is[kind]);
			}
			world.dispose();
		});
	}

	@Test
	public void jumpsAtMostTwiceBeforeLandingAndCutsWaitForTheCooldown() {
		runner = GameRunner.playing(6);
		runner.run(() -> {
			runner.touch(300, 400);
			runner.render(2);
			Player player = runner.player();
			runner.touch(100, 400);
			runner.render(8);
			runner.touch(100, 400);
			runner.render(8);
			// This is the vertical speed eight frames after the second jump; one frame later it
			// can only be lower if the third touch added no jump.
			float vy = player.body.getLinearVelocity().y;
			runner.touch(100, 400);
			runner.render(1);
			assertTrue("no third jump", player.body.getLinearVelocity().y < vy);
		});
		// Waits up to 120 frames for the player to land before the cut checks.
		runner.until(() -> runner.player().getStatus() == Player.RUNNING, 120);
		runner.run(() -> {
			Player player = runner.player();
			// Thirteen frames is more than 0.2 s, so the first cut is past any cooldown.
			runner.render(13);
			runner.touch(400, 400);
			assertEquals(Player.CHEM, player.getStatus());
			// Stops on the first frame after the cut, so the next touch still falls within 0.2 s
			// of it.
			while (player.getStatus() == Player.CHEM)
				runner.render(1);
			runner.touch(400, 400);
			assertEquals("within 0.2 s of the last cut", Player.RUNNING, player.getStatus());
			// Another thirteen frames clears the cooldown, so this cut must be accepted.
			runner.render(13);
			runner.touch(400, 400);
			assertEquals(Player.CHEM, player.getStatus());
		});
	}

	@Test
	public void aDeathIsNotOverwrittenByALaterHit() {
		runner = new GameRunner();
		runner.toPlay();
		runner.run(() -> {
			runner.touch(300, 400);
			Player player = runner.player();
			// The blue-cut death is set first, so the three later setters must leave it in place.
			player.setChetChemEnemyXanh();
			player.setChetChem();
			player.setChetOverlapHouse();
			assertEquals(Player.CHET_CHEM_XANH, player.getStatus());
			// Putting the status back to RUNNING lets a new death be set, and this time the star
			// death must be the one kept.
			player.setStatus(Player.RUNNING);
			player.setChetPhiTieu();
			player.setChetChem();
			player.setChetNhayChem();
			assertEquals(Player.CHET_PHI_TIEU, player.getStatus());
		});
	}

	@Test
	public void aJumpSlashDeathLeavesTheNextGamesDeathFramesUnflipped() {
		runner = new GameRunner();
		runner.toPlay();
		runner.run(() -> {
			runner.touch(300, 400);
			runner.player().setChetNhayChem();
			// Frame 1 of the cut-death animation comes from the game's shared atlas, so it must
			// stay unflipped for the next game.
			assertFalse(runner.game.textureAtlas.findRegion("player_chet_chem", 1).isFlipX());
		});
	}

	@Test
	public void levelBandsPlaceTheirEnemiesAndHouseColoursCycleWithTheScore() {
		runner = new GameRunner();
		runner.toPlay();
		runner.run(() -> {
			try {
				// createHouse is private, so it is called through reflection to build houses at
				// chosen scores without playing.
				Method createHouse = GamePlayStage.class.getDeclaredMethod("createHouse");
				createHouse.setAccessible(true);
				GamePlayStage stage = (GamePlayStage) runner.stage();
				// Colours change every 15 points and repeat after 60: 14 is still brown, 15 is
				// purple, and 60 is brown again.
				int[] scores = { 0, 14, 15, 29, 30, 44, 45, 59, 60 };
				String[] colours = { "house_nau", "house_nau", "house_tim", "house_tim", "house_vang",
						"house_vang", "house_xanh", "house_xanh", "house_nau" };
				for (int i = 0; i < scores.length; i++) {
					Constants.score = scores[i];
					createHouse.invoke(stage);
					List<House> houses = runner.find(House.class);
					// The newest house's regHouse must be the very atlas region named for that
					// colour.
					assertSame(colours[i], runner.game.textureAtlas.findRegion(colours[i]),
							GameRunner.field(houses.get(houses.size() - 1), "regHouse"));
				}
				// For each score: thrower seen, star-only seen, nearest first enemy from a house's left.
				int[] bands = { 9, 10, 29, 30, 49, 50 };
				float[][] seen = new float[bands.length][];
				for (int b = 0; b < bands.length; b++) {
					Constants.score = bands[b];
					// Both flags start at 0 and the nearest start at MAX_VALUE, so any gap that is
					// measured lowers it.
					seen[b] = new float[] { 0, 0, Float.MAX_VALUE };
					for (int n = 0; n < 80; n++) {
						List<Enemy> before = runner.find(Enemy.class);
						createHouse.invoke(stage);
						List<House> houses = runner.find(House.class);
						House house = houses.get(houses.size() - 1);
						// Removing the enemies that existed before leaves only those this house
						// added.
						List<Enemy> added = new ArrayList<Enemy>(runner.find(Enemy.class));
						added.removeAll(before);
						for (Enemy enemy : added) {
							if (enemy.getEnemyType() == Enemy.NEM_PHI_TIEU_TYPE)
								seen[b][0] = 1;
							if (enemy.isKillByPhiTieu())
								seen[b][1] = 1;
						}
						// Only houses wider than two 67-px tiles are measured, from the house's
						// left edge to its first added enemy.
						if (!added.isEmpty() && house.getWidth() > 2 * 67)
							seen[b][2] = Math.min(seen[b][2], added.get(0).getX() + 20 - house.getX());
					}
				}
				// Throwers must appear from score 10, and star-only enemies from score 30.
				float[] thrower = { 0, 1, 1, 1, 1, 1 }, starOnly = { 0, 0, 0, 1, 1, 1 };
				for (int b = 0; b < bands.length; b++) {
					assertEquals("thrower at " + bands[b], thrower[b], seen[b][0], 0);
					assertEquals("star-only at " + bands[b], starOnly[b], seen[b][1], 0);
				}
				// Score 49 is level 3 and score 50 is level 4, so the nearest first enemy crosses
				// the four-tile mark between these two bands.
				assertTrue("level 3 starts 3 to 5 tiles in", seen[4][2] < 4 * 67);
				assertTrue("level 4 starts 4 tiles in or more", seen[5][2] >= 4 * 67);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void speedGravityAndJumpGrowWithTheScoreUpToTheCap() {
		runner = new GameRunner();
		runner.toPlay();
		runner.run(() -> {
			runner.touch(300, 400);
			World world = (World) GameRunner.field(runner.stage(), "world");
			// 80 and 200 expect the same values, so the cap is reached by score 80.
			int[] scores = { 40, 80, 200 };
			float[][] expected = { { 3.4f, 40.4f, -21f }, { 4.3f, 48.8f, -27f }, { 4.3f, 48.8f, -27f } };
			for (int i = 0; i < scores.length; i++) {
				Constants.score = scores[i];
				// One frame lets the stage recompute speed, jump and gravity from the new score.
				runner.render(1);
				assertEquals(expected[i][0], Constants.player_velocity_x, 1e-4f);
				assertEquals(expected[i][1], Constants.player_vec2_jump.y, 1e-4f);
				assertEquals(expected[i][2], world.getGravity().y, 1e-4f);
			}
		});
	}

	/**
	 * Plays a seeded run where the given move replaces the autopilot's when it applies; gives the
	 * player's status at death and the frames from then to the game-over screen.
	 */
	private int[] die(long seed, int score, Predicate<Player> move) {
		// Replaces the field so that tearDown exits the runner this death used.
		runner = GameRunner.playing(seed);
		return runner.get(() -> {
			// Stops once the player dies, and fails if that takes 3000 frames.
			for (int i = 0; !Constants.isPlayerDead; i++) {
				assertTrue("still alive", i < 3000);
				// Until the run starts, each frame touches to start it and sets the score again,
				// so the run plays at that score.
				if (!Constants.isStarted) {
					runner.touch(300, 400);
					Constants.score = score;
				}
				// A move that returns true has handled this frame; otherwise the autopilot plays
				// it.
				if (!move.test(runner.player()))
					runner.autopilot();
				runner.render(1);
			}
			// Keeps the status at death, then counts frames until the game-over screen shows.
			int status = runner.player().getStatus(), frames = 0;
			for (; !(runner.game.getScreen() instanceof GameOverScreen); frames++)
				runner.render(1);
			return new int[] { status, frames };
		});
	}

	private Enemy ahead(Player player, short type, float within) {
		for (Enemy enemy : runner.find(Enemy.class)) {
			// The gap runs from the player's right edge: a player at x 100 and 40 wide, with an
			// enemy at x 170, gives a gap of 30, which counts for any within above 30.
			float gap = enemy.getX() - player.getX() - player.getWidth();
			// Skips enemies that no longer have a body, and any more than 80 px behind the
			// player's right edge.
			if (enemy.getEnemyType() == type && enemy.body != null && gap > -80 && gap < within)
				return enemy;
		}
		return null;
	}

	@Test
	public void anUncutEnemySlashesThePlayer() {
		// The move does nothing once a slashing enemy is within 40 px, which keeps the autopilot
		// from cutting it.
		int[] death = die(6, 0, player -> ahead(player, Enemy.CHEM_TYPE, 40) != null);
		assertEquals(Player.CHET_CHEM, death[0]);
		// Expects 15 frames of death and then 36 of fade, give or take 2.
		assertEquals("0.25 s, then the fade", 15 + 36, death[1], 2);
	}

	@Test
	public void cuttingABlueEnemyKillsItAndThePlayer() {
		// A one-slot array lets the lambda keep the last blue enemy for the check after the run.
		final Enemy[] blue = { null };
		int[] death = die(6, 0, player -> {
			blue[0] = ahead(player, Enemy.CHAY_TYPE, 34);
			if (blue[0] == null || player.getStatus() != Player.RUNNING)
				return false;
			runner.touch(400, 400);
			return true;
		});
		assertEquals(Player.CHET_CHEM_XANH, death[0]);
		assertEquals(Enemy.CHET_OVERLAP_PLAYER_STATUS, blue[0].getEnemyStatus());
		assertEquals("0.6 s, then the fade", 36 + 36, death[1], 2);
	}

	@Test
	public void anEnemyStarKillsThePlayerItHits() {
		// Score 10 brings throwers, and once any enemy star exists the player does nothing.
		int[] death = die(6, 10, player -> !runner.find(PhiTieuEnemy.class).isEmpty());
		assertEquals(Player.CHET_PHI_TIEU, death[0]);
	}

	@Test
	public void anEnemyJumpingThePlayerTakesTheHousesAway() {
		int[] death = die(6, 0, player -> {
			Enemy enemy = ahead(player, Enemy.CHEM_TYPE, 36);
			if (enemy == null)
				return false;
			// Jumps while running, and again while falling when the player would land on the
			// enemy.
			if (player.getStatus() == Player.RUNNING
					|| player.getStatus() == Player.JUMPING && player.body.getLinearVelocity().y < 0
							&& GameRunner.landsOn(player, enemy))
				runner.touch(100, 400);
			return true;
		});
		assertEquals(Player.CHET_NHAY_CHEM, death[0]);
		assertTrue("the houses drop away", Constants.isDestroyAllHouseBody);
		// More than 36 plus 10 frames, because the game ends only after the player has fallen off
		// the screen.
		assertTrue("game over once the player fell off the screen", death[1] > 36 + 10);
	}
}
