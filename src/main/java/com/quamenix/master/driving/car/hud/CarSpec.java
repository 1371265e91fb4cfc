/*
 * Holds per-car geometry and cost figures, filled in by set, which copies most arguments and
 * derives a few others from them.
 */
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
	
	public void set(float halfLength, float halfWidth, float eye, float eye_h, float roof_h, float wheelHeight, float wheelFront, float wheelBack, int base_ability, int coupon, String name) {
		strName=name;
		
		// All three ability slots start from the same base value, and nothing here sets them
		// apart.
		iBaseAbility[0]=base_ability;
		iBaseAbility[1]=base_ability;
		iBaseAbility[2]=base_ability;
		
		iCouponNeeded=coupon;
		
		// Stored half sizes are 0.15 smaller than given, so a halfLength of 2.0 is kept as 1.85.
		fHalfLength=halfLength-0.15f;
		fHalfWidth=halfWidth-0.15f;
		
		fEye=eye;
		fEyeHeight=eye_h;
		fRoofHeight=roof_h;
		fWheelHeight=wheelHeight;
		fWheelFront=wheelFront;
		fWheelBack=wheelBack;
		// fPitch follows wheelBack, so a wheelBack of 1.5 gives 1.38.
		fPitch=wheelBack*0.92f;

		// Adding 0.15 back recovers halfWidth: halfWidth=1.0 with wheel height 0.5 gives 1.0-0.15=0.85.
		fWheelWidthRatio=fHalfWidth+0.15f-fWheelHeight*0.30f;
	}
}
