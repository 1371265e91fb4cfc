package com.quamenix.master.driving.car.hud;

public class CarRankEntry{
	public String name="";
	public int score=0;
	public int country;
	public int rank;
	public int carID;
	
	public void clear() {
		
	}
	
	/**
	 * scoreTag reads as country-carID; a missing or unparsable part leaves that field and any
	 * later one at zero.
	 */
	public void setData(String tname, String scoreTag, long tscore, int trank) {
		name=tname;
		rank=trank;
		score=(int)tscore;
		country=0;
		carID=0;
		try {
			if(scoreTag!=null) {
				String[] s=scoreTag.split("-");
				country=Integer.parseInt(s[0]);
				carID=Integer.parseInt(s[1]);
			}
		} catch(Exception e) {}
	}
}
