/*
 * Scroll state for a list backed by GameAssets.gpTournaments; maxindex is the first null index
 * within 100, so entries 0 to 2 set and entry 3 null give 3.
 */
package com.quamenix.master.driving.car.hud;

import com.quamenix.master.driving.car.GameAssets;

public class TournamentScroll {
	public float fScroll=0;
	public float fDrag=0;
	public int maxindex;
	
	public boolean bLeaderboardMode=false;
	
	/**
	 * init also zeroes scroll and drag, while refreshMaxIndex only recounts.
	 */
	public void init() {
		fScroll=0;
		fDrag=0;
		maxindex=0;
		for(int i=0; i<100; i++) {
			if(GameAssets.gpTournaments[i]==null) {
				maxindex=i;
				return;
			}
		}
		maxindex=100;
	}
	
	public void refreshMaxIndex() {
		for(int i=0; i<100; i++) {
			if(GameAssets.gpTournaments[i]==null) {
				maxindex=i;
				return;
			}
		}
		maxindex=100;
	}
}
