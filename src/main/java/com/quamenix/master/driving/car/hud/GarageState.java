/*
 * Scroll, tab, selection and timer state; the TAB_ constants name four iTab values, and
 * resetCamera restores the camera shift and zeroes the four timers.
 */
package com.quamenix.master.driving.car.hud;

public class GarageState {
	public float fScroll=-120;
	public float fDrag=0;
	public int iCar=0;
	public int iTab=0;
	public int iPart=0;
	public float fPR=0;
	public float fRecycle=0;
	
	public static final int TAB_NORMAL=0;
	public static final int TAB_PART=1;
	public static final int TAB_MAINTENANCE=2;
	public static final int TAB_INSURANCE=3;
	
	public float fCameraShift;
	public float fTimeAssemble;
	public float fTimeUpgrade;
	public float fTimeManufacture;
	public float fTimeInsurance;
	public float fInsurance=0;
	public float fUpgrade=0;
	public float fManufacture=0;
	
	/**
	 * Three entries each, the same length as CarSpec.iBaseAbility.
	 */
	public final float[] fAbility=new float[3];
	public final float[] fDamage=new float[3];

	public int iSelInven;
	
	/**
	 * The constructor reuses resetCamera, so the initial and reset camera values are the same.
	 */
	public GarageState() {
		resetCamera();
	}
	
	public void resetCamera() {
		fCameraShift=144f;
		fTimeAssemble=0;
		fTimeUpgrade=0;
		fTimeManufacture=0;
		fTimeInsurance=0;
	}
}
