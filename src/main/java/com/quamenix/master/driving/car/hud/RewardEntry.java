/*
 * One reward row; a type of -1, set by clear in the constructor, marks it free.
 */
package com.quamenix.master.driving.car.hud;

public class RewardEntry {
	public int iType;
	public int iRecord;
	public int iReward;
	
	public RewardEntry() {
		clear();
	}
	
	public void clear() {
		iType=-1;
		iRecord=0;
		iReward=0;
	}
}
