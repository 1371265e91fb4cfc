/*
 * Plays the store, market, assignments, tournament boxes and fuel refill through GameHost pads,
 * and checks the resources in GameActivity.mSaveGame. start must come first in each test, because
 * it sets the host field that every helper reads. toStoreItem then walks from the menu to one
 * store item. The calls gold(n), ruby(n) and fuel(n) add n, which the tests use both to grant
 * resources and to bring a value to an exact amount. The billing and sign-in answers come from
 * static flags that the @After method clears.
 */
package com.quamenix.master.driving.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.quamenix.master.driving.car.hud.Assignment;
import com.quamenix.master.driving.car.hud.EggSlot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Store, market, assignments, boxes and fuel, played through the pads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StoreTest {
    /**
     * Set by start; w() and toStoreItem read it, so they fail if called before start.
     */
    GameHost host;

    @After
    public void signOut() {
        GoogleSignIn.setSignedInForTest(false);
        BillingClient.setNextPurchaseSucceedsForTest(false);
    }

    GameWorld w() {
        return host.world();
    }

    SaveData save() {
        return GameActivity.mSaveGame;
    }

    GameHost start() {
        host = new GameHost().toMenu();
        host.frames(30);                            // first timer ticks: market, assignments, sign-in
        return host;
    }

    void toStoreItem(int tab, int item) {
        host.tapPad(w().padStore);
        host.tapPad(w().padStoreTab[tab]);
        host.tapPad(w().padStoreItem[item]);
        assertEquals(host.describe(), GameWorld.MODE_STORE_ITEM, w().g_iGameMode);
    }

    @Test
    public void buyPackageWithRuby() {
        start();
        int ruby = save().ruby();
        // Added on top, and package 1 costs exactly 200, so ruby returns to its earlier value.
        save().ruby(200);
        int gold = save().gold(), coupons = save().cars[1].iCouponParts;
        toStoreItem(2, 1);                          // package 1: 200 ruby
        host.tapPad(w().padBuy);
        assertEquals(GameWorld.MODE_STORE, w().g_iGameMode);
        assertEquals(ruby, save().ruby());
        assertEquals(gold + 60000, save().gold());
        assertEquals(coupons + 20, save().cars[1].iCouponParts);
        host.back();
        assertEquals(GameWorld.MODE_MENU, w().g_iGameMode);
    }

    @Test
    public void rubyPackIsChargedOnlyWhenPaid() {
        GoogleSignIn.setSignedInForTest(true);
        start();
        assertTrue(host.until(() -> GameActivity.bSignedIn, 120));
        int ruby = save().ruby();
        toStoreItem(1, 1);                          // 120 ruby
        host.tapPad(w().padBuy);
        host.frames(60);
        // A refused purchase leaves no request pending and credits nothing.
        assertEquals(0, w().g_iRequestPurchase);
        assertEquals(ruby, save().ruby());          // the stand-in answers unpaid
        assertEquals(0, save().iBoughtRuby);

        BillingClient.setNextPurchaseSucceedsForTest(true);
        // The flow starts again from the item. The flag armed above pays for this one purchase
        // only.
        host.tapPad(w().padStoreItem[1]);
        host.tapPad(w().padBuy);
        assertTrue(host.until(() -> save().ruby() == ruby + 120, 120));
        // Sixty more frames after the credit show that the purchase is not credited a second time.
        host.frames(60);
        assertEquals(ruby + 120, save().ruby());    // credited once
        assertEquals(120, save().iBoughtRuby);
    }

    @Test
    public void buyMarketGoodWithGold() {
        start();
        RewardItem2 g = save().market.goods[0];
        g.iType = RewardItem2.ITEM_COUPON_PARTS;
        g.iCar = 3;
        g.iQuantity = 2;
        g.iPrice = 6000;
        // Whatever gold g there was, adding 10000 - g leaves 10000. The 6000 price then leaves
        // 4000.
        save().gold(10000 - save().gold());
        w().g_bNotificationMarket = true;
        host.tapPad(w().padMarket);
        assertFalse(w().g_bNotificationMarket);
        host.tapPad(w().padStoreItem[0]);
        host.tapPad(w().padBuy);
        assertEquals(GameWorld.MODE_MARKET, w().g_iGameMode);
        assertEquals(4000, save().gold());
        assertEquals(2, save().cars[3].iCouponParts);
        assertEquals(-1, g.iType);                  // spent
        // Tapping the spent slot opens nothing, and the market stays on screen.
        host.tapPad(w().padStoreItem[0]);
        assertEquals(GameWorld.MODE_MARKET, w().g_iGameMode);
    }

    @Test
    public void claimAssignmentOnce() {
        start();
        Assignment a = save().assign.assigns[3];
        a.iCountCompleted = 4;
        host.tapPad(w().padAssign);
        int gold = save().gold();
        host.tapPad(w().padClaim[3]);
        assertEquals(gold, save().gold());          // 4 of 5: not finished
        // The fifth completion finishes assignment 3, so the claim pays 2000 gold. The third tap
        // pays nothing more, because bReceived is set.
        w().countAssignment(3, 1);
        host.tapPad(w().padClaim[3]);
        assertEquals(gold + 2000, save().gold());
        assertTrue(a.bReceived);
        host.tapPad(w().padClaim[3]);
        assertEquals(gold + 2000, save().gold());
        // Claiming counts one completion toward assignment 11.
        assertEquals(1, save().assign.assigns[11].iCountCompleted);
    }

    @Test
    public void openBoxAfterItsTime() {
        start();
        save().bOpenTournament = true;
        save().multiInventory.insertBox(0);
        host.tapPad(w().padMain[3]);
        assertEquals(GameWorld.MODE_LOBBY, w().g_iGameMode);
        EggSlot box = save().multiInventory.boxes[0];
        // The first tap starts the opening; a second tap before the time is up changes nothing.
        host.tapPad(w().padBox[0]);
        assertEquals(EggSlot.DEF_EGGSTAGE_OPENING, box.iState);
        host.tapPad(w().padBox[0]);
        assertEquals(EggSlot.DEF_EGGSTAGE_OPENING, box.iState);   // not yet
        box.lStartTime -= 901;                      // a 15-minute box, 15 minutes later
        // The notification shows the box is ready, and opening the box clears it.
        assertTrue(host.until(() -> w().g_bNotificationTournament, 60));
        int owned = owned();
        host.tapPad(w().padBox[0]);
        assertEquals(GameWorld.MODE_POPUP, w().g_iGameMode);
        assertEquals(EggSlot.DEF_EGGSTAGE_EMPTY, box.iState);
        assertFalse(w().g_bNotificationTournament);
        assertTrue(owned() > owned);
    }

    // coupons and inventory parts over all cars
    int owned() {
        // Counts coupons, then each non-zero part in rows 0 to 5 and columns 1 to 8; column 0 is
        // never counted.
        int n = 0;
        for (PlayerCar c : save().cars) {
            n += c.iCouponParts + c.iCouponStage;
            for (int r = 0; r < 6; r++)
                for (int k = 1; k < 9; k++)
                    if (c.iParts[r][k] != 0) n++;
        }
        return n;
    }

    @Test
    public void watchVideoForFuel() {
        start();
        // Takes 5 fuel away, so the refill screen has something to top up.
        save().fuel(-5);
        host.tapPad(w().padRefill);
        assertEquals(GameWorld.MODE_REFILL, w().g_iGameMode);
        assertTrue(host.until(() -> w().g_bVideoAvailable, 60));
        host.tapPad(w().padVideo);
        // The reward arrives some frames after the tap. The 30 extra frames show it is not paid
        // twice.
        assertTrue(host.until(() -> save().fuel() == 8, 60));
        host.frames(30);
        assertEquals(8, save().fuel());
    }

    // ---- rules ----

    @Test
    public void packageWithoutEnoughRubyIsRefused() {
        start();
        // One short of the 100-ruby package; the check below shows that a new save holds no ruby
        // here.
        save().ruby(99);
        int gold = save().gold();
        toStoreItem(2, 0);                          // 100 ruby
        host.tapPad(w().padBuy);
        assertEquals(GameWorld.MODE_POPUP, w().g_iGameMode);
        assertEquals(99, save().ruby());
        assertEquals(gold, save().gold());
        assertEquals(0, save().cars[0].iCouponParts);
        host.tapPad(w().padPopupOk);
        assertEquals(GameWorld.MODE_STORE, w().g_iGameMode);
    }

    @Test
    public void rubyGoodWithoutEnoughRubyIsRefused() {
        start();
        RewardItem2 g = save().market.goods[2];
        g.iType = RewardItem2.ITEM_PART;
        g.iCar = 0;
        g.iPart = 2;
        g.iAbility = 35;
        // A negative price is paid in ruby: -200 costs 200 ruby and no gold, as the checks show.
        g.iPrice = -200;
        save().ruby(199);
        save().gold(100000);
        host.tapPad(w().padMarket);
        host.tapPad(w().padStoreItem[2]);
        host.tapPad(w().padBuy);
        assertEquals(GameWorld.MODE_POPUP, w().g_iGameMode);
        assertEquals(199, save().ruby());
        assertEquals(100000, save().gold());
        assertEquals(0, save().cars[0].iParts[2][1]);
        assertEquals(RewardItem2.ITEM_PART, g.iType);
        // One more ruby makes exactly 200, so the same good now sells and leaves 0.
        save().ruby(1);
        host.tapPad(w().padPopupOk);
        host.tapPad(w().padStoreItem[2]);
        host.tapPad(w().padBuy);
        assertEquals(0, save().ruby());
        assertEquals(35, save().cars[0].iParts[2][1]);
    }

    @Test
    public void freeBoxOncePerPeriod() {
        start();
        save().bOpenTournament = true;
        host.tapPad(w().padMain[3]);
        host.tapPad(w().padFreeBox);
        // The free box fills slot 0. A second tap within FREE_BOX_PERIOD leaves slot 1 empty, and
        // moving lLastFreeBoxTime back one period lets the next tap fill it.
        assertEquals(EggSlot.DEF_EGGSTAGE_WAITING, save().multiInventory.boxes[0].iState);
        host.tapPad(w().padFreeBox);
        assertEquals(EggSlot.DEF_EGGSTAGE_EMPTY, save().multiInventory.boxes[1].iState);
        save().lLastFreeBoxTime -= GameWorld.FREE_BOX_PERIOD;
        host.tapPad(w().padFreeBox);
        assertEquals(EggSlot.DEF_EGGSTAGE_WAITING, save().multiInventory.boxes[1].iState);
    }
}
