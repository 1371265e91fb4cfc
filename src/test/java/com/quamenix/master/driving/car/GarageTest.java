/*
 * Checks the garage and car assembly, both through the screens and by calling GameWorld's garage
 * methods directly, reading gold, parts, damage, insurance and counters from the static
 * GameActivity.mSaveGame. Two tests destroy the activity, replace mSaveGame with a new SaveData
 * and start another GameHost, so the asserted values must come back from storage rather than
 * memory. The refusal tests compare snapshot strings taken before and after, so any field a
 * refused action wrote would show up.
 */
package com.quamenix.master.driving.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The garage (19, 20) and assembling cars from coupons (27). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GarageTest {

    @Test
    public void garageUpgradesRepairsAndInsuresAndKeepsItAfterARestart() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        SaveData s = GameActivity.mSaveGame;
        // A live reference into the save, so the garage taps change the object checked here.
        PlayerCar car = s.cars[0];
        s.gold(20000);
        car.iDamage[0] = 900;
        car.iInsurance = 0;
        // Damage and parts reach iAbility only through calculateAbility, so it runs before the
        // engine value is read.
        car.calculateAbility();
        int engine = car.iAbility[0];

        host.tapPad(w.padGarage);
        host.tapPad(w.padGarageRow[0]);
        host.tapPad(w.padGarageMain);                   // open the starter car
        assertEquals(GameWorld.MODE_GARAGE_CAR, w.g_iGameMode);
        host.tapPad(w.padGarageTab[1]);
        host.tapPad(w.padGarageMain);                   // upgrade engine part 1: 1 -> 2 points, 200 gold
        assertEquals(2, car.iParts[0][0]);
        assertEquals(engine + 1, car.iAbility[0]);
        // Gold traced through the three purchases: 20000 less 200 for the upgrade is 19800, less
        // 900 for the repair is 18900, less 10000 for insurance is 8900.
        assertEquals(19800, s.gold());
        host.tapPad(w.padGarageTab[2]);
        host.tapPad(w.padGarageMain);                   // repair 900 damage, no cover: 900 gold
        assertEquals(0, car.iDamage[0]);
        assertEquals(18900, s.gold());
        host.tapPad(w.padGarageTab[3]);
        host.tapPad(w.padGarageMain);                   // insurance: 10000 gold
        assertEquals(8900, s.gold());
        assertEquals(50000, car.iInsurance);
        assertEquals(GameWorld.MODE_GARAGE_CAR, w.g_iGameMode);

        // The full pause, stop, destroy sequence lets the activity end normally; replacing
        // mSaveGame then drops the in-memory copy, so the next host must load it.
        host.controller.pause().stop().destroy();
        GameActivity.mSaveGame = new SaveData();
        new GameHost().toMenu();
        SaveData kept = GameActivity.mSaveGame;
        assertEquals(2, kept.cars[0].iParts[0][0]);
        assertEquals(0, kept.cars[0].iDamage[0]);
        assertEquals(50000, kept.cars[0].iInsurance);
        assertEquals(8900, kept.gold());
        // Each of the two purchases counted once; the repair has no counter in this save.
        assertEquals(1, kept.iCountUpgrade);
        assertEquals(1, kept.iCountInsurance);
    }

    @Test
    public void carsAssemblesACarFromItsCouponsAndTheGarageKeepsIt() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        SaveData s = GameActivity.mSaveGame;
        // Exactly the coupons needed, so the assembly succeeds and leaves none over.
        s.cars[3].iCouponParts = CarCatalog.carinfo[3].iCouponNeeded;

        host.tapPad(w.padCars);
        assertEquals(GameWorld.MODE_CARS, w.g_iGameMode);
        host.tapPad(w.padGarageRow[2]);                 // cars 1, 2, 3, ... are not owned
        // Row 2 must select catalogue car 3, as carsSel reports.
        assertEquals(3, w.carsSel);
        host.tapPad(w.padGarageMain);
        assertTrue(s.cars[3].bHasCar());
        assertEquals(0, s.cars[3].iCouponParts);
        assertEquals(1, s.iCountAssemble);
        // The assembly opens a popup; OK returns to the cars screen.
        host.tapPad(w.padPopupOk);
        assertEquals(GameWorld.MODE_CARS, w.g_iGameMode);
        assertFalse(w.garageListed(3));

        host.controller.pause().stop().destroy();
        GameActivity.mSaveGame = new SaveData();
        GameHost again = new GameHost().toMenu();
        again.tapPad(again.world().padGarage);
        // After the reload, the garage lists two cars, with car 3 in second place after the
        // starter.
        assertEquals(2, again.world().garageListLength);
        assertEquals(3, again.world().garageList[1]);
        assertTrue(GameActivity.mSaveGame.cars[3].bHasCar());
    }

    @Test
    public void actionsWithoutEnoughGoldOrCouponsAreRefusedAndChangeNothing() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        SaveData s = GameActivity.mSaveGame;                // a new save: no gold, no coupons
        PlayerCar car = s.cars[0];
        car.iDamage[1] = 950;
        car.iInsurance = 100;                               // covers only part of the repair
        s.cars[5].iCouponParts = CarCatalog.carinfo[5].iCouponNeeded - 1;
        // The snapshot is taken after the setup writes, so only the calls below can change it.
        String before = snapshot(s);
        // Each call must return false, and the snapshot check proves none of them wrote part of
        // its work before refusing.
        assertFalse(w.garageUpgrade(car, 0));
        assertFalse(w.garageRepair(car));
        assertFalse(w.garageManufacture(car, 0));
        assertFalse(w.garageEquip(car, 0, 1));
        assertFalse(w.garageStageUp(car));
        assertFalse(w.carsAssemble(5));
        assertEquals(before, snapshot(s));
        // A refusal leaves a popup on screen as the mode.
        assertEquals(GameWorld.MODE_POPUP, w.g_iGameMode);

        // With no cover and still no gold, insuring is refused too.
        car.iInsurance = 0;
        before = snapshot(s);
        assertFalse(w.garageInsure(car));
        assertEquals(before, snapshot(s));

        s.gold(100000);
        car.iParts[1][0] = 1099;                            // one more point would spill into the band digit
        before = snapshot(s);
        // Even with gold to spare the upgrade is refused, so a part's point limit is checked apart
        // from its price.
        assertFalse(w.garageUpgrade(car, 1));
        assertEquals(before, snapshot(s));
    }

    @Test
    public void anUpgradePastTheOnlinePrCapIsRefusedAndChangesNothing() {
        GameHost host = new GameHost().toMenu();
        SaveData s = GameActivity.mSaveGame;
        PlayerCar car = s.cars[0];
        s.gold(100000);
        // Sets the six installed parts so that the total ability lands exactly at the cap.
        for (int r = 0; r < 6; r++) car.iParts[r][0] = r < 2 ? 85 : 90;
        assertEquals(2880, car.iGetTotalAbility());         // car 0's cap: 2880 + 90 * 0
        String before = snapshot(s);
        assertFalse(host.world().garageUpgrade(car, 5));    // +1 PR
        assertEquals(before, snapshot(s));
        assertEquals(GameWorld.MODE_POPUP, host.world().g_iGameMode);
    }

    @Test
    public void coverPaysRepairsFirstAndSparePartsAreEquippedRecycledAndMade() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        SaveData s = GameActivity.mSaveGame;
        PlayerCar car = s.cars[0];
        car.iDamage[0] = 900;
        car.iDamage[2] = 300;
        car.iInsurance = 500;
        s.gold(1000);
        // 1200 damage against 500 cover: the cover pays first and gold pays the other 700, so 1000
        // gold leaves 300 and the cover reaches 0.
        assertTrue(w.garageRepair(car));
        assertEquals(300, s.gold());
        assertEquals(0, car.iInsurance);
        w.garageCheckCars();
        // The renewal flag is checked after garageCheckCars has gone over the cars.
        assertTrue(car.bNeedRenewInsurance);

        car.iParts[2][3] = 1540;                            // 40 points and a band bonus of 1 on speed
        car.calculateAbility();
        int speed = car.iAbility[1];
        // Equipping spare slot 3 of row 2 swaps it with the installed part: 1540 moves to slot 0,
        // the starter's 1 moves to slot 3, and speed rises by the 40 points.
        assertTrue(w.garageEquip(car, 2, 3));
        assertEquals(1540, car.iParts[2][0]);
        assertEquals(1, car.iParts[2][3]);
        assertEquals(speed + 40, car.iAbility[1]);
        // Recycling the swapped-out part empties its slot and gives one recycle coupon, which
        // manufacturing then spends.
        assertTrue(w.garageRecycle(car, 2, 3));
        assertEquals(0, car.iParts[2][3]);
        assertEquals(1, s.iCouponRecycle);
        assertTrue(w.garageManufacture(car, 2));
        assertEquals(0, s.iCouponRecycle);
        // The part made lands in spare slot 1, with a value from 10 up to but not including 50.
        assertTrue(car.iParts[2][1] >= 10 && car.iParts[2][1] < 50);
        assertEquals(1, s.iCountEquip);
        assertEquals(1, s.iCountManufacture);
    }

    /**
     * Joins gold, ruby, the recycle coupons and every counter, then for each car its stage, cover,
     * coupons, damage and all part slots, so two snapshots are equal only if none of these
     * changed.
     */
    static String snapshot(SaveData s) {
        StringBuilder b = new StringBuilder(s.gold() + "/" + s.ruby() + "/" + s.iCouponRecycle + "/" + s.iCountUpgrade + "/"
                + s.iCountEquip + "/" + s.iCountManufacture + "/" + s.iCountInsurance + "/" + s.iCountAssemble);
        for (PlayerCar c : s.cars)
            b.append('|').append(c.iStage).append(',').append(c.iInsurance).append(',').append(c.iCouponParts).append(',')
                    .append(c.iCouponStage).append(Arrays.toString(c.iDamage)).append(Arrays.deepToString(c.iParts));
        return b.toString();
    }
}
