/*
 * Mode, selected index, and scroll and drag offsets; iSel starts at -1.
 */
package com.quamenix.master.driving.car.hud;

public class SelectionState {
	public int iMode=0;
	public int iSel=-1;
	
	public float fScroll=0;
	public float fDrag=0;
}
