/*
 * Base scene2d actor bound to one Box2D body and tagged with a short type code; it places its
 * bounds centred on the body's position in pixels. Body removal is deferred: setDestroyBody(true)
 * raises a flag and the next act() destroys the body.
 */
package vn.quametro.game.ninja.world.logic;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class UserData extends Actor {
    public static final short PLAYER = 1;
    public static final short HOUSE = 2;
    public static final short ENEMY = 3;
    public static final short KIEM = 4;
    public static final short PHI_TIEU_ENEMY = 5;
    public static final short PHI_TIEU_PLAYER = 6;

    public Body body;
    private boolean isDestroyBody;
    public short userDataType;

    public UserData(TextureAtlas atlas, Body body, float w, float h) {
        this.body = body;

        setWidth(w);
        setHeight(h);

        // Body position is in physics units; ×100 gives pixels and subtracting half the size
        // yields the lower-left corner, e.g. a body at (2, 3) with size 40×60 gives (180, 270).
        setBounds(body.getPosition().x * Constants.CONVERT_TO_WORLD - (getWidth() * 0.5f),
                body.getPosition().y * Constants.CONVERT_TO_WORLD - (getHeight() * 0.5f),
                getWidth(),
                getHeight());
    }

    public void setDestroyBody(boolean isDestroyBody) {
        this.isDestroyBody = isDestroyBody;
    }

    public boolean isDestroyBody() {
        return isDestroyBody;
    }

    @Override
    public void act(float delta) {
        if (isDestroyBody) {
            destroyBody();
        }

        super.act(delta);
    }

    public void destroyBody() {

        // Nulling body makes repeat calls no-ops, since the flag is never reset and act() keeps
        // calling this.
        if (this.body != null) {

            body.getWorld().destroyBody(this.body);
            this.body = null;
        }
    }
}
