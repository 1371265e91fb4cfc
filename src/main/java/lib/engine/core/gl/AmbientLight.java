/*
 * Holds one RGBA ambient colour that setColor() changes in place, and apply() sends it to GL as
 * the light-model ambient term that lights every lit surface.
 */
package lib.engine.core.gl;

import javax.microedition.khronos.opengles.GL10;

/** The scene's ambient light colour. */
public class AmbientLight {
    /**
     * RGBA; starts as an opaque dark grey until setColor() is called.
     */
    final float[] color = {0.2f, 0.2f, 0.2f, 1};

    public void setColor(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    public void apply(GL10 gl) {
        gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, color, 0);
    }
}
