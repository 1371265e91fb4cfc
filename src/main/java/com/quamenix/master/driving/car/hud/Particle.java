package com.quamenix.master.driving.car.hud;

import c.b.a.j.a_2;
import c.b.a.j.c_2;

public class Particle
{
    public final c_2 p;
    public final c_2 v;
    public final c_2 f;
    public float fScale;
    public float Angle;
    public boolean isActivate;
    public short renderindex;
    
    public Particle() {
        p = new c_2();
        v = new c_2();
        f = new c_2();
    }
    
    public void BoomEffect(final float x, final float y, final boolean isActivate, short renderindex, final int level, final float power, final float angle) {
        p.a(x, y);
        v.a(0.0f, 0.0f);
        f.a(0.0f, 0.0f);
        if (!isActivate) {
            return;
        }
        this.isActivate = true;
        if (renderindex < 0) {
            renderindex = 0;
        }
        if (renderindex > 4) {
            renderindex = 4;
        }
        this.renderindex = renderindex;
        final float force = power * 1.2f * (level + 1);
        f.a(force, force);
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
        p.a(-10000.0f, -10000.0f);
        v.a(0.0f, 0.0f);
        f.a(0.0f, 0.0f);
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
        p.a += v.a * a_2.a(Angle) * dt;
        p.b += v.b * a_2.b(Angle) * dt;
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
        v.a += 10.0f * f.a;
        v.b += 10.0f * f.b;
        f.a(0.0f, 0.0f);
    }
    
    void VelocityDown(final float dt) {
        final float dampX = 1.0f * v.a * dt;
        final float dampY = 1.0f * v.b * dt;
        if (v.a > 0.0f) {
            v.a -= dampX;
            if (v.a < 0.0f) {
                v.a = 0.0f;
            }
        }
        else if (v.a < 0.0f) {
            v.a += dampX;
            if (v.a > 0.0f) {
                v.a = 0.0f;
            }
        }
        if (v.b > 0.0f) {
            v.b -= dampY;
            if (v.b < 0.0f) {
                v.b = 0.0f;
            }
        }
        else if (v.b < 0.0f) {
            v.b += dampY;
            if (v.b > 0.0f) {
                v.b = 0.0f;
            }
        }
    }
}
