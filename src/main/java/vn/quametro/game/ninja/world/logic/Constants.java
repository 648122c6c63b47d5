/*
 * Holds the fixed screen size, the pixel-to-physics scale and tuning defaults, next to mutable
 * static game state: flags, score, the sound switch, and the current gravity, jump impulse and
 * horizontal speed. Other classes read and write these fields directly, as SoundManager does with
 * isSound and speedDelta and UserData does with CONVERT_TO_WORLD.
 */
package vn.quametro.game.ninja.world.logic;

import com.badlogic.gdx.math.Vector2;

public class Constants {
    //===== GENERAL =====//
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;
    public static final String PREFERENCES = "datas";
    public static final boolean IS_DEBUG = false;
    //===== GAMEPLAY =====//
    public static boolean isPlaying;
    public static boolean isPlayerDead;
    public static boolean isShowFullScreenMenu;
    public static boolean isStarted;
    public static boolean isSound;
    public static int score;
    //===== PLAYER =====//
    public static final float CONVERT_TO_BOX = 1 / 100f;
    public static final float CONVERT_TO_WORLD = 100f;

    /**
     * The *_DEFAULT values declared below are compile-time constants, so these three fields
     * already read -15, 32 and 2.5 here.
     */
    public static float worldGravity = Constants.WORLD_GRAVITY_DEFAULT;
    public static Vector2 player_vec2_jump = new Vector2(0, Constants.PLAYER_JUMP_Y_DEFAULT);
    public static float player_velocity_x = Constants.PLAYER_VELOCITY_X_DEFAULT;

    public static float speedDelta = 0;
    public static boolean isDestroyAllEnemyBody;
    public static boolean isDestroyAllHouseBody;
    public static boolean isDestroyAllPhiTieuPlayer;
    public static boolean isDestroyAllPhiTieuEnemyBody;
    public static final float PLAYER_JUMP_Y_DEFAULT = 32f;
    public static final float PLAYER_JUMP_Y_DELTA = 14f;
    public static final float PLAYER_VELOCITY_X_DEFAULT = 2.5f;
    public static final float PLAYER_VELOCITY_X_DELTA = 1.5f;
    public static final float WORLD_GRAVITY_DEFAULT = -15f;
    public static final float WORLD_GRAVITY_DELTA = -10f;
    public static final float SPEED_DELTA_MAX = 1.2f;

    public static final float HOUSE_WIDTH_DEFAULT = 67f;

    /**
     * Evaluated once at class load, after player_velocity_x is set to 2.5, giving 0 - |1.5 × 2.5|
     * = -3.75; later changes to player_velocity_x do not alter it.
     */
    public static final float PHI_TIEU_ENEMY_LINEAR_VELOCITY_X = 0 - Math.abs(PLAYER_VELOCITY_X_DELTA * player_velocity_x);


    //===== score =====//
    public static final int SCORE_LV1 = 10;
    public static final int SCORE_LV2 = 30;
    public static final int SCORE_LV3 = 50;
    public static final int SCORE_LV4 = 80;

    //===== ROI =====//
    public static final float BOX_STEP = 1f / 45f;
}
