/*
 * A plain holder for a purchase: car index, price, gold and coupon number, with no behavior.
 */
package com.quamenix.master.driving.car.hud;

public class CarPurchase
{
    public int iCar;
    public int iPrice;
    public int iGold;
    public int iCouponNo;
}
