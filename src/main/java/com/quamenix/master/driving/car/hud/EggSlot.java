/*
 * One slot with a stage taken from four constants, a type and a start time.
 */
package com.quamenix.master.driving.car.hud;

public class EggSlot {
	public static final int DEF_EGGSTAGE_EMPTY=0;
	public static final int DEF_EGGSTAGE_WAITING=1;
	public static final int DEF_EGGSTAGE_OPENING=2;
	public static final int DEF_EGGSTAGE_OPENED=3;
	
	public int iState;
	public int iType;
	public long lStartTime;
	
	/**
	 * The constructor calls clear, so a new slot starts empty with type -1.
	 */
	public EggSlot() {
		clear();
	}
	
	public void clear() {
		iState=DEF_EGGSTAGE_EMPTY;
		iType=-1;
		lStartTime=0;
	}
}
