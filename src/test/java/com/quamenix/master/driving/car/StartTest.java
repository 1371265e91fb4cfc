/*
 * Starts GameActivity through GameHost and checks several things. These are the loaded assets,
 * that a second start reads back the first start's save, the quit dialog, and that Back leads from
 * each menu screen back to the menu.
 */
package com.quamenix.master.driving.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start, navigation along Back's graph, and quitting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {

    @Test
    public void startLoadsEveryAssetAndShowsTheMenu() {
        GameHost host = new GameHost().toMenu();
        assertTrue(host.world().g_iLoadingState >= 100);
        assertNotNull(GameAssets.font);
        assertNotNull(GameAssets.objCars[19]);
        assertNotNull(GameAssets.texPassengers[0]);
        assertTrue(host.world().pads.m_ScreenPad[host.world().padMain[0]].isVisible);
    }

    @Test
    public void secondStartFindsTheSaveOfTheFirst() {
        GameHost first = new GameHost().toMenu();
        GameActivity.mSaveGame.gold(12345);
        int gold = GameActivity.mSaveGame.gold();
        // The first activity goes through its lifecycle down to destroy before the second start
        // reads the save.
        first.controller.pause().stop().destroy();

        // A new, empty SaveData, so the gold can only come back from what the first start stored.
        // Note that gold(12345) adds to the starting gold rather than setting it.
        GameActivity.mSaveGame = new SaveData();
        new GameHost().toMenu();
        assertEquals(gold, GameActivity.mSaveGame.gold());
    }

    @Test
    public void backOnTheMenuAsksToQuitAndYesEnds() {
        GameHost host = new GameHost().toMenu();
        host.back();
        assertEquals(GameWorld.MODE_QUIT, host.world().g_iGameMode);
        host.tapPad(host.world().padQuitNo);
        assertEquals(GameWorld.MODE_MENU, host.world().g_iGameMode);
        host.back();
        host.tapPad(host.world().padQuitYes);
        // Thirty frames are given for the quit to reach the activity before isFinishing is read.
        host.frames(30);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void everyMenuButtonOpensItsScreenAndBackReturns() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        int[] buttons = {w.padMain[0], w.padGarage, w.padCars, w.padMarket, w.padAssign, w.padStore, w.padOptions, w.padRefill};
        for (int pad : buttons) {
            host.tapPad(pad);
            int mode = w.g_iGameMode;
            assertTrue("pad " + pad + " left the menu", mode != GameWorld.MODE_MENU);
            // Presses Back until the menu, however deep the opened screen is. Two frames after
            // each press let the screen change settle.
            while (w.g_iGameMode != GameWorld.MODE_MENU) {
                host.back();
                host.frames(2);
            }
        }
    }
}
