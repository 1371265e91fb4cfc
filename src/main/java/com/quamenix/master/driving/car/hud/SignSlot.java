/*
 * One sign of the queue; clear hides it but keeps iType and fLiveTime.
 */
package com.quamenix.master.driving.car.hud;

public class SignSlot {
	public boolean bVisible = false;
	public int iType;
	public float fShiftY;
	public int iAmount = 0;
	public float fLiveTime;

	public void clear() {
		bVisible = false;
		iAmount = 0;
		fShiftY = 0;
	}
}
