/*
 * Collects up to fourteen reward rows and four gift items. clear resets the flags and counters,
 * reads the save game's experience and rating, and frees every row and gift; insertReward then
 * fills the first free row and adds its reward to the total.
 */
package com.quamenix.master.driving.car.hud;

import com.quamenix.master.driving.car.GameActivity;
import com.quamenix.master.driving.car.RewardItem2;

public class RewardSummary {
	public static final int REWARD_TYPE_VICTORY=0;
	public static final int REWARD_TYPE_NEWRECORD=1;
	public static final int REWARD_TYPE_TIME=2;
	public static final int REWARD_TYPE_TAXIFARE=3;
	public static final int REWARD_TYPE_DISTANCE=4;
	public static final int REWARD_TYPE_DRIFT=5;
	public static final int REWARD_TYPE_COIN=6;
	public static final int REWARD_TYPE_NEARMISS=7;
	public static final int REWARD_TYPE_LEFTWATER=8;
	public static final int REWARD_TYPE_BLINKER=9;
	public static final int REWARD_TYPE_PERFECTTURN=10;
	public static final int REWARD_TYPE_NEWMAXSPEED=11;
	public static final int REWARD_TYPE_ACCIDENT=12;
	public static final int REWARD_TYPE_SPEEDING=13;
	
	public boolean bShowingGift=false;
	public boolean bShowingGiftChapter=false;
	public boolean bRewardBox=false;
	public boolean bRewardBoxChapter=false;
	
	public boolean bProgressNext=false;
	public int iResult;
	public int iStar=0;
	public int iLength=0;
	public int iStartExp;
	public int iStartRating;
	public int iTotalEarnings=0;
	
	/**
	 * Fourteen rows, the same count as the REWARD_TYPE constants; the loops below hard-code 14 and
	 * 4, so resizing either array means changing them too.
	 */
	public final RewardEntry[] rewards=new RewardEntry[14];
	public final RewardItem2[] gifts=new RewardItem2[4];
	
	public RewardSummary() {
		for(int i=0; i<14; i++) {
			rewards[i]=new RewardEntry();
		}
		
		for(int i=0; i<4; i++) {
			gifts[i]=new RewardItem2();
		}
	}
	
	public void clear() {
		bShowingGift=false;
		bShowingGiftChapter=false;
		bRewardBox=false;
		bRewardBoxChapter=false;
		bProgressNext=false;
		iStar=0;
		iLength=0;
		iTotalEarnings=0;
		// Both values are read from the save game only when clear runs, and nothing in this class
		// updates them afterwards.
		iStartExp=GameActivity.mSaveGame.iExp;
		iStartRating=GameActivity.mSaveGame.rating();
		for(int i=0; i<14; i++) {
			rewards[i].clear();
		}
		
		for(int i=0; i<4; i++) {
			gifts[i].clear();
		}
	}
	
	public void insertReward(int type, int record, int reward) {
		// Records below 1 are dropped, so a zero count adds no row and no earnings.
		if(record<1) return;
		for(int i=0; i<14; i++) {
			// A negative type marks a free row; once all fourteen are used, further rewards are
			// ignored and iLength and iTotalEarnings stay unchanged.
			if(rewards[i].iType<0) {
				iLength++;
				rewards[i].iType=type;
				rewards[i].iRecord=record;
				rewards[i].iReward=reward;
				iTotalEarnings+=reward;
				return;
			}
		}
	}
}
