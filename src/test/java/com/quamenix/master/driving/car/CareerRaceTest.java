/*
 * Drives the career flow end to end through GameHost. Each test taps the menu, chapter and stage
 * pads, pays fuel for a race, and races by holding the gas while feeding accelerometer events,
 * then checks stars, gold, unlocks and counters in the static save read through save(). A restart
 * is a second GameHost, which must find the values the first activity left behind. drive and await
 * are the shared steps: one advances frames until the race mode ends, the other until a wanted
 * mode appears.
 */
package com.quamenix.master.driving.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quamenix.master.driving.car.hud.TouchControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The career race: menu, chapter, stage, car, the race driven with the pads and the
 * phone's tilt, and the result kept after a restart; then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CareerRaceTest {

    /**
     * Reads the static field at each call, so a test always sees the SaveData the running activity
     * holds at that moment, including after a restart.
     */
    static SaveData save() {
        return GameActivity.mSaveGame;
    }

    @Test
    public void firstStageIsDrivenWonAndKeptAfterARestart() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        // Fuel and gold are captured before any tap, so every later check is a difference from
        // this start: fuel drops by exactly RACE_FUEL once, and gold rises by the earnings and
        // then by them again for the video.
        int fuel = save().fuel(), gold = save().gold();
        // Stage index 1 must start locked, so the later unlock check proves that the win opened
        // it.
        assertFalse(w.bStageUnlocked(1));

        host.tapPad(w.padMain[0]);
        host.tapPad(w.padChapter[0]);
        host.tapPad(w.padStage[0]);
        // describe() is the failure message, listing the mode reached and the pads visible when
        // car select did not appear.
        assertEquals(host.describe(), GameWorld.MODE_CAR_SELECT, w.g_iGameMode);
        host.tapPad(w.padCarRace);
        // Fuel is charged on the car-race tap, before the race loads, so it is checked here rather
        // than after await.
        assertEquals(fuel - GameWorld.RACE_FUEL, save().fuel());
        // Up to 600 frames, ten seconds at 60 frames a second of Robolectric's clock, for the
        // countdown and loading to reach the race.
        await(host, GameWorld.MODE_RACE, 600);

        // stage 1 is the driving test: seat belt, engine, then D at the foot of the gear stick
        host.tapPad(w.padTestStep);
        host.tapPad(w.padTestStep);
        TouchControl gear = w.pads.getPadInfo(w.padGear);
        // szy is a half-height (describe prints y - szy to y + szy), so 0.75 szy below the centre
        // lands near the pad's lower edge, where D sits.
        host.tap(gear.x, gear.y + gear.szy * 0.75f);
        assertEquals(RaceSimulation.GEAR_D, w.map.player.iGear);
        // drive returns once the mode leaves MODE_RACE or 90 seconds of frames have passed, so
        // this check also fails on a timeout.
        drive(host, w, true);
        assertEquals(GameWorld.MODE_FINISH, w.g_iGameMode);
        await(host, GameWorld.MODE_RESULT, 600);

        // Stars are kept for the restart comparison, so they are read now, after the result screen
        // has applied them.
        int stars = save().iCareerStar[0];
        assertTrue(stars > 0);
        assertTrue(w.summary.iTotalEarnings > 0);
        assertEquals(gold + w.summary.iTotalEarnings, save().gold());
        assertTrue(w.bStageUnlocked(1));
        assertEquals(1, save().iMissionSuccess);
        // the bonus video pays the earnings once more, and no fuel
        assertTrue(host.until(() -> w.g_bVideoAvailable, 60));
        host.tapPad(w.padResultVideo);
        // Expected gold is the start plus the earnings twice: with 1000 gold and 150 earnings the
        // check waits for 1300.
        assertTrue(host.until(() -> save().gold() == gold + 2 * w.summary.iTotalEarnings, 60));
        assertEquals(fuel - GameWorld.RACE_FUEL, save().fuel());
        host.tapPad(w.padResultOk);
        await(host, GameWorld.MODE_STAGES, 120);
        // The restart below must not begin until the pending backup has been written and
        // g_bNeedBackUp is cleared.
        assertTrue(host.until(() -> !w.g_bNeedBackUp, 120));

        // A second GameHost starts a new activity in the same JVM. Its values must match what was
        // written; stage 1 stays open and stage 2 stays locked, because only one stage was won.
        GameHost again = new GameHost().toMenu();
        assertEquals(stars, save().iCareerStar[0]);
        assertEquals(gold + 2 * w.summary.iTotalEarnings, save().gold());
        assertEquals(fuel - GameWorld.RACE_FUEL, save().fuel());
        assertTrue(again.world().bStageUnlocked(1));
        assertFalse(again.world().bStageUnlocked(2));
    }

    @Test
    public void crashOrTimeOutPaysNoStarsAndKeepsTheNextStageLocked() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        save().iCareerStar[0] = 1;                  // stage 2, a time trial, is open
        int gold = save().gold();
        host.tapPad(w.padMain[0]);
        host.tapPad(w.padChapter[0]);
        host.tapPad(w.padStage[1]);
        host.tapPad(w.padCarRace);
        await(host, GameWorld.MODE_RACE, 600);

        // The first attempt must fail.
        drive(host, w, false);                      // full gas, no steering: the wall at the bend
        assertEquals(GameWorld.MODE_FAILED, w.g_iGameMode);
        // The crash comes first, so the reason must be FAIL_ACCIDENT, not the time limit.
        assertEquals(GameWorld.FAIL_ACCIDENT, w.g_iFailReason);
        await(host, GameWorld.MODE_RESULT, 600);
        // A failed race pays nothing: no star for the stage, no unlock of stage index 2 and no
        // gold, and one accident is counted.
        assertEquals(0, w.summary.iStar);
        assertEquals(0, save().iCareerStar[1]);
        assertFalse(w.bStageUnlocked(2));
        assertEquals(gold, save().gold());
        assertEquals(1, save().iAccident);

        host.tapPad(w.padResultRetry);              // again, standing on the brake
        await(host, GameWorld.MODE_RACE, 600);
        // hold draws no frame; until then draws up to 3600 frames, a minute at 60 a second, while
        // the stage clock runs out with the car standing.
        host.hold(w.padBrake, true);
        assertTrue(host.until(() -> w.g_iGameMode != GameWorld.MODE_RACE, 60 * 60));
        assertEquals(GameWorld.FAIL_TIME, w.g_iFailReason);
        await(host, GameWorld.MODE_RESULT, 600);
        assertEquals(0, save().iCareerStar[1]);
        assertFalse(w.bStageUnlocked(2));
        assertEquals(gold, save().gold());
        // Neither attempt succeeded, so the mission success count, which rises to 1 in the first
        // test, stays 0.
        assertEquals(0, save().iMissionSuccess);
    }

    @Test
    public void tooLittleFuelOpensTheRefillScreen() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        host.tapPad(w.padMain[0]);
        host.tapPad(w.padChapter[0]);
        // A tap on a locked stage leaves the game on the stage list.
        host.tapPad(w.padStage[1]);                 // locked
        assertEquals(GameWorld.MODE_STAGES, w.g_iGameMode);

        // fuel(int) adds a delta, so passing RACE_FUEL - 1 - fuel leaves exactly one short of a
        // race: with 10 fuel and a RACE_FUEL of 5 it passes -6 and leaves 4.
        save().fuel(GameWorld.RACE_FUEL - 1 - save().fuel());
        host.tapPad(w.padStage[0]);
        // With too little fuel, the stage tap opens the refill screen and charges nothing.
        assertEquals(GameWorld.MODE_REFILL, w.g_iGameMode);
        assertEquals(GameWorld.RACE_FUEL - 1, save().fuel());
        host.back();
        assertEquals(GameWorld.MODE_STAGES, w.g_iGameMode);
    }

    // Holds the gas pad until the race ends; with bSteer, tilts the phone toward the middle of
    // the road two pieces ahead, as a driver follows the road.
    static void drive(GameHost host, GameWorld w, boolean bSteer) {
        // The accelerometer is added to the shadow SensorManager before SetAccelListener, so the
        // game's registration finds a sensor to listen to.
        SensorManager sm = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        w.SetAccelListener(host.activity);
        // The gas stays held for the whole loop; only the tilt changes from frame to frame.
        host.hold(w.padGas, true);
        RaceSimulation m = w.map;
        // At most 60 x 90 frames, a minute and a half. The loop stops as soon as the mode leaves
        // MODE_RACE, so the finish or failure frame is the last one driven.
        for (int i = 0; i < 60 * 90 && w.g_iGameMode == GameWorld.MODE_RACE; i++) {
            float tilt = 0;
            if (bSteer) {
                // Aims at the midpoint of road pieces iRoad + 2 and iRoad + 3, so roads must reach
                // at least one piece beyond iRoad + 3 or the index throws.
                int t = m.player.iRoad + 2;
                float tx = (m.roads[t].x + m.roads[t + 1].x) / 2, ty = (m.roads[t].y + m.roads[t + 1].y) / 2;
                // atan2 of the x offset against the inverted y offset gives the heading in
                // degrees, 0 pointing toward smaller y and 90 toward larger x; subtracting the
                // car's angle leaves the turn still needed.
                float err = (float) Math.toDegrees(Math.atan2(tx - m.player.rec.center.x, m.player.rec.center.y - ty))
                        - m.player.rec.angle;
                while (err > 180) err -= 360;
                while (err < -180) err += 360;
                // The wrap above keeps the error within -180..180, so a target just across the
                // seam steers the short way (350 becomes -10). The error is then scaled by 0.05,
                // divided by TILT_GAIN and clamped to -1..1.
                tilt = Math.max(-1, Math.min(1, err * 0.05f / GameWorld.TILT_GAIN));
            }
            // The tilt goes out on the accelerometer's y axis times 9.81 m/s², so a full tilt of 1
            // reads as all of gravity on that axis.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accel).setValues(new float[]{0, tilt * 9.81f, 0}).build());
            host.frames(1);
        }
        // Lifts the gas so that a retry or a later race does not start with it held.
        host.hold(w.padGas, false);
    }

    // Draws frames until the mode is on screen with its pads.
    static void await(GameHost host, int mode, int maxFrames) {
        // The failure message is describe(), the mode reached and the pads then visible; the extra
        // frame lets the new mode lay out its pads before a test taps one.
        assertTrue(host.describe(), host.until(() -> host.world().g_iGameMode == mode, maxFrames));
        host.frames(1);
    }
}
