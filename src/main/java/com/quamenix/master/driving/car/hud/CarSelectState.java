/*
 * Holds scroll, drag and selection state for a car list of up to twenty entries, with the scroll
 * starting at -110.
 */
package com.quamenix.master.driving.car.hud;

public class CarSelectState
{
    public final int[] iCars;
    public float fScroll;
    public float fDrag;
    public int iSelCar;
    public int iStage;
    public int iCarLength;
    
    public CarSelectState() {
        iCars = new int[20];
        fScroll = -110.0f;
        fDrag = 0.0f;
        iSelCar = 0;
    }
}
