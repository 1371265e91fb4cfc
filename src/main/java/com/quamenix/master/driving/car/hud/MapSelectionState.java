/*
 * iSelCar and iSelStage start at -1, while iCar and iStage start at 0.
 */
package com.quamenix.master.driving.car.hud;

public class MapSelectionState {
	public float fScroll=-124;
	public float fScrollStage=0;
	public float fDrag=0;
	public float fDragStage=0;

	public int iCar=0;
	public int iSelCar=-1;

	public int iStage=0;
	public int iSelStage=-1;
}
