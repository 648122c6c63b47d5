/*
 * Loads the game's music clips and sound effects into static fields once, then plays them on
 * request whenever Constants.isSound is true. Each load and each play sits in its own try block
 * and checks for null, so a missing or failing asset silences only that one effect. Music clips
 * are skipped while already playing, while Sound effects may overlap. Footsteps run on a separate
 * thread that alternates two clips at a pace set by Constants.speedDelta until runStop() clears
 * the shared flag. init() must come before playback, and dispose() releases everything.
 */
package vn.quametro.game.ninja.world.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

public class SoundManager {

    /**
     * Shared between the game thread and the step thread, hence volatile; it marks that footsteps
     * should run and keeps runPlay() from starting a second thread while one is active.
     */
    private static volatile boolean isStepRun;
    /** The step thread runPlay() started last; an older one ends after its current sleep. */
    private static volatile Thread stepRun;
    //===== MUSIC =====//
    private static Music mChem;
    private static Music mHit;
    private static Music mButton;
    private static Music mGameOver;

    //===== SOUNDS =====//
    private static Sound sRun1;
    private static Sound sRun2;
    private static Sound sPain1;
    private static Sound sPain2;
    private static Sound sPain3;
    private static Sound sPain4;
    private static Sound sPain5;
    private static Sound sJump;
    private static Sound sBump;
    private static Sound sNemPhiTieu;

