package vn.quametro.game.ninja;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vn.quametro.game.ninja.world.actors.Enemy;
import vn.quametro.game.ninja.world.actors.House;
import vn.quametro.game.ninja.world.actors.PhiTieuEnemy;
import vn.quametro.game.ninja.world.actors.Player;
import vn.quametro.game.ninja.world.logic.Constants;
import vn.quametro.game.ninja.world.screens.GamePlayScreen;
import vn.quametro.game.ninja.world.screens.MenuScreen;

/**
 * Runs NinjaGame in a 480x800 LWJGL3 window, as the desktop start does, with a listener that
 * records each platform call. Frames come from the test alone, with a fixed delta inside posted
 * runnables, so a seeded game repeats exactly however fast the machine is.
 */
public class GameRunner {
	public static final float DT = 1 / 60f;

	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public final NinjaGame game;
	private CountDownLatch created;
	private Thread thread;
	private volatile Throwable failure;

	public GameRunner() {
		new File(System.getProperty("user.home"), ".prefs/datas").delete();
		NinjaListener recorder = (NinjaListener) Proxy.newProxyInstance(NinjaListener.class.getClassLoader(),
				new Class<?>[] { NinjaListener.class }, (proxy, method, args) -> {
					calls.add(args == null ? method.getName() : method.getName() + ":" + args[0]);
					return null;
				});
		game = new NinjaGame(recorder) {
			@Override
			public void create() {
				super.create();
				created.countDown();
			}

			/** The application's loop draws no frame of its own, with its own frame time. */
			@Override
			public void render() {
			}
		};
		launch();
		// Xvfb refuses GLFW's display now and then (GLFW_PLATFORM_UNAVAILABLE); a later try gets it.
		for (int tries = 1; tries < 5 && glfwRefused(failure); tries++) {
			failure = null;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			launch();
		}
		check();
	}

	private void launch() {
		final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(480, 800);
		config.setForegroundFPS(60);
		created = new CountDownLatch(1);
		thread = new Thread(() -> {
			try {
				new Lwjgl3Application(game, config);
			} catch (Throwable t) {
				failure = t;
				if (glfwRefused(t))
					forgetGlfwInit();
				created.countDown();
			}
		});
		thread.start();
		await(created);
	}

	private static boolean glfwRefused(Throwable failure) {
		return failure != null && String.valueOf(failure.getMessage()).contains("Unable to initialize GLFW");
	}

