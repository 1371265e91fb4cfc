/*
 * Runs the driving game on top of GLGame and connects the GameWorld simulation to platform
 * services: local and cloud saves, Play Games sign-in, leaderboards and achievements, ruby
 * purchases, banner, interstitial and rewarded ads, and a two-player race relayed through the
 * Firebase Realtime Database. GameWorld never calls these services itself. It raises request flags
 * and counters, and onTimer polls them every 300 ms on the UI thread, clears each one and acts on
 * it. The static mSaveGame is shared by every path here. curTime, refreshed at the start of each
 * tick, is the clock behind every throttle. onCreate must load the local save before the time-bias
 * and ad setup read it.
 */
package com.quamenix.master.driving.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ansangha.framework.impl.GLGame;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.game.ulti.server.ManagerServer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.quamenix.master.driving.car.billing.BillingManager;
import com.quamenix.master.driving.car.danyl.ServiceRestarter;
import com.quamenix.master.driving.car.hud.AdStatusListener;
import com.quamenix.master.driving.car.hud.CarRankEntry;
import com.quamenix.master.driving.car.hud.LeaderboardCallback;
import com.quamenix.master.driving.car.hud.RankEntry;
import com.ulti.ads.InterAds;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import game.core.framework.Screen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Billing results arrive through BillingListener and AdMob rewarded-video events through
 * RewardedVideoAdListener. Both paths change mSaveGame and then lead to a save, either directly or
 * by raising g_bNeedBackUp for the next tick.
 */
public class GameActivity extends GLGame implements BillingManager.BillingListener, RewardedVideoAdListener{
    private BillingManager mBillingManager;

    private static final String TAG = "GameActivity";
    /**
     * Turns on the Log calls throughout the class. In startQuickOnlineGame it also forces
     * matchmaking onto channel 99, and it suppresses the automatch analytics event.
     */
    public static boolean bDebug;


    public static final Random rand = new Random();
    /**
     * Compared with the remote-config "iAppVersion" and with the number an opponent sends in its
     * "R" message. A newer value anywhere else sends this player to the store page.
     */
    public static int verCode = 42;
    public static final int rs = rand.nextInt(1000000) + 100000;

    /**
     * Shared static save state. loadLocal and processStateLoaded replace the whole object, so no
     * reference to it should be held across those calls.
     */
    public static SaveData mSaveGame = new SaveData();
    /**
     * Copy of isSignedIn() refreshed on every onTimer tick, so it can lag the real client state by
     * up to one tick.
     */
    public static boolean bSignedIn = false;
    /**
     * Guard shared by the sign-in and sign-out paths. A second call made while it is set clears it
     * and returns instead of starting another request.
     */
    public static boolean bConnecting = false;
    /**
     * Replaced by the Play Games display name once the player loads. It is also appended to the
     * "P" profile message.
     */
    public static String myName = "Player";
    /**
     * The default "ID" is only 2 characters long, so the length-5 checks in saveToCloud,
     * loadFromCloud and startQuickOnlineGame block all of them until a real player ID arrives.
     */
    public static String myID = "ID";

    /**
     * Chooses the inbox pair. The creator listens on ToCreator and writes to ToJoiner, and the
     * joiner does the reverse.
     */
    private boolean bCreator = false;
    /**
     * Set when Firebase reports the connection as lost. It is cleared when a race starts, and
     * onDisconnected reads it to choose between awarding a win and entering state 8.
     */
    private boolean bDisconnectedOnGame = false;
    /**
     * Gates sendMessage and the ping and timeout checks in onTimer. The creator only turns it on
     * after the joiner's "S" arrives, so anything the creator sends before that is dropped.
     */
    private boolean mMultiPlayer = false;
    /**
     * Stays false until the first cloud read has finished, whether it succeeded or not, so a fresh
     * install cannot overwrite a richer cloud save before reading it.
     */
    private boolean mAlreadyLoadedState = false;
    /**
     * Separates the first GL surface, which needs the full preload, from later recreations, which
     * reload assets.
     */
    private boolean firstTimeCreate = true;
    /**
     * Becomes true once the banner view has been added to frameLayout. After that onTimer only
     * toggles its visibility.
     */
    private boolean bAdmobAttached = false;
    /**
     * Set by onPause and onStop and cleared by onStart and onResume. While it is set, onTimer
     * updates curTime and does nothing else.
     */
    private boolean bPauseOrStop = false;

    /**
     * Wall-clock milliseconds cached at the start of each tick. Every throttle here compares
     * against it rather than reading the clock again.
     */
    private long curTime = System.currentTimeMillis();
    /**
     * Time of the last throttled cloud backup. SaveSettings pushes to the cloud at most once per
     * 60 s unless forced.
     */
    private long lastCloudSaveTime = 0;
    /**
     * Interstitials need 180 s since this mark. createAdMobBannerView starts it 150 s in the past,
     * so the first one may show about 30 s after launch. A watched rewarded video also resets it.
     */
    private long lastInterstitialTime;
    /**
     * Seconds of elapsedRealtime and of wall clock recorded in onStop. onStart uses them to add
     * any wall-clock jump made while the app was stopped to iBiasedTime.
     */
    private long timeElapsedOnPause = 0;
    private long timeCurOnPause = 0;
    /**
     * Seconds subtracted from the wall clock to get mSaveGame.lCurTime, the game's timestamp for
     * fuel, markets and boxes. The Firebase server-offset listener and calculateBiasedTime both
     * assign it, and onStart adds to it.
     */
    private int iBiasedTime = 0;
    /**
     * Caps join retries. One failed transaction schedules a new search after 3 s and the next
     * failure leaves the room. It is reset when a race starts.
     */
    private int iRetryCount = 0;
    private int iCurrentVideo = 0;
    /**
     * Starts equal to verCode, so no update prompt can fire before remote config has been fetched.
     */
    private int iFBAppVersion = 42;

    private static final int RC_SIGN_IN = 9001;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseFirestore db;
    FirebaseDatabase database;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    ChildEventListener mListenerMessage;
    ValueEventListener mListenerRoom;
    /**
     * Stays null until billing setup finishes, which also blocks purchases and purchase queries
     * until then. It maps the b() value of each pending purchase to its d() value so
     * onConsumeFinished can find which pack to grant.
     */
    private HashMap<String,String> shoppingcart = null;

    /**
     * goToPurchase maps request 1 to 6 onto these SKUs in order. onConsumeFinished maps them back
     * to 40, 120, 250, 600, 1600 and 4000 rubies.
     */
    private static final String SKU_RUBY40 = "master_driving_199";
    private static final String SKU_RUBY120 = "master_driving_499";
    private static final String SKU_RUBY250 = "master_driving_999";
    private static final String SKU_RUBY600 = "master_driving_1999";
    private static final String SKU_RUBY1600 = "master_driving_4999";
    private static final String SKU_RUBY4000 = "master_driving_9999";

    /**
     * Key of the most recent Gaming room. It is deleted again in leaveRoom and before a new
     * search, so a room whose deletion failed earlier is cleaned up later.
     */
    private String strLastGamingRoom = null;
    /**
     * lastPingReceivedTime is refreshed by every incoming message. lastPingSentTime is refreshed
     * by every outgoing one, so pings only go out after 3 s without other traffic.
     */
    private long lastPingReceivedTime;
    private long lastPingSentTime;
    /**
     * Reused for every outgoing message and cleared each time, so each updateChildren call writes
     * exactly one child.
     */
    Map<String, Object> post = new HashMap<>();
    /**
     * Key of the next outgoing message. Each side counts from 0 after joining or creating, so the
     * key never repeats within one room's inbox.
     */
    private int iSendCount = 0;

    private AdView gadView = null;
    private InterAds interstitial = null;
    private RewardedVideoAd mRewardedVideoAd = null;

    AppLovinIncentivizedInterstitial myIncent;

    private final UnityAdsCallback unityAdsListener = new UnityAdsCallback();

    AdStatusListener adlistener = null;
    GameWorld mygame = null;
    Handler handler;
    /**
     * Matchmaking bucket: 0, 1 or 2 from the player's rating, 99 in debug, or a 100 to 999 number
     * for a friendly match. Only Waiting entries with the same channel are joined.
     */
    private int iChannel = 0;
    private final static int RC_UNUSED = 5001;

    /**
     * Per-leaderboard throttle marks. Refreshes need 5 s between requests and load-more calls need
     * 3 s.
     */
    private long lastRefreshTournament;
    private long lastRefreshTopRace;
    private long lastBannerRequestTime;
    private long lastLoadMoreTournament;
    private long lastLoadMoreTopRace;

    private GoogleSignInClient mGoogleSignInClient = null;
    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;
    GoogleSignInAccount mSignedInAccount = null;


    /**
     * room is the shared Gaming node this device listens on. roomWait is the Waiting entry this
     * device created as the creator, removed on leave so nobody joins a dead room.
     */
    private DatabaseReference room = null;
    private DatabaseReference roomWait = null;

