/*
 * Mutable holder of four public floats; callers read and write them directly.
 */
package com.quamenix.master.driving.car.hud;

public class BodyState {
	public float fX;
	public float fY;
	public float fAngle;
	public float fV;
}
