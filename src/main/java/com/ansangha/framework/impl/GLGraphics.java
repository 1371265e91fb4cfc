/*
 * Holds the GL handle and surface size that GLGame writes from its render callbacks, and the VBO
 * switch, for the rest of the game to read.
 */
package com.ansangha.framework.impl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/** The current GL context, the surface size, and whether meshes use vertex buffer objects. */
public class GLGraphics {
    final GLSurfaceView glView;
    GL10 gl;
    // Surface size from onSurfaceChanged; 0 until the first surface.
    int width, height;
    // Read by Mesh when it is created and when it reloads.
    public boolean useVBO;

    /**
     * Package-private: only GLGame, in this package, creates it, handing over the view that serves
     * as the size fallback.
     */
    GLGraphics(GLSurfaceView glView) {
        this.glView = glView;
    }

    public GL10 getGL() {
        return gl;
    }

    /**
     * GLGame calls this on every new surface, so getGL always returns the context of the current
     * surface.
     */
    public void setGL(GL10 gl) {
        this.gl = gl;
    }

    // Surface width in pixels; the view's width before the first onSurfaceChanged.
    public int getWidth() {
        return width > 0 ? width : glView.getWidth();
    }

    public int getHeight() {
        return height > 0 ? height : glView.getHeight();
    }
}
