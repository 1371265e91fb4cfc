package com.quamenix.master.driving.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quamenix.master.driving.car.hud.TouchControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Sign-in, achievements, saving, options, pause and the version check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class OptionsTest {
    @Before
    public void freshDevice() {
        GoogleSignIn.setSignedInForTest(false);
        FirebaseFirestore.reset();
        // Clears any version left behind; only the two version tests set one.
        FirebaseRemoteConfig.setValueForTest("iAppVersion", null);
        AchievementsClient.UNLOCKED.clear();
        GameActivity.bSignedIn = false;
        GameActivity.bConnecting = false;
        GameActivity.myName = "Player";
        GameActivity.myID = "ID";
        GameActivity.mSaveGame = new SaveData();
        System.setProperty("player.name", "Kim Racer");
    }

    @After
    public void leaveNoTrace() {
        // The same reset after the test, so static state changed here does not carry into the next
        // test.
        freshDevice();
        System.clearProperty("player.name");
    }

    // Waits out the start-up saves (market, assignments) so that only the options' own reach the save.
    static GameHost toOptions(GameHost host) {
        host.frames(30);
        host.tapPad(host.world().padOptions);
        assertEquals(GameWorld.MODE_OPTIONS, host.world().g_iGameMode);
        return host;
    }

    // The player answers the Google sign-in screen that the game opened: accept or back out.
    static void answerSignIn(GameHost host, boolean accept) {
        host.frames(30);
        // Takes the next activity started for a result and checks that it is the Google sign-in
        // intent before answering it.
        ShadowActivity.IntentForResult asked = shadowOf(host.activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in asked", asked);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", asked.intent.getAction());
        // Accepting returns OK with an empty intent; declining returns CANCELED with no data.
        shadowOf(host.activity).receiveResult(asked.intent, accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                accept ? new Intent() : null);
        host.frames(30);
    }

    @Test
    public void signInFromOptionsShowsTheNameAndAchievementsThenSignsOut() {
        GameHost host = new GameHost().toMenu();
        answerSignIn(host, false);                       // asked once after start-up: declined
        GameWorld w = toOptions(host).world();
        assertEquals("Not signed in", w.strOptionAccount());

        // padOption[7] signs in while signed out and signs out while signed in.
        host.tapPad(w.padOption[7]);                     // Sign in
        answerSignIn(host, true);
        assertTrue(GameActivity.bSignedIn);
        assertEquals("Kim Racer", w.strOptionAccount());

        GameActivity.mSaveGame.iCountTopRace = 1;        // progress behind "top racer"
        int gold = GameActivity.mSaveGame.gold();
        host.tapPad(w.padOption[1]);                     // any saved change runs unlockAchievements
        host.tapPad(w.padOption[8]);                     // Achievements
        host.frames(30);
        assertTrue(AchievementsClient.UNLOCKED.contains("achievement_top_racer"));
        // Unlocking top racer pays 10000 gold into the save.
        assertEquals(gold + 10000, GameActivity.mSaveGame.gold());
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
                shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());

        host.tapPad(w.padOption[7]);                     // Sign out
        host.frames(30);
        assertFalse(GameActivity.bSignedIn);
        assertEquals("Not signed in", w.strOptionAccount());
    }

    @Test
    public void soundAndMusicOffAreKeptAfterARestart() {
        GameHost host = toOptions(new GameHost().toMenu());
        assertTrue(GameAssets.music.isPlaying());        // the menu music
        // padOption[0] toggles the music; padOption[1] is tapped before the last toggle, so sound
        // and music both end disabled.
        host.tapPad(host.world().padOption[0]);
        assertFalse(GameAssets.music.isPlaying());
        host.tapPad(host.world().padOption[0]);
        assertTrue(GameAssets.music.isPlaying());
        host.tapPad(host.world().padOption[1]);
        host.tapPad(host.world().padOption[0]);
        host.frames(30);                                 // g_bNeedBackUp reaches SaveSettings
        assertFalse(host.world().g_bNeedBackUp);
        host.controller.pause().stop();                  // leaves and returns: the music stays off
        host.controller.restart().resume();
        // onSurfaceCreated is called again as the GL thread would after a resume, and the music
        // must still stay off.
        host.activity.onSurfaceCreated(host.gl, null);
        assertFalse(GameAssets.music.isPlaying());
        host.controller.pause().stop();                  // leaves; the process dies without onDestroy

        // A new SaveData and a new GameHost make the settings load from storage.
        GameActivity.mSaveGame = new SaveData();
        new GameHost().toMenu();
        assertTrue(GameActivity.mSaveGame.soundDisabled);
        assertTrue(GameActivity.mSaveGame.musicDisabled);
        assertFalse(GameAssets.music.isPlaying());
    }

    // Career chapter 1, stage 1, the first car, and the countdown waited out.
    static void toRace(GameHost host) {
        GameWorld w = host.world();
        host.tapPad(w.padMain[0]);
        host.tapPad(w.padChapter[0]);
        host.tapPad(w.padStage[0]);
        host.tapPad(w.padCarRace);
        assertTrue(host.describe(), host.until(() -> w.g_iGameMode == GameWorld.MODE_RACE, 600));
        host.frames(2);
    }

    @Test
    public void wheelToTheLeftMovesTheWheelPad() {
        GameHost host = toOptions(new GameHost().toMenu());
        GameWorld w = host.world();
        host.tapPad(w.padOption[2]);                     // tilt steering off: the wheel pad shows
        host.tapPad(w.padOption[3]);                     // wheel to the left
        host.back();
        toRace(host);
        TouchControl wheel = w.pads.getPadInfo(w.padWheel);
        assertTrue(wheel.isVisible);
        // Tap units are 800 wide, so an x below 400 is the left half: the wheel on the left, the
        // gas on the right.
        assertTrue(wheel.x < 400);
        assertTrue(w.pads.getPadInfo(w.padGas).x > 400);
    }

    @Test
    public void leavingDuringARaceComesBackPausedWithItsAssetsReloaded() {
        GameHost host = new GameHost().toMenu();
        toRace(host);
        host.controller.pause().stop();
        // Leaving in a race stops the music.
        assertFalse(GameAssets.music.isPlaying());
        host.controller.restart().resume();
        host.activity.onSurfaceCreated(host.gl, null);      // a new GL context after the pause
        assertTrue(GameAssets.music.isPlaying());
        // The new surface marks the menu assets invalidated; 60 frames reload them and leave the
        // race paused.
        assertTrue(GameAssets.menu.invalidated);
        host.frames(60);
        assertEquals(GameWorld.MODE_PAUSED, host.world().g_iGameMode);
        assertFalse(GameAssets.menu.invalidated);
        host.tapPad(host.world().padResume);
        // Resume returns straight to the race.
        assertEquals(GameWorld.MODE_RACE, host.world().g_iGameMode);
    }

    @Test
    public void aSaveMadeOnOneInstallLoadsOnAnother() {
        GameHost first = new GameHost().toMenu();
        answerSignIn(first, true);
        GameActivity.mSaveGame.iExp = 500;                  // the cloud keeps saves from 300 exp on
        first.tapPad(toOptions(first).world().padOption[3]);  // wheel to the left
        first.frames(30);
        first.controller.pause().stop();

        first.activity.getPreferences(0).edit().clear().commit();   // another device, same account
        GameActivity.mSaveGame = new SaveData();
        GoogleSignIn.setSignedInForTest(false);
        GameHost second = new GameHost().toMenu();
        // Before sign-in, the second device starts from nothing.
        assertEquals(0, GameActivity.mSaveGame.iExp);
        GameActivity.mSaveGame.soundDisabled = true;        // this device's own sound setting
        answerSignIn(second, true);
        assertEquals(500, GameActivity.mSaveGame.iExp);
        assertTrue(GameActivity.mSaveGame.bLeftWheel);
        // The cloud brings back the exp and the wheel side, while the device keeps its own sound
        // setting.
        assertTrue(GameActivity.mSaveGame.soundDisabled);
    }

    @Test
    public void aCloudSaveWithLessProgressDoesNotReplaceTheLocalOne() {
        SaveData cloud = new SaveData();
        cloud.iExp = 400;
        Map<String, Object> doc = new HashMap<>();
        doc.put("savedgame", cloud.toString());
        FirebaseFirestore.getInstance().collection("Users").document("localplayer01").set(doc);
        GameHost host = new GameHost().toMenu();
        GameActivity.mSaveGame.iExp = 900;
        answerSignIn(host, true);
        assertEquals(900, GameActivity.mSaveGame.iExp);
    }

    @Test
    public void aNewerVersionInRemoteConfigTellsThePlayerAndOpensTheStore() {
        // One above the app's verCode is a newer version: the game must show the toast and open
        // the store page for its own package.
        FirebaseRemoteConfig.setValueForTest("iAppVersion", (long) GameActivity.verCode + 1);
        GameHost host = new GameHost();
        // Five frames, with no wait for the menu, are enough for both.
        host.frames(5);
        assertEquals(host.activity.getString(R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion),
                ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=" + host.activity.getPackageName(),
                shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSameVersionSaysNothing() {
        FirebaseRemoteConfig.setValueForTest("iAppVersion", (long) GameActivity.verCode);
        GameHost host = new GameHost();
        host.frames(5);
        // An equal version shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void wheelSensitivityStopsAtFour() {
        GameHost host = toOptions(new GameHost().toMenu());
        // Five taps of padOption[5] end at 4, so the sensitivity does not go past that value.
        for (int i = 0; i < 5; i++) host.tapPad(host.world().padOption[5]);
        assertEquals(4, GameActivity.mSaveGame.iWheelSensitivity);
    }
}
