/*
 * Base class that every screen extends. It keeps the owning GLGame for subclasses and leaves
 * per-frame update, drawing, pause, resume and dispose to them.
 */
package game.core.framework;

import com.ansangha.framework.impl.GLGame;

/** One screen of the game, run by GLGame on the GL thread. */
public abstract class Screen {
    protected final GLGame game;

    public Screen(GLGame game) {
        this.game = game;
    }

    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
