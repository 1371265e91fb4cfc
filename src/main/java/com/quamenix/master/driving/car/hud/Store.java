/*
 * Holds scroll, drag, selection and mode fields plus six CarPurchase packages that the constructor
 * fills with fixed values.
 */
package com.quamenix.master.driving.car.hud;

public class Store {
	public static final int STORE_GOLD = 0;
	public static final int STORE_RUBY = 1;
	public static final int STORE_PACK = 2;
	
	
	public float fScroll = -110;
	public float fDrag = 0;
	public int iSel = -1;
	public final CarPurchase[] packages = new CarPurchase[6];
	public int iMode;
	public int iPackageMode;
	
	public int iLastGameMode;
	
	public Store() {
		for (int i = 0;i < 6;i++)
			packages[i] = new CarPurchase();

		// Package n gets iCar n; iGold rises by 10000 and iPrice by 100 per package, from 50000
		// and 100 up to 100000 and 600, while iCouponNo is 20 for the first four and 30 for the
		// last two.
		packages[0].iCar = 0;
		packages[0].iCouponNo = 20;
		packages[0].iGold = 50000;
		packages[0].iPrice = 100;

		packages[1].iCar = 1;
		packages[1].iCouponNo = 20;
		packages[1].iGold = 60000;
		packages[1].iPrice = 200;
		
		packages[2].iCar = 2;
		packages[2].iCouponNo = 20;
		packages[2].iGold = 70000;
		packages[2].iPrice = 300;
		
		packages[3].iCar = 3;
		packages[3].iCouponNo = 20;
		packages[3].iGold = 80000;
		packages[3].iPrice = 400;
		
		packages[4].iCar = 4;
		packages[4].iCouponNo = 30;
		packages[4].iGold = 90000;
		packages[4].iPrice = 500;
		
		packages[5].iCar = 5;
		packages[5].iCouponNo = 30;
		packages[5].iGold = 100000;
		packages[5].iPrice = 600;
	}
}
