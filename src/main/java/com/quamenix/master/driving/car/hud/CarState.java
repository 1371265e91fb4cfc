package com.quamenix.master.driving.car.hud;

import com.quamenix.master.driving.car.CarCatalog;
import c.b.a.j.a_2;
import c.b.a.j.b_2;
import c.b.a.j.c_2;

public class CarState
{
    public float m_x;
    public float m_y;
    public int m_type;
    public float m_eye;
    public float m_eyeheight;
    public final c_2 a;
    public final b_2 rec;
    public final b_2 recFat;
    public int iRoad;
    public float fAngularVelocity;
    public final c_2 v;
    public float m_pitch;
    public float m_WheelAngle;
    public String cName;
    public int iMainCarID;

    public final OwnedCar[] cars;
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
        m_eye = 1.1f;
        m_eyeheight = 1.2f;
        a = new c_2();
        v = new c_2();
        rec = new b_2();
        recFat = new b_2();
        cars = new OwnedCar[20];
        for (int i = 0; i < 20; ++i) {
            cars[i] = new OwnedCar();
        }
        iParts = new int[6];
        iRating = 0;
    }
    
    public void clear() {
        m_WheelAngle = 0.0f;
    }
    
    public void setPos(final float x, final float y, final float angle) {
        rec.d = angle;
        rec.a.a = x;
        rec.a.b = y;
        recFat.d = angle;
        recFat.a.a = x;
        recFat.a.b = y;
    }
    
    public void setCar(int m_type, final float x, final float y, final float angle) {
        g_bEmergency = false;
        g_iBlinker = 0;
        if (m_type < 0 || m_type > 21) {
            m_type = 0;
        }
        this.m_type = m_type;
        rec.a(x, y, angle, CarCatalog.carinfo[this.m_type].fHalfWidth, CarCatalog.carinfo[this.m_type].fHalfLength);
        // wider collision box around the car
        recFat.a(x, y, angle, CarCatalog.carinfo[this.m_type].fHalfWidth + 1.8f, CarCatalog.carinfo[this.m_type].fHalfLength + 1.8f);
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
        v.a = 0.0f;
        v.b = 0.0f;
        fTravelTime = 0.0f;
        fRandomX = 0.0f;
        fRandomY = 0.0f;
        bBrake = true;
        m_x = this.rec.a.a - m_pitch * a_2.b(this.rec.d);
        m_y = this.rec.a.b + m_pitch * a_2.a(this.rec.d);
    }
}
