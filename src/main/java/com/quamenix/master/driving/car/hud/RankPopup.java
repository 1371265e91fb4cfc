/*
 * Times a rank-change display: generate starts it, and each update advances the clock and picks
 * which rank number to show.
 */
package com.quamenix.master.driving.car.hud;

public class RankPopup {
	public int iRankLast;
	public int iRankNew;
	public int iRankDisp;
	public boolean bVisible=false;
	public float fAliveTime=0;
	
	public void generate(int oldrank, int newrank) {
		iRankLast=oldrank;
		iRankNew=newrank;
		iRankDisp=oldrank;
		fAliveTime=0;
		bVisible=true;
	}

	public void update(float deltatime) {
		if(bVisible==false) return;
		fAliveTime+=deltatime;
		
		// After 4.5 seconds the popup hides and its clock resets.
		if(fAliveTime>4.5f) {
			// end of life
			bVisible=false;
			fAliveTime=0;
			return;
		}
		if(fAliveTime>2.5f) {
			// drawing new rank
			iRankDisp=iRankNew;
		} else if(fAliveTime>0.5f) {
			// transition
			float alpha=(2.5f-fAliveTime)*0.5f;
			float rank=iRankNew+(iRankLast-iRankNew)*alpha;
			// Adding 0.5 before the cast rounds nonnegative values to the nearest integer.
			iRankDisp=(int)(rank+0.5f);
		} else {
			// drawing last rank
			iRankDisp=iRankLast;
		}
	}
}
