/*
 * Ranked row whose setData fills name, rank, int score and country.
 */
package com.quamenix.master.driving.car.hud;

public class RankEntry{
	public String name="";
	public int score=0;
	public int country;
	public int rank;
	
	public void clear() {
		
	}
	
	public void setData(String tname, String scoreTag, long tscore, int trank) {
		name=tname;
		rank=trank;
		score=(int)tscore;
		country=0;
		// A tag such as 12-3 gives country 12; a non-numeric first part leaves 0.
		try {
			if(scoreTag!=null) {
				String[] s=scoreTag.split("-");
				country=Integer.parseInt(s[0]);
			}
		} catch(Exception e) {}
	}
}
