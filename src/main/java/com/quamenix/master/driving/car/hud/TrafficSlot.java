/*
 * A rectangle with a road index, a visibility flag and two more flags; set places and shows it,
 * and clear hides it.
 */
package com.quamenix.master.driving.car.hud;

import lib.engine.core.geom.HitRect;

public class TrafficSlot {
	public final HitRect rec=new HitRect();
	public boolean bVisible=false;
	public boolean bAttached=false;
	public boolean bNearMissed=false;
	public int iRoad=0;
	
	public void clear() {
		bVisible=false;
		bAttached=false;
		bNearMissed=false;
		iRoad=0;
	}
	
	/**
	 * set resets bAttached and bNearMissed, so a reused slot never carries them over from its
	 * previous use.
	 */
	public void set(int road, float x, float y, float angle, float halfWidth, float halfLength) {
		iRoad=road;
		bVisible=true;
		bAttached=false;
		bNearMissed=false;
		rec.center.x=x;
		rec.center.y=y;
		rec.halfWidth=halfWidth;
		rec.halfLength=halfLength;
		rec.angle=angle;
	}
}
