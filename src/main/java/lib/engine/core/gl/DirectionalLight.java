/*
 * Keeps ambient, diffuse and specular colours and a direction for one fixed-function GL light.
 * apply() enables a chosen light slot and sends all four values to it. The slot used last is
 * remembered, so disable() turns off that same slot without being told which one.
 */
package lib.engine.core.gl;

import javax.microedition.khronos.opengles.GL10;

/** A light from a direction; apply() turns it on as the given GL light, disable() turns it off. */
public class DirectionalLight {
    final float[] ambient = {0.2f, 0.2f, 0.2f, 1};
    final float[] diffuse = {1, 1, 1, 1};
    final float[] specular = {0, 0, 0, 1};
    // GL takes the direction towards the light, with w = 0.
    final float[] direction = {0, 0, 1, 0};
    /**
     * Defaults to GL_LIGHT0, so disable() before any apply() turns off that slot.
     */
    int lastLightId = GL10.GL_LIGHT0;

    // The direction the light travels in.
    public void setDirection(float x, float y, float z) {
        // Negated, because GL wants the way towards the light: setDirection(0, -1, 0), light
        // shining down, stores (0, 1, 0, 0).
        direction[0] = -x;
        direction[1] = -y;
        direction[2] = -z;
    }

    public void setAmbient(float r, float g, float b, float a) {
        set(ambient, r, g, b, a);
    }

    public void setDiffuse(float r, float g, float b, float a) {
        set(diffuse, r, g, b, a);
    }

    public void setSpecular(float r, float g, float b, float a) {
        set(specular, r, g, b, a);
    }

    static void set(float[] color, float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    public void apply(GL10 gl, int lightId) {
        gl.glEnable(lightId);
        gl.glLightfv(lightId, GL10.GL_AMBIENT, ambient, 0);
        gl.glLightfv(lightId, GL10.GL_DIFFUSE, diffuse, 0);
        gl.glLightfv(lightId, GL10.GL_SPECULAR, specular, 0);
        // GL transforms the position by the modelview matrix current at this call, so applying
        // after the camera keeps the direction fixed in world space.
        gl.glLightfv(lightId, GL10.GL_POSITION, direction, 0);
        lastLightId = lightId;
    }

    public void disable(GL10 gl) {
        gl.glDisable(lastLightId);
    }
}
