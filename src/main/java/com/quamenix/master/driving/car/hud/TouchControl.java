/*
 * Holds plain state for one on-screen touch control: flags, position, size, a Type taken from the
 * MEPT_ constants, and angle values. The constructor starts it off, inactive, unclicked and of
 * type MEPT_NONE; the remaining fields are left at their Java defaults.
 */
package com.quamenix.master.driving.car.hud;

public class TouchControl
{
    public static final int MEPT_NONE = 0;
    public static final int MEPT_ANALOG = 1;
    public static final int MEPT_BUTTON = 2;
    public static final int MEPT_CLICK = 3;
    public static final int MEPT_GEAR = 4;
    public boolean isOn;
    public boolean isActive;
    public boolean isClicked;
    public boolean isVisible;
    public float x;
    public float y;
    public float rx;
    public float ry;
    public float szx;
    public float szy;
    public int Type;
    public float v;
    public float cx;
    public float cy;
    public float cpx;
    public float cpy;
    public float Angle;
    public float AngleLast;
    
    public TouchControl() {
        isOn = false;
        isActive = false;
        isClicked = false;
        Type = 0;
    }
}