    /**
     * Each asset is loaded in its own try block, so one missing or unreadable file leaves just
     * that field null and the rest still load; the play methods check for null and stay silent for
     * it.
     */
    public static void init() {
        try {
            mChem = Gdx.audio.newMusic(Gdx.files.internal("sounds/chem.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mHit = Gdx.audio.newMusic(Gdx.files.internal("sounds/hit.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mButton = Gdx.audio.newMusic(Gdx.files.internal("sounds/button.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mGameOver = Gdx.audio.newMusic(Gdx.files.internal("sounds/game_over.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sRun1 = Gdx.audio.newSound(Gdx.files.internal("sounds/step1.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sRun2 = Gdx.audio.newSound(Gdx.files.internal("sounds/step2.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            sPain1 = Gdx.audio.newSound(Gdx.files.internal("sounds/pain1.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            sPain2 = Gdx.audio.newSound(Gdx.files.internal("sounds/pain2.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            sPain3 = Gdx.audio.newSound(Gdx.files.internal("sounds/pain3.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            sPain4 = Gdx.audio.newSound(Gdx.files.internal("sounds/pain4.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            sPain5 = Gdx.audio.newSound(Gdx.files.internal("sounds/pain5.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sJump = Gdx.audio.newSound(Gdx.files.internal("sounds/jump.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sBump = Gdx.audio.newSound(Gdx.files.internal("sounds/bump.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sNemPhiTieu = Gdx.audio.newSound(Gdx.files.internal("sounds/nem_phi_tieu.mp3"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A second call before runStop() starts nothing, because isStepRun is still set.
     */
    public static void runPlay() {
        // With sound off no thread starts, and switching sound on later has no effect until
        // runPlay() is called again.
        if (Constants.isSound && !isStepRun) {
            isStepRun = true;
            (stepRun = new StepRun()).start();
        }
    }

    // Alternates the two step sounds until runStop() is called
    private static class StepRun extends Thread {
        @Override
        public void run() {

            // Ends once runStop() clears the flag or a newer runPlay() replaces stepRun, so after
            // a quick stop and restart only the newest thread keeps playing.
            while (isStepRun && stepRun == this) {

                try {
                    run1Play();

                    // The pause between steps shrinks as speedDelta grows and is reread on every
                    // step: 0 gives 400 ms, and SPEED_DELTA_MAX of 1.2 gives 400 - 48 = 352 ms.
                    Thread.sleep(400 - (int) (Constants.speedDelta * 40));
                    // Checked again after the first pause, so a stop during that wait skips the
                    // second step sound.
                    if (isStepRun && stepRun == this) {
                        run2Play();
                        Thread.sleep(400 - (int) (Constants.speedDelta * 40));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * isStepRun is tested here as well because it may have been cleared between the loop check and
     * this call.
     */
    private static void run1Play() {
        try {
            if (Constants.isSound && sRun1 != null && isStepRun) {
                sRun1.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void run2Play() {
        try {
            if (Constants.isSound && sRun2 != null && isStepRun) {
                sRun2.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag and does not interrupt the thread, which notices on its next check, so
     * up to one pause of about 400 ms may pass before it ends; step sounds already started are not
     * cut off.
     */
    public static void runStop() {
        isStepRun = false;
    }

    /**
     * A libGDX Sound starts a new instance on every play(), so rapid jumps overlap instead of
     * restarting.
     */
    public static void jumpPlay() {
        try {
            if (Constants.isSound && sJump != null) {
                sJump.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bumpPlay() {
        try {
            if (Constants.isSound && sBump != null) {
                sBump.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Music clip has a single playback, so a call while it is still playing is dropped, not
     * restarted; hitPlay, buttonPlay and gameOverPlay follow the same rule.
     */
    public static void chemPlay() {
        try {
            if (Constants.isSound && mChem != null
                    && !mChem.isPlaying()) {
                mChem.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hitPlay() {
        try {
            if (Constants.isSound && mHit != null
                    && !mHit.isPlaying()) {
                mHit.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void painPlay() {
        try {
            if (Constants.isSound) {
                // MathUtils.random(1, 5) includes both ends, so the five clips are equally likely
                // and the default branch handles 5; if the chosen clip failed to load, nothing
                // plays that time and no other clip is tried.
                switch (MathUtils.random(1, 5)) {
                    case 1:
                        if (sPain1 != null) {
                            sPain1.play();
                        }
                        break;
                    case 2:
                        if (sPain2 != null) {
                            sPain2.play();
                        }
                        break;
                    case 3:
                        if (sPain3 != null) {
                            sPain3.play();
                        }
                        break;
                    case 4:
                        if (sPain4 != null) {
                            sPain4.play();
                        }
                        break;

                    default:
                        if (sPain5 != null) {
                            sPain5.play();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void buttonPlay() {
        try {
            if (Constants.isSound && mButton != null
                    && !mButton.isPlaying()) {
                mButton.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gameOverPlay() {
        try {
            if (Constants.isSound && mGameOver != null
                    && !mGameOver.isPlaying()) {
                mGameOver.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void nemPhiTieuPlay() {
        try {
            if (Constants.isSound && sNemPhiTieu != null) {
                sNemPhiTieu.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, disposes and nulls each asset in its own try block, so one failure does not leave the
     * rest undisposed, and a second call does nothing. init() must run again before sounds return.
     * The step thread is stopped too.
     */
    public static void dispose() {
        // Clearing the flag first makes run1Play() and run2Play() skip playback, so the step
        // thread stops asking for the clips released below.
        runStop();

        try {
            if (mChem != null) {
                // Music is stopped only when playing, whereas the Sound effects below call stop()
                // unconditionally, which halts every instance of that effect before disposal.
                if (mChem.isPlaying())
                    mChem.stop();

                mChem.dispose();
                mChem = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mGameOver != null) {
                if (mGameOver.isPlaying())
                    mGameOver.stop();
                mGameOver.dispose();
                mGameOver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mHit != null) {
                if (mHit.isPlaying())
                    mHit.stop();
                mHit.dispose();
                mHit = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mButton != null) {
                if (mButton.isPlaying())
                    mButton.stop();
                mButton.dispose();
                mButton = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sJump != null) {
                sJump.stop();
                sJump.dispose();
                sJump = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sBump != null) {
                sBump.stop();
                sBump.dispose();
                sBump = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sPain1 != null) {
                sPain1.stop();
                sPain1.dispose();
                sPain1 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sPain2 != null) {
                sPain2.stop();
                sPain2.dispose();
                sPain2 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sPain3 != null) {
                sPain3.stop();
                sPain3.dispose();
                sPain3 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sPain4 != null) {
                sPain4.stop();
                sPain4.dispose();
                sPain4 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sPain5 != null) {
                sPain5.stop();
                sPain5.dispose();
                sPain5 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }try {
            if (sNemPhiTieu != null) {
                sNemPhiTieu.stop();
                sNemPhiTieu.dispose();
                sNemPhiTieu = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sRun1 != null) {
                sRun1.stop();
                sRun1.dispose();
                sRun1 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sRun2 != null) {
                sRun2.stop();
                sRun2.dispose();
                sRun2 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
