/*
 * Holds one traffic car's state: visibility and status flags, wheel geometry copied from
 * CarCatalog, the collision rectangle rec, and a slightly larger recNext. set places and activates
 * the car and resets its flags and motion. clear hides the car and resets its flags but keeps its
 * geometry. bParked is reset only by clear, not by set.
 */
package com.quamenix.master.driving.car.hud;

import com.quamenix.master.driving.car.CarCatalog;
import lib.engine.core.geom.HitRect;

public class TrafficCar
{
    public boolean bVisible;
    public boolean bAttached;
    public final HitRect rec;
    public final HitRect recNext;
    public float m_WheelAngle;
    public int iTex;
    public int iType;
    public int iRoad;
    public int iBlink;
    public float fWheelHeight;
    public float fWheelFront;
    public float fWheelBack;
    public float fWheelWidthRatio;
    public float fAngularDistance;
    public float velocity;
    public boolean bNearMissed;
    public boolean bDanger;
    public boolean bParked;

    public TrafficCar() {
        bVisible = false;
        bDanger = false;
        rec = new HitRect();
        recNext = new HitRect();
    }

    public void clear() {
        bVisible = false;
        bAttached = false;
        bNearMissed = false;
        bDanger = false;
        bParked = false;
        m_WheelAngle = 0.0f;
        iBlink = 0;
    }

    /**
     * iType is used directly as the carinfo index and also becomes iTex, so it must be a valid
     * catalog type.
     */
    public void set(final int iType, final float x, final float y, float angle, final int iRoad) {
        bVisible = true;
        bAttached = false;
        bNearMissed = false;
        bDanger = false;
        this.iType = iType;
        iTex = this.iType;
        this.iRoad = iRoad;
        iBlink = 0;
        fWheelHeight = CarCatalog.carinfo[this.iType].fWheelHeight;
        fWheelFront = CarCatalog.carinfo[this.iType].fWheelFront;
        fWheelBack = CarCatalog.carinfo[this.iType].fWheelBack;
        fWheelWidthRatio = CarCatalog.carinfo[this.iType].fWheelWidthRatio;
        fAngularDistance = 0.0f;
        velocity = 0.0f;
        // normalize the angle into [0, 360]
        while (angle < 0.0f) {
            angle += 360.0f;
        }
        while (angle > 360.0f) {
            angle -= 360.0f;
        }
        rec.set(x, y, angle, CarCatalog.carinfo[this.iType].fHalfWidth, CarCatalog.carinfo[this.iType].fHalfLength);
        // Only recNext's half sizes are set here, each 0.25 larger than rec. Its center and angle
        // are not touched by set.
        recNext.halfLength = rec.halfLength + 0.25f;
        recNext.halfWidth = rec.halfWidth + 0.25f;
    }
}
