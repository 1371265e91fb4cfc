/*
 * Models one burst particle. BoomEffect places it and, when activated, loads a force, scale and
 * heading. PositionCalculation then runs each frame: it turns the force into velocity once, moves
 * along Angle, shrinks fScale and damps velocity until the scale falls to zero and the particle
 * deactivates. Init returns it to the inactive state.
 */
package com.quamenix.master.driving.car.hud;

import lib.engine.core.math.AngleMath;
import lib.engine.core.math.Vec2;

public class Particle
{
    public final Vec2 p;
    public final Vec2 v;
    public final Vec2 f;
    public float fScale;
    public float Angle;
    public boolean isActivate;
    public short renderindex;
    
    public Particle() {
        p = new Vec2();
        v = new Vec2();
        f = new Vec2();
    }
    
    /**
     * With isActivate false only the position is set and every other field keeps its value. Level
     * 1 with power 10 gives force 24 and scale 0.2, while power 100 gives a scale of 2.0, which is
     * capped at 1.2.
     */
    public void BoomEffect(final float x, final float y, final boolean isActivate, short renderindex, final int level, final float power, final float angle) {
        p.set(x, y);
        v.set(0.0f, 0.0f);
        f.set(0.0f, 0.0f);
        if (!isActivate) {
            return;
        }
        this.isActivate = true;
        // renderindex is clamped to the range 0 to 4.
        if (renderindex < 0) {
            renderindex = 0;
        }
        if (renderindex > 4) {
            renderindex = 4;
        }
        this.renderindex = renderindex;
        final float force = power * 1.2f * (level + 1);
        f.set(force, force);
        fScale = (level + 1) * power * 0.01f;
        if (fScale < 0.15f) {
            fScale = 0.15f;
        }
        if (fScale > 1.2f) {
            fScale = 1.2f;
        }
        this.Angle = angle;
    }
    
    public void Init() {
        // The reset state uses position -10000, -10000 and renderindex -1.
        p.set(-10000.0f, -10000.0f);
        v.set(0.0f, 0.0f);
        f.set(0.0f, 0.0f);
        isActivate = false;
        renderindex = -1;
        fScale = 1.0f;
        Angle = 0.0f;
    }
    
    public void PositionCalculation(final float dt) {
        if (!isActivate) {
            return;
        }
        VelocityCalculation();
        // Because f was set equal in x and y, both velocity components stay equal. The direction
        // therefore comes only from cos and sin of Angle.
        p.x += v.x * AngleMath.cos(Angle) * dt;
        p.y += v.y * AngleMath.sin(Angle) * dt;
        // shrink until the particle disappears
        if (fScale > 0.0f) {
            fScale -= 0.2f * dt;
        }
        else {
            isActivate = false;
        }
        VelocityDown(dt);
    }
    
    void VelocityCalculation() {
        // The force is applied as ten times an impulse and then cleared, so only the first frame
        // after BoomEffect accelerates.
        v.x += 10.0f * f.x;
        v.y += 10.0f * f.y;
        f.set(0.0f, 0.0f);
    }
    
    void VelocityDown(final float dt) {
        // Each frame removes v times dt, so v.x 240 at dt 0.1 drops to 216. The sign checks stop
        // velocity from crossing zero when dt exceeds 1.
        final float dampX = 1.0f * v.x * dt;
        final float dampY = 1.0f * v.y * dt;
        if (v.x > 0.0f) {
            v.x -= dampX;
            if (v.x < 0.0f) {
                v.x = 0.0f;
            }
        }
        else if (v.x < 0.0f) {
            v.x -= dampX;
            if (v.x > 0.0f) {
                v.x = 0.0f;
            }
        }
        if (v.y > 0.0f) {
            v.y -= dampY;
            if (v.y < 0.0f) {
                v.y = 0.0f;
            }
        }
        else if (v.y < 0.0f) {
            v.y -= dampY;
            if (v.y > 0.0f) {
                v.y = 0.0f;
            }
        }
    }
}
