package com.quamenix.master.driving.car;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quamenix.master.driving.car.hud.TouchControl;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import glstub.StandInGL;

/**
 * Plays the GL thread's part for GameActivity under Robolectric, which draws no GL: it gives the
 * activity a surface, draws frames at 60 a second of Robolectric's clock with the main looper run
 * between, and feeds taps (in the 800 x 480 units that the pads use) and Back presses.
 */
final class GameHost {
    /**
     * One frame of looper time: 1e9 / 60, truncated to 16,666,666 ns.
     */
    static final Duration FRAME = Duration.ofNanos(1_000_000_000L / 60);

    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final GL10 gl = StandInGL.create();

    GameHost() {
        // Robolectric's MediaPlayer plays only what it is told of: each music track, ready at once and
        // longer than any run, since it doubles a looping track's events at each loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        // setup() takes the activity through create, start and resume. The surface callbacks
        // follow as the GL thread would call them, with 800 x 480 matching the pad units.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, 800, 480);
    }

    /**
     * mygame is null until the activity creates it, so toMenu and describe check for null.
     */
    GameWorld world() {
        return activity.mygame;
    }

    void frames(int n) {
        // Stops early once the activity is finishing, so no frame is drawn into a finished
        // activity.
        for (int i = 0; i < n && !activity.isFinishing(); i++) {
            // The looper runs first, so posted work and timers due within this sixtieth of a
            // second are done before the frame reads game state.
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            activity.onDrawFrame(gl);
        }
    }

    /** Draws frames until the condition holds; false if it did not within maxFrames. */
    boolean until(BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (condition.getAsBoolean()) return true;
            frames(1);
        }
        // One last check after the final frame, so a condition first met on frame maxFrames still
        // counts.
        return condition.getAsBoolean();
    }

    /** Runs every asset load phase and waits for the main menu. */
    GameHost toMenu() {
        // Waits up to 600 frames for the load phases; while world() is still null the error
        // reports mode -1.
        if (!until(() -> world() != null && world().g_iGameMode == GameWorld.MODE_MENU, 600))
            throw new AssertionError("no main menu: mode " + (world() == null ? -1 : world().g_iGameMode));
        // Two more frames, so the menu's pads are visible before the first tap.
        frames(2);
        return this;
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Two frames follow each event, so the game handles the press before the release and
        // finishes with the release before the caller goes on.
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    void tapPad(int slot) {
        TouchControl pad = world().pads.m_ScreenPad[slot];
        // Fails at once, naming the slot and the mode, rather than touching a hidden pad's
        // coordinates.
        if (!pad.isVisible) throw new AssertionError("pad " + slot + " is not on screen in mode " + world().g_iGameMode);
        tap(pad.x, pad.y);
    }

    /** Puts a finger down on a pad (bDown) or lifts it, drawing no frame: for pads held, as the gas. */
    void hold(int slot, boolean bDown) {
        TouchControl pad = world().pads.m_ScreenPad[slot];
        touch(bDown ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, pad.x, pad.y);
    }

    void back() {
        activity.onBackPressed();
        frames(2);
    }

    private void touch(int action, float x, float y) {
        View view = activity.glView;
        // Scales tap units to view pixels; a view not laid out yet, width or height 0, gets a
        // scale of 1. For a 1600 x 960 view, a tap at (400, 240) is sent at (800, 480).
        float sx = view.getWidth() > 0 ? view.getWidth() / 800f : 1f;
        float sy = view.getHeight() > 0 ? view.getHeight() / 480f : 1f;
        // Down time and event time are both the current uptime, so an up event does not carry the
        // time of its press.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once the view has handled it.
        event.recycle();
    }

    /** The game mode and every pad on screen, with its rectangle in tap units. */
    String describe() {
        StringBuilder sb = new StringBuilder("mode " + (world() == null ? -1 : world().g_iGameMode));
        if (activity.isFinishing()) sb.append(" (finished)");
        if (world() == null) return sb.toString();
        TouchControl[] pads = world().pads.m_ScreenPad;
        for (int i = 0; i < pads.length; i++) {
            TouchControl p = pads[i];
            if (p.isVisible)
                sb.append(String.format("%n  pad %d: (%.0f,%.0f)-(%.0f,%.0f)", i, p.x - p.szx, p.y - p.szy, p.x + p.szx, p.y + p.szy));
        }
        return sb.toString();
    }
}
