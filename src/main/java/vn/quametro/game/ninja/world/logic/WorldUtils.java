package vn.quametro.game.ninja.world.logic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Makes the world and the box bodies of the actors. Every x, y, w, h is the centre and size in
 * pixels; bodies are in world units of 100 px (Constants.CONVERT_TO_BOX).
 */
public class WorldUtils {

    public static World createWorld() {
        return new World(new Vector2(0, Constants.worldGravity), true);
    }

    /**
     * Dynamic and upright: the player's velocity is set each frame and a jump is a force for one
     * step. With a 40x40 px box of density 1, a force of 32 for one 1/45 s step gives 4.4 m/s.
     */
    public static Body createPlayerBody(World world, float x, float y, float w, float h) {
        return createBody(world, BodyDef.BodyType.DynamicBody, x, y, w, h, false);
    }

    public static Body createHouseBody(World world, float x, float y, float w, float h) {
        return createBody(world, BodyDef.BodyType.StaticBody, x, y, w, h, false);
    }

    public static Body createEnemyBody(World world, float x, float y, float w, float h) {
        return createBody(world, BodyDef.BodyType.DynamicBody, x, y, w, h, false);
    }

    /**
     * The sword is moved by setTransform each frame and only touches what it cuts.
     */
    public static Body createKiemBody(World world, float x, float y, float w, float h) {
        return createBody(world, BodyDef.BodyType.KinematicBody, x, y, w, h, true);
    }

    /**
     * Stars fly at the velocity their actor sets each frame, free of gravity, and only touch.
     */
    public static Body createPhiTieuEnemyBody(World world, float x, float y, float w, float h) {
        return createBody(world, BodyDef.BodyType.KinematicBody, x, y, w, h, true);
    }

    public static Body createPhiTieuPlayerBody(World world, float x, float y, float w, float h) {
        return createBody(world, BodyDef.BodyType.KinematicBody, x, y, w, h, true);
    }

    private static Body createBody(World world, BodyDef.BodyType type, float x, float y, float w,
                                   float h, boolean isSensor) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = type;
        bodyDef.fixedRotation = true;
        bodyDef.position.set(x * Constants.CONVERT_TO_BOX, y * Constants.CONVERT_TO_BOX);
        Body body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(w * 0.5f * Constants.CONVERT_TO_BOX, h * 0.5f * Constants.CONVERT_TO_BOX);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1f;
        fixtureDef.isSensor = isSensor;
        body.createFixture(fixtureDef);
        shape.dispose();

        return body;
    }
}
