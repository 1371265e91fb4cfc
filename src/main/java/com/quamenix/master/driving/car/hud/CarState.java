/*
 * Holds the player's car: position and collision rectangles, wheel geometry, motion values,
 * signals, and the owned car and part stock. setCar loads per-type dimensions from
 * CarCatalog.carinfo, resets motion and signals, and derives m_x and m_y from the rectangle
 * center. setPos later moves both rectangles together without touching the rest. clear resets only
 * the wheel angle.
 */
package com.quamenix.master.driving.car.hud;

import com.quamenix.master.driving.car.CarCatalog;
import lib.engine.core.math.AngleMath;
import lib.engine.core.geom.HitRect;
import lib.engine.core.math.Vec2;

public class CarState
{
    public float m_x;
    public float m_y;
    public int m_type;
    public float m_eye;
    public float m_eyeheight;
    public final Vec2 position;
    public final HitRect rec;
    public final HitRect recFat;
    public int iRoad;
    public float fAngularVelocity;
    public final Vec2 velocity;
    public float m_pitch;
    public float m_WheelAngle;
    public String cName;
    public int iMainCarID;

    /**
     * The constructor creates all twenty PartStock entries, so no slot is null.
     */
    public final PartStock[] cars;
    public final int[] iParts;
    public int iPR;
    public int iRating;
    
    public float fWheelHeight;
    public float fWheelFront;
    public float fWheelBack;
    public float fWheelWidthRatio;
    public float fAngularDistance;
    public float fTravelTime;
    public float fRoad;
    public float fRandomX;
    public float fRandomY;
    public boolean bBrake;
    public boolean g_bEmergency;
    public int g_iBlinker;
    public int iGear;
    
    public int iCountry;
    
    public CarState() {
        // These are defaults used until setCar replaces them from the catalog.
        m_eye = 1.1f;
        m_eyeheight = 1.2f;
        position = new Vec2();
        velocity = new Vec2();
        rec = new HitRect();
        recFat = new HitRect();
        cars = new PartStock[20];
        for (int i = 0; i < 20; ++i) {
            cars[i] = new PartStock();
        }
        iParts = new int[6];
        iRating = 0;
    }
    
    public void clear() {
        m_WheelAngle = 0.0f;
    }
    
    /**
     * Keeps rec and recFat sharing one center and angle while keeping the sizes that setCar gave
     * them. m_x and m_y are not recomputed here.
     */
    public void setPos(final float x, final float y, final float angle) {
        rec.angle = angle;
        rec.center.x = x;
        rec.center.y = y;
        recFat.angle = angle;
        recFat.center.x = x;
        recFat.center.y = y;
    }
    
    public void setCar(int type, final float x, final float y, final float angle) {
        g_bEmergency = false;
        g_iBlinker = 0;
        // An out-of-range type falls back to 0, so every carinfo lookup below stays within 0 to
        // 21.
        if (type < 0 || type > 21) {
            type = 0;
        }
        this.m_type = type;
        rec.set(x, y, angle, CarCatalog.carinfo[this.m_type].fHalfWidth, CarCatalog.carinfo[this.m_type].fHalfLength);
        // wider collision box around the car
        recFat.set(x, y, angle, CarCatalog.carinfo[this.m_type].fHalfWidth + 1.8f, CarCatalog.carinfo[this.m_type].fHalfLength + 1.8f);
        fWheelHeight = CarCatalog.carinfo[this.m_type].fWheelHeight;
        fWheelFront = CarCatalog.carinfo[this.m_type].fWheelFront;
        fWheelBack = CarCatalog.carinfo[this.m_type].fWheelBack;
        fWheelWidthRatio = CarCatalog.carinfo[this.m_type].fWheelWidthRatio;
        m_pitch = CarCatalog.carinfo[this.m_type].fPitch;
        m_eye = CarCatalog.carinfo[this.m_type].fEye;
        m_eyeheight = CarCatalog.carinfo[this.m_type].fEyeHeight;
        fAngularDistance = 0.0f;
        iRoad = 7;
        // degrees per radian divided by the wheel radius
        fAngularVelocity = 57.3f / fWheelHeight;
        velocity.x = 0.0f;
        velocity.y = 0.0f;
        fTravelTime = 0.0f;
        fRandomX = 0.0f;
        fRandomY = 0.0f;
        // The car starts braked and at rest after every setCar.
        bBrake = true;
        // Offsets the center by m_pitch along the heading. At angle 0, where sin is 0 and cos is
        // 1, m_x equals the center x and m_y is the center y plus m_pitch.
        m_x = this.rec.center.x - m_pitch * AngleMath.sin(this.rec.angle);
        m_y = this.rec.center.y + m_pitch * AngleMath.cos(this.rec.angle);
    }
}
