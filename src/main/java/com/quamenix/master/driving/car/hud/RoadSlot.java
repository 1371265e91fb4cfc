/*
 * A rectangle with a road index and a visibility flag; set fills every rectangle field and shows
 * it, while clear hides it and resets the index.
 */
package com.quamenix.master.driving.car.hud;

import lib.engine.core.geom.HitRect;

public class RoadSlot {
	public final HitRect rec=new HitRect();
	public int iRoad;
	public boolean bVisible;

	public void clear() {
		bVisible=false;
		iRoad=0;
	}

	public void set(int road, float x, float y, float angle, float halfWidth, float halfLength) {
		bVisible=true;
		iRoad=road;
		rec.center.x=x;
		rec.center.y=y;
		rec.halfWidth=halfWidth;
		rec.halfLength=halfLength;
		rec.angle=angle;
	}
}
