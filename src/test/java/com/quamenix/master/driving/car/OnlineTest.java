package com.quamenix.master.driving.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The online match: two GameActivity instances in one JVM, over the realtime database
 * stand-in. They share the static save (mSaveGame) and player (myID, myName: the last sign-in
 * sets them), so each one's win or loss moves the same counts; each keeps its own room, role
 * and GameWorld.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class OnlineTest {
    /**
     * Set by matchAndStart or by the test itself; both and untilBoth draw frames on each, so both
     * must be set before either is called.
     */
    GameHost a, b;

    @Before
    public void signIn() {
        // Every test starts with an empty database, so no room left from an earlier test can be
        // joined.
        FirebaseDatabase.reset();
        GoogleSignIn.setSignedInForTest(true);
    }

    @After
    public void signOut() {
        GoogleSignIn.setSignedInForTest(false);
        // Removes what device() set, so the next test starts without these ids.
        System.clearProperty("player.id");
        System.clearProperty("player.name");
    }

    // A player's device: the stand-in's player id and name, then the game up to its menu, signed in.
    static GameHost device(String id, String name) {
        System.setProperty("player.id", id);
        System.setProperty("player.name", name);
        GameHost h = new GameHost().toMenu();
        // 90 frames, a second and a half, after the menu, for the sign-in to settle before any
        // tap.
        h.frames(90);
        return h;
    }

    static int mode(GameHost h) {
        return h.world().g_iGameMode;
    }

    void both(int n) {
        // A condition that is never true draws exactly n frames on each device.
        untilBoth(() -> false, n);
    }

    boolean untilBoth(BooleanSupplier c, int max) {
        // The condition is checked before every round and once after the last, so a limit of 0
        // still reports the current state.
        for (int i = 0; i < max && !c.getAsBoolean(); i++) {
            a.frames(1);
            b.frames(1);
        }
        return c.getAsBoolean();
    }

    // Both open the lobby; a presses quick match and waits in its room, then b presses and joins.
    void matchAndStart() {
        a = device("racer00001", "Anna");
        b = device("racer00002", "Ben");
        // Set on the shared save, so both devices can open the lobby.
        GameActivity.mSaveGame.bOpenTournament = true;
        a.tapPad(a.world().padMain[3]);
        b.tapPad(b.world().padMain[3]);
        a.tapPad(a.world().padQuickMatch);
        // a must be waiting in its room (gameState 1) before b searches; the 30 frames after that
        // let the room settle.
        assertTrue(untilBoth(() -> a.world().gameState == 1, 60));
        both(30);
        b.tapPad(b.world().padQuickMatch);
        // Up to 600 frames for both devices to reach the race; the message shows both screens if
        // they don't.
        assertTrue(a.describe() + " / " + b.describe(), untilBoth(() -> mode(a) == GameWorld.MODE_ONLINE_RACE && mode(b) == GameWorld.MODE_ONLINE_RACE, 600));
        both(2);                                        // the race is prepared, then its pads are switched
    }

    @Test
    public void quickMatchRaceAndEachSeesItsResult() throws InterruptedException {
        matchAndStart();
        SaveData s = GameActivity.mSaveGame;
        // Read after the match starts; both devices write to this one save, so one win and one
        // loss are both expected.
        int rating = s.rating(), wins = s.iWin, losses = s.iLose;
        assertEquals("Ben", a.world().map.opponent.cName);     // the last sign-in named both
        // The two worlds must hold the same seed, taken from their common room.
        assertEquals(a.world().map.infoOnline.iRandomSeed, b.world().map.infoOnline.iRandomSeed);
        // a floors the gas and never steers: off the road at the first bend (or b, parked, is hit)
        a.hold(a.world().padGas, true);
        // Up to 3000 frames, 50 seconds, for both result screens.
        assertTrue(a.describe(), untilBoth(() -> mode(a) == GameWorld.MODE_ONLINE_RESULT && mode(b) == GameWorld.MODE_ONLINE_RESULT, 3000));
        a.hold(a.world().padGas, false);
        assertEquals(a.world().map.player.fRoad, b.world().map.opponent.fRoad, 1);  // a's moves ("U") on b
        // Which side loses is not fixed, since a may leave the road or hit b, so the loser is read
        // from a's result and the winner is the other world.
        GameWorld lost = a.world().iOnlineResult == GameWorld.ONLINE_LOSE ? a.world() : b.world();
        GameWorld won = lost == a.world() ? b.world() : a.world();
        assertTrue(lost.g_iFailReason != GameWorld.FAIL_NONE);
        assertEquals(GameWorld.ONLINE_WIN, won.iOnlineResult);
        assertEquals(2, won.g_iResponseFromOpponent);           // the loser's "O N"
        // Ten more frames for both devices to apply their outcome to the shared save.
        both(10);
        assertEquals(wins + 1, s.iWin);
        assertEquals(losses + 1, s.iLose);
        assertEquals(GameWorld.RATING_WIN, won.iOnlineRatingChange);
        // The shared rating moved by both changes: 1000 with +20 for the win and -15 for the loss
        // becomes 1005.
        assertEquals(rating + won.iOnlineRatingChange + lost.iOnlineRatingChange, s.rating());
        assertTrue(won.iOnlineBoxType >= 0);
        // b goes back to the lobby: its board shows the rating submitted as the tournament score
        Thread.sleep(5000);                             // the board refreshes at most every 5 s of the system clock
        both(30);
        b.tapPad(b.world().padOnlineExit);
        assertTrue(untilBoth(() -> mode(b) == GameWorld.MODE_LOBBY && !b.world().g_bAutoMatching, 30));
        both(30);
        String board = b.activity.getString(R.string.leaderboard);
        // b's submitted score, kept under its player id, equals RATING_WIN, as does the first
        // tournament entry.
        assertEquals(Long.valueOf(GameWorld.RATING_WIN), LeaderboardsClient.getScoreForTest(board, "racer00002"));
        assertEquals(GameWorld.RATING_WIN, GameAssets.gpTournaments[0].score);
        assertTrue(b.world().tournament.maxindex >= 1);
    }

    @Test
    public void rematchStartsASecondRace() {
        matchAndStart();
        // The first race's seed, kept so the rematch can be shown to draw a new one.
        int seed = a.world().map.infoOnline.iRandomSeed;
        a.hold(a.world().padGas, true);
        // b asks for the rematch only after both devices have reached the result screen with
        // gameState 5.
        assertTrue(untilBoth(() -> mode(a) == GameWorld.MODE_ONLINE_RESULT && mode(b) == GameWorld.MODE_ONLINE_RESULT && a.world().gameState == 5 && b.world().gameState == 5, 3000));
        a.hold(a.world().padGas, false);
        both(2);
        b.tapPad(b.world().padRematch);
        // b's request shows as gameState 6 on b and 7 on a, after which b may not ask again.
        assertTrue(untilBoth(() -> b.world().gameState == 6 && a.world().gameState == 7, 60));
        assertFalse(b.world().bRematchPossible());
        a.tapPad(a.world().padRematch);
        // Once a accepts, both go back to racing, with the result reset to 0 and a new common
        // seed.
        assertTrue(untilBoth(() -> mode(a) == GameWorld.MODE_ONLINE_RACE && mode(b) == GameWorld.MODE_ONLINE_RACE, 120));
        assertEquals(0, a.world().iOnlineResult);
        assertEquals(a.world().map.infoOnline.iRandomSeed, b.world().map.infoOnline.iRandomSeed);
        assertTrue(seed != a.world().map.infoOnline.iRandomSeed);
    }

    @Test
    public void leavingDuringTheRaceIsTheOthersWin() {
        matchAndStart();
        both(30);
        // Only a's lifecycle pauses; untilBoth still draws a's frames, and b must see its win
        // within 120 frames.
        a.controller.pause();                                    // a leaves the app mid-race
        assertTrue(untilBoth(() -> mode(b) == GameWorld.MODE_ONLINE_RESULT, 120));
        assertEquals(GameWorld.ONLINE_WIN, b.world().iOnlineResult);
        assertEquals(GameWorld.MODE_ONLINE_RESULT, mode(a));
        assertEquals(GameWorld.ONLINE_LOSE, a.world().iOnlineResult);
        assertEquals(1, a.world().g_iMultiFinishReason);
        assertEquals(0, b.world().gameState);                   // the room is gone: no rematch
        assertFalse(b.world().bRematchPossible());
    }

    // h presses "Play a friend" and types the number into GameActivity's channel dialog.
    static void channel(GameHost h, String number) {
        // 30 frames for GameActivity to show its dialog, which is then found as the latest
        // AlertDialog.
        h.tapPad(h.world().padChannel);
        h.frames(30);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(d).getView()).setText(number);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void channelMatchPairsOnlyTheSameNumber() {
        a = device("racer00001", "Anna");
        b = device("racer00002", "Ben");
        GameActivity.mSaveGame.bOpenTournament = true;
        a.tapPad(a.world().padMain[3]);
        b.tapPad(b.world().padMain[3]);
        channel(a, "123");
        assertTrue(untilBoth(() -> a.world().gameState == 1, 60));
        // Different numbers: over 300 frames, five seconds, neither leaves searching in gameState
        // 1.
        channel(b, "456");
        both(300);
        assertTrue(a.world().g_bAutoMatching && b.world().g_bAutoMatching);
        assertEquals(1, a.world().gameState);
        assertEquals(1, b.world().gameState);
        // Both cancel and wait until matching has stopped before trying again.
        a.tapPad(a.world().padCancelMatch);
        b.tapPad(b.world().padCancelMatch);
        assertTrue(untilBoth(() -> !a.world().g_bAutoMatching && !b.world().g_bAutoMatching, 60));
        both(2);
        // Now with the same number, a waits in its room first, as in quick match, and b then joins
        // it.
        channel(a, "456");
        assertTrue(untilBoth(() -> a.world().gameState == 1, 60));
        channel(b, "456");
        assertTrue(a.describe() + " / " + b.describe(), untilBoth(() -> mode(a) == GameWorld.MODE_ONLINE_RACE && mode(b) == GameWorld.MODE_ONLINE_RACE, 600));
        // gameState 4 on both marks the race, and bFriendlyMatch shows it came from a channel.
        assertEquals(4, a.world().gameState);
        assertEquals(4, b.world().gameState);
        assertTrue(a.world().bFriendlyMatch && b.world().bFriendlyMatch);
    }

    @Test
    public void channelMustBeThreeDigits() {
        a = device("racer00001", "Anna");
        GameActivity.mSaveGame.bOpenTournament = true;
        a.tapPad(a.world().padMain[3]);
        a.tapPad(a.world().padChannel);
        a.frames(30);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) org.robolectric.Shadows.shadowOf(d).getView();
        // Two digits are refused with a toast, and no matching starts.
        field.setText("12");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.frames(30);
        assertEquals(a.activity.getString(R.string.PleaseInputTheSameNumberWithYourFriend), ShadowToast.getTextOfLatestToast());
        assertFalse(a.world().g_bAutoMatching);
        assertEquals(0, a.world().gameState);
    }
}