	/**
	 * libGDX calls glfwInit only while its static error callback is null, and a failed init leaves
	 * it set: clear it, so that the next application initialises GLFW again.
	 */
	private static void forgetGlfwInit() {
		GLFWErrorCallback callback = GLFW.glfwSetErrorCallback(null);
		if (callback != null)
			callback.free();
		try {
			Field field = Lwjgl3Application.class.getDeclaredField("errorCallback");
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void await(CountDownLatch latch) {
		try {
			assertTrue("timed out", latch.await(60, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private void check() {
		if (failure != null)
			throw new AssertionError("the game failed", failure);
	}

	/** Ends the application, as its window closing would, and waits for it. */
	public void exit() {
		if (thread.isAlive())
			Gdx.app.postRunnable(() -> Gdx.app.exit());
		try {
			thread.join(30000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		assertTrue("the game did not end", !thread.isAlive());
		check();
	}

	/** True when the application ends by itself within the time given. */
	public boolean endsWithin(long millis) throws InterruptedException {
		thread.join(millis);
		return !thread.isAlive();
	}

	/** Reads a field that the game keeps to itself; a class for a static one. */
	public static Object field(Object target, String name) {
		try {
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			while (type.getSuperclass() != null && !hasField(type, name))
				type = type.getSuperclass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean hasField(Class<?> type, String name) {
		for (Field field : type.getDeclaredFields())
			if (field.getName().equals(name))
				return true;
		return false;
	}

	/** How many images on the current stage show the atlas region of that name. */
	public int images(String region) {
		int count = 0;
		for (Image image : find(Image.class))
			if (image.getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) image.getDrawable()).getRegion() == game.textureAtlas.findRegion(region))
				count++;
		return count;
	}

	/** Runs code on the render thread and waits for it. */
	public <T> T get(final Callable<T> callable) {
		final CountDownLatch done = new CountDownLatch(1);
		final List<Object> result = new ArrayList<Object>();
		final Throwable[] error = new Throwable[1];
		Gdx.app.postRunnable(() -> {
			try {
				result.add(callable.call());
			} catch (Throwable t) {
				error[0] = t;
			} finally {
				done.countDown();
			}
		});
		await(done);
		check();
		if (error[0] instanceof Error)
			throw (Error) error[0];
		if (error[0] != null)
			throw new AssertionError(error[0]);
		@SuppressWarnings("unchecked")
		T t = (T) result.get(0);
		return t;
	}

	public void run(final Runnable runnable) {
		get(() -> {
			runnable.run();
			return null;
		});
	}

	/** Renders frames until the condition holds, calling eachFrame before each one; fails after max. */
	public int until(final BooleanSupplier condition, final int max, final Runnable eachFrame) {
		return get(() -> {
			for (int i = 0; i < max; i++) {
				if (condition.getAsBoolean())
					return i;
				eachFrame.run();
				game.getScreen().render(DT);
			}
			fail("condition not reached in " + max + " frames");
			return max;
		});
	}

	public int until(BooleanSupplier condition, int max) {
		return until(condition, max, () -> {
		});
	}

	public void frames(final int n) {
		run(() -> render(n));
	}

	/** Renders frames from code already on the render thread. */
	public void render(int n) {
		for (int i = 0; i < n; i++)
			game.getScreen().render(DT);
	}

	public Stage stage() {
		return (Stage) Gdx.input.getInputProcessor();
	}

	/** A tap at window coordinates (y down), as a finger would give them. */
	public void tapWindow(int x, int y) {
		run(() -> touch(x, y));
	}

	/** The same tap, from code already on the render thread. */
	public void touch(int x, int y) {
		stage().touchDown(x, y, 0, 0);
		stage().touchUp(x, y, 0, 0);
	}

	/** A tap at a point of a screen's fixed 480x800 stage (y up). */
	public void tap(float x, float y) {
		tapWindow((int) x, (int) (800 - y));
	}

	public void key(int keycode) {
		run(() -> stage().keyDown(keycode));
	}

	public void toMenu() {
		until(() -> game.getScreen() instanceof MenuScreen, 400);
	}

	/** From the menu's Play button into a game that is ready for its first tap. */
	public void toPlay() {
		toMenu();
		tap(240, 348);
		until(() -> game.getScreen() instanceof GamePlayScreen, 100);
	}

	/** A new game at the first tap of a run whose houses and enemies follow the seed. */
	public static GameRunner playing(long seed) {
		GameRunner runner = new GameRunner();
		runner.toMenu();
		runner.run(() -> MathUtils.random.setSeed(seed));
		runner.toPlay();
		return runner;
	}

	public <T> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(stage().getRoot(), type, found);
		return found;
	}

	private static <T> void collect(Group group, Class<T> type, List<T> found) {
		for (Actor actor : group.getChildren()) {
			if (type.isInstance(actor))
				found.add(type.cast(actor));
			if (actor instanceof Group)
				collect((Group) actor, type, found);
		}
	}

	public Player player() {
		return find(Player.class).get(0);
	}

	/** Steps the falling player as the world does (1/45 s a frame): does it hit the enemy within 3 frames? */
	public static boolean landsOn(Player player, Enemy enemy) {
		float x = player.getX(), y = player.getY();
		float vx = player.body.getLinearVelocity().x, vy = player.body.getLinearVelocity().y;
		float gravity = -15f - 10f * Constants.speedDelta;
		for (int frame = 0; frame < 3 && y > enemy.getY(); frame++) {
			vy += gravity / 45f;
			x += vx * 100f / 45f;
			y += vy * 100f / 45f;
			if (y < enemy.getY() + enemy.getHeight() + 4 && x + player.getWidth() > enemy.getX() - 4
					&& x < enemy.getX() + enemy.getWidth() + 4)
				return true;
		}
		return false;
	}

	/**
	 * Plays one frame as a careful player would: starts the run with a tap, cuts the enemies that
	 * fight, jumps the blue ones, the stars and the gaps, and jumps again where a jump falls short.
	 */
	public void autopilot() {
		if (!Constants.isStarted) {
			touch(300, 400);
			return;
		}
		Player player = player();
		float right = player.getX() + player.getWidth();
		House under = null, next = null;
		for (House house : find(House.class)) {
			if (house.getX() <= player.getX() + 20 && player.getX() + 20 <= house.getX() + house.getWidth())
				under = house;
			else if (house.getX() > right - 40 && (next == null || house.getX() < next.getX()))
				next = house;
		}
		boolean running = player.getStatus() == Player.RUNNING;
		boolean jumping = player.getStatus() == Player.JUMPING;
		for (Enemy enemy : find(Enemy.class)) {
			float gap = enemy.getX() - right;
			if (enemy.body == null || gap < -80 || gap > 60)
				continue;
			if (enemy.getEnemyType() == Enemy.CHAY_TYPE && enemy.getEnemyStatus() == Enemy.CHAY_STATUS
					&& (running && gap < 36 || jumping && player.body.getLinearVelocity().y < 0
							&& landsOn(player, enemy))) {
				touch(100, 400);
				return;
			}
			if (enemy.getEnemyType() != Enemy.CHAY_TYPE && enemy.getEnemyStatus() != Enemy.CHET_CHEM_STATUS && gap < 34) {
				touch(400, 400);
				return;
			}
		}
		for (PhiTieuEnemy star : find(PhiTieuEnemy.class)) {
			float gap = star.getX() - right;
			if (running && gap > 0 && gap < 70) {
				touch(100, 400);
				return;
			}
		}
		if (running && next != null && (under == null || right > under.getX() + under.getWidth() - 4)) {
			touch(100, 400);
		} else if (jumping && next != null && player.body.getLinearVelocity().y <= 0
				&& player.getY() < next.getY() + next.getHeight() + 40 && player.getX() < next.getX()) {
			touch(100, 400);
		}
	}
}
