package com.quamenix.master.driving.car.hud;

public class AngleHistory {
	public static final int DEF_MAX_ANGLELIST=10;
	public final float[] fTime=new float[DEF_MAX_ANGLELIST];
	public final float[] fAngle=new float[DEF_MAX_ANGLELIST];
	int index;
	
	public void clear() {
		for(int i=0; i<DEF_MAX_ANGLELIST; i++) {
			fAngle[i]=180;
			fTime[i]=0.15f;
		}
	}
	
	// walks the ring buffer backwards and interpolates the angle recorded 'delay' time ago
	public float getLastAngle(float delay) {
		float elapsed=0;
		int i=index;
		for(int n=0; n<DEF_MAX_ANGLELIST; n++) {
			i=index-n;
			if(i<0) i+=DEF_MAX_ANGLELIST;
			// Stops at the sample whose span covers delay; otherwise i ends on the oldest slot.
			if(elapsed+fTime[i]>delay) break;
			elapsed+=fTime[i];
		}
		
		int j;
		j=i-1;
		if(j<0) j+=DEF_MAX_ANGLELIST;
		
		float time=elapsed+fTime[i];
		float angle;
		float t2=delay-elapsed;
		float t1=time-delay;
		
		float ang1=fAngle[i];
		float ang2=fAngle[j];
		// Shift one angle by 360 so the blend takes the short way: 350 and 10 blend through -10.
		if(Math.abs(ang2-ang1)>180) {
			if(ang2>ang1) {
				ang2-=360;
			} else {
				ang1-=360;
			}
		}
		// t1+t2 equals fTime[i], so that entry must be nonzero; delay equal to elapsed returns ang1.
		angle=(ang1*t1+ang2*t2)/(t1+t2);
		while(angle>360) {
			angle-=360;
		}
		while(angle<0) {
			angle+=360;
		}
		
		return angle;
	}
	
	public void insertAngle(float time, float angle) {
		index++;
		if(index>DEF_MAX_ANGLELIST-1) {index=0;}
		fTime[index]=time;
		fAngle[index]=angle;
	}
}
