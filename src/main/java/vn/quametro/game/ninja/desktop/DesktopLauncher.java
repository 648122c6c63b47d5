package vn.quametro.game.ninja.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import vn.quametro.game.ninja.NinjaGame;
import vn.quametro.game.ninja.world.logic.Constants;

/**
 * Starts the game in a desktop window, a host that gives no platform services.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Ninja");
        config.setWindowedMode(Constants.WIDTH, Constants.HEIGHT);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new NinjaGame(), config);
        // The step sound thread is not a daemon, so end the process with the window.
        System.exit(0);
    }
}
