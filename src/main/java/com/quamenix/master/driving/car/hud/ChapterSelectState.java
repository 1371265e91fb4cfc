/*
 * Holds chapter and stage indices plus float scroll and drag offsets; fScroll starts at -124.
 */
package com.quamenix.master.driving.car.hud;

public class ChapterSelectState {
	public int iChapter=0;
	public int iSelChapter;
	public int iStage=0;
	public float fScroll=-124;
	public float fDrag=0;

	public float fScrollStage=0;
	public float fDragStage=0;

	public int iUnlocked;
}
