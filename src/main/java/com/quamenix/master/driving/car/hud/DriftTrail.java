/*
 * Keeps the latest 100 drift samples in a ring of BodyState objects made once in the constructor,
 * and each insert overwrites the oldest.
 */
package com.quamenix.master.driving.car.hud;

public class DriftTrail {
	public final BodyState[] driftinfos = new BodyState[100];

	int index = 0;

	public DriftTrail() {
		for (int i = 0; i < driftinfos.length; i++)
			driftinfos[i] = new BodyState();
	}
	
	public void clear() {
		int c = driftinfos.length;
		index = 0;
		for (int i = 0;i < c;i++) {
			driftinfos[i].fX = -100000;
			driftinfos[i].fY = -100000;
			driftinfos[i].fAngle = 0;
			driftinfos[i].fV = 0;
		}
	}

	public void insertDrift(float x, float y, float angle, float v) {
		// Steps before writing, so after clear the first sample lands in slot 1; after slot 99 it
		// wraps to 0.
		index++;
		if (index > driftinfos.length - 1)
			index = 0;
		driftinfos[index].fX = x;
		driftinfos[index].fY = y;
		driftinfos[index].fAngle = angle;
		driftinfos[index].fV = v;
	}
}
