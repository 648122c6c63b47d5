/*
 * Loads one texture atlas through a resolution-aware loader at startup, then opens the splash
 * screen, which receives this game and can read the shared atlas and listener from its public
 * fields. Platform services such as ads, sharing and leaderboards are reached through the
 * NinjaListener given to the constructor; the no-argument constructor installs one whose methods
 * do nothing. switchScreen fades a stage out before changing screens. saveScreenshot writes the
 * frame buffer to a PNG in external storage and records its path in filePathScreenShot for a later
 * share. dispose releases the atlas, asset manager, sounds and current screen.
 */
package vn.quametro.game.ninja;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import vn.quametro.game.ninja.world.logic.SoundManager;
import vn.quametro.game.ninja.world.screens.SplashScreen;

public class NinjaGame extends Game {

    private AssetManager assetManager;

    /**
     * Null until create runs, so screens must not read it earlier.
     */
    public TextureAtlas textureAtlas;
    public NinjaListener ninjaListener;

    /**
     * Path of the last screenshot written successfully; null until then, and deleteScreenShot does
     * not reset it.
     */
    public String filePathScreenShot;

    public NinjaGame(NinjaListener ninjaListener) {
        super();
        this.ninjaListener = ninjaListener;
    }

    @Override
    public void create() {

        // The resolver picks the entry that best fits the display and looks for the file in a
        // subfolder named by its suffix, e.g. images/480x800/imgs.atlas on a 480x800 screen.
        ResolutionFileResolver.Resolution[] resolutions = {
                new ResolutionFileResolver.Resolution(320, 480, "320x480"),
                new ResolutionFileResolver.Resolution(480, 800, "480x800"),
                new ResolutionFileResolver.Resolution(1080, 1920, "1080x1920")

        };

        ResolutionFileResolver resolutionFileResolvers = new ResolutionFileResolver(new InternalFileHandleResolver(), resolutions);
        assetManager = new AssetManager();
        // Only atlases go through the resolver; other asset types keep the default loaders.
        assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(resolutionFileResolvers));

        assetManager.load("images/imgs.atlas", TextureAtlas.class);

        // Blocks until the atlas is loaded, so the get below finds it ready.
        assetManager.finishLoading();

        textureAtlas = assetManager.get("images/imgs.atlas", TextureAtlas.class);

        setScreen(new SplashScreen(this));
    }

    @Override
    public void dispose() {

        textureAtlas.dispose();

        assetManager.clear();
        assetManager.dispose();

        SoundManager.dispose();

        // Game.dispose also hides the current screen.
        super.dispose();
    }

    /**
     * The fade is added to the stage, so it runs only while that stage keeps being acted each
     * frame. When the 0.6 second fade ends, the next action in the sequence changes the screen.
     */
    public void switchScreen(Stage stage, final Screen newScreen) {
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.fadeOut(0.6f));
        sequenceAction.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                setScreen(newScreen);
                // Returning true ends the action, so setScreen runs once and not on every later
                // frame.
                return true;
            }
        });

        stage.addAction(sequenceAction);
    }

    /**
     * Any exception is swallowed, and filePathScreenShot then keeps its previous value.
     */
    public void saveScreenshot(String fileName) {
        try {

            // For example, the name "ninja" gives <external root>/ninja.png, the same file
            // deleteScreenShot removes.
            FileHandle fh = new FileHandle(Gdx.files.getExternalStoragePath() + "/" + fileName + ".png");
            if (fh.exists()) {
                fh.delete();
            }

            // Rows in the GL frame buffer start at the bottom, so yDown is true to get a picture
            // the right way up.
            Pixmap pixmap = getScreenshot(0, 0, Gdx.graphics.getWidth(),
                    Gdx.graphics.getHeight(), true);
            try {
                PixmapIO.writePNG(fh, pixmap);
            } finally {
                // Frees the pixmap's native memory even when writing the PNG fails.
                pixmap.dispose();
            }

            // Only set after the write succeeded.
            filePathScreenShot = fh.path();

        } catch (Exception e) {
        }
    }

    private Pixmap getScreenshot(int x, int y, int w, int h, boolean yDown) {

        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, w, h);

        if (yDown) {
            // Flip the pixmap upside down
            ByteBuffer pixels = pixmap.getPixels();
            // Assumes 4 bytes per pixel; for w=480, h=800 that is 1920 bytes per row and 1,536,000
            // bytes in all.
            int numBytes = w * h * 4;
            byte[] lines = new byte[numBytes];
            int numBytesPerLine = w * 4;
            for (int i = 0; i < h; i++) {
                ((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
                // Row i of the copy is read from row h-1-i of the source; with h=800, copy row 0
                // starts at source offset 799*1920.
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }

            ((Buffer) pixels).clear();
            // clear resets the position to 0, so the flipped rows overwrite the pixels from the
            // start.
            pixels.put(lines);
        }

        return pixmap;
    }

    /**
     * Removes only ninja.png, matching screenshots saved under the name "ninja".
     */
    public void deleteScreenShot() {
        try {

            FileHandle fh = new FileHandle(Gdx.files.getExternalStoragePath() + "/ninja.png");
            if (fh.exists())
                fh.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the game run without a platform layer; every listener call is a no-op.
     */
    public NinjaGame() {

        ninjaListener = new NinjaListener() {

            @Override
            public void share() {

            }

            @Override
            public void rate() {

            }

            @Override
            public void loadAdsFullScreen() {

            }

            @Override
            public void showAdsFullScreen() {

            }

            @Override
            public void showAdsBanner() {

            }

            @Override
            public void hideAdsBanner() {

            }

            @Override
            public void postHighScore(int score) {

            }

            @Override
            public void showHighScoreOnline() {

            }

            @Override
            public void removeAds() {

            }

            @Override
            public void moreGame() {

            }
        };
    }

}