    /**
     * AppLovin reward callbacks. Only a verified reward leads to onVideoWatched; the other
     * outcomes are only logged.
     */
    AppLovinAdRewardListener adRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
            if (bDebug) {
                Log.e(TAG, "AppLovin userRewardVerified");
            }
            onVideoWatched();
        }
        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map) { if (bDebug) { Log.e(TAG,"AppLovin userOverQuota"); } }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map) { if (bDebug) { Log.e(TAG,"AppLovin userRewardRejected"); } }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) { if (bDebug) { Log.e(TAG,"AppLovin validationRequestFailed"); } }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {if (bDebug) { Log.e(TAG,"AppLovin userDeclinedToViewAd"); } }
    };
    AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener()
    {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) { if (bDebug) { Log.e(TAG,"AppLovin adDisplayed"); } }

        @Override
        public void adHidden(AppLovinAd appLovinAd)
        {
            if (bDebug) { Log.e(TAG,"AppLovin adHidden"); }
            // Starts loading the next incentivized ad as soon as one is dismissed, so another is
            // ready for the next request.
            myIncent.preload(null);
        }
    };


    /**
     * Unity Ads callbacks. Every finish state except SKIPPED counts as a watched video and grants
     * the reward.
     */
    private class UnityAdsCallback implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            if (bDebug) { Log.e(TAG,"onUnityAdsReady"); }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (bDebug) { Log.e(TAG,"onUnityAdsStart"); }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            if (bDebug) { Log.e(TAG,"onUnityAdsFinish"); }
            if (result != UnityAds.FinishState.SKIPPED)
            {
                if (bDebug)
                {
                    Log.e(TAG,"onUnityAdsFinish watched all");
                }
                onVideoWatched();
            }

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            if (bDebug) { Log.e(TAG,"onUnityAdsError"); }
        }

    }

    /**
     * Only ever sets g_bVideoAvailable to true, when the AdMob rewarded video is already loaded.
     * If none is loaded, the flag keeps its previous value and onRewardedVideoAdLoaded sets it
     * later.
     */
    private void checkVideoAvailable()
    {
        if (mygame == null)
        {
            return;
        }
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded())
        {
            mygame.g_bVideoAvailable = true;
            return;
        }

    }

    /**
     * Accepts only amounts from 40 to 4000. Any pack other than the 40 pack adds to iBoughtRuby
     * and removes the ads. A positive iBoughtRuby also stops createAdMobBannerView from building
     * interstitials and banners on later launches, and it wins the save merge in
     * processStateLoaded.
     */
    private void onItemPurchased(int item)
    {
        if (item < 40){ return; }
        if (item > 4000){ return; }
        SaveData save = mSaveGame;

        if (item != 40)
        {
            save.iBoughtRuby += item;
            destroyAds();
        }
        save.ruby(item);
        // A purchase forces an immediate cloud backup, bypassing the 60 s throttle in
        // SaveSettings.
        SaveSettings(true);
        alert(getString(R.string.ThanksForPurchase));
        if (!mSaveGame.soundDisabled) {
            GameAssets.playSound(GameAssets.soundCash, 1);
        }
    }


    /**
     * Called from onTimer with GameWorld's g_iRequestPurchase, which must be between 1 and 6.
     * Request 1 keeps the default 40-ruby SKU. Unsigned players are sent to sign-in instead, and a
     * positive checkHackingApps result silently cancels.
     */
    private void goToPurchase(int iPurchaseRequest)
    {
        if (iPurchaseRequest <= 0 || iPurchaseRequest >= 7){ return; }
        if (!isSignedIn())
        {
            startUserInitiatedSignIn();
            return;
        }

        if (checkHackingApps()){ return; }

        String skuPurchase = SKU_RUBY40;
        switch (iPurchaseRequest)
        {
            case 2:
                skuPurchase = SKU_RUBY120;
                break;
            case 3:
                skuPurchase = SKU_RUBY250;
                break;
            case 4:
                skuPurchase = SKU_RUBY600;
                break;
            case 5:
                skuPurchase = SKU_RUBY1600;
                break;
            case 6:
                skuPurchase = SKU_RUBY4000;
                break;
        }

        // The flow starts only after billing setup has created shoppingcart. Until then the
        // request is dropped without feedback.
        if (mBillingManager != null && shoppingcart != null)
        {
            try
            {
                mBillingManager.initiatePurchaseFlow(skuPurchase, BillingClient.SkuType.INAPP);
            }catch (Exception e){
                if (bDebug)
                {
                    Log.e(TAG,"Exception on launchPurchaseFlow");
                }
            }

        }

    }


    /**
     * Called after a consume. The token is looked up in shoppingcart to get the SKU, which is
     * mapped back to a ruby amount. A token missing from the cart, or a failed consume, grants
     * nothing.
     */
    @Override
    public void onConsumeFinished(String purchaseToken, int responseCode)
    {
        if (responseCode == BillingClient.BillingResponse.OK && shoppingcart != null)
        {
            try
            {
                String skuID = shoppingcart.get(purchaseToken);
                if (skuID == null){ return; }
                switch (skuID) {
                    case SKU_RUBY40:
                        onItemPurchased(40);
                        break;
                    case SKU_RUBY120:
                        onItemPurchased(120);
                        break;
                    case SKU_RUBY250:
                        onItemPurchased(250);
                        break;
                    case SKU_RUBY600:
                        onItemPurchased(600);
                        break;
                    case SKU_RUBY1600:
                        onItemPurchased(1600);
                        break;
                    case SKU_RUBY4000:
                        onItemPurchased(4000);
                        break;
                }
                // The entry is removed after granting, so a repeated callback for the same token
                // finds null and returns early.
                shoppingcart.remove(purchaseToken);
            }catch (Exception e)
            {
                if (bDebug)
                {
                    Log.e(TAG,"Exception on onConsumeFinished");
                }
            }


        }
    }


    /**
     * Initialises Firebase, then attaches long-lived listeners for the server clock offset and for
     * connectivity, builds the room listeners used by matchmaking, and fetches remote config. Must
     * run before anything touches database or db.
     */
    private void createFireBase()
    {
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        db = FirebaseFirestore.getInstance();
        database = FirebaseDatabase.getInstance();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Firebase reports how far the server clock is from the local one, in
                // milliseconds. With an offset of 5000, iBiasedTime becomes -5, and onTimer then
                // sets lCurTime to the local seconds plus 5. This replaces any value
                // calculateBiasedTime set at launch.
                double offset = dataSnapshot.getValue(Double.class);
                iBiasedTime = -(int) (offset / 1000);
                if (bDebug)
                {
                    Log.e(TAG, "iBiasedTime : " + iBiasedTime);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Handles one incoming message per child added to this device's inbox. The child is
        // deleted after it is processed so the inbox does not grow during a race.
        mListenerMessage = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                if (room == null) { return; }
                try {
                    String data = dataSnapshot.getValue(String.class);
                    onRealTimeMessageReceived(data);

                    // remove the processed message
                    String key = dataSnapshot.getKey();
                    // room is checked again because onRealTimeMessageReceived can call leaveRoom,
                    // which sets room to null.
                    if (key != null && room != null) {
                        room.child(bCreator ? "ToCreator" : "ToJoiner").child(key).removeValue();
                    }
                } catch (Exception e) {
                    if (bDebug) {
                        Log.e(TAG, "Exception onChildAdded.");
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Attached to the room's Live child. When the other side deletes the room, the value
        // becomes null and this device treats the opponent as gone.
        mListenerRoom = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) { onOpponentLeft(); }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Only a false value is acted on. A later reconnect does not clear the flag; only a race
        // start does.
        FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    boolean connected = dataSnapshot.getValue(Boolean.class);
                    if (!connected) {
                        bDisconnectedOnGame = true;
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Uses a 3600 s cache. The fetched values must be activated before getLong returns them.
        mFirebaseRemoteConfig.fetch(3600L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();

                            iFBAppVersion = (int)mFirebaseRemoteConfig.getLong("iAppVersion");
                            if (bDebug)
                            {
                                Log.e(TAG,"iAppVersion : " + iFBAppVersion);
                            }
                            // If the server's minimum version is above this build, a toast is
                            // shown and the store page opens. startQuickOnlineGame also refuses to
                            // match while this holds.
                            if (iFBAppVersion > verCode)
                            {
                                try
                                {
                                    Toast.makeText(getApplicationContext(),R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion, Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                }catch (Exception e){}

                            }
                        } else {
                            if (bDebug) {
                                Log.e(TAG, "Fetch failed.");
                            }
                        }
                    }
                });
    }

    /**
     * Creates the GameWorld once and returns the same instance on later calls. Its country code
     * comes from the SIM or network, falls back to the locale, and is forced to kr or jp whenever
     * the locale country is one of those.
     */
    @Override
    public Screen getStartScreen() {
        if (mygame == null)
        {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mygame = new GameWorld(this, dm.xdpi);
            mygame.SetTouchListener(glView);
            mygame.SetAccelListener(this);
            mygame.g_strCountry = getUserCountry();
            String gameCountry = Locale.getDefault().getCountry();
            if (mygame.g_strCountry == null) { mygame.g_strCountry = gameCountry; }
            if (gameCountry.equalsIgnoreCase("kr"))
            {
                mygame.g_strCountry = "kr";
            }
            if (gameCountry.equalsIgnoreCase("jp"))
            {
                mygame.g_strCountry = "jp";
            }
        }
        return mygame;
    }



    /**
     * Requires the account and both Play Games clients. onConnectionFailed clears all three
     * together, so a partial sign-in counts as signed out.
     */
    private boolean isSignedIn() {
        if (mSignedInAccount == null){ return false; }
        if (mAchievementsClient == null){ return false; }
        if (mLeaderboardsClient == null){ return false; }
        return true;
    }

    /**
     * Only RC_SIGN_IN results are handled. A failed interactive sign-in clears the clients and
     * shows the API status code in a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                onConnectionFailed();
                try {
                    Toast.makeText(this, "Sign in failed. " + apiException.getStatusCode(), Toast.LENGTH_SHORT).show();
                }catch (Exception e){}
            }
        }
    }

    /**
     * Builds the Play Games clients for the account, then loads the current player. Only when that
     * succeeds are the name and ID set, the cloud save read, and the player's ranks and the top-25
     * lists requested. Any failure clears the clients and signs out.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        if (bDebug)
        {
            Log.e(TAG, "onConnected");
        }
        // Stays true while the player request is pending, so the sign-in paths skip new attempts
        // until the player has loaded.
        bConnecting = true;

        mSignedInAccount = googleSignInAccount;
        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        Games.getPlayersClient(this, googleSignInAccount)
                .getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        bConnecting = false;
                        if (task.isSuccessful()) {
                            Player me = task.getResult();
                            if (me != null)
                            {
                                myName = me.getDisplayName();
                                myID = me.getPlayerId();
                                // loadFromCloud runs only here, once the real player ID is known,
                                // because the Firestore document is keyed by it.
                                loadFromCloud();

                                // The player's own rank is loaded only when no entry exists yet.
                                // Later rank updates come through the score-submit paths.
                                if (GameAssets.gpMyTournament == null)
                                {
                                    mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(
                                            getString(R.string.leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                            LeaderboardVariant.COLLECTION_PUBLIC)
                                            .addOnSuccessListener(mTournamentResultCallback);
                                }
                                if (GameAssets.gpMyTopRace == null)
                                {
                                    mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(
                                            getString(R.string.toprace), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                            LeaderboardVariant.COLLECTION_PUBLIC)
                                            .addOnSuccessListener(mTopRaceResultCallback);
                                }

                                // bConnecting on each callback blocks refresh and load-more
                                // requests until the callback clears it.
                                if (mTournament != null)
                                {
                                    mLeaderboardsClient
                                            .loadTopScores(getString(R.string.leaderboard),
                                                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                                    LeaderboardVariant.COLLECTION_PUBLIC,
                                                    25)
                                            .addOnSuccessListener(mTournament);
                                    mTournament.bConnecting = true;
                                }
                                if (mTopRace != null)
                                {
                                    mLeaderboardsClient
                                            .loadTopScores(getString(R.string.toprace),
                                                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                                    LeaderboardVariant.COLLECTION_PUBLIC,
                                                    25)
                                            .addOnSuccessListener(mTopRace);
                                    mTopRace.bConnecting = true;
                                }

                                return;
                            }
                        }
                        // Reached when the task failed or returned no player, so the partly built
                        // clients are dropped and the account is signed out.
                        onConnectionFailed();
                        signOut();
                    }
                });
    }

    /**
     * Clears every sign-in field so isSignedIn() returns false. It does not touch myID or myName,
     * which keep their last values.
     */
    public void onConnectionFailed() {
        if (bDebug)
        {
            Log.e(TAG, "onConnectionFailed");
        }
        bConnecting = false;
        mSignedInAccount = null;
        mAchievementsClient = null;
        mLeaderboardsClient = null;
    }

    /**
     * Listeners for the two leaderboard lists, created in onCreate with false for the tournament
     * board and true for the top-race board.
     */
    LeaderboardCallback mTournament;
    LeaderboardCallback mTopRace;
    /**
     * checkAdTask drives the 300 ms onTimer loop, retrySearchTask runs a delayed searchRoom for
     * join retries, and sendInfoTask moves game-over and rematch sends from the GL thread to the
     * UI thread.
     */
    Runnable checkAdTask;
    Runnable retrySearchTask;
    Runnable sendInfoTask;

    /**
     * Receives this player's own tournament score. It stores the score in
     * GameAssets.gpMyTournament, and when the rank improved it shows a toast and refreshes the
     * list.
     */
    private OnSuccessListener<AnnotatedData<LeaderboardScore>> mTournamentResultCallback =
            new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                    LeaderboardScore score = leaderboardScoreAnnotatedData.get();
                    if (score == null) {
                        return;
                    }
                    if (score.getScoreHolder().getPlayerId().equalsIgnoreCase(myID))
                    {
                        int iRank = (int) score.getRank();
                        if (GameAssets.gpMyTournament == null) {
                            GameAssets.gpMyTournament = new RankEntry();
                        }
                        RankEntry entryMine = GameAssets.gpMyTournament;

                        // The previous rank is read before setData overwrites it. A previous rank
                        // of 0 (never ranked) or 1, or a new rank that is not a smaller number,
                        // returns without a toast. Moving from 12 to 8 calls generate(12, 8).
                        int iMyRank = entryMine.rank;

                        entryMine.setData(score.getScoreHolderDisplayName(), score.getScoreTag(), score.getRawScore(), iRank);
                        if (iMyRank <= 1){ return; }
                        if (iMyRank <= iRank){ return; }

                        if (mygame != null) {
                            //메세지 띄운다.
                            if (iRank > 0 && mygame.toastTournament != null) {
                                mygame.toastTournament.generate(iMyRank, iRank);
                            }

                            // The list is refreshed only when the new rank falls inside the rows
                            // already loaded (maxindex). A rank below them would not change what
                            // is shown.
                            if (mygame.tournament != null && iRank < mygame.tournament.maxindex) {
                                refreshTournament();
                            }
                        }
                    }
                }
            };

    /**
     * Writes the save string to the Firestore document Users/<myID>. The guards skip saves for
     * players under 300 exp, players without a real ID, and any save before the cloud copy has
     * been read.
     */
    void saveToCloud()
    {
        if (mSaveGame == null){ return; }
        if (mSaveGame.strToString == null){ return; }
        // Below 300 exp nothing is uploaded, so an almost empty save never replaces a cloud save.
        if (mSaveGame.iExp < 300){ return; }
        if (mAlreadyLoadedState == false){ return; }
        if (myID == null){ return; }
        if (myID.length() < 5){ return; }
        try {
            if (bDebug) {
                Log.e(TAG, "saveToSnapshot");
            }
            Map<String, Object> data = new HashMap<>();
            data.put("savedgame", GameActivity.mSaveGame.strToString);
            db.collection("Users").document(myID).set(data);
        }catch (Exception e)
        {
            //
        }
    }

    /**
     * Reads Users/<myID> and hands the savedgame field to processStateLoaded for merging. Missing
     * documents and failed reads still mark loading as done, so local progress can start
     * uploading.
     */
    void loadFromCloud()
    {
        if (myID == null){ return; }
        if (myID.length() < 5){ return; }
        if (db == null){ return; }

        db.collection("Users").document(myID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document != null) {
                        if (document.exists()) {
                            processStateLoaded(document.getString("savedgame"));
                        }
                    } else {
                        if (bDebug) {
                            Log.e(TAG, "No such document");
                        }
                    }
                } else {
                    if (bDebug) {
                        Log.e(TAG, "get failed with ", task.getException());
                    }
                }
                // Set on every outcome so a missing or unreadable cloud save cannot block cloud
                // backups forever.
                mAlreadyLoadedState = true;
            }
        });


    }

    /**
     * Same flow as the tournament callback, but for the top-race board, GameAssets.gpMyTopRace and
     * toastTopRace.
     */
    private OnSuccessListener<AnnotatedData<LeaderboardScore>> mTopRaceResultCallback =
            new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                    LeaderboardScore score = leaderboardScoreAnnotatedData.get();
                    if (score == null) {
                        return;
                    }
                    if (score.getScoreHolder().getPlayerId().equalsIgnoreCase(myID))
                    {
                        int iRank = (int) score.getRank();
                        if (GameAssets.gpMyTopRace == null) {
                            GameAssets.gpMyTopRace = new CarRankEntry();
                        }
                        CarRankEntry entryMine = GameAssets.gpMyTopRace;

                        int iMyRank = entryMine.rank;

                        entryMine.setData(score.getScoreHolderDisplayName(), score.getScoreTag(), score.getRawScore(), iRank);
                        if (iMyRank <= 1){ return; }
                        if (iMyRank <= iRank){ return; }

                        if (mygame != null) {
                            //메세지 띄운다.
                            if (iRank > 0 && mygame.toastTopRace != null) {
                                mygame.toastTopRace.generate(iMyRank, iRank);
                            }
                            if (mygame.topRace != null && iRank < mygame.topRace.maxindex) {
                                refreshTopRace();
                            }
                        }
                    }
                }
            };

    /**
     * Called when a leaderboard list has loaded. It tells the matching GameWorld view to recompute
     * maxindex, which the refresh and rank-toast paths use as the count of loaded rows.
     */
    public void onLeaderboardLoaded(boolean bTopRace)
    {
        if (mygame == null){ return; }
        if (bTopRace)
        {
            if (mygame.topRace != null)
            {
                mygame.topRace.refreshMaxIndex();
            }
        }else
        {
            if (mygame.tournament != null)
            {
                mygame.tournament.refreshMaxIndex();
            }
        }
    }

    /**
     * Reloads the top of the tournament board with forceReload. Requests are skipped while one is
     * in flight, within 5 s of the last one, or when signed out.
     */
    private void refreshTournament()
    {
        if (mygame == null){ return; }
        if (mygame.tournament == null){ return; }
        if (mTournament == null){ return; }
        if (mTournament.bConnecting){ return; }

        if (curTime - lastRefreshTournament < 5000){ return; }

        if (!isSignedIn()){ return; }

        // The request size follows how many rows are shown, clamped to 10 to 25. A maxindex of 4
        // asks for 10 and one of 60 asks for 25.
        int iRequestNumber = mygame.tournament.maxindex;
        if (iRequestNumber > 25)
        {
            iRequestNumber = 25;
        }
        if (iRequestNumber < 10) { iRequestNumber = 10; }

        lastRefreshTournament = curTime;
        if (bDebug)
        {
            Log.e(TAG, "refreshing tournament..");
        }
        mLeaderboardsClient
                .loadTopScores(getString(R.string.leaderboard),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC,
                        iRequestNumber, true)
                .addOnSuccessListener(mTournament);
        mTournament.bConnecting = true;
    }

    /**
     * Same throttle and clamping as refreshTournament, applied to the top-race board.
     */
    private void refreshTopRace()
    {
        if (mygame == null){ return; }
        if (mygame.topRace == null){ return; }
        if (mTopRace == null){ return; }
        if (mTopRace.bConnecting){ return; }

        if (curTime - lastRefreshTopRace < 5000){ return; }

        if (!isSignedIn()){ return; }

        int iRequestNumber = mygame.topRace.maxindex;
        if (iRequestNumber > 25)
        {
            iRequestNumber = 25;
        }
        if (iRequestNumber < 10) { iRequestNumber = 10; }

        lastRefreshTopRace = curTime;
        if (bDebug)
        {
            Log.e(TAG, "refreshing top race..");
        }
        mLeaderboardsClient
                .loadTopScores(getString(R.string.toprace),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC,
                        iRequestNumber, true)
                .addOnSuccessListener(mTopRace);
        mTopRace.bConnecting = true;
    }

    /**
     * When a stored entry exists and its score is greater than the new one, the score is submitted
     * without waiting. Otherwise the submit is immediate and the player's score is reloaded
     * afterwards, so the rank toast in mTournamentResultCallback can fire. In both cases the tag
     * string is cleared once used.
     */
    public void submitTournament(long score)
    {

        if (!isSignedIn()){ return; }
        if (mygame == null){ return; }
        if (GameAssets.gpMyTournament != null && GameAssets.gpMyTournament.score > score)
        {
            mLeaderboardsClient.submitScore(getString(R.string.leaderboard), score,
                    mygame.g_strSubmitTournament);
            mygame.g_strSubmitTournament = "";
        }else
        {
            mLeaderboardsClient.submitScoreImmediate(getString(R.string.leaderboard),
                    score, mygame.g_strSubmitTournament)
                    .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                        @Override
                        public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                            mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(
                                    getString(R.string.leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                    LeaderboardVariant.COLLECTION_PUBLIC)
                                    .addOnSuccessListener(mTournamentResultCallback);
                        }
                    });
            mygame.g_strSubmitTournament = "";
        }
    }

    /**
     * Mirror of submitTournament with the comparison reversed. The fire-and-forget path runs when
     * the stored score is less than the new one, and every other case submits immediately and
     * reloads the player's top-race score.
     */
    public void submitTopRace(long score)
    {
        if (!isSignedIn()){ return; }
        if (mygame == null){ return; }
        if (GameAssets.gpMyTopRace != null && GameAssets.gpMyTopRace.score < score)
        {
            mLeaderboardsClient.submitScore(getString(R.string.toprace), score,
                    mygame.g_strSubmitTopRace);
            mygame.g_strSubmitTopRace = "";
        }else
        {
            mLeaderboardsClient.submitScoreImmediate(getString(R.string.toprace),
                    score, mygame.g_strSubmitTopRace)
                    .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                        @Override
                        public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                            mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(
                                    getString(R.string.toprace), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                    LeaderboardVariant.COLLECTION_PUBLIC)
                                    .addOnSuccessListener(mTopRaceResultCallback);
                        }
                    });
            mygame.g_strSubmitTopRace = "";

        }
    }

    /**
     * Asks for 25 more tournament rows after the loaded buffer. Calls are rate-limited to once per
     * 3 s and wait for the previous request to finish.
     */
    private void loadMoreTournament()
    {
        if (!isSignedIn()){ return; }
        if (mygame == null)
        {
            return;
        }

        if (curTime - lastLoadMoreTournament < 3000){ return; }
        if (mTournament == null){ return; }
        if (mTournament.scorebuffer == null){ return; }
        if (mTournament.bConnecting){ return; }
        lastLoadMoreTournament = curTime;


        // The list holds 100 slots, so once index 99 is filled no more pages are requested. The
        // throttle mark was already set above, so even this early return counts as an attempt.
        if (GameAssets.gpTournaments[99] != null)
        {
            return;
        }

        if (bDebug) { Log.e(TAG, "Loading more tournament.."); }

        mLeaderboardsClient.loadMoreScores(mTournament.scorebuffer, 25, 0).addOnSuccessListener(mTournament);
        mTournament.bConnecting = true;


    }

    /**
     * Same paging as loadMoreTournament for the top-race board. Here the throttle mark is set only
     * after the 100-slot check passes.
     */
    private void loadMoreTopRace()
    {
        if (!isSignedIn()){ return; }
        if (mygame == null)
        {
            return;
        }

        if (curTime - lastLoadMoreTopRace < 3000){ return; }

        if (mTopRace == null){ return; }
        if (mTopRace.scorebuffer == null){ return; }
        if (mTopRace.bConnecting){ return; }

        if (GameAssets.gpTopRaces[99] != null)
        {
            return;
        }

        lastLoadMoreTopRace = curTime;

        if (bDebug) { Log.e(TAG, "Loading more top race.."); }
        mLeaderboardsClient.loadMoreScores(mTopRace.scorebuffer, 25, 0).addOnSuccessListener(mTopRace);
        mTopRace.bConnecting = true;


    }

    /**
     * Opens the Play Games achievements screen when signed in and starts sign-in otherwise.
     * RC_UNUSED is ignored by onActivityResult.
     */
    private void showAchievements() {
        if (isSignedIn()) {
            mAchievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            try
                            {
                                startActivityForResult(intent, RC_UNUSED);
                            }catch (Exception e){
                                if (bDebug) { Log.e(TAG, "achievement activity exception"); }
                            }
                        }
                    });
        } else {
            startUserInitiatedSignIn();
        }
    }

    /**
     * Shows the loaded AdMob rewarded video. If none is loaded, a load is requested and nothing is
     * shown this time.
     */
    private void showVideo()
    {
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }else
        {
            loadRewardedVideoAd();
        }

    }

    /**
     * Merges a cloud save with the local one. A null or unparsable string keeps the local save.
     * The local music and sound switches always survive. The cloud save wins if it has more bought
     * rubies, or the same amount and more exp.
     */
    private void processStateLoaded(String json) {
        if (json == null) {
            mAlreadyLoadedState = true;
            return;
        }
        if (bDebug) { Log.e(TAG, "OnStateLoaded OK"); }
        SaveData loadedGame = null;
        try {
            loadedGame = new SaveData(json);
        }catch (Exception e)
        {
            if (bDebug) { Log.e(TAG, "OnStateLoaded Error"); }
            mAlreadyLoadedState = true;
            return;
        }
        //로컬상태는 지우면 안된다.
        loadedGame.musicDisabled = mSaveGame.musicDisabled;
        loadedGame.soundDisabled = mSaveGame.soundDisabled;

        // For example, cloud iBoughtRuby 120 against local 0 takes the cloud save whatever the
        // exp. At 0 against 0, cloud exp 5000 beats local 4000.
        if (loadedGame.iBoughtRuby > mSaveGame.iBoughtRuby) {
            mSaveGame = loadedGame;
        }else {
            if (loadedGame.iBoughtRuby == mSaveGame.iBoughtRuby)
            {
                if (loadedGame.iExp > mSaveGame.iExp) {
                    mSaveGame = loadedGame;
                }
            }
        }
        mAlreadyLoadedState = true;
    }

    /**
     * Called before each backup. Every achievement whose condition is met and whose flag is still
     * false is unlocked once, gets its flag set and pays 10000 gold. The set flags are saved with
     * the rest of mSaveGame.
     */
    private void unlockAchievements() {
        if (mygame == null) return;
        if (!isSignedIn()){ return; }
        if (mSaveGame.bAchievement[0] == false && mSaveGame.iCareerStar[0] > 0)
        {
            mSaveGame.bAchievement[0] = true;
            mAchievementsClient.unlock(getString(R.string.achievement_driver_license));
            mSaveGame.gold(10000);
        }
        // The condition requires the level computed from exp to be above 8.
        if (mSaveGame.bAchievement[1] == false && mygame.iGetLevelForExp(mSaveGame.iExp) > 8)
        {
            mSaveGame.bAchievement[1] = true;
            mAchievementsClient.unlock(getString(R.string.achievement_level_10));
            mSaveGame.gold(10000);
        }

        if (mSaveGame.bAchievement[2] == false && mSaveGame.iCountInsurance > 0)
        {
            mSaveGame.bAchievement[2] = true;
            mAchievementsClient.unlock(getString(R.string.achievement_car_insurance));
            mSaveGame.gold(10000);
        }

        if (mSaveGame.bAchievement[3] == false && mSaveGame.iCountTopRace > 0)
        {
            mSaveGame.bAchievement[3] = true;
            mAchievementsClient.unlock(getString(R.string.achievement_top_racer));
            mSaveGame.gold(10000);
        }

        if (mSaveGame.bAchievement[4] == false && mSaveGame.iWin + mSaveGame.iLose > 0)
        {
            mSaveGame.bAchievement[4] = true;
            mAchievementsClient.unlock(getString(R.string.achievement_the_first_match));
            mSaveGame.gold(10000);
        }
    }

    void stopKeepingScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Local save only, plus a cloud backup if 60 s have passed since the last one.
     */
    public void SaveSettings()
    {
        SaveSettings(false);
    }

    /**
     * Always writes SharedPreferences. The cloud copy is written only after the first cloud read,
     * while signed in, and when forced or more than 60 s (by curTime) have passed since the last
     * upload.
     */
    public void SaveSettings(boolean bBackupNow)
    {
        saveLocal();
        if (mAlreadyLoadedState)
        {
            if (isSignedIn())
            {
                if (bBackupNow || (curTime - lastCloudSaveTime > 60000))
                {
                    lastCloudSaveTime = curTime;
                    saveToCloud();
                }
            }
        }
    }

    /**
     * Writes mSaveGame under the "gamestate" key in this activity's private preferences. loadLocal
     * reads the same key.
     */
    private void saveLocal()
    {
        SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
        mSaveGame.save(p, "gamestate");
    }

    /**
     * Replaces mSaveGame with a new object built from the stored "gamestate" entry.
     */
    private void loadLocal()
    {
        SharedPreferences p = this.getPreferences(Context.MODE_PRIVATE);
        mSaveGame = new SaveData(p, "gamestate");
    }

    /**
     * Estimates at launch how far the wall clock has jumped ahead since the last session. Seconds
     * of wall clock since the saved lCurTime are compared with seconds of boot time since the
     * saved lBootTime, and any excess becomes iBiasedTime.
     */
    void calculateBiasedTime()
    {
        int iPropertyTime = (int)(System.currentTimeMillis() / 1000 - mSaveGame.lCurTime);
        int iRealTime = (int)(SystemClock.elapsedRealtime() / 1000 - mSaveGame.lBootTime);
        if (iRealTime < 0)
        {
            //폰을 리부팅했다는 뜻
            iRealTime = (int)(SystemClock.elapsedRealtime() / 1000);//그냥 elapsedRealtime 으로 대처한다. 리부팅한 시점부터 시작한 시간
        }
        if (bDebug)
        {
            Log.e(TAG, "Propal : " + iPropertyTime);
            Log.e(TAG, "Real   : " + iRealTime);
        }

        // Saved lCurTime 1000, wall now 1600 and boot time 100 s past lBootTime give 600 against
        // 100, so iBiasedTime becomes 500 and lCurTime resumes near 1100. When the wall clock did
        // not run ahead, iBiasedTime is left as it was.
        if (iPropertyTime > iRealTime)
        {
            iBiasedTime = iPropertyTime - iRealTime;
        }
    }


    /**
     * Sets up the banner and interstitial, then starts loading the first rewarded video.
     */
    private void initAds()
    {
        createAdMobBannerView();
        loadRewardedVideoAd();
    }

    /**
     * Rewarded video is always set up. Players with bought rubies stop there, with no interstitial
     * and no banner. Everyone else gets an interstitial that reloads after each close, plus a
     * smart banner unless the screen is too elongated. The banner is only loaded here; onTimer
     * attaches it to the layout later.
     */
    public void createAdMobBannerView()
    {
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        bAdmobAttached = false;
        lastBannerRequestTime = System.currentTimeMillis();

        //rewarded ad
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Any bought ruby removes interstitials and the banner from this launch on, which matches
        // destroyAds after a purchase.
        if (mSaveGame.iBoughtRuby > 0)
        {
            return;
        }



        //full ad
        lastInterstitialTime = System.currentTimeMillis() - 150000;
        interstitial = new InterAds(this);
        interstitial.setAdUnitId(getResources().getString(R.string.ad_inte_id));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();

        display.getSize(size);
        if (bDebug)
        {
            Log.e(TAG, "w : " + size.x + ", h : " + size.y);
        }

        // very wide or very tall screens get no banner
        if (size.x > 0 && size.y > 0)
        {
            // The aspect limit is 39:20, that is 1.95. A 1080x2280 screen fails because 2280 >
            // 1080*39/20 = 2106 and gets no banner; 1080x1920 passes. A zero size skips the check.
            int iRatioWDown = 39;
            int iRatioHUp = 20;
            if (size.x > size.y * iRatioWDown / iRatioHUp)
            {
                return;
            }
            if (size.y > size.x * iRatioWDown / iRatioHUp)
            {
                return;
            }
        }


        gadView = new AdView(this);
        gadView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        gadView.setAdSize(AdSize.SMART_BANNER);

        adlistener = new AdStatusListener();
        gadView.setAdListener(adlistener);
        gadView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            gadView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        AdRequest request = new AdRequest.Builder().build();
        gadView.loadAd(request);
    }

    /**
     * Does nothing while a video is already loaded, so repeated calls from showVideo and
     * onRewardedVideoAdClosed do not start duplicate loads.
     */
    private void loadRewardedVideoAd() {
        if (mRewardedVideoAd != null && !mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(getResources().getString(R.string.ad_video_id),new AdRequest.Builder().build());
        }
    }

    /**
     * Every reported purchase is recorded in shoppingcart, with b() as key and d() as value, and
     * then consumed. The grant only happens in onConsumeFinished, and only if the same token comes
     * back.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase == null){ continue; }
            try
            {
                if (shoppingcart != null)
                {
                    shoppingcart.put(purchase.b(),purchase.d());
                }
                mBillingManager.consumeAsync(purchase.b());
            }catch (Exception e){
                if (bDebug)
                {
                    Log.e(TAG,"Exception on consuming");
                }
            }
        }
    }


    /**
     * Creating the cart here enables purchases and the purchase query in onResume; both check it
     * for null first.
     */
    @Override
    public void onBillingClientSetupFinished() {
        shoppingcart = new HashMap<>();
    }


    /**
     * Creates a Gaming room holding a Live timestamp and starts listening on it. It then publishes
     * a Waiting entry with this channel, status 0 and the room key for others to join. A failure
     * at any step leaves the room.
     */
    void FirebaseCreateRoom()
    {
        if (bDebug){ Log.e(TAG, "Create Room"); }

        Map<String, Object> data = new HashMap<>();
        // Fallback timestamp if formatting throws. The normal value is the server-adjusted time in
        // GMT+9, formatted as yyyyMMddHHmmss.
        String strLiveTime =  "00000000000000";
        try
        {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
            Date d1 = new Date(System.currentTimeMillis() - iBiasedTime * 1000);
            fmt.setTimeZone(TimeZone.getTimeZone("GMT+9"));
            strLiveTime = fmt.format(d1);
        }catch (Exception e){}

        data.put("Live", strLiveTime);

        // push() generates the key on the client, so the room key is known before anything is
        // written.
        String newkeyGaming = database.getReference("Gaming").push().getKey();
        if (newkeyGaming == null)
        {
            leaveRoom();
            return;
        }

        database.getReference("Gaming").child(newkeyGaming).setValue(data)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> gamingTask) {
                        if (gamingTask.isSuccessful()) {

                            Map<String, Object> dataWaiting = new HashMap<>();
                            dataWaiting.put("channel", iChannel);
                            dataWaiting.put("status", 0);
                            dataWaiting.put("room", newkeyGaming);
                            // Creator state is set only after the room write succeeds.
                            // mMultiPlayer stays false until the joiner's "S" arrives.
                            bCreator = true;
                            iSendCount = 0;
                            strLastGamingRoom = newkeyGaming;

                            // Both listeners go on before the Waiting entry is published, so a
                            // joiner's first messages cannot arrive before the creator is
                            // listening.
                            room = database.getReference("Gaming").child(newkeyGaming);
                            room.child("Live").addValueEventListener(mListenerRoom);
                            room.child("ToCreator").addChildEventListener(mListenerMessage);


                            String newkey = database.getReference("Waiting").push().getKey();
                            if (newkey == null)
                            {
                                leaveRoom();
                                return;
                            }
                            // roomWait is stored before the write completes, so leaveRoom can
                            // still remove the entry while the write is pending.
                            roomWait = database.getReference("Waiting").child(newkey);
                            database.getReference("Waiting").child(newkey).setValue(dataWaiting)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        if (bDebug){ Log.e(TAG, "Room Created"); }
                                    }else{
                                        if (bDebug){ Log.e(TAG, "Room Creation failed."); }
                                        leaveRoom();
                                    }
                                }
                            });
                        } else {
                            leaveRoom();
                        }

                    }
                });


    }

    /**
     * Reads the whole Waiting list once and joins the first entry with status 0 on this channel.
     * If none matches, it creates a room instead. A failed read leaves matchmaking.
     */
    void searchRoom()
    {
        if (database == null){ return; }
        database.getReference("Waiting")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (bDebug)
                        {
                            Log.e(TAG, "data : " + dataSnapshot);
                        }


                        for (DataSnapshot document : dataSnapshot.getChildren()) {


                            if (document != null)
                            {
                                try
                                {
                                    // Entries with missing or non-numeric fields throw inside the
                                    // try and are skipped, so one malformed entry does not stop
                                    // the scan.
                                    Map data = (Map) document.getValue();
                                    long status = (Long) data.get("status");
                                    long channel = (Long) data.get("channel");

                                    if (status == 0 && channel == iChannel)
                                    {
                                        String gamingRoom = (String) data.get("room");
                                        FirebaseJoinRoom(document.getKey(), gamingRoom);
                                        return;
                                    }
                                }catch (Exception e){}
                            }


                        }
                        FirebaseCreateRoom();

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        leaveRoom();
                        if (true == bDebug)
                        {
                            Log.e(TAG, "Error getting documents:" + databaseError.getMessage());
                        }
                    }
                });

    }

    /**
     * Claims a Waiting entry by changing its status from 0 to 1 in a transaction, so only one
     * joiner can win it. The winner deletes the entry and becomes the joiner of the named room. A
     * lost claim retries the search once after 3 s.
     */
    void FirebaseJoinRoom(String strWaitingRoomName, String strGamingRoomName)
    {
        database.getReference("Waiting").child(strWaitingRoomName).child("status")
            .runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {

                    // An absent value is committed unchanged. onComplete then sees a committed
                    // null, meaning the entry is gone, and leaves.
                    if (mutableData.getValue() == null) {
                        return Transaction.success(mutableData);
                    }
                    Long status = (Long) mutableData.getValue();
                    if (status == null) {
                        return Transaction.success(mutableData);
                    } else {
                        // Status 1 means another joiner already claimed it, and any value other
                        // than 0 also aborts. Only 0 is changed to 1.
                        if (status == 1) {
                            return Transaction.abort();
                        } else {
                            if (status == 0) {
                                mutableData.setValue(1);
                                return Transaction.success(mutableData);
                            } else {
                                return Transaction.abort();
                            }
                        }
                    }
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                    if (committed && dataSnapshot != null)
                    {
                        if (dataSnapshot.getValue() == null)
                        {
                            if (bDebug){ Log.e(TAG, "snapshot getValue null"); }
                            leaveRoom();
                        }else {
                            // Only a committed 1 proves this device made the claim. Any other
                            // committed value leaves the room.
                            if ((Long) dataSnapshot.getValue() == 1L) {
                                database.getReference("Waiting").child(strWaitingRoomName).removeValue();

                                bCreator = false;
                                iSendCount = 0;
                                lastPingReceivedTime = curTime;
                                lastPingSentTime = curTime;
                                mMultiPlayer = true;
                                strLastGamingRoom = strGamingRoomName;

                                room = database.getReference("Gaming").child(strGamingRoomName);
                                room.child("Live").addValueEventListener(mListenerRoom);
                                room.child("ToJoiner").addChildEventListener(mListenerMessage);

                                // The joiner speaks first: "S" makes the creator accept messages,
                                // and both sides then exchange version codes.
                                sendStart();
                                sendVersionCode();

                            } else {
                                leaveRoom();
                            }
                        }


                    } else {
                        if (bDebug) { Log.e(TAG, "committed : " + committed + ", snapshot : " + dataSnapshot); }
                        // Aborted or failed transactions get one retry. The retry runs searchRoom
                        // again, which may pick a different entry or create a room.
                        if (iRetryCount < 1)
                        {
                            iRetryCount++;
                            handler.postDelayed(retrySearchTask, 3000);
                        }else
                        {
                            leaveRoom();
                        }
                    }
                }
            });
    }

    /**
     * Sent by the creator. It carries the eight round settings in a fixed order, and the "I"
     * branch of onRealTimeMessageReceived parses them back by position.
     */
    void sendGameBegin()
    {
        if (mygame == null){ return; }
        if (mygame.map == null){ return; }
        sendMessage("I "
                + mygame.map.infoOnline.iCarClassic + " "
                + mygame.map.infoOnline.iMission + " "
                + mygame.map.infoOnline.iMission2 + " "
                + mygame.map.infoOnline.iMissionSubInfo + " "
                + mygame.map.infoOnline.iMapID + " "
                + mygame.map.infoOnline.iRoadLength + " "
                + mygame.map.infoOnline.iSky + " "
                + mygame.map.infoOnline.iRandomSeed);
    }

    /**
     * Sends "A" with this player's rating. If the opponent already asked (state 7), both are now
     * ready, so the state goes to 3 and the creator starts the race. Otherwise the state becomes
     * 6, waiting for the opponent's "A".
     */
    void sendRequestRematch()
    {
        if (mygame == null){ return; }
        if (mygame.map == null){ return; }
        sendMessage("A " + mSaveGame.rating());
        if (mygame.gameState == 7)
        {
            setGameState(3);
            tryStartGame();
        }else
        {
            setGameState(6);
        }

    }

    /**
     * Builds "P rating country mainCar" followed by 20 cars of 7 numbers each (iPR and 6 iParts)
     * and then the name. That is 143 numbers after the tag, so the receiver finds the name at
     * index 144.
     */
    void sendMyProfile()
    {
        if (mygame == null){ return; }
        if (mygame.map == null){ return; }
        StringBuilder str = new StringBuilder();
        str.append("P ");
        str.append(mSaveGame.rating());
        str.append(" ");
        str.append(mygame.map.player.iCountry);
        str.append(" ");
        str.append(mygame.map.player.iMainCarID);

        int i, j;
        for (i = 0; i < 20; i++)
        {
            str.append(" ");
            str.append(mygame.map.player.cars[i].iPR);

            for (j = 0; j < 6; j++)
            {
                str.append(" ");
                str.append(mygame.map.player.cars[i].iParts[j]);
            }
        }
        str.append(" ");
        str.append(myName);
        sendMessage(str.toString());
    }

    /**
     * Sends "O Y" for a win or "O N" for a loss, then moves to state 5.
     */
    void sendGameOver(boolean bWin)
    {
        if (bWin)
        {
            sendMessage("O Y");
        }else
        {
            sendMessage("O N");
        }
        setGameState(5);
    }

    /**
     * Sent on every onTimer tick during an online race, roughly every 300 ms. It carries the race
     * time and the car's position, angle, wheel, gear, brake, velocity and fRoad, in the order the
     * "U" branch reads them.
     */
    void sendMove()
    {
        if (mygame == null){ return; }
        if (mygame.map == null){ return; }

        sendMessage("U " + mygame.map.g_fTravelTime + " "
                + mygame.map.player.rec.center.x + " "
                + mygame.map.player.rec.center.y + " "
                + mygame.map.player.rec.angle + " "
                + mygame.map.player.m_WheelAngle + " "
                + mygame.map.player.iGear + " "
                + (mygame.map.player.bBrake ? 1 : 0) + " "
                + mygame.map.player.velocity.x + " "
                + mygame.map.player.velocity.y + " "
                + mygame.map.player.fRoad);
    }

    /**
     * Writes one child into the other side's inbox, keyed by iSendCount. Nothing is sent before a
     * room exists or while mMultiPlayer is false. Each send also counts as a ping for the 3 s idle
     * check.
     */
    void sendMessage(String message)
    {
        if (room == null){ return; }
        if (mMultiPlayer == false){ return; }
        lastPingSentTime = curTime;
        post.clear();
        post.put(Integer.toString(iSendCount), message);
        room.child(bCreator ? "ToJoiner" : "ToCreator").updateChildren(post);
        iSendCount++;
    }

    void sendStart()
    {
        sendMessage("S");
    }
    void sendVersionCode()
    {
        sendMessage("R " + verCode);
    }
    void sendPing() { sendMessage("T"); }
    /**
     * Only the creator in state 3 starts a race: it generates the stage, sends the settings in
     * "I", moves to state 4 and starts locally. The joiner starts when that "I" arrives.
     */
    void tryStartGame()
    {
        if (bCreator && mygame.gameState == 3)
        {
            mygame.map.generateOnlineStage();
            sendGameBegin();
            setGameState(4);
            bDisconnectedOnGame = false;
            iRetryCount = 0;
            if (mygame != null)
            {
                mygame.raceStart();
            }
        }
    }
    /**
     * Leaves matchmaking or a race from any point. During an online race the loss is sent first,
     * while the room is still usable. Then the waiting entry, the listeners and the room are
     * removed, and the game returns to state 0 unless it is in state 8.
     */
    void leaveRoom()
    {
        stopKeepingScreenOn();

        if (mygame != null)
        {
            // Must run before mMultiPlayer is cleared below, or sendMessage would drop the "O N".
            if (mygame.g_iGameMode == GameWorld.MODE_ONLINE_RACE){
                sendGameOver(false);
                mygame.onMultiFinished(1);//네트워크 오류
            }
        }

        mMultiPlayer = false;
        if (roomWait != null)
        {
            roomWait.removeValue();
            roomWait = null;
        }

        if (room != null)
        {
            // The listeners are removed before the room is deleted. Otherwise this device's own
            // deletion would reach mListenerRoom and call onOpponentLeft, which calls leaveRoom
            // again. The opponent's listener still sees the deletion.
            room.child("Live").removeEventListener(mListenerRoom);
            if (bCreator)
            {
                room.child("ToCreator").removeEventListener(mListenerMessage);
            }else
            {
                room.child("ToJoiner").removeEventListener(mListenerMessage);
            }
            if (bDebug)
            {
                Log.e(TAG, "leavingRoom");
            }

            // Deleting the room is what tells the opponent, through its mListenerRoom, that this
            // side is gone.
            room.removeValue();
            room = null;
        }
        try {
            if (strLastGamingRoom != null) {
                database.getReference("Gaming/" + strLastGamingRoom).removeValue();
            }
        }catch (Exception e){
            if (bDebug)
            {
                Log.e(TAG, "Exception on delete LastPlayRoom.");
            }
        }

        if (mygame != null)
        {
            mygame.g_bAutoMatching = false;
            // State 8 is kept so the disconnect screen set by onDisconnected is not replaced by
            // state 0.
            if (mygame.gameState != 8)//exception화면이 아니라면 메인화면으로 이동한다.
            {
                setGameState(0);
            }
        }
    }



    /**
     * Decodes one space-separated message by its first token: U (opponent movement), S (start), I
     * (round settings), P (profile), O (game over), A (rematch) or R (version code). Any message,
     * including the "T" ping, which matches no branch, refreshes the receive time used by the 12 s
     * timeout.
     */
    void onRealTimeMessageReceived(String message)
    {
        String[] output = null;
        // Updated before the null checks, so even a null payload keeps the connection counted as
        // alive.
        lastPingReceivedTime = curTime;
        if (message == null){ return; }
        if (mygame == null){ return; }
        output = message.split(" ");
        if (output[0].equals("U"))//move
        {
            float fTime = Float.parseFloat(output[1]);
            if (mygame.g_iGameMode == GameWorld.MODE_ONLINE_RACE)
            {
                mygame.map.opponent.fTravelTime = fTime;
                mygame.map.opponent.rec.center.x = Float.parseFloat(output[2]);
                mygame.map.opponent.rec.center.y = Float.parseFloat(output[3]);
                mygame.map.opponent.rec.angle = Float.parseFloat(output[4]);
                mygame.map.opponent.m_WheelAngle = Float.parseFloat(output[5]);
                mygame.map.opponent.iGear = Byte.parseByte(output[6]);
                mygame.map.opponent.bBrake = (Byte.parseByte(output[7]) == 1 ? true : false);
                mygame.map.opponent.velocity.x = Float.parseFloat(output[8]);
                mygame.map.opponent.velocity.y = Float.parseFloat(output[9]);
                mygame.map.opponent.fRoad = Float.parseFloat(output[10]);
                // During the first 7 s of race time, a local clock behind the opponent's is pulled
                // up to theirs plus 0.01. Local 3.20 against opponent 3.50 becomes 3.51, which
                // keeps both starts aligned.
                if (mygame.map.g_fTravelTime < 7.0f && fTime < 7.0f)
                {
                    if (mygame.map.g_fTravelTime < fTime + 0.01f)
                    {
                        mygame.map.g_fTravelTime = fTime + 0.01f;
                    }
                }
            }
        }
        else if (output[0].equals("S"))//game start
        {
            if (bDebug)
            {
                Log.e(TAG, "Received Start");
            }
            // The creator learns that someone joined from this message. It enables sending and
            // answers with its version code.
            mMultiPlayer = true;
            mygame.map.opponent.fTravelTime = 0;
            sendVersionCode();
        }
        else if (output[0].equals("I"))//game information
        {
            // The joiner enters the race state and copies the creator's settings. The field order
            // must match sendGameBegin exactly.
            setGameState(4);
            mygame.map.infoOnline.iCarClassic = Integer.parseInt(output[1]);
            mygame.map.infoOnline.iMission = Integer.parseInt(output[2]);
            mygame.map.infoOnline.iMission2 = Integer.parseInt(output[3]);
            mygame.map.infoOnline.iMissionSubInfo = Integer.parseInt(output[4]);
            mygame.map.infoOnline.iMapID = Integer.parseInt(output[5]);
            mygame.map.infoOnline.iRoadLength = Integer.parseInt(output[6]);
            mygame.map.infoOnline.iSky = Integer.parseInt(output[7]);
            mygame.map.infoOnline.iRandomSeed = Integer.parseInt(output[8]);

            if (bDebug)
            {
                Log.e(TAG, "Received Round Info");
            }
            bDisconnectedOnGame = false;
            iRetryCount = 0;
            mygame.raceStart();
        }
        else if (output[0].equals("P"))//profile
        {
            mygame.map.opponent.iRating = Integer.parseInt(output[1]);
            mygame.map.opponent.iCountry = Integer.parseInt(output[2]);
            mygame.map.opponent.iMainCarID = Integer.parseInt(output[3]);
            int i;
            // Fields 1 to 3 are read above, and each of the 20 cars then takes 7 more starting at
            // index 4. This must stay in step with sendMyProfile.
            int index = 4;
            for (i = 0; i < 20; i++)
            {
                mygame.map.opponent.cars[i].iPR = Integer.parseInt(output[index++]);

                for (int j = 0; j < 6; j++)
                {
                    mygame.map.opponent.cars[i].iParts[j] = Integer.parseInt(output[index++]);
                }
            }
            // Only the single token after the car data becomes cName.
            mygame.map.opponent.cName = output[index];

            tryStartGame();
        }
        else if (output[0].equals("O"))//game over
        {
            if (output[1].equals("Y"))
            {
                mygame.g_iResponseFromOpponent = 1;
            }else
            {
                mygame.g_iResponseFromOpponent = 2;
            }
        }
        else if (output[0].equals("A"))//재대결 선언
        {
            mygame.map.opponent.iRating = Integer.parseInt(output[1]);
            // State 6 means this side already asked for a rematch, so both agree and the race can
            // start. Otherwise state 7 records that the opponent asked first.
            if (mygame.gameState == 6) // 재대결 신청을 이미 한 상태
            {
                setGameState(3);
                tryStartGame();
            }
            else
            {
                setGameState(7);// 재대결 신청 받았음
            }
        }
        else if (output[0].equals("R"))//version code
        {
            if (bDebug)
            {
                Log.e(TAG, "Received version code");
            }
            int iOppVerCode = Integer.parseInt(output[1]);
            // When the versions differ, the newer side stays in the room and shows a toast only in
            // a friendly match. The older side leaves and is sent to the store. Neither exchanges
            // profiles.
            if (verCode != iOppVerCode)
            {
                if (verCode > iOppVerCode)//상대가 버전이 낮음
                {
                    if (mygame.bFriendlyMatch) {
                        try
                        {
                            Toast.makeText(getApplicationContext(), R.string.MatchHasBeenCanceledBecauseOpponentHasOldVersion, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }

                    }
                }else
                {
                    leaveRoom();
                    mygame.g_bAutoMatching = false;
                    try {
                        Toast.makeText(getApplicationContext(), R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    }catch (Exception e){

                    }
                }
                return;
            }
            // Versions match, so this side is ready (state 3) and sends its profile. The creator
            // starts the race when the joiner's profile arrives.
            setGameState(3);

            sendMyProfile();

            if (mygame.bFriendlyMatch == false)
            {
                // For automatching, an analytics event records the rating bucket (rating / 1000)
                // and the waiting time clamped to 2 to 30 s. A rating of 7500 gives "channel07".
                // Buckets of 30 and above are not logged.
                int iRating = mSaveGame.rating() / 1000;
                {
                    long lElapsed = (long)(mygame.g_fSandWatchTime);
                    if (lElapsed < 2)
                    {
                        lElapsed = 2;
                    }
                    if (lElapsed > 30)
                    {
                        lElapsed= 30;
                    }
                    if (bDebug) { Log.e(TAG, "Automatching elapsed time : " + lElapsed); }
                    String strChannel = "channel";
                    if (iRating < 10) { strChannel += "0"; }
                    strChannel += Integer.toString(iRating);

                    if (iRating < 30 && !bDebug && mFirebaseAnalytics != null)
                    {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strChannel);
                        params.putLong(FirebaseAnalytics.Param.VALUE, lElapsed);
                        if (mygame.g_strCountry != null)
                        {
                            params.putString(FirebaseAnalytics.Param.ITEM_ID, mygame.g_strCountry);
                        }

                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    }

                }

            }
        }
    }

    /**
     * Returns the SIM country if it is a two-letter code. Otherwise, on non-CDMA phones, it
     * returns the network country, lowercased. It returns null when neither is available or
     * anything throws.
     */
    public String getUserCountry() {
        try {
            final TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null){ return null; }
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                final String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }

    /**
     * Runs when the room disappears or the connection times out. In an online race it usually
     * records a win (result 2): always below a 17000 rating, and otherwise when rand.nextInt(7) is
     * not 0, which is 6 times in 7. The room is then left.
     */
    void onOpponentLeft()
    {
        if (mygame != null)
        {
            //상대와의 접속이 끊겼다고 하면,
            if (mygame.g_iGameMode == GameWorld.MODE_ONLINE_RACE)
            {
                // The finish result is set before leaveRoom runs, because leaveRoom also calls
                // onMultiFinished(1) while still in online-race mode.
                if (mSaveGame.rating() < 17000 || rand.nextInt(7) > 0)
                {
                    mygame.onMultiFinished(2);//앱 붕괴로 인한 승리
                }
            }
        }
        leaveRoom();
    }

    /**
     * Called from onTimer after 12 s without any incoming message. Outside a race it just leaves
     * and returns to state 0.
     */
    void onDisconnected()
    {
        boolean bOnGame = false;
        if (mygame != null)
        {
            if (mygame.g_iGameMode == GameWorld.MODE_ONLINE_RACE)
            {
                bOnGame = true;
            }
        }
        if (bOnGame)//플레이 중이라면
        {
            // In a race, the opponent is blamed unless this device itself reported losing its
            // connection. It is also blamed whenever any of these holds: rating under 20000,
            // streak under 5, or rand.nextInt(10) not 0 (9 in 10). Otherwise the room is left and
            // state 8 is shown.
            if (bDisconnectedOnGame == false && (mSaveGame.rating() < 20000 || mSaveGame.iStreak < 5 || rand.nextInt(10) != 0))
            {
                onOpponentLeft();
            }else
            {
                leaveRoom();
                setGameState(8);//exception상태 진입
            }
        }else
        {
            leaveRoom();
            setGameState(0);
        }


    }

    /**
     * Ignored until the GameWorld exists. Values used here: 0 main, 1 searching, 3 ready, 4
     * racing, 5 over, 6 rematch sent, 7 rematch received, 8 exception screen.
     */
    void setGameState(int iState)
    {
        if (mygame != null)
        {
            mygame.gameState = iState;
        }
    }

    void keepScreenOn()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The UI-thread tick run every 300 ms by CheckAd. It refreshes curTime, consumes GameWorld's
     * one-shot request flags (each is cleared before acting, so a request runs once), advances
     * time-based economy state, drives online messaging and pings, and places or hides the banner.
     */
    void onTimer()
    {
        curTime = System.currentTimeMillis();
        // curTime is refreshed even while paused, so throttles compare against a fresh clock when
        // the game resumes.
        if (bPauseOrStop){ return; }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            SetImmersiveUI();
        }

        bSignedIn = isSignedIn();
        if (mygame == null){ return; }

        // Game time is wall-clock seconds minus iBiasedTime. Fuel, the free box, assignments and
        // the market all compare against this value.
        mSaveGame.lCurTime = System.currentTimeMillis() / 1000 - iBiasedTime;
        mSaveGame.ruby();
        {
            int i;
            if (mygame.g_iGameMode == GameWorld.MODE_MENU)
            {
                // Only in the menu, each catalog entry's first base ability is checked against 300
                // + 15 × index (car 0: 300, car 2: 330). Any difference finishes the activity.
                for (i = 0; i < 20; i++)
                {
                    if (CarCatalog.carinfo[i].iBaseAbility[0] != 300 + (i * 15))
                    {
                        finish();
                    }
                }
            }
        }
        // One-shot request made after the game starts. Because verifyPackageName returns false,
        // this leads to user-initiated sign-in when the player is neither signed in nor
        // connecting.
        if (mygame.g_bNeedToSignInAfterInitApp)
        {
            mygame.g_bNeedToSignInAfterInitApp = false;
            if (verifyPackageName())
            {
                mSaveGame.zero();
                SaveSettings(true);
                finish();
            }else
            {
                if (!bConnecting && !bSignedIn)
                {
                    startUserInitiatedSignIn();
                }
            }

        }

        if (mygame.g_bWantToQuit)
        {
            mygame.g_bWantToQuit = false;
            finish();
        }

        if (mygame.g_bWantToCheckVideoAvailable)
        {
            mygame.g_bWantToCheckVideoAvailable = false;
            checkVideoAvailable();
        }

        if (mygame.g_bWantToPrivacy)
        {
            mygame.g_bWantToPrivacy = false;
        }

        // The request is cleared before goToPurchase runs, so a purchase that is refused is not
        // retried on the next tick.
        if (mygame.g_iRequestPurchase > 0)
        {
            int iPurchaseRequest = mygame.g_iRequestPurchase;
            mygame.g_iRequestPurchase = 0;
            goToPurchase(iPurchaseRequest);
        }

        if (mygame.g_bWantToLoadMoreTopRace == true)
        {
            mygame.g_bWantToLoadMoreTopRace = false;
            loadMoreTopRace();
        }

        if (mygame.g_bWantToLoadMoreTournament == true)
        {
            mygame.g_bWantToLoadMoreTournament = false;
            loadMoreTournament();
        }

        if (mygame.g_bWantToRefreshTopRace == true)
        {
            mygame.g_bWantToRefreshTopRace = false;
            refreshTopRace();
        }

        if (mygame.g_bWantToRefreshTournament == true)
        {
            mygame.g_bWantToRefreshTournament = false;
            refreshTournament();
        }

        if (mygame.g_bShowMoreApps)
        {
            mygame.g_bShowMoreApps = false;
        }

        if (mygame.g_bGoToRate == true)
        {
            mygame.g_bGoToRate = false;
            mSaveGame.bRated = true;
            mygame.g_bNeedBackUp = true;
            try {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }catch (Exception e)
            {
                if (bDebug) { Log.e(TAG, "go to rate activity exception"); }
            }
        }

        if (mygame.g_bShowAchievements == true)
        {
            mygame.g_bShowAchievements = false;
            showAchievements();
        }

        // A score is pending while the value is positive. It is cleared before submitting, so each
        // score goes out once.
        if (mygame.g_lSubmitTournament > 0)
        {
            long lScore = mygame.g_lSubmitTournament;
            mygame.g_lSubmitTournament = 0;
            submitTournament(lScore);
        }

        if (mygame.g_lSubmitTopRace > 0)
        {
            long lScore = mygame.g_lSubmitTopRace;
            mygame.g_lSubmitTopRace = 0;
            submitTopRace(lScore);
        }

        // Multiplayer starts only if no automatch is running. Signed-out players are sent to
        // sign-in and must press again afterwards.
        if (mygame.g_bMultiPlayStart)
        {
            mygame.g_bMultiPlayStart = false;
            if (mygame.g_bAutoMatching == false)
            {
                if (bSignedIn)
                {
                    startQuickOnlineGame();
                }else
                {
                    startUserInitiatedSignIn();
                }
            }
        }

        if (mygame.g_bWantToChannel)
        {
            mygame.g_bWantToChannel = false;
            if (bSignedIn)
            {
                dialogChannel();
            }else
            {
                startUserInitiatedSignIn();
            }
        }

        if (mygame.g_bWantToSignOut)
        {
            mygame.g_bWantToSignOut = false;
            leaveRoom();//중간에 상대가 로그아웃하면 상대의 화면에서도 게임 끝내야 함
            signOut();
        }
        if (mygame.g_bWantToSignIn)
        {
            mygame.g_bWantToSignIn = false;
            startUserInitiatedSignIn();
        }

        if (mygame.g_bCancelAutomatch)
        {
            mygame.g_bCancelAutomatch = false;
            leaveRoom();
            mygame.g_fSandWatchTime = 0;
        }

        // Movement is sent on every tick during an online race; that is the only periodic traffic
        // besides pings.
        if (mygame.g_iGameMode == GameWorld.MODE_ONLINE_RACE)//멀티플레이
        {
            sendMove();
        }

        if (mygame.g_bWantToExit)
        {
            mygame.g_bWantToExit = false;
            leaveRoom();
            showInterstitial();
            mygame.changeGameMode(GameWorld.MODE_LOBBY);
        }

        if (mygame.g_bWantToInterstitial)
        {
            mygame.g_bWantToInterstitial = false;

            // Needs 180 s since the last interstitial or rewarded video and iGetUnlocked(4) equal
            // to 0. g_bAfterInterstitial is raised either way, so the game continues whether or
            // not an ad showed.
            if (System.currentTimeMillis() > lastInterstitialTime + 180000)
            {
                if (mygame.iGetUnlocked(4) == 0)
                {
                    showInterstitial();
                }
            }
            mygame.g_bAfterInterstitial = true;
        }

        // Below 10 units, fuel refills one unit per 600 s of game time. A refill mark in the
        // future, after a clock change, is pulled back to now first. At 10 or more units the mark
        // just follows the current time.
        if (mSaveGame.fuel() < 10)//refill 해야 한다면
        {
            if (mSaveGame.lLastRefillTime > mSaveGame.lCurTime)
            {
                mSaveGame.lLastRefillTime = mSaveGame.lCurTime;
            }

            if (mSaveGame.lCurTime > mSaveGame.lLastRefillTime + 600)
            {
                // With 1500 s elapsed, 2 units are restored. From 7 units this gives 9, and the
                // mark advances by 1200, keeping the remaining 300 s. From 9 units the total would
                // reach 10, so fuel is set to the maximum and the mark resets to now.
                int iRestoreFuel = (int)(mSaveGame.lCurTime - mSaveGame.lLastRefillTime) / 600;
                if (mSaveGame.fuel() + iRestoreFuel < 10)
                {
                    mSaveGame.fuel(iRestoreFuel);
                    mSaveGame.lLastRefillTime += (600 * iRestoreFuel);
                }else
                {
                    mSaveGame.fuelMax();
                    mSaveGame.lLastRefillTime = mSaveGame.lCurTime;
                }
            }
        }else
        {
            mSaveGame.lLastRefillTime = mSaveGame.lCurTime;
        }

        // Timestamps later than the current game time are clamped to it, so a clock that went
        // backwards cannot delay these timers indefinitely.
        if (mSaveGame.lLastFreeBoxTime > mSaveGame.lCurTime)
        {
            mSaveGame.lLastFreeBoxTime = mSaveGame.lCurTime;
        }
        if (mSaveGame.assign.lAssignGenTime > mSaveGame.lCurTime)
        {
            mSaveGame.assign.lAssignGenTime = mSaveGame.lCurTime;
        }
        // Assignments regenerate once a day (86400 s), but only while the player is on one of
        // these menu screens, never during a race.
        if (mygame.g_iGameMode == GameWorld.MODE_OPTIONS || mygame.g_iGameMode == GameWorld.MODE_MENU || mygame.g_iGameMode == GameWorld.MODE_GARAGE || mygame.g_iGameMode == GameWorld.MODE_MARKET || mygame.g_iGameMode == GameWorld.MODE_ASSIGNMENTS || mygame.g_iGameMode == GameWorld.MODE_CARS)
        {
            if (mSaveGame.lCurTime > mSaveGame.assign.lAssignGenTime + 86400)
            {
                mSaveGame.assign.generate(mSaveGame.lCurTime);
                mygame.g_bNeedBackUp = true;
            }
        }

        if (mSaveGame.market.lMarketGenTime > mSaveGame.lCurTime)
        {
            mSaveGame.market.lMarketGenTime = mSaveGame.lCurTime;
        }
        // The market regenerates every 7200 s in any mode. Players above 4000 exp also get a
        // notification.
        if (mSaveGame.lCurTime > mSaveGame.market.lMarketGenTime + 7200)
        {
            mygame.generateMarket();
            if (mSaveGame.iExp > 4000)
            {
                mygame.g_bNotificationMarket = true;
            }
            mygame.g_bNeedBackUp = true;
        }

        // openBox is asked on every tick, and a true result raises the tournament notification and
        // requests a backup.
        if (mSaveGame.multiInventory.openBox(mSaveGame.lCurTime))
        {
            mygame.g_bNotificationTournament = true;
            mygame.g_bNeedBackUp = true;
        }

        if (mygame.g_bWantToVideo)
        {
            mygame.g_bWantToVideo = false;
            showVideo();
        }

        // Every flagged change ends here: achievements are checked first so their rewards are
        // included, and then the save is written locally and, when throttling allows, to the
        // cloud.
        if (mygame.g_bNeedBackUp)
        {
            mygame.g_bNeedBackUp = false;
            unlockAchievements();
            SaveSettings();
        }

        // Sends a "T" ping after 3 s without any outgoing message. It declares a disconnect after
        // 12 s without any incoming one.
        if (mMultiPlayer)
        {
            if (curTime - lastPingSentTime > 3000)
            {
                sendPing();
            }
            if (curTime - lastPingReceivedTime > 12000)
            {
                onDisconnected();
            }
        }

        // The banner is attached to frameLayout once, only after loading reaches 100, only when
        // the ad listener reports an ad, and only outside race and title screens. The tick then
        // ends to leave the first layout to this frame.
        if (bAdmobAttached == false)
        {
            if (gadView != null)
            {
                if (adlistener != null)
                {
                    // Returning here skips the hide/show step below, which only runs once the
                    // banner is attached.
                    if (mygame.g_iLoadingState < 100){ return; }
                    if (adlistener.bHasAd)
                    {
                        if (mygame.g_iGameMode == GameWorld.MODE_RACE || mygame.g_iGameMode == GameWorld.MODE_PAUSED || mygame.g_iGameMode == GameWorld.MODE_ONLINE_RACE || mygame.g_iGameMode == GameWorld.MODE_FAILED || mygame.g_iGameMode == GameWorld.MODE_FINISH || mygame.g_iGameMode == GameWorld.MODE_LOADING || mygame.g_iGameMode == GameWorld.MODE_TITLE || mygame.g_iGameMode == GameWorld.MODE_COUNTDOWN)
                        {

                        }else
                        {
                            bAdmobAttached = true;
                            FrameLayout.LayoutParams lpView = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);

                            frameLayout.addView(gadView, lpView);
                            gadView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }


            }
        }


        // The banner is hidden during races, pauses, results, loading, title and countdown, and
        // shown on every other screen.
        if (bAdmobAttached)
        {
            if (gadView != null)
            {
                if (mygame.g_iGameMode == GameWorld.MODE_RACE || mygame.g_iGameMode == GameWorld.MODE_PAUSED || mygame.g_iGameMode == GameWorld.MODE_ONLINE_RACE || mygame.g_iGameMode == GameWorld.MODE_FAILED || mygame.g_iGameMode == GameWorld.MODE_FINISH || mygame.g_iGameMode == GameWorld.MODE_LOADING || mygame.g_iGameMode == GameWorld.MODE_TITLE || mygame.g_iGameMode == GameWorld.MODE_COUNTDOWN)
                {
                    HideAd();
                }else
                {
                    ShowAd();
                }
            }
        }
    }

    /**
     * Pauses the banner and removes it from the layout only when it is visible, so repeated calls
     * on every tick are cheap.
     */
    public void HideAd()
    {
        if (gadView != null)
        {
            if (gadView.getVisibility() == View.VISIBLE)
            {
                gadView.pause();
                gadView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the banner visible and resumes it only if it was hidden. A new banner is requested at
     * most once per 60 s, when it reappears.
     */
    public void ShowAd()
    {
        if (gadView != null)
        {
            if (gadView.getVisibility() != View.VISIBLE)
            {
                gadView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
                {
                    gadView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                if (curTime - lastBannerRequestTime > 60000)
                {
                    lastBannerRequestTime = curTime;
                    AdRequest request = new AdRequest.Builder().build();
                    gadView.loadAd(request);
                }

                gadView.resume();
            }
        }
    }

    /**
     * Self-rescheduling timer loop: runs onTimer, then posts itself again after 300 ms. It stops
     * once the activity is finishing, and onDestroy also removes the pending post.
     */
    public void CheckAd()
    {
        if (isFinishing()){ return; }
        onTimer();
        handler.postDelayed(checkAdTask, 300);
    }

    /**
     * Runs on the GL thread. Pending game-over or rematch sends are moved to the UI thread, where
     * sendInfo reads and clears g_iInfoToSend. Posts from later frames then find 0 and do nothing.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (mygame != null && mygame.g_iInfoToSend > 0)
        {
            runOnUiThread(sendInfoTask);
        }
    }

    /**
     * The first surface loads every asset. Later surfaces, after the GL context is recreated,
     * reload assets instead.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if (firstTimeCreate) {
            GameAssets.preload(this);
            firstTimeCreate = false;
        } else {
            if (true == bDebug) {
                Log.e(TAG, "Assets reload");
            }
            GameAssets.reload();
        }
    }

    /**
     * Only logs and returns false. The reset-and-finish branch in onTimer depends on it.
     */
    boolean verifyPackageName()
    {
        Log.e("verifyPackageName","onStart");
        return false;
    }

    /**
     * When the app returns from a stop, the wall-clock time that passed beyond the real elapsed
     * time is added to iBiasedTime. A 3600 s clock jump during a 60 s stop adds 3540.
     */
    @Override
    public void onStart()
    {
        if (bDebug){ Log.e(TAG, "onStart");}

        super.onStart();
        if (timeCurOnPause > 0 && timeElapsedOnPause > 0)
        {
            int iElapsedPause = (int)(SystemClock.elapsedRealtime() / 1000 - timeElapsedOnPause);
            int iRealPause = (int)(System.currentTimeMillis() / 1000 - timeCurOnPause);
            iBiasedTime += iRealPause - iElapsedPause;
        }
        bPauseOrStop = false;
    }

    /**
     * Resumes the ads, tries a silent sign-in, and asks billing for purchases that were not yet
     * consumed, such as purchases finished outside the app.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (bDebug) { Log.e(TAG, "onResume"); }
        if (gadView != null)
        {
            gadView.resume();
        }
        if (mRewardedVideoAd != null)
        {
            mRewardedVideoAd.resume(this);
        }
        bPauseOrStop = false;

        signInSilently();

        try
        {
            // Queries only after setup created shoppingcart and the client reports OK, so results
            // can be matched to tokens.
            if(mBillingManager != null && shoppingcart != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK)
            {
                mBillingManager.queryPurchases();
            }
        }catch (Exception e){
            if (bDebug)
            {
                Log.e(TAG,"Exception on queryPurchases");
            }
        }

    }

    /**
     * Pauses audio (on Lollipop and newer only; onStop pauses it on every version), pauses the
     * ads, abandons any automatch in progress and pauses the game.
     */
    @Override
    public void onPause()
    {
        if (bDebug) { Log.e(TAG, "onPause"); }
        bPauseOrStop = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (GameAssets.music != null){ GameAssets.music.pause(); }
            if (GameAssets.soundDrift != null){ GameAssets.soundDrift.pause(); }
            if (GameAssets.soundEngine != null){ GameAssets.soundEngine.pause(); }
            if (GameAssets.soundBlinker != null){ GameAssets.soundBlinker.pause(); }
            if (GameAssets.soundRain != null){ GameAssets.soundRain.pause(); }
            if (GameAssets.soundSiren != null){ GameAssets.soundSiren.pause(); }
            if (GameAssets.soundAccident != null){ GameAssets.soundAccident.pause(); }
        }

        if (gadView != null)
        {
            gadView.pause();
        }

        if (mRewardedVideoAd != null)
        {
            mRewardedVideoAd.pause(this);
        }

        if (mygame != null)
        {
            // Only a search in progress is abandoned here. A running race is left in onStop
            // instead.
            if (mygame.g_bAutoMatching)
            {
                leaveRoom();
            }

            mygame.pause();

        }

        super.onPause();

    }

    /**
     * Records both clocks for the bias correction in onStart, silences audio and always leaves the
     * room. A stopped player therefore loses any online race, and the opponent is notified.
     */
    @Override
    public void onStop()
    {
        if (bDebug) { Log.e(TAG, "onStop"); }
        bPauseOrStop = true;
        timeElapsedOnPause = SystemClock.elapsedRealtime() / 1000;
        timeCurOnPause = System.currentTimeMillis() / 1000;

        if (GameAssets.music != null){ GameAssets.music.pause(); }
        if (GameAssets.soundDrift != null){ GameAssets.soundDrift.pause(); }
        if (GameAssets.soundEngine != null){ GameAssets.soundEngine.pause(); }
        if (GameAssets.soundBlinker != null){ GameAssets.soundBlinker.pause(); }
        if (GameAssets.soundRain != null){ GameAssets.soundRain.pause(); }
        if (GameAssets.soundSiren != null){ GameAssets.soundSiren.pause(); }
        if (GameAssets.soundAccident != null){ GameAssets.soundAccident.pause(); }

        leaveRoom();

        stopKeepingScreenOn();
        super.onStop();

    }

    /**
     * Back navigation. Quit, loading and title screens finish the activity, and the menu opens the
     * quit screen. Sub-screens return to their parent or to a remembered previous mode.
     * Race-related screens ignore back, and any other screen returns to the menu.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()){ return; }
        if (mygame == null){ return; }

        int mode = mygame.g_iGameMode;
        if (mode != GameWorld.MODE_QUIT && mode != GameWorld.MODE_LOADING && mode != GameWorld.MODE_TITLE)
        {
            if (mode == GameWorld.MODE_MENU)
            {
                mygame.changeGameMode(GameWorld.MODE_QUIT);
            }else
            {
                if (mode == GameWorld.MODE_GARAGE || mode == GameWorld.MODE_OPTIONS || mode == GameWorld.MODE_MARKET || mode == GameWorld.MODE_ASSIGNMENTS || mode == GameWorld.MODE_CARS)
                {
                    mygame.changeGameMode(GameWorld.MODE_MENU);
                }else
                {
                    if (mode == GameWorld.MODE_POPUP)
                    {
                        mygame.changeGameMode(mygame.g_iLastGameMode);
                        mygame.g_fModeTime = 1;
                    }else
                    {
                        if (mode == GameWorld.MODE_MARKET_BUY)
                        {
                            mygame.changeGameMode(GameWorld.MODE_MARKET);
                            mygame.g_fModeTime = 1;
                        }else
                        {
                            if (mode == GameWorld.MODE_REFILL)
                            {
                                mygame.changeGameMode(mygame.g_iLastGameModeBeforeRefill);
                                mygame.g_fModeTime = 1;
                            }else
                            {
                                if (mode == GameWorld.MODE_STORE)
                                {
                                    mygame.changeGameMode(mygame.store.iLastGameMode);
                                    mygame.g_fModeTime = 1;
                                }else
                                {
                                    if (mode == GameWorld.MODE_STORE_ITEM)
                                    {
                                        mygame.changeGameMode(GameWorld.MODE_STORE);
                                        mygame.g_fModeTime = 1;
                                    }else
                                    {
                                        if (mode == GameWorld.MODE_GARAGE_CAR)
                                        {
                                            mygame.changeGameMode(GameWorld.MODE_GARAGE);
                                        }else
                                        {
                                            if (mode == GameWorld.MODE_CAR_SELECT)
                                            {
                                                mygame.changeGameMode(mygame.raceHomeMode(mygame.g_iSelRaceType));
                                                mygame.g_fModeTime = 1;
                                            }else
                                            {
                                                if (mode == GameWorld.MODE_STAGES)
                                                {
                                                    mygame.changeGameMode(GameWorld.MODE_CHAPTERS);
                                                }else
                                                {
                                                    if (mode == GameWorld.MODE_LAB_INFO)
                                                    {
                                                        mygame.changeGameMode(GameWorld.MODE_LAB_STAGES);
                                                        mygame.g_fModeTime = 1;
                                                    }else
                                                    {
                                                        if (mode == GameWorld.MODE_LAB_STAGES)
                                                        {
                                                            mygame.changeGameMode(GameWorld.MODE_LAB_CARS);
                                                        }else
                                                        {
                                                            // The lobby only returns to the menu when no
                                                            // automatch is running, so matchmaking cannot be
                                                            // left this way; g_bCancelAutomatch is the path for
                                                            // that.
                                                            if (mode == GameWorld.MODE_LOBBY)
                                                            {
                                                                if (mygame.g_bAutoMatching == false)
                                                                {
                                                                    mygame.changeGameMode(GameWorld.MODE_MENU);
                                                                }
                                                            }else
                                                            {
                                                                // Countdown, race, pause, level-up and result
                                                                // screens swallow the back key so a race cannot be
                                                                // abandoned by accident.
                                                                if (mode == GameWorld.MODE_COUNTDOWN || mode == GameWorld.MODE_LEVEL_UP || mode == GameWorld.MODE_PAUSED || mode == GameWorld.MODE_FINISH || mode == GameWorld.MODE_FAILED || mode == GameWorld.MODE_RESULT || mode == GameWorld.MODE_ONLINE_RESULT || mode == GameWorld.MODE_RACE || mode == GameWorld.MODE_ONLINE_RACE)
                                                                {

                                                                }
                                                                else
                                                                {
                                                                    mygame.changeGameMode(GameWorld.MODE_MENU);
                                                                    mygame.g_fModeTime = 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            finish();
        }

    }

    /**
     * Tries a silent sign-in first and falls back to the interactive sign-in screen, whose result
     * arrives in onActivityResult. A call made while a sign-in is pending clears bConnecting and
     * returns, so the following call can start again.
     */
    void startUserInitiatedSignIn() {
        if (bConnecting)
        {
            if (bDebug)
            {
                Log.e(TAG, "startUserInitiatedSignIn. bConnecting == true");
            }
            bConnecting = false;
            return;
        }
        bConnecting = true;
        try {
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            bConnecting = false;
                            if (task.isSuccessful()) {
                                if (bDebug) {
                                    Log.e(TAG, "signInSilently(): success");
                                }
                                onConnected(task.getResult());
                            } else {
                                try
                                {
                                    // The interactive result comes back through onActivityResult
                                    // with RC_SIGN_IN and goes to onConnected or
                                    // onConnectionFailed.
                                    startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                                }catch (Exception e)
                                {
                                    if (bDebug){ Log.e(TAG, "Exception on startAcitivity."); }
                                }

                            }
                        }
                    });
        }catch (Exception e)
        {
            bConnecting = false;
        }


    }
    /**
     * Run from every onResume. It does nothing when already signed in, and a failure only clears
     * the clients, with no sign-in screen shown. Like the user-initiated path, a call made while
     * bConnecting is set only clears the flag.
     */
    public void signInSilently() {
        if (isSignedIn()){ return; }
        if (bConnecting)
        {
            bConnecting = false;
            return;
        }
        if (bDebug)
        {
            Log.e(TAG, "signInSilently()");
        }
        bConnecting = true;
        try
        {
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                if (bDebug)
                                {
                                    Log.e(TAG, "signInSilently(): success");
                                }
                                onConnected(task.getResult());
                            } else {
                                if (bDebug)
                                {
                                    Log.e(TAG, "signInSilently(): failure", task.getException());
                                }
                                onConnectionFailed();
                            }
                        }
                    });
        }catch (Exception e)
        {
            if (bDebug) { Log.e(TAG, "signInSilently(): Exception"); }
            bConnecting = false;
        }

    }

    /**
     * Signs the client out and, whether that succeeds or fails, clears the local sign-in fields. A
     * call made while bConnecting is set only clears the flag and returns.
     */
    private void signOut() {
        if (bDebug)
        {
            Log.e(TAG, "signOut");
        }
        if (bConnecting) {
            bConnecting = false;
            return;
        }
        bConnecting = true;
        try
        {
            mGoogleSignInClient.signOut().addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            bConnecting = false;

                            if (task.isSuccessful()) {
                                if (bDebug)
                                {
                                    Log.e(TAG, "signOut() : success");
                                }
                            }
                            onConnectionFailed();
                        }
                    });
        }catch (Exception e)
        {
            bConnecting = false;
        }

    }

    /**
     * Returns true when this app's own package name is not found or any package from a fixed list
     * is installed. goToPurchase then refuses to start a purchase.
     */
    private boolean checkHackingApps()
    {
        if (packageExists("com.quamenix.master.driving.car") == false){ return true; }
        if (packageExists("com.dimonvideo.luckypatcher")){ return true; }
        if (packageExists("com.chelpus.lackypatch")){ return true; }
        if (packageExists("com.android.vending.billing.InAppBillingService.LACK")){ return true; }
        if (packageExists("com.android.vending.billing.InAppBillingService.LOCK")){ return true; }
        if (packageExists("com.android.vending.billing.InAppBillingService.LUCK")){ return true; }
        if (packageExists("com.forpda.lp")){ return true; }
        if (packageExists("cc.madkite.freedom")){ return true; }
        if (packageExists("org.creeplays.hack")){ return true; }
        if (packageExists("uret.jasi2169.patcher")){ return true; }
        if (packageExists("com.dimonvideo.luckypatcher")){ return true; }
        if (packageExists("com.forpda.lp")){ return true; }
        if (packageExists("cc.cz.madkite.freedom")){ return true; }
        if (packageExists("cm.aptoide.pt")){ return true; }
        if (packageExists("org.blackmart.market")){ return true; }
        if (packageExists("com.mobogenie")){ return true; }
        if (packageExists("me.onemobile.android")){ return true; }
        if (packageExists("com.repodroid.app")){ return true; }
        if (packageExists("com.getjar.rewards")){ return true; }
        if (packageExists("com.slideme.sam.manager")){ return true; }
        if (packageExists("net.appcake")){ return true; }

        return false;
    }

    /**
     * True when the package manager returns info for the name. An unknown name throws and gives
     * false.
     */
    private boolean packageExists(String targetPackage){
        try
        {
            ApplicationInfo info = getPackageManager().getApplicationInfo(targetPackage, 0 );
            if (null != info){ return true; }
        } catch( Exception e ) {
            if (bDebug)
            {
                Log.e(TAG, "Exception on packageExists");
            }
        }
        return false;
    }

    void startQuickOnlineGame()
    {
        startQuickOnlineGame(0);
    }

    /**
     * Starts matchmaking. It requires a real player ID, sign-in, no current room and no running
     * automatch, and it blocks outdated builds. The channel comes from the rating, or from a
     * manual friendly channel of 100 to 999. Then the Waiting list is searched.
     */
    void startQuickOnlineGame(int iManualChannel)
    {
        if (myID == null){ return; }
        if (myID.length() < 5){ return; }
        if (!isSignedIn()){ return; }
        if (mygame == null) { return; }
        if (room != null) { return; }
        if (mygame.g_bAutoMatching) { return; }
        // An outdated build, by remote config, goes to the store page instead of matching.
        if (iFBAppVersion > verCode)
        {
            try
            {
                Toast.makeText(this, R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion, Toast.LENGTH_LONG).show();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }catch (Exception e)
            {
                if (bDebug) { Log.e(TAG, "Exception on startAcitivity.");}
            }

            return;
        }
        try
        {
            // A room left from an earlier session is deleted before searching again.
            if (strLastGamingRoom != null)
            {
                database.getReference("Gaming/"+ strLastGamingRoom).removeValue();
            }
        }catch (Exception e){}

        if (bDebug){ Log.e(TAG, "startQuickFirebaseGame"); }

        mygame.g_fSandWatchTime = 0;
        mygame.g_bAutoMatching = true;
        mygame.bFriendlyMatch = false;

        // Rating below 1000 uses channel 0, below 10000 channel 1, and below 30000 channel 2. At
        // 30000 or more the automatch flag is dropped and no search runs.
        int iRating = mSaveGame.rating();
        if (iRating < 1000)
        {
            iChannel = 0;
        }else if (iRating < 10000)
        {
            iChannel = 1;
        }else if (iRating < 30000)
        {
            iChannel = 2;
        }else
        {
            mygame.g_bAutoMatching = false;
            return;
        }
        // In debug builds every player uses channel 99, so debug builds only meet each other. A
        // manual channel below still takes priority.
        if (bDebug){ iChannel = 99; }

        setGameState(1);
        keepScreenOn();
        // Channels from 100 to 999 only come from dialogChannel and mark the match as friendly,
        // which changes the version-mismatch and analytics handling.
        if (iManualChannel > 99 && iManualChannel < 1000)
        {
            mygame.bFriendlyMatch = true;
            iChannel = iManualChannel;
        }

        int i;
        // Before searching, each car's iPR is checked against a ceiling of 2880 + 90 × slot (slot
        // 0: 2880, slot 19: 4590). Any car above its ceiling returns without calling searchRoom.
        for (i = 0; i < 20; i++)
        {
            if (mygame.map.player.cars[i].iPR > 2880 + 90 * i)
            {
                return;
            }
        }
        searchRoom();
    }

    /**
     * Leaves any room, then asks for a three-digit channel to share with a friend. A valid number
     * starts a friendly match on that channel, and anything else shows the instruction again as a
     * toast.
     */
    private void dialogChannel()
    {
        leaveRoom();
        final EditText textChannel = new EditText(this);
        AlertDialog.Builder dlg = makeDialog();
        dlg.setTitle(getString(R.string.PleaseInputTheChannelNumber));
        dlg.setMessage(getString(R.string.PleaseInputTheSameNumberWithYourFriend));
        textChannel.setInputType(InputType.TYPE_CLASS_NUMBER);
        dlg.setView(textChannel);

        dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strChannel = textChannel.getText().toString();
                // Only exactly three digits from 100 to 999 are accepted. "050" has three digits
                // but parses to 50 and is rejected.
                if (strChannel.length() == 3)
                {
                    int iInputChannel = Integer.parseInt(strChannel);
                    if (iInputChannel > 99 && iInputChannel < 1000)
                    {
                        startQuickOnlineGame(iInputChannel);
                        return;
                    }
                }
                try
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.PleaseInputTheSameNumberWithYourFriend), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }

            }});


        dlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //
            }});

        final AlertDialog dialog = dlg.create();
        // Shows the soft keyboard as soon as the dialog appears so the number can be typed right
        // away.
        dialog.setOnShowListener(new DialogInterface.OnShowListener(){
            public void onShow(DialogInterface dialog) {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null)
                {
                    keyboard.showSoftInput(textChannel,InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        dialog.show();

    }

    /**
     * Dialog builder themed with the platform dialog theme, independent of the game's own theme.
     */
    public AlertDialog.Builder makeDialog()
    {
        return new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
    }

    /**
     * Loads a new interstitial only when one exists and is not already loaded. It stays null for
     * buyers and after destroyAds.
     */
    public void requestNewInterstitial() {
        if (interstitial != null && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Skipped during automatching. A loaded ad pauses the music, resets the interval mark and
     * shows. Otherwise a load is started for next time.
     */
    void showInterstitial()
    {
        if (mygame.g_bAutoMatching) {
            return;
        }
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                lastInterstitialTime = System.currentTimeMillis();
                if (GameAssets.music != null) {
                    GameAssets.music.pause();
                }
                interstitial.show();
            } else {
                requestNewInterstitial();
            }
        }
    }

    /**
     * Builds an intent for the developer page, aimed at the store app when it is installed and can
     * be launched, and as a plain browser view otherwise.
     */
    final public Intent shopDeveloperSiteGoogle() {

        try
        {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo("com.android.vending", 0);
            String packageName = ai.packageName;
            if (packageName.equals("com.android.vending")) {
                Intent intent = this
                        .getPackageManager()
                        .getLaunchIntentForPackage("com.android.vending");
                if (intent != null) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000"));
                    return intent;
                }
            }
        }catch (PackageManager.NameNotFoundException e)
        {
            if (bDebug){ Log.e(TAG, "Exception on shopDeveloperSiteGoogle"); }
        }

        // 기본적으로 (패키지 매니저를 찾을 수 없는 기기) 웹브라우져로 마켓에 접속이 가능하게 함
        return new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000"));
    }


    /**
     * A loaded video marks rewards as available in the game UI.
     */
    @Override
    public void onRewardedVideoAdLoaded()
    {
        if (bDebug)
        {
            Log.e(TAG,"onRewardedVideoAdLoaded");
        }
        if (mygame != null) { mygame.g_bVideoAvailable = true; }
    }
    @Override
    public void onRewardedVideoAdOpened()
    {
        if (bDebug)
        {
            Log.e(TAG,"onRewardedVideoAdOpened");
        }
    }

    @Override
    public void onRewardedVideoStarted()
    {
        if (bDebug)
        {
            Log.e(TAG,"onRewardedVideoStarted");
        }
    }

    /**
     * Loads the next video right after one closes, so a new one is ready for the next request.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if (bDebug)
        {
            Log.e(TAG,"onRewardedVideoAdClosed");
        }
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication()
    {
        if (bDebug)
        {
            Log.e(TAG,"onRewardedVideoAdLeftApplication");
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        if (bDebug)
        {
            Log.e(TAG,"onRewardedVideoAdFailedToLoad : " + errorCode);
        }
    }


    @Override
    public void onRewardedVideoCompleted() { if (bDebug) { Log.e(TAG,"onRewardedVideoCompleted"); } }

    /**
     * The AdMob grant path. The reward type and amount reported by the ad are only logged; the
     * game applies its own reward.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        // Reward the user. This is where you can reward the user for viewing ads.
        if (bDebug)
        {
            Log.e(TAG, "onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount());
        }
        onVideoWatched();

    }

    /**
     * Shared reward handler for every ad network. It first resets the interstitial interval so no
     * interstitial follows right away. If mygame.reward is 1, it is set to 2 for the game to
     * handle. Otherwise 3 fuel units are granted and a backup is requested.
     */
    private void onVideoWatched()
    {
        lastInterstitialTime = System.currentTimeMillis();
        if (1 == mygame.reward)
        {
            mygame.reward = 2;
        }else
        {
            mSaveGame.fuel(3);
            if (mygame != null)
            {
                mygame.g_bNeedBackUp = true;
            }
        }
    }


    /**
     * Short toast. Failures to show it are swallowed so a purchase grant can never be interrupted
     * by UI errors.
     */
    private void alert(String message){
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }catch (Exception e)
        {
            if (bDebug){ Log.e(TAG, "Exception on Toast."); }
        }
    }


    /**
     * Removes the banner from the layout and destroys it, and drops the interstitial. Afterwards
     * ShowAd, HideAd and requestNewInterstitial do nothing.
     */
    private void destroyAds()
    {
        if (gadView != null)
        {
            gadView.setVisibility(View.GONE);
            frameLayout.removeView(gadView);
            gadView.removeAllViews();
            gadView.destroy();
            gadView = null;
        }
        if (interstitial != null)
        {
            interstitial = null;
        }
    }

    /**
     * Stops the timer loop first so onTimer cannot run during teardown. Then it leaves any room,
     * frees the ads, saves locally and shuts billing down before the superclass call, and disposes
     * assets last.
     */
    @Override
    public void onDestroy()
    {
        if (bDebug){ Log.e(TAG, "onDestroy");}
        handler.removeCallbacks(checkAdTask);
        leaveRoom();
        destroyAds();
        if (mRewardedVideoAd != null)
        {
            mRewardedVideoAd.destroy(this);
        }

        bConnecting = false;
        saveLocal();
        if (mBillingManager != null)
        {
            mBillingManager.destroy();
        }

        super.onDestroy();

        GameAssets.dispose();
    }

    /**
     * Setup order matters: the catalog and local save come before calculateBiasedTime and initAds,
     * which read mSaveGame. Firebase comes before anything uses the database. The sign-in client,
     * runnables and leaderboard callbacks exist before the first tick, which is posted 1 s later,
     * and before onResume's silent sign-in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceRestarter.init(getApplicationContext());
        ManagerServer.show(GameActivity.this);
        Log.e(TAG,"onCreate1");
        CarCatalog.Init();
        Log.e(TAG,"onCreate2");
        loadLocal();
        Log.e(TAG,"onCreate3");
        calculateBiasedTime();
        Log.e(TAG,"onCreate4");
        createFireBase();
        Log.e(TAG,"onCreate5");
        initAds();
        Log.e(TAG,"onCreate6");
        // Play Games sign-in options. onResume's signInSilently depends on this client existing.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        Log.e(TAG,"onCreate7");

        checkAdTask = new Runnable() {
            public void run() {
                CheckAd();
            }};
        Log.e(TAG,"onCreate8");
        retrySearchTask = new Runnable() {
            public void run() {
                searchRoom();
            }};
        Log.e(TAG,"onCreate9");
        sendInfoTask = new Runnable() {
            public void run() {
                sendInfo();
            }};
        Log.e(TAG,"onCreate10");
        mTournament = new LeaderboardCallback(this, false);
        Log.e(TAG,"onCreate11");
        mTopRace = new LeaderboardCallback(this, true);
        Log.e(TAG,"onCreate12");
        // The Handler binds to the UI thread here, so CheckAd, onTimer and the retry searches all
        // run there.
        handler = new Handler();
        handler.postDelayed(checkAdTask, 1000);
        Log.e(TAG,"onCreate13");
        // Billing is created last. Its setup callback later creates shoppingcart, which enables
        // purchases.
        mBillingManager = new BillingManager(this, this);
    }

    /**
     * Reads and clears the pending send on the UI thread. 1 sends a win, 2 sends a loss and 3
     * requests a rematch. Other values are dropped.
     */
    void sendInfo()
    {
        if (mygame == null){ return; }
        int iSend = mygame.g_iInfoToSend;
        mygame.g_iInfoToSend = 0;
        if (iSend == 1)
        {
            sendGameOver(true);
        }else if (iSend == 2)
        {
            sendGameOver(false);
        }else if (iSend == 3)
        {
            sendRequestRematch();
        }
    }

}
