/*
 * Plays the lab, the top race, the taxi and the championship from the menu through GameHost. It
 * checks what each mode leaves in GameActivity.mSaveGame, and checks it again after a new start.
 * The static helpers do the playing: race taps a start pad and waits for MODE_RACE, then hands
 * over to drive. Each frame, drive hides the traffic and uses place to set the car on the next
 * road piece, or in a taxi on the stop that taxiStop picks, until the mode changes. restart waits
 * for g_bNeedBackUp to clear before starting over, so the save read back is the one just written.
 * Modes are opened by setting the save, except in the last test, which earns the opening.
 */
package com.quamenix.master.driving.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;
import com.quamenix.master.driving.car.hud.CarRankEntry;
import com.quamenix.master.driving.car.hud.CarState;
import com.quamenix.master.driving.car.hud.TrafficCar;
import com.quamenix.master.driving.car.hud.TrafficSlot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import lib.engine.core.geom.HitRect;
import lib.engine.core.math.AngleMath;

/**
 * The lab, the top race and its leaderboard, the taxi and the championship, each opened,
 * raced from the menu to its result and kept after a restart; and the rule that opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RaceModesTest {

    /**
     * Read on every call instead of being held in a field, so each assertion sees whatever object
     * GameActivity.mSaveGame holds at that moment, also after restart.
     */
    static SaveData save() {
        return GameActivity.mSaveGame;
    }

    /**
     * Sign-in, the leaderboard scores and the loaded board rows are static, and without this reset
     * they would carry into the next test.
     */
    @After
    public void signOut() {
        GoogleSignIn.setSignedInForTest(false);
        LeaderboardsClient.resetForTest();
        Arrays.fill(GameAssets.gpTopRaces, null);
        GameAssets.gpMyTopRace = null;
    }

    @Test
    public void labStagePassedOpensTheNextAndIsKeptAfterARestart() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        save().bOpenLab = true;
        host.tapPad(w.padMain[1]);
        host.tapPad(w.padLabCard[1]);               // car 1: not owned
        assertEquals(GameWorld.MODE_POPUP, w.g_iGameMode);
        host.tapPad(w.padPopupOk);
        // Car 0 opens its stage list. The tap on stage 2 that follows leaves the game on that
        // list, because only stage 1 is open.
        host.tapPad(w.padLabCard[0]);
        host.tapPad(w.padLabCard[1]);               // stage 2: locked
        assertEquals(GameWorld.MODE_LAB_STAGES, w.g_iGameMode);
        host.tapPad(w.padLabCard[0]);
        assertEquals(GameWorld.MODE_LAB_INFO, w.g_iGameMode);
        race(host, w.padModeStart);
        assertEquals(RaceSimulation.RACE_LAB, w.map.g_iRaceType);
        // Passing the first stage of car 0 sets iLabUnlocked[0] to 1. After the restart,
        // bLabStageOpen opens index 1 but not index 2.
        assertEquals(1, save().iLabUnlocked[0]);
        host.tapPad(w.padResultOk);
        await(host, GameWorld.MODE_LAB_STAGES);

        GameWorld again = restart(host).world();
        assertEquals(1, save().iLabUnlocked[0]);
        assertTrue(again.bLabStageOpen(0, 1));
        assertFalse(again.bLabStageOpen(0, 2));
    }

    @Test
    public void topRaceTimeIsKeptPerCarAndTopsTheLeaderboardWithTheOwnRow() {
        GoogleSignIn.setSignedInForTest(true);
        String board = "leaderboard_top_race";
        // Thirty other rows, scored 60000 to 89000 in steps of 1000, so the board holds more rows
        // than the 25 that are loaded first.
        for (int i = 0; i < 30; i++)
            LeaderboardsClient.submitScoreForTest(board, "other" + i, "Other " + i, 60000 + i * 1000, "0-3");
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        host.frames(90);                            // signed in, the first 25 rows loaded
        assertTrue(GameActivity.bSignedIn);
        save().bOpenTopRacer = true;
        host.tapPad(w.padMain[2]);
        host.tapPad(w.padModeStart);
        race(host, w.padCarRace);
        PlayerCar car = save().cars[0];
        assertTrue(car.iRecord > 0);
        assertEquals(car.iRecord, w.g_iTopRaceTime);
        // iRecords holds split times with the full record at index 15. Index 0 is positive and
        // below index 14, so the splits grow along the course.
        assertEquals(car.iRecord, car.iRecords[15]);
        assertTrue(car.iRecords[0] > 0 && car.iRecords[0] < car.iRecords[14]);
        assertEquals(w.map.player.iPR, car.iRecordPR);
        assertEquals(1, save().iCountTopRace);
        // Copied now, so the saved splits can be compared after the restart with the exact values
        // this race stored.
        int[] splits = car.iRecords.clone();
        host.tapPad(w.padResultOk);
        await(host, GameWorld.MODE_TOP_RACE);

        host.tapPad(w.padTopBoard);
        assertEquals(GameWorld.MODE_TOP_BOARD, w.g_iGameMode);
        assertTrue(host.until(() -> GameAssets.gpMyTopRace != null && GameAssets.gpTopRaces[0] != null
                && "Player".equals(GameAssets.gpTopRaces[0].name), 120));
        CarRankEntry me = GameAssets.gpMyTopRace;
        assertEquals(1, me.rank);
        // The board receives the record times ten: a record of 4321 is sent as 43210.
        assertEquals(car.iRecord * 10, me.score);
        assertEquals(0, me.carID);
        assertEquals(GameWorld.iCountryIndex(w.g_strCountry), me.country);
        // Only 25 rows are loaded at first. Three taps down reach their end, which loads the rest:
        // 30 other rows plus the player's own row, 31 in all.
        assertEquals(25, w.topRace.maxindex);
        for (int i = 0; i < 3; i++) host.tapPad(w.padBoardDown);   // to the end of the 25 loaded
        assertTrue(host.until(() -> w.topRace.maxindex == 31, 120));

        restart(host);
        car = save().cars[0];
        assertEquals(splits[15], car.iRecord);
        assertArrayEquals(splits, car.iRecords);
        assertEquals(1, save().iCountTopRace);
    }

    @Test
    public void taxiFaresAndPassengersAreKeptAfterARestart() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        save().bOpenTaxi = true;
        int gold = save().gold();
        host.tapPad(w.padMain[4]);
        host.tapPad(w.padModeStart);
        host.back();                                // Back from the car select: the taxi screen
        assertEquals(GameWorld.MODE_TAXI, w.g_iGameMode);
        host.tapPad(w.padModeStart);
        race(host, w.padCarRace);
        RaceSimulation m = w.map;
        assertTrue(m.iPassengers > 0);
        assertEquals(m.iPassengers, save().iTaxiPassenger);
        assertEquals(m.iTaxiFare, save().iTaxiFare);
        assertEquals(m.iTaxiMeter, save().iTaxiDistance);
        // Checked with at least rather than equals, because the fare is added to gold alongside
        // whatever else the result may pay.
        assertTrue(save().gold() >= gold + m.iTaxiFare);
        host.tapPad(w.padResultOk);
        await(host, GameWorld.MODE_TAXI);

        // The old host's w.map is still used after the restart, so the saved passengers, fare and
        // distance must equal this one race's values.
        restart(host);
        assertEquals(m.iPassengers, save().iTaxiPassenger);
        assertEquals(m.iTaxiFare, save().iTaxiFare);
        assertEquals(m.iTaxiMeter, save().iTaxiDistance);
    }

    @Test
    public void championshipPlaceIsKeptAsTheBestAfterARestart() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        save().bOpenChampionship = true;
        host.tapPad(w.padMain[5]);
        host.tapPad(w.padModeStart);
        race(host, w.padCarRace);
        // Place is counted from iPosRank: with CHAMPION_CARS cars, an iPosRank of CHAMPION_CARS -
        // 1 is first place.
        int place = GameWorld.CHAMPION_CARS - w.map.iPosRank;
        assertEquals(1, place);                     // the grid passed, standing still
        assertEquals(1, save().iChampionTry);
        assertEquals(1, save().iChampionComplete);
        assertEquals(place, save().iChampionBest);
        host.tapPad(w.padResultOk);
        await(host, GameWorld.MODE_CHAMPIONSHIP);

        restart(host);
        assertEquals(1, save().iChampionTry);
        assertEquals(1, save().iChampionComplete);
        assertEquals(place, save().iChampionBest);
    }

    @Test
    public void modesStayShutUntilTheLevelReachesThem() {
        GameHost host = new GameHost().toMenu();
        GameWorld w = host.world();
        // On a new save, pads 1 to 5 (lab, top race, tournament, taxi, championship) all leave the
        // game on the menu.
        for (int k = 1; k < 6; k++) {
            host.tapPad(w.padMain[k]);
            assertEquals("feature " + k, GameWorld.MODE_MENU, w.g_iGameMode);
        }
        // a career stage won from just under level 2 opens the lab, and only the lab
        save().iCareerStar[0] = 1;
        // One point under EXP_TABLE[1], so the experience the stage pays takes the player to level
        // 2.
        save().iExp = GameWorld.EXP_TABLE[1] - 1;
        host.tapPad(w.padMain[0]);
        host.tapPad(w.padChapter[0]);
        host.tapPad(w.padStage[1]);
        race(host, w.padCarRace);
        assertTrue(save().bOpenLab);
        assertFalse(save().bOpenTopRacer || save().bOpenTournament || save().bOpenTaxi || save().bOpenChampionship);
        assertEquals("Lab", w.g_strOpened);
        // The level-up screen comes before the result and needs its own OK.
        host.tapPad(w.padLevelOk);
        host.tapPad(w.padResultOk);
        await(host, GameWorld.MODE_STAGES);
        // Two Backs lead from the stage list to the menu. Top race, still closed at level 2, keeps
        // the menu, while the newly opened lab leads to MODE_LAB_CARS.
        host.back();
        host.back();
        host.tapPad(w.padMain[2]);
        assertEquals(GameWorld.MODE_MENU, w.g_iGameMode);
        host.tapPad(w.padMain[1]);
        assertEquals(GameWorld.MODE_LAB_CARS, w.g_iGameMode);
    }

    // Taps the pad that starts the race, then drives it to its result (23 or 31 over it).
    static void race(GameHost host, int startPad) {
        GameWorld w = host.world();
        host.tapPad(startPad);
        await(host, GameWorld.MODE_RACE);
        drive(host);
        // drive also stops after its frame limit, so only MODE_FINISH counts as done. On failure,
        // describe() shows the screen that was reached instead.
        assertEquals(host.describe(), GameWorld.MODE_FINISH, w.g_iGameMode);
        // The finish screen moves on by itself to the result or to level-up, within 600 frames.
        assertTrue(host.until(() -> w.g_iGameMode == GameWorld.MODE_RESULT || w.g_iGameMode == GameWorld.MODE_LEVEL_UP, 600));
        host.frames(2);
    }

    // A driver who never misses a line: the car goes one road piece a frame down the middle of
    // the road with the traffic out of its way, and a taxi pulls in where a passenger waits or
    // wants to go.
    static void drive(GameHost host) {
        GameWorld w = host.world();
        RaceSimulation m = w.map;
        // At most 3600 frames, so a race that never ends fails on the assertion in race instead of
        // hanging.
        for (int i = 0; i < 60 * 60 && w.g_iGameMode == GameWorld.MODE_RACE; i++) {
            // Done inside the loop, so cars that appear during the race are hidden too.
            for (TrafficCar c : m.aicars) c.bVisible = false;
            HitRect stop = m.g_iRaceType == RaceSimulation.RACE_TAXI ? taxiStop(m) : null;
            if (stop != null) {
                place(m.player, stop.center.x, stop.center.y, stop.angle);
            } else {
                RoadPiece r = m.roads[m.player.iRoad + 1];
                place(m.player, r.x, r.y, r.angle);
            }
            host.frames(1);
        }
    }

    // The car at rest with its rectangle there (RaceSimulation moves m_x, m_y; the rectangle is
    // m_pitch ahead of them).
    static void place(CarState p, float x, float y, float angle) {
        p.setPos(x, y, angle);
        // The centre is set m_pitch behind the rectangle along the heading. At angle 0 with
        // m_pitch 10, the point (x, y) gives m_x = x and m_y = y + 10.
        p.m_x = x - p.m_pitch * AngleMath.sin(angle);
        p.m_y = y + p.m_pitch * AngleMath.cos(angle);
        // Zero velocity, so the simulation adds no movement of its own before the next call to
        // place.
        p.velocity.set(0, 0);
    }

    static HitRect taxiStop(RaceSimulation m) {
        if (m.iCurPassenger >= 0) {
            TrafficSlot p = m.passengers[m.iCurPassenger];
            // With a passenger aboard, the car stops at that passenger's rectangle once its road
            // piece is at most one ahead. Until then, null lets drive follow the road.
            return p.iRoad <= m.player.iRoad + 1 ? p.rec : null;
        }
        for (TrafficSlot p : m.passengers)
            if (p.bVisible && !p.bNearMissed && Math.abs(p.iRoad - m.player.iRoad) <= 1) return p.rec;
        return null;
    }

    static void await(GameHost host, int mode) {
        // describe() is the failure message, so a timeout shows the screen that was reached.
        assertTrue(host.describe(), host.until(() -> host.world().g_iGameMode == mode, 600));
        host.frames(1);
    }

    // The game started again once the save is written.
    static GameHost restart(GameHost host) {
        // g_bNeedBackUp clears once the save is written. Starting over before then would read the
        // older save.
        assertTrue(host.until(() -> !host.world().g_bNeedBackUp, 120));
        GameHost again = new GameHost().toMenu();
        assertNotNull(again.world());
        return again;
    }
}
