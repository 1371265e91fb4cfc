/*
 * Holds an int iPR and a six-entry int array iParts.
 */
package com.quamenix.master.driving.car.hud;

public class PartStock {
	public int iPR=0;
	public int[] iParts=new int[6];
}
