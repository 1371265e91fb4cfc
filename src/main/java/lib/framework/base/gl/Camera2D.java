/*
 * Sets a full-surface viewport and an orthographic projection for 2D drawing. It also converts
 * touch coordinates into the same virtual units, so input and drawing agree at any surface size.
 * setViewportAndMatrices() must run before drawing sprites each frame.
 */
package lib.framework.base.gl;

import com.ansangha.framework.impl.GLGraphics;

import javax.microedition.khronos.opengles.GL10;

import lib.engine.core.math.Vec2;

/**
 * Maps a virtual screen of frustumWidth x frustumHeight units, origin top-left and y down, onto the
 * whole surface.
 */
public class Camera2D {
    final GLGraphics glGraphics;
    final float frustumWidth, frustumHeight;

    public Camera2D(GLGraphics glGraphics, float frustumWidth, float frustumHeight) {
        this.glGraphics = glGraphics;
        this.frustumWidth = frustumWidth;
        this.frustumHeight = frustumHeight;
    }

    public void setViewportAndMatrices() {
        GL10 gl = glGraphics.getGL();
        gl.glViewport(0, 0, glGraphics.getWidth(), glGraphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom and top are given as frustumHeight and 0, which puts y = 0 at the top and makes y
        // grow downwards.
        gl.glOrthof(0, frustumWidth, frustumHeight, 0, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Depth testing is turned off so sprites are simply drawn over each other in call order.
        gl.glDisable(GL10.GL_DEPTH_TEST);
    }

    // Turns a touch in view pixels into virtual units, in place.
    public void touchToWorld(Vec2 touch) {
        // Scaled by the virtual-to-pixel ratio: with a surface 1600 wide and a frustum 800 wide,
        // touch x 400 becomes 200.
        touch.x = touch.x / glGraphics.getWidth() * frustumWidth;
        touch.y = touch.y / glGraphics.getHeight() * frustumHeight;
    }
}
