/*
 * Shared mutable session values: one Random instance, mission and map indices with earlier values,
 * road length, sky and seed.
 */
package com.quamenix.master.driving.car.hud;

import java.util.Random;

public class GameSession {
	public final Random rand=new Random();
	public int iCarClassic=0;
	public int iMission=-1;
	public int iMissionLast=-1;
	public int iMission2=-1;
	public int iMissionSubInfo=0;

	public int iMapID=0;
	public int iMapIDLast=-1;
	public int iMapIDLLast=-1;
	
	public int iRoadLength=100;
	public int iSky=0;

	public int iRandomSeed;
}
