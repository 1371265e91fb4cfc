package com.quamenix.master.driving.car.hud;

public class CarSpec{
	public String strName;
	public float fHalfWidth;
	public float fHalfLength;
	public float fEye;
	public float fEyeHeight;
	public float fRoofHeight;
	public float fWheelHeight;
	public float fWheelWidthRatio;
	public float fWheelBack;
	public float fWheelFront;
	public float fPitch;
	public final int[] iBaseAbility=new int[3];
	public int iCouponNeeded;
	
	public void set(float l, float w, float eye, float eye_h, float roof_h, float wh, float wf, float wb, int base_ability, int coupon, String name) {
		strName=name;
		
		// All three ability slots start equal to base_ability.
		iBaseAbility[0]=base_ability;
		iBaseAbility[1]=base_ability;
		iBaseAbility[2]=base_ability;
		
		iCouponNeeded=coupon;
		
		// Stored half sizes are the given values minus 0.15.
		fHalfLength=l-0.15f;
		fHalfWidth=w-0.15f;
		
		fEye=eye;
		fEyeHeight=eye_h;
		fRoofHeight=roof_h;
		fWheelHeight=wh;
		fWheelFront=wf;
		fWheelBack=wb;
		fPitch=wb*0.92f;

		// Adding 0.15 back recovers w: w=1.0 with wheel height 0.5 gives 1.0-0.15=0.85.
		fWheelWidthRatio=fHalfWidth+0.15f-fWheelHeight*0.30f;
	}
}
