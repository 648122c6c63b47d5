/*
 * Classifies Box2D bodies by the UserData object each one stores as its user data. Every public
 * check compares that object's userDataType with one UserData constant through the single private
 * helper.
 */
package vn.quametro.game.ninja.world.logic;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Tells bodies apart by the userDataType of the UserData actor each one carries.
 */
public class BodyUtils {

    public static boolean bodyIsPlayer(Body body) {
        return bodyIs(body, UserData.PLAYER);
    }

    public static boolean bodyIsHouse(Body body) {
        return bodyIs(body, UserData.HOUSE);
    }

    public static boolean bodyIsEnemy(Body body) {
        return bodyIs(body, UserData.ENEMY);
    }

    public static boolean bodyIsKiem(Body body) {
        return bodyIs(body, UserData.KIEM);
    }

    public static boolean bodyIsPhiTieuEnemy(Body body) {
        return bodyIs(body, UserData.PHI_TIEU_ENEMY);
    }

    public static boolean bodyIsPhiTieuPlayer(Body body) {
        return bodyIs(body, UserData.PHI_TIEU_PLAYER);
    }

    private static boolean bodyIs(Body body, short userDataType) {
        Object userData = body.getUserData();
        // A body with no user data, or with user data of another class, never matches, so callers
        // need no null check; a type matches only on an equal short value.
        return userData instanceof UserData && ((UserData) userData).userDataType == userDataType;
    }
}
