/*
 * Holds one reward slot as plain public fields and fills it at random. clear marks the slot free
 * and zeroes everything else, and the constructor relies on it. generate rewrites every field, so
 * nothing from an earlier item survives a draw.
 */
package com.quamenix.master.driving.car;

/**
 * One market good or race gift. iType, with g_sprItems[iType] and g_sprItem0x..5x as its icon:
 * 0 gold, 1 ruby, 2 fuel (iQuantity of each); 3 part for car iCar, part row iPart, valued
 * iAbility as in PlayerCar.iParts[row][col]; 4 part coupons and 5 stage coupons for car iCar
 * (iQuantity of them, for PlayerCar.iCouponParts and iCouponStage). -1 marks a free slot. A
 * negative iPrice is in ruby, a positive one in gold.
 */
public class RewardItem2 {
    public static final int ITEM_GOLD = 0;
    public static final int ITEM_RUBY = 1;
    public static final int ITEM_FUEL = 2;
    public static final int ITEM_PART = 3;
    public static final int ITEM_COUPON_PARTS = 4;
    public static final int ITEM_COUPON_STAGE = 5;

    public int iType;
    public int iCar;
    public int iPart;
    public int iAbility;
    public int iQuantity;
    public int iPrice;

    public RewardItem2() {
        clear();
    }

    public void clear() {
        iType = -1;
        iCar = 0;
        iPart = 0;
        iAbility = 0;
        iQuantity = 0;
        iPrice = 0;
    }

    /**
     * Draws a part or coupons for a random player car; it makes none of types 0..2. n sets the
     * odds, so a smaller n gives a richer item: one draw in n gives 1 to 3 coupons, one more in n
     * a part with a bonus band (30..79 plus 1..5 x 100, 1000 or 10000), the rest a plain part
     * (10..49). The market passes 8 for its gold goods and 2 for its ruby good. n must be at
     * least 1. Never reads GameActivity.mSaveGame, because SaveData.zero runs it.
     */
    public void generate(int n) {
        int roll = GameActivity.rand.nextInt(n);
        iCar = GameActivity.rand.nextInt(RaceSimulation.DEF_MAX_PLAYER_CAR);
        // Zeroed on every draw, so a caller that sells the item sets its price after generate
        // returns.
        iPrice = 0;
        if (roll == 0) {
            // Adds 0 or 1, so part coupons and stage coupons come out equally often.
            iType = ITEM_COUPON_PARTS + GameActivity.rand.nextInt(2);
            iPart = 0;
            iAbility = 0;
            iQuantity = GameActivity.rand.nextInt(3) + 1;
            return;
        }
        iType = ITEM_PART;
        iPart = GameActivity.rand.nextInt(SaveData.DEF_MAX_PARTS);
        iQuantity = 1;
        if (roll == 1) {
            int band = GameActivity.rand.nextInt(3);
            // For band 1 with draws 20 and 2, iAbility is 50 + 3 x 1000 = 3050; over all draws the
            // range is 130..50079.
            iAbility = GameActivity.rand.nextInt(50) + 30
                    + (GameActivity.rand.nextInt(5) + 1) * (band == 0 ? 100 : band == 1 ? 1000 : 10000);
        } else {
            iAbility = GameActivity.rand.nextInt(40) + 10;
        }
    }
}
