/*
 * A Robolectric test that plays through GameHost from the menu into a career time trial and on to
 * its result screen. It checks that the banner shows in menus and hides in a race. It also checks
 * that OK on the result raises an interstitial that is shown, closed and loaded again, with the
 * banner back on the stage list.
 */
package com.quamenix.master.driving.car;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.ulti.ads.InterAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Ads: the banner by mode, and the paced interstitial after a result, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdsTest {

    @Test
    public void bannerHidesInARaceAndTheResultShowsAPacedInterstitial() throws Exception {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        // The banner is attached later by the activity, so the test polls until it exists and is
        // visible.
        assertTrue(host.until(() -> banner(host) != null && banner(host).getVisibility() == View.VISIBLE, 60));

        GameActivity.mSaveGame.iCareerStar[0] = 1;           // stage 2, a time trial, is open
        // Main menu, first chapter, second stage, then the race pad.
        host.tapPad(w.padMain[0]);
        host.tapPad(w.padChapter[0]);
        host.tapPad(w.padStage[1]);
        host.tapPad(w.padCarRace);
        CareerRaceTest.await(host, GameWorld.MODE_RACE, 600);
        // While racing, the banner is hidden.
        assertTrue(host.until(() -> banner(host).getVisibility() == View.GONE, 60));
        CareerRaceTest.drive(host, w, false);               // full gas into the wall at the bend
        CareerRaceTest.await(host, GameWorld.MODE_RESULT, 600);

        // Interstitials come 180 s apart on GameActivity's clock (the real one), the first 30 s
        // after start: half a minute on, one is due.
        Field last = GameActivity.class.getDeclaredField("lastInterstitialTime");
        last.setAccessible(true);
        // The private field is pulled back 30 s by reflection, so the interval counts as already
        // passed.
        last.setLong(host.activity, last.getLong(host.activity) - 30000);
        // Taken before the tap, so a show stamps a time at or after this moment.
        long ok = System.currentTimeMillis();
        host.hold(w.padResultOk, true);
        host.frames(2);
        host.hold(w.padResultOk, false);
        // One more frame lets the world handle the released OK before the activity's timer acts on
        // the flag.
        host.activity.onDrawFrame(host.gl);                 // the OK, before GameActivity's timer runs
        assertTrue(w.g_bWantToInterstitial);
        CareerRaceTest.await(host, GameWorld.MODE_STAGES, 120);
        assertTrue(last.getLong(host.activity) >= ok);      // shown
        Field ad = GameActivity.class.getDeclaredField("interstitial");
        ad.setAccessible(true);
        assertTrue(((InterAds) ad.get(host.activity)).isLoaded());  // closed: the next one is asked for
        // Back on the stage list, the banner is visible again.
        assertTrue(host.until(() -> banner(host).getVisibility() == View.VISIBLE, 60));
    }

    // the banner once onTimer has attached it, or null
    static AdView banner(GameHost host) {
        // Scans the activity's frame layout for the first AdView child.
        for (int i = 0; i < host.activity.frameLayout.getChildCount(); i++)
            if (host.activity.frameLayout.getChildAt(i) instanceof AdView)
                return (AdView) host.activity.frameLayout.getChildAt(i);
        return null;
    }
}
