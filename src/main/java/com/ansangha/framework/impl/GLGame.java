/*
 * Runs the game as a full-screen Android activity that steps one Screen from the OpenGL render
 * thread. onCreate builds the view tree and the shared GLGraphics and Audio objects. The
 * GLSurfaceView then calls onSurfaceCreated, onSurfaceChanged and onDrawFrame on its own thread;
 * these pass the GL handle and surface size into GLGraphics and run the current Screen's update
 * and present once per frame. onPause stops that thread before it pauses the Screen, so the UI
 * thread and the GL thread never run the Screen at the same time. A subclass supplies only the
 * first Screen.
 */
package com.ansangha.framework.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import game.core.framework.Screen;
import lib.framework.base.Audio;

/**
 * An Activity whose content is a FrameLayout holding one GLSurfaceView, with this activity as its
 * renderer. The GL thread runs the current Screen: update(dt) then present(dt) once per frame.
 */
public abstract class GLGame extends Activity implements GLSurfaceView.Renderer {
    public GLSurfaceView glView;
    public FrameLayout frameLayout;
    GLGraphics glGraphics;
    Audio audio;
    // Written on the GL thread, read on the UI thread after glView.onPause() has stopped it.
    volatile Screen screen;
    /**
     * Uptime in milliseconds of the last frame, or of the last surface creation; each frame
     * measures its delta from it and then moves it forward.
     */
    long startTime;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts window features only before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        frameLayout = new FrameLayout(this);
        frameLayout.addView(glView);
        setContentView(frameLayout);
        // Built after glView so that GLGraphics can fall back to the view's own size until the
        // first onSurfaceChanged reports one.
        glGraphics = new GLGraphics(glView);
        audio = new Audio(this);
    }

    public abstract Screen getStartScreen();

    public GLGraphics getGLGraphics() {
        return glGraphics;
    }

    public Audio getAudio() {
        return audio;
    }

    public Screen getCurrentScreen() {
        return screen;
    }

    // Hides the status and navigation bars; they come back for a moment on a swipe from the edge.
    @SuppressWarnings("deprecation")
    public void SetImmersiveUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // A new surface means a new GL context: the first one starts the start screen, later ones
    // resume it (the subclass reloads the assets).
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glGraphics.setGL(gl);
        // Screen is null only on the first surface, so getStartScreen runs once, on the GL thread,
        // with a live context. Every later surface (for example after the app returns from the
        // background) is handed to the existing screen through resume.
        if (screen == null) {
            screen = getStartScreen();
        } else {
            screen.resume();
        }
        // Restarting the clock here keeps the time spent creating the surface or loading out of
        // the first frame's delta.
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glGraphics.width = width;
        glGraphics.height = height;
    }

    // uptimeMillis rather than nanoTime, so a paused Robolectric clock still moves time on.
    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.uptimeMillis();
        // Milliseconds to seconds: a 16 ms gap between frames gives 0.016.
        float deltaTime = (now - startTime) / 1000.0f;
        startTime = now;
        // Caps one step at 0.1 s so a stall does not make the game jump: after a 1.5 s pause the
        // next update still sees only 0.1.
        if (deltaTime > 0.1f) {
            deltaTime = 0.1f;
        }
        if (screen != null) {
            screen.update(deltaTime);
            screen.present(deltaTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming the view restarts its GL thread; a fresh surface then arrives through
        // onSurfaceCreated, which resumes the screen.
        glView.onResume();
    }

    @Override
    public void onPause() {
        // GLSurfaceView.onPause waits until the render thread has paused, so screen.pause below
        // cannot overlap an update or present on that thread.
        glView.onPause();
        if (screen != null) {
            screen.pause();
            // Dispose runs only when the activity is really closing; a pause for backgrounding
            // keeps the screen for the next surface.
            if (isFinishing()) {
                screen.dispose();
            }
        }
        super.onPause();
    }
}
