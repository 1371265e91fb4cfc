/*
 * Runs every screen of the driving game as one state machine keyed by g_iGameMode. Each update
 * moves queued touches into the pad manager, then calls the current mode's update method; present
 * draws the same mode through one sprite batch on a virtual 800 by 480 canvas. Changing mode only
 * records the new mode and marks the pads dirty, and the next update clears all pads and shows
 * those of the new mode. Progress lives in GameActivity.mSaveGame and the race in map; saving and
 * platform services are asked for through flags that GameActivity's timer reads and clears.
 * Popups, refill and store remember the mode they return to, and on-screen Back buttons go through
 * the activity's own back handling.
 */
package com.quamenix.master.driving.car;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.quamenix.master.driving.car.hud.RankPopup;
import com.quamenix.master.driving.car.hud.ScreenPadManager;
import com.quamenix.master.driving.car.hud.Store;
import com.quamenix.master.driving.car.hud.TopRaceScroll;
import com.quamenix.master.driving.car.hud.TouchControl;
import com.quamenix.master.driving.car.hud.TournamentScroll;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import game.core.framework.Screen;
import lib.framework.base.gl.Camera2D;
import lib.framework.base.gl.SpriteBatcher;
import lib.framework.base.gl.TextureRegion;

/**
 * The game's one Screen. update/present run on the GL thread and dispatch on g_iGameMode; the
 * members GameActivity calls from the UI thread (changeGameMode, pause, raceStart, onMultiFinished,
 * generateMarket, the request flags) only set fields. Each group of screens lives in its own section
 * below (// ===== ... =====).
 */
public class GameWorld extends Screen implements SensorEventListener {

    // ===== core =====

    // Game modes (g_iGameMode), consistent with GameActivity.onBackPressed and onTimer.
    static final int MODE_LOADING = 0;       // asset phases, then the menu
    static final int MODE_TITLE = 1;         // never entered (back exits there)
    static final int MODE_ONLINE_RACE = 2;   // online race
    static final int MODE_COUNTDOWN = 3;     // offline race intro
    static final int MODE_RACE = 4;          // offline race driving
    static final int MODE_PAUSED = 5;        // race paused
    static final int MODE_FINISH = 6;        // finish replay
    static final int MODE_FAILED = 7;        // failure replay/message
    static final int MODE_MENU = 8;          // main menu
    static final int MODE_CHAPTERS = 9;      // career chapter select
    static final int MODE_STAGES = 10;       // career stage select
    static final int MODE_CAR_SELECT = 11;   // car select
    static final int MODE_LAB_CARS = 12;     // lab car select
    static final int MODE_LAB_STAGES = 13;   // lab stage select
    static final int MODE_LAB_INFO = 14;     // lab stage info
    static final int MODE_TOP_RACE = 15;     // top race screen
    static final int MODE_LOBBY = 16;        // online lobby
    static final int MODE_TAXI = 17;         // taxi screen
    static final int MODE_CHAMPIONSHIP = 18; // championship screen
    static final int MODE_GARAGE = 19;       // owned cars
    static final int MODE_GARAGE_CAR = 20;   // one car, tabs
    static final int MODE_MARKET = 21;       // market
    static final int MODE_MARKET_BUY = 22;   // market purchase
    static final int MODE_RESULT = 23;       // offline race result
    static final int MODE_ONLINE_RESULT = 24;// online race result
    static final int MODE_ASSIGNMENTS = 25;  // daily assignments
    static final int MODE_OPTIONS = 26;      // options
    static final int MODE_CARS = 27;         // car dealer (coupons)
    static final int MODE_REFILL = 28;       // fuel refill popup
    static final int MODE_POPUP = 29;        // message popup over any mode
    static final int MODE_STORE = 30;        // store
    static final int MODE_LEVEL_UP = 31;     // level-up / reward
    static final int MODE_STORE_ITEM = 32;   // store item confirm
    static final int MODE_TOP_BOARD = 33;    // top race leaderboard
    static final int MODE_QUIT = 34;         // quit question

    // ScreenPadManager's own pad types (not TouchControl.MEPT_*).
    // 1: wheel/knob (Angle, click only within 24 of the centre, cleared by the release),
    // 2: hold (isOn while pressed), 3: button (click on release inside the box, pressed look),
    // 4: joystick (cx, cy).
    static final int PAD_WHEEL = 1;
    static final int PAD_HOLD = 2;
    static final int PAD_BUTTON = 3;
    static final int PAD_JOYSTICK = 4;

    // Cumulative experience for each level (0-based: level i needs EXP_TABLE[i]).
    static final int[] EXP_TABLE = {
            0, 300, 700, 1200, 2000, 3000, 4000, 5500, 7000, 9000,
            11000, 14000, 17000, 21000, 25000, 30000, 36000, 43000, 51000, 60000,
            70000, 82000, 95000, 110000, 130000, 150000, 175000, 200000, 230000, 260000};

    /**
     * The same object as the Screen's game, held with its GameActivity type for calls such as
     * runOnUiThread and onBackPressed.
     */
    final GameActivity activity;

    // mode
    volatile int g_iGameMode = MODE_LOADING;
    /**
     * Seconds since the last changeGameMode, which resets it to 0; it times the replay timeout
     * (REPLAY_TIME) and the turning car in the car select, and a few callers set it to 1 right
     * after changing mode.
     */
    float g_fModeTime = 0;
    int g_iLastGameMode = MODE_MENU;                // where popup 29 returns
    int g_iLastGameModeBeforeRefill = MODE_MENU;    // where refill 28 returns
    volatile boolean g_bPadsDirty = true;           // set by changeGameMode, pads switched in update
    int g_iLoadingState = 0;                        // GameAssets.load phase; 100 when done
    String strPopup = "";                           // text of popup 29
    int g_iModeAfterInterstitial = -1;              // mode entered when g_bAfterInterstitial arrives

    // objects
    RaceSimulation map;
    Store store;
    RankPopup toastTournament, toastTopRace;
    TournamentScroll tournament;
    TopRaceScroll topRace;
    ScreenPadManager pads;
    /**
     * Stays null until loading has reached 100 and the surface has a width (see update); every 3D
     * draw first checks it.
     */
    SceneRenderer renderer;
    /**
     * One batch of up to 1000 sprites per begin2D and end2D pair.
     */
    SpriteBatcher batcher;
    /**
     * All pad positions and draw calls in this class use this 800 by 480 virtual space, whatever
     * the real screen size.
     */
    Camera2D cam2d;

    // online (written by GameActivity)
    int gameState = 0;
    boolean g_bAutoMatching = false;
    boolean bFriendlyMatch = false;
    float g_fSandWatchTime = 0;
    /**
     * The opponent's end of the race as updateOnlineRace reads it: 1 means they finished first (a
     * loss here), 2 means they failed (a win here), 0 means nothing yet.
     */
    int g_iResponseFromOpponent = 0;
    /**
     * What GameActivity should send next: 1 a win, 2 a loss, 3 a rematch request, 0 nothing
     * pending; bRematchPossible requires 0.
     */
    int g_iInfoToSend = 0;
    /**
     * Country code that iCountryIndex turns into the flag index for the profile and the
     * leaderboard tags.
     */
    String g_strCountry = "us";

    // ads, leaderboards, purchases
    int reward = 0;                                 // 1 = video reward pending, 2 = watched
    boolean g_bVideoAvailable = false;
    /**
     * Scores waiting for GameActivity to submit: the tournament rating, and the top race time in
     * milliseconds.
     */
    long g_lSubmitTournament = 0, g_lSubmitTopRace = 0;
    String g_strSubmitTournament = "", g_strSubmitTopRace = "";
    /**
     * Ruby pack 1 to 6 that buyStoreItem asks GameActivity to bill; 0 when there is no request.
     */
    int g_iRequestPurchase = 0;

    // requests: GameWorld sets them, GameActivity.onTimer consumes and clears them
    boolean g_bNeedToSignInAfterInitApp = false;
    boolean g_bWantToQuit = false;
    boolean g_bWantToCheckVideoAvailable = false;
    boolean g_bWantToPrivacy = false;
    boolean g_bShowMoreApps = false;
    boolean g_bWantToLoadMoreTopRace = false, g_bWantToLoadMoreTournament = false;
    boolean g_bWantToRefreshTopRace = false, g_bWantToRefreshTournament = false;
    boolean g_bGoToRate = false;
    boolean g_bShowAchievements = false;
    boolean g_bMultiPlayStart = false;
    boolean g_bWantToChannel = false;
    boolean g_bWantToSignOut = false, g_bWantToSignIn = false;
    boolean g_bCancelAutomatch = false;
    boolean g_bWantToExit = false;
    boolean g_bWantToInterstitial = false;
    boolean g_bWantToVideo = false;
    boolean g_bNeedBackUp = false;

    // signals: GameActivity sets them, GameWorld consumes them
    boolean g_bAfterInterstitial = false;
    boolean g_bNotificationMarket = false;          // badge on the market button (cleared in 21)
    boolean g_bNotificationTournament = false;      // badge on the online button (cleared by boxes)

    // touches from the UI thread: {type 0 began / 1 moved / 2 ended, x, y} in virtual units
    final ArrayList<float[]> touchQueue = new ArrayList<float[]>();

    // accelerometer
    SensorManager sensorManager;
    float g_fAccelY = 0;                            // raw m/s^2 along the device's long axis

    // core pads
    int padBack;
    final int[] padMain = new int[6];               // 0 career, 1 lab, 2 top race, 3 online, 4 taxi, 5 championship
    int padGarage, padCars, padMarket, padAssign, padStore, padOptions, padRefill;
    int padQuitYes, padQuitNo;
    int padPopupOk;

    /**
     * The constructor only builds objects and pads; nothing is drawn until loading runs in update.
     */
    public GameWorld(GameActivity game, float xdpi) {
        super(game);
        activity = game;

        map = new RaceSimulation();
        store = new Store();
        store.iLastGameMode = MODE_MENU;
        toastTournament = new RankPopup();
        toastTopRace = new RankPopup();
        tournament = new TournamentScroll();
        topRace = new TopRaceScroll();
        pads = new ScreenPadManager();
        batcher = new SpriteBatcher(game.getGLGraphics(), 1000);
        // A virtual 800 by 480 view, so the same pad coordinates fit any screen.
        cam2d = new Camera2D(game.getGLGraphics(), 800, 480);

        initCorePads();
        // initCareerPads sizes padChapter from CareerTable.careerinfo, so the career tables must
        // already be built when a GameWorld is created.
        initCareerPads();
        initLabPads();
        initGaragePads();
        initStorePads();
        initOnlinePads();
        initOptionsPads();
    }

    void initCorePads() {
        // addPad takes a centre and half sizes: drawButton draws the sprite at szx * 2 by szy * 2,
        // so Back is 120 by 48 with its centre at (70, 34).
        padBack = pads.addPad(PAD_BUTTON, 70, 34, 60, 24);
        for (int i = 0; i < 6; i++)
            padMain[i] = pads.addPad(PAD_BUTTON, 140 + (i % 3) * 260, 135 + (i / 3) * 140, 118, 62);
        // The bottom bar: seven buttons 113 apart, from x 60 to 738.
        padGarage = pads.addPad(PAD_BUTTON, 60, 420, 50, 28);
        padCars = pads.addPad(PAD_BUTTON, 173, 420, 50, 28);
        padMarket = pads.addPad(PAD_BUTTON, 286, 420, 50, 28);
        padAssign = pads.addPad(PAD_BUTTON, 399, 420, 50, 28);
        padStore = pads.addPad(PAD_BUTTON, 512, 420, 50, 28);
        padOptions = pads.addPad(PAD_BUTTON, 625, 420, 50, 28);
        padRefill = pads.addPad(PAD_BUTTON, 738, 420, 50, 28);
        padQuitYes = pads.addPad(PAD_BUTTON, 320, 290, 70, 28);
        padQuitNo = pads.addPad(PAD_BUTTON, 480, 290, 70, 28);
        padPopupOk = pads.addPad(PAD_BUTTON, 400, 330, 70, 28);
    }

    // Called on the UI thread too, so it only sets fields; the pads follow at the next update.
    // Entering 28, 29 or 30 records where it returns, unless the mode is entered by coming back
    // from a popup above it (so 32->30, 29->x, 28->x never overwrite the return mode).
    public void changeGameMode(int mode) {
        // Read once so every test below sees the same mode, since this can run on the UI thread
        // while update runs.
        int current = g_iGameMode;
        if (mode != current && !isReturnFrom(current, mode)) {
            // Example: from the menu, opening refill records the menu. Leaving refill back to the
            // menu is a return (isReturnFrom(28, 8)), so nothing is overwritten. A popup opened
            // over refill records 28, and closing it back to 28 leaves the refill's own return
            // mode as it was.
            if (mode == MODE_REFILL) g_iLastGameModeBeforeRefill = current;
            if (mode == MODE_POPUP) g_iLastGameMode = current;
            // Coming back from the store item confirm (32) must not make the store return to 32.
            if (mode == MODE_STORE && current != MODE_STORE_ITEM) store.iLastGameMode = current;
        }
        // The dirty flag is written last, so when update finds it set, the new mode is already in
        // place for showPadsFor.
        g_iGameMode = mode;
        g_fModeTime = 0;
        g_bPadsDirty = true;
    }

    // true when leaving popup mode `from` goes back to `to`
    boolean isReturnFrom(int from, int to) {
        // Each popup-like mode counts as returning only when the target is the mode it saved on
        // entry; for the store item confirm, only a move to the store counts.
        if (from == MODE_POPUP) return g_iLastGameMode == to;
        if (from == MODE_REFILL) return g_iLastGameModeBeforeRefill == to;
        if (from == MODE_STORE) return store.iLastGameMode == to;
        if (from == MODE_STORE_ITEM) return to == MODE_STORE;
        return false;
    }

    // Back buttons drawn on screens take GameActivity.onBackPressed's own graph, on the UI thread
    // as the Back key does (it ignores Back in 2-7, 23, 24, 31, and in 16 while matching).
    void goBack() {
        // onBackPressed is an Activity method and must run on the UI thread, while this is called
        // from update on the GL thread; the activity then applies its own mode graph.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    // Message popup (29) over the current mode; OK or Back returns to it.
    void showPopup(String msg) {
        // The text is set before the mode so that the first present of mode 29 already has it.
        strPopup = msg;
        changeGameMode(MODE_POPUP);
    }

    // Asks GameActivity for an interstitial and enters nextMode once it has been handled.
    void requestInterstitial(int nextMode) {
        // The target mode is stored first; update enters it when GameActivity sets
        // g_bAfterInterstitial, and updateResult takes no input while it is set.
        g_iModeAfterInterstitial = nextMode;
        g_bWantToInterstitial = true;
    }

    // Called from GameActivity.onTimer when the market is two hours old.
    public void generateMarket() {
        // Regenerates the market goods at the save's current time, which also restarts the wait
        // shown as "New goods in".
        GameActivity.mSaveGame.market.generate(GameActivity.mSaveGame.lCurTime);
    }

    // Features by index: 0 career (always), 1 lab (bOpenLab), 2 top race (bOpenTopRacer),
    // 3 online match (bOpenTournament), 4 taxi (bOpenTaxi), 5 championship (bOpenChampionship).
    // Returns 1 when unlocked, else 0. GameActivity shows interstitials only while 4 is locked.
    public int iGetUnlocked(int feature) {
        SaveData s = GameActivity.mSaveGame;
        switch (feature) {
            case 0: return 1;
            case 1: return s.bOpenLab ? 1 : 0;
            case 2: return s.bOpenTopRacer ? 1 : 0;
            case 3: return s.bOpenTournament ? 1 : 0;
            case 4: return s.bOpenTaxi ? 1 : 0;
            case 5: return s.bOpenChampionship ? 1 : 0;
        }
        // Any index outside 0 to 5 counts as locked.
        return 0;
    }

    // 0-based level for an amount of experience (shown as level + 1).
    public int iGetLevelForExp(int exp) {
        // Finds the first threshold the experience has not reached. With 250 exp, the loop stops
        // at i = 1 (250 < 300) and returns level 0; with 300 it stops at i = 2 and returns 1. At
        // 260000 or more the loop runs out at i = 30 and returns 29, the top level.
        int i;
        for (i = 1; i < EXP_TABLE.length; i++)
            if (exp < EXP_TABLE[i]) break;
        return i - 1;
    }

    // ---- touches ----

    public void SetTouchListener(View glView) {
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view's own size is used first; GLGraphics is the fallback while the view
                // still reports 0.
                float w = v.getWidth(), h = v.getHeight();
                if (w <= 0 || h <= 0) {
                    w = game.getGLGraphics().getWidth();
                    h = game.getGLGraphics().getHeight();
                }
                // With no size yet, the event is consumed and dropped rather than scaled by a
                // division by zero.
                if (w <= 0 || h <= 0) return true;
                // Maps screen pixels to the 800 by 480 virtual space; on a 1600 by 960 view, sx
                // and sy are 0.5, so a touch at (800, 480) queues (400, 240).
                float sx = 800 / w, sy = 480 / h;
                int action = event.getActionMasked();
                // For a pointer going down or up, the action index tells which pointer changed;
                // moves and cancels use every pointer instead.
                int index = event.getActionIndex();
                // The same lock as applyTouches on the GL thread, so the UI thread never appends
                // while the queue is copied and cleared.
                synchronized (touchQueue) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            touchQueue.add(new float[]{0, event.getX(index) * sx, event.getY(index) * sy});
                            break;
                        // A MOVE event carries the current position of every pointer, so each is
                        // queued as a move.
                        case MotionEvent.ACTION_MOVE:
                            for (int i = 0; i < event.getPointerCount(); i++)
                                touchQueue.add(new float[]{1, event.getX(i) * sx, event.getY(i) * sy});
                            break;
                        // A cancel ends every pointer, so no pad stays held once the system takes
                        // the gesture away.
                        case MotionEvent.ACTION_CANCEL:
                            for (int i = 0; i < event.getPointerCount(); i++)
                                touchQueue.add(new float[]{2, event.getX(i) * sx, event.getY(i) * sy});
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            touchQueue.add(new float[]{2, event.getX(index) * sx, event.getY(index) * sy});
                            break;
                    }
                }
                // Consuming the event keeps the following moves and ups of this gesture coming to
                // this listener.
                return true;
            }
        });
    }

    void applyTouches() {
        // The queue is copied and cleared under the lock, then replayed outside it, so pad
        // handling never blocks the UI thread's touch delivery.
        float[][] events;
        synchronized (touchQueue) {
            if (touchQueue.isEmpty()) return;
            events = touchQueue.toArray(new float[touchQueue.size()][]);
            touchQueue.clear();
        }
        for (float[] e : events) {
            // Each event is replayed in arrival order; type 0 begins, 1 moves, anything else ends.
            if (e[0] == 0) pads.onBegan(e[1], e[2]);
            else if (e[0] == 1) pads.onMoved(e[1], e[2]);
            else pads.onEnded(e[1], e[2]);
        }
    }

    // ---- accelerometer ----

    public void SetAccelListener(GameActivity act) {
        sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        // No sensor service or no accelerometer leaves tilt at its initial 0.
        if (sensorManager == null) return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null)
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            g_fAccelY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Tilt for steering, -1 (left) .. 1 (right); 0 when tilt steering is off in the options.
    float getTilt() {
        if (GameActivity.mSaveGame.bAccelDisabled) return 0;
        // One g of tilt maps to full steering: 4.9 m/s^2 gives 0.5, and 12 m/s^2 is clamped to 1.
        float tilt = g_fAccelY / 9.81f;
        if (tilt > 1) tilt = 1;
        if (tilt < -1) tilt = -1;
        return tilt;
    }

    // ---- frame ----

    @Override
    public void update(float deltaTime) {
        g_fModeTime += deltaTime;
        GameAssets.reloadOneTexture();
        // The renderer needs loaded assets and a real surface width, so it is made on the first
        // frame that has both.
        if (renderer == null && g_iLoadingState >= 100 && game.getGLGraphics().getWidth() > 0)
            renderer = new SceneRenderer(game.getGLGraphics());

        // Pads are rebuilt here on the GL thread, because changeGameMode may run on the UI thread,
        // where clearing pads could race with touch handling.
        if (g_bPadsDirty) {
            g_bPadsDirty = false;
            pads.clearPad();
            showPadsFor(g_iGameMode);
        }
        // Touches are applied after the pads are rebuilt, so this frame's taps hit the pads of the
        // current mode.
        applyTouches();

        toastTournament.update(deltaTime);
        toastTopRace.update(deltaTime);

        // The interstitial handshake: GameActivity sets the flag once the ad is done, and the
        // stored mode is entered once and then cleared.
        if (g_bAfterInterstitial) {
            g_bAfterInterstitial = false;
            if (g_iModeAfterInterstitial >= 0) {
                changeGameMode(g_iModeAfterInterstitial);
                g_iModeAfterInterstitial = -1;
            }
        }
        // Being in the market clears its badge, whatever set it.
        if (g_iGameMode == MODE_MARKET) g_bNotificationMarket = false;

        // Each mode goes to its section's update; MODE_TITLE has no case and does nothing.
        switch (g_iGameMode) {
            case MODE_LOADING: updateLoading(); break;
            case MODE_MENU: updateMenu(); break;
            case MODE_QUIT: updateQuit(); break;
            case MODE_POPUP: updatePopup(); break;
            case MODE_COUNTDOWN: case MODE_RACE: case MODE_PAUSED: case MODE_FINISH: case MODE_FAILED:
                updateRace(deltaTime); break;
            case MODE_CHAPTERS: case MODE_STAGES: case MODE_CAR_SELECT: updateCareer(deltaTime); break;
            case MODE_RESULT: case MODE_LEVEL_UP: updateResult(deltaTime); break;
            case MODE_LAB_CARS: case MODE_LAB_STAGES: case MODE_LAB_INFO: updateLab(deltaTime); break;
            case MODE_TOP_RACE: case MODE_TOP_BOARD: updateTopRace(deltaTime); break;
            case MODE_TAXI: updateTaxi(deltaTime); break;
            case MODE_CHAMPIONSHIP: updateChampionship(deltaTime); break;
            case MODE_GARAGE: case MODE_GARAGE_CAR: updateGarage(deltaTime); break;
            case MODE_CARS: updateCars(deltaTime); break;
            case MODE_MARKET: case MODE_MARKET_BUY: updateMarket(deltaTime); break;
            case MODE_ASSIGNMENTS: updateAssignments(deltaTime); break;
            case MODE_REFILL: updateRefill(deltaTime); break;
            case MODE_STORE: case MODE_STORE_ITEM: updateStore(deltaTime); break;
            case MODE_LOBBY: updateLobby(deltaTime); break;
            case MODE_ONLINE_RACE: case MODE_ONLINE_RESULT: updateOnline(deltaTime); break;
            case MODE_OPTIONS: updateOptions(deltaTime); break;
        }
    }

    // Clears the screen and draws the current mode. presentMode is called with the 2D camera set
    // and the batch begun; a 3D screen calls end2D(), draws through renderer, then begin2D().
    @Override
    public void present(float deltaTime) {
        GL10 gl = game.getGLGraphics().getGL();
        // Depth is cleared as well, for the 3D scenes that present draws between end2D and
        // begin2D.
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        begin2D();
        presentMode(g_iGameMode);
        // Rank toasts are drawn last, over any mode, once loading is done.
        if (g_iLoadingState >= 100) presentToasts();
        end2D();
    }

    /**
     * Popups and refill also call this to draw the mode they cover before dimming it.
     */
    void presentMode(int mode) {
        switch (mode) {
            case MODE_LOADING: presentLoading(); break;
            case MODE_MENU: presentMenu(); break;
            case MODE_QUIT: presentQuit(); break;
            case MODE_POPUP: presentPopup(); break;
            case MODE_COUNTDOWN: case MODE_RACE: case MODE_PAUSED: case MODE_FINISH: case MODE_FAILED:
                presentRace(mode); break;
            case MODE_CHAPTERS: case MODE_STAGES: case MODE_CAR_SELECT: presentCareer(mode); break;
            case MODE_RESULT: case MODE_LEVEL_UP: presentResult(mode); break;
            case MODE_LAB_CARS: case MODE_LAB_STAGES: case MODE_LAB_INFO: presentLab(mode); break;
            case MODE_TOP_RACE: case MODE_TOP_BOARD: presentTopRace(mode); break;
            case MODE_TAXI: presentTaxi(mode); break;
            case MODE_CHAMPIONSHIP: presentChampionship(mode); break;
            case MODE_GARAGE: case MODE_GARAGE_CAR: presentGarage(mode); break;
            case MODE_CARS: presentCars(mode); break;
            case MODE_MARKET: case MODE_MARKET_BUY: presentMarket(mode); break;
            case MODE_ASSIGNMENTS: presentAssignments(mode); break;
            case MODE_REFILL: presentRefill(mode); break;
            case MODE_STORE: case MODE_STORE_ITEM: presentStore(mode); break;
            case MODE_LOBBY: presentLobby(mode); break;
            case MODE_ONLINE_RACE: case MODE_ONLINE_RESULT: presentOnline(mode); break;
            case MODE_OPTIONS: presentOptions(mode); break;
        }
    }

    void begin2D() {
        // The camera is set again at each batch start, because the 3D renderer changes the
        // viewport and matrices in between.
        cam2d.setViewportAndMatrices();
        batcher.beginBatch();
    }

    void end2D() {
        batcher.endBatch();
    }

    // Hides every pad, then shows the pads of `mode`; each section shows its own.
    void showPadsFor(int mode) {
        // In the default case every section helper switches on the mode itself, so only the
        // section that owns it shows anything.
        switch (mode) {
            case MODE_MENU:
                for (int i = 0; i < 6; i++) pads.showPad(padMain[i]);
                pads.showPad(padGarage);
                pads.showPad(padCars);
                pads.showPad(padMarket);
                pads.showPad(padAssign);
                pads.showPad(padStore);
                pads.showPad(padOptions);
                pads.showPad(padRefill);
                break;
            case MODE_QUIT:
                pads.showPad(padQuitYes);
                pads.showPad(padQuitNo);
                break;
            case MODE_POPUP:
                pads.showPad(padPopupOk);
                break;
            default:
                showCareerPads(mode);
                showLabPads(mode);
                showGaragePads(mode);
                showStorePads(mode);
                showOnlinePads(mode);
                showOptionsPads(mode);
                break;
        }
    }

    // GameActivity.onPause and onStop pause the music and loop sounds; GameAssets.reload, called
    // on each new surface right after resume, restarts the music.
    @Override
    public void pause() {
        // Only the offline countdown and driving are paused; an online race goes on.
        if (g_iGameMode == MODE_RACE || g_iGameMode == MODE_COUNTDOWN)
            changeGameMode(MODE_PAUSED);
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // Stops accelerometer events once the screen is disposed.
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    // ---- loading (0) ----

    void updateLoading() {
        // GameAssets.load performs one phase and returns the next; it is called once per frame
        // until the state reaches 99.
        if (g_iLoadingState < 99)
            g_iLoadingState = GameAssets.load(game, g_iLoadingState);
        // Reaching 99 is the handoff: the state jumps to 100 (which lets the renderer be made),
        // sign-in is requested, and the menu opens, once only.
        if (g_iLoadingState >= 99 && g_iLoadingState < 100) {
            g_iLoadingState = 100;
            g_bNeedToSignInAfterInitApp = true;
            changeGameMode(MODE_MENU);
        }
    }

    void presentLoading() {
        if (GameAssets.sprSUD != null)
            batcher.drawSprite(400, 190, 286, 170, GameAssets.sprSUD);
        if (GameAssets.sprLoadingWhite != null) {
            // Progress over 99 phases: state 33 fills a third of the bar.
            float progress = g_iLoadingState / 99f;
            if (progress > 1) progress = 1;
            batcher.setColor(0.3f, 0.3f, 0.3f, 1);
            batcher.drawSprite(400, 360, 400, 12, GameAssets.sprLoadingWhite);
            batcher.setColor(1, 1, 1, 1);
            // The fill keeps its left edge at 200, the left end of the grey track that runs from
            // 200 to 600: at progress 0.5 its centre is 300 with width 200, covering 200 to 400.
            batcher.drawSprite(200 + 200 * progress, 360, 400 * progress, 12, GameAssets.sprLoadingWhite);
        }
    }

    // ---- menu (8) ----

    static final String[] MAIN_LABELS = {"Career", "Lab", "Top Race", "Online", "Taxi", "Championship"};
    /**
     * Parallel to MAIN_LABELS, padMain and iGetUnlocked's feature indices: button i opens
     * MAIN_MODES[i].
     */
    static final int[] MAIN_MODES = {MODE_CHAPTERS, MODE_LAB_CARS, MODE_TOP_RACE, MODE_LOBBY, MODE_TAXI, MODE_CHAMPIONSHIP};

    void updateMenu() {
        // A tap on a locked feature does nothing.
        for (int i = 0; i < 6; i++)
            if (pads.getClicked(padMain[i]) && iGetUnlocked(i) == 1) changeGameMode(MAIN_MODES[i]);
        if (pads.getClicked(padGarage)) changeGameMode(MODE_GARAGE);
        if (pads.getClicked(padCars)) changeGameMode(MODE_CARS);
        if (pads.getClicked(padMarket)) changeGameMode(MODE_MARKET);
        if (pads.getClicked(padAssign)) changeGameMode(MODE_ASSIGNMENTS);
        if (pads.getClicked(padStore)) changeGameMode(MODE_STORE);
        if (pads.getClicked(padOptions)) changeGameMode(MODE_OPTIONS);
        if (pads.getClicked(padRefill)) changeGameMode(MODE_REFILL);
    }

    void presentMenu() {
        drawBackground();
        drawStatusBar();
        for (int i = 0; i < 6; i++) {
            boolean bOpen = iGetUnlocked(i) == 1;
            drawButton(padMain[i], bOpen ? MAIN_LABELS[i] : MAIN_LABELS[i] + " (locked)", GameAssets.g_sprMainButton[i], bOpen);
        }
        drawButton(padGarage, "Garage");
        drawButton(padCars, "Cars");
        drawButton(padMarket, "Market");
        drawButton(padAssign, "Tasks");
        drawButton(padStore, "Store");
        drawButton(padOptions, "Options");
        drawButton(padRefill, "Fuel");
        if (g_bNotificationMarket) drawBadge(padMarket);
        if (g_bNotificationTournament) drawBadge(padMain[3]);
    }

    // level, gold, ruby and fuel along the top
    void drawStatusBar() {
        SaveData s = GameActivity.mSaveGame;
        // Levels are shown 1-based: 1200 exp is level 3 internally and shows "Lv 4".
        drawText("Lv " + (iGetLevelForExp(s.iExp) + 1), 160, 34, 20);
        drawIcon(GameAssets.g_sprGold, 300, 34);
        drawText("" + s.gold(), 322, 34, 18);
        drawIcon(GameAssets.g_sprRuby, 470, 34);
        drawText("" + s.ruby(), 492, 34, 18);
        drawIcon(GameAssets.g_sprFuel, 640, 34);
        drawText(s.fuel() + "/10", 662, 34, 18);
    }

    // ---- quit (34) ----

    void updateQuit() {
        // The quit itself is left to GameActivity, which reads the flag.
        if (pads.getClicked(padQuitYes)) g_bWantToQuit = true;
        if (pads.getClicked(padQuitNo)) changeGameMode(MODE_MENU);
    }

    void presentQuit() {
        // The quit question is drawn over the full menu, dimmed.
        presentMenu();
        drawDim();
        drawPanel(400, 240, 420, 220);
        drawTextCentered("Quit the game?", 400, 190, 24);
        drawButton(padQuitYes, "Yes");
        drawButton(padQuitNo, "No");
    }

    // ---- popup (29) ----

    void updatePopup() {
        if (pads.getClicked(padPopupOk)) goBack();
    }

    void presentPopup() {
        // Skipping popup and loading avoids drawing the popup inside itself and the loading screen
        // behind it.
        if (g_iLastGameMode != MODE_POPUP && g_iLastGameMode != MODE_LOADING) presentMode(g_iLastGameMode);
        drawDim();
        drawPanel(400, 240, 560, 260);
        // One line per newline, 30 units apart, from y 170.
        String[] lines = strPopup.split("\n");
        for (int i = 0; i < lines.length; i++)
            drawTextCentered(lines[i], 400, 170 + i * 30, 20);
        drawButton(padPopupOk, "OK");
    }

    // ---- toasts (RankPopup, any mode) ----

    void presentToasts() {
        // A second visible toast moves 54 units down, below the first.
        float y = 100;
        if (toastTournament.bVisible) {
            drawPanel(400, y, 340, 46);
            drawTextCentered("Tournament rank #" + toastTournament.iRankDisp, 400, y, 20);
            y += 54;
        }
        if (toastTopRace.bVisible) {
            drawPanel(400, y, 340, 46);
            drawTextCentered("Top race rank #" + toastTopRace.iRankDisp, 400, y, 20);
        }
    }

    // ---- drawing helpers (virtual 800 x 480, origin top-left, y down) ----

    // A button at its pad's rectangle with its label; darker while pressed.
    void drawButton(int pad, String label) {
        drawButton(pad, label, GameAssets.g_sprMenu[25], true);
    }

    // bEnabled false draws it greyed out (locked).
    void drawButton(int pad, String label, TextureRegion spr, boolean bEnabled) {
        TouchControl t = pads.getPadInfo(pad);
        // Locked is always drawn at 0.35 even while pressed; enabled buttons darken to 0.7 while
        // held.
        float shade = bEnabled ? (t.isOn ? 0.7f : 1) : 0.35f;
        batcher.setColor(shade, shade, shade, 1);
        // rx and ry are the drawn centre and szx and szy the half sizes, so the sprite covers the
        // pad's box.
        if (spr != null) batcher.drawSprite(t.rx, t.ry, t.szx * 2, t.szy * 2, spr);
        batcher.setColor(1, 1, 1, 1);
        // Tall buttons (half height above 40) get size 22 text, others 18.
        float size = t.szy > 40 ? 22 : 18;
        if (GameAssets.font != null) {
            float tw = GameAssets.font.textWidth(label, size);
            // Labels wider than the button less 8 units shrink to fit: a label 150 wide at size 18
            // in a 100-wide button becomes 18 * 92 / 150, about 11.
            if (tw > t.szx * 2 - 8) size = size * (t.szx * 2 - 8) / tw;
        }
        if (!bEnabled) batcher.setColor(0.6f, 0.6f, 0.6f, 1);
        drawTextCentered(label, t.rx, t.ry, size);
        batcher.setColor(1, 1, 1, 1);
    }

    // s starts at x; y is the centre of the line
    void drawText(String s, float x, float y, float size) {
        // The font loads during the asset phases; until then text calls draw nothing.
        if (GameAssets.font == null) return;
        GameAssets.font.drawText(batcher, s, x, y, size);
    }

    void drawTextCentered(String s, float cx, float cy, float size) {
        if (GameAssets.font == null) return;
        // Centred by moving the start left by half the measured width at that size.
        GameAssets.font.drawText(batcher, s, cx - GameAssets.font.textWidth(s, size) / 2, cy, size);
    }

    // A framed dark panel; cx, cy its centre, w, h its full size.
    void drawPanel(float cx, float cy, float w, float h) {
        // A light sprite 4 units larger goes first and the dark panel over it, leaving a 2-unit
        // frame.
        batcher.setColor(0.8f, 0.8f, 0.8f, 1);
        batcher.drawSprite(cx, cy, w + 4, h + 4, GameAssets.g_sprWhite);
        batcher.setColor(0.1f, 0.12f, 0.16f, 0.95f);
        batcher.drawSprite(cx, cy, w, h, GameAssets.g_sprWhite);
        batcher.setColor(1, 1, 1, 1);
    }

    void drawBackground() {
        batcher.drawSprite(400, 240, 800, 480, GameAssets.g_sprBackground);
    }

    // darkens whatever is drawn under a popup
    void drawDim() {
        // Full-screen black at 60 percent over what is already drawn.
        batcher.setColor(0, 0, 0, 0.6f);
        batcher.drawSprite(400, 240, 800, 480, GameAssets.g_sprWhite);
        batcher.setColor(1, 1, 1, 1);
    }

    void drawIcon(TextureRegion spr, float cx, float cy) {
        if (spr != null) batcher.drawSprite(cx, cy, 32, 32, spr);
    }

    // red mark at a button's top-right corner
    void drawBadge(int pad) {
        TouchControl t = pads.getPadInfo(pad);
        batcher.setColor(0.9f, 0.1f, 0.1f, 1);
        // The corner comes from the hit box x and y rather than the drawn rx and ry, with y
        // growing downward: 6 units in from the right edge and from the top.
        batcher.drawSprite(t.x + t.szx - 6, t.y - t.szy + 6, 18, 18, GameAssets.g_sprWhite);
        batcher.setColor(1, 1, 1, 1);
        drawTextCentered("!", t.x + t.szx - 6, t.y - t.szy + 6, 16);
    }

    // ===== career & race =====

    // The career (modes 9 chapters, 10 stages, 11 car select) and the offline race screen (modes
    // 3 countdown, 4 driving, 5 paused, 6 finish replay, 7 failure, 23 result, 31 level up), on
    // RaceSimulation, SceneRenderer and RewardSummary. Other race types start it through
    // openCarSelect or startRace and add their own pay in payRace; the online race reuses the
    // driving methods. The rules:
    // - a race costs 1 fuel (the refill timer and the fuel assignment count whole units);
    // - a stage is open once the stage before it has a star (stage 0 always); stars 1..3 by the
    //   share of the time limit left (STAR_TIME_SHARE);
    // - failure rules: time (g_fTravelTime - START_TIME over fTimeLeft), fuel (empty tank and the
    //   car stopped, below speed 1 as at a bus stop), cup (g_fWater, 100 at the start, down to 0),
    //   bomb (armed above speed 25 by RaceSimulation, goes off below 25), red light (crossing
    //   piece 60 or 80 in g_iSignalState 1: SceneRenderer draws objEnvis 17 + state, green, red,
    //   yellow), speeding at the camera piece or in the school zone (pieces 30..38);
    // - a bus stop counts after BUS_STOP_TIME seconds stopped in its lot;
    // - an accident adds DAMAGE_ACCIDENT to each iDamage of the player's car driven (not a lent
    //   one), up to 1000 (the top of the range RaceSimulation scales abilities by);
    // - a won race pays gold per achieved item (GOLD_*), a career stage EXP_STAGE experience and
    //   more by stage; a failed one pays nothing. Statistics and assignments count either way.
    static final int RACE_FUEL = 1;
    /**
     * Failure reasons index FAIL_TEXT; FAIL_NONE (0) means the race goes on and stays apart from
     * DRIVE_COMPLETE (-1).
     */
    static final int FAIL_NONE = 0, FAIL_ACCIDENT = 1, FAIL_TIME = 2, FAIL_FUEL = 3, FAIL_WATER = 4,
            FAIL_BOMB = 5, FAIL_SIGNAL = 6, FAIL_SPEEDING = 7;
    static final int DRIVE_COMPLETE = -1;           // driveFrame: the mission is complete
    static final String[] FAIL_TEXT = {"", "Accident!", "Time over", "Out of fuel", "The cup is empty",
            "The bomb went off", "You ran a red light", "Speeding"};
    /**
     * Speeds are in m/s: the bomb limit of 25 shows as 90 km/h, the camera limit of 20 as 72, and
     * the school zone limit of 10 as 36.
     */
    static final float BOMB_SPEED = 25;
    static final float STOPPED_SPEED = 1;
    static final float BUS_STOP_TIME = 2;
    static final float SPEED_LIMIT_CAMERA = 20;     // the traffic top speed of a 90-piece stage
    static final float SPEED_LIMIT_SCHOOL = 10;
    static final int SIGNAL_RED = 1;
    static final float KMH = 3.6f;                  // speed units (m/s) to the km/h shown
    /**
     * A won race earns one star for each share it meets: any finish meets 0, so at least one star;
     * 15 percent of the time left also meets 0.1 for two; 20 percent or more gives three.
     */
    static final float[] STAR_TIME_SHARE = {0, 0.1f, 0.2f};
    static final int DAMAGE_ACCIDENT = 100;
    static final float REPLAY_TIME = 4;             // seconds of finish or failure replay
    static final int[] FINISH_CAMERAS = {0, 1, 7, 8};  // SceneRenderer.renderFinish types that move
    // Gold per achieved item and experience of a won career stage.
    static final int GOLD_VICTORY = 500, GOLD_VICTORY_STAGE = 50, GOLD_TIME = 20, GOLD_DISTANCE_DIV = 5,
            GOLD_DRIFT = 2, GOLD_COIN = 50, GOLD_NEARMISS = 30, GOLD_WATER = 10, GOLD_BLINKER = 50,
            GOLD_PERFECTTURN = 50, GOLD_MAXSPEED = 100;
    /**
     * A career stage's experience: stage 0 pays 100 and stage 20 pays 100 + 10 * 20 = 300.
     */
    static final int EXP_STAGE = 100, EXP_STAGE_STEP = 10;
    // Steering: the wheel pad's Angle (degrees, +-540) / WHEEL_TURN, or the tilt * TILT_GAIN, both
    // times 1 + 0.15 * iWheelSensitivity (-4..4); a released wheel turns back at WHEEL_RETURN deg/s.
    static final float WHEEL_TURN = 360, TILT_GAIN = 1.5f, WHEEL_RETURN = 720;

    // SignQueue types. Type 2 merges every frame without a sound (SignQueue.update): the drift.
    static final int SIGN_COIN = 0, SIGN_NEARMISS = 1, SIGN_DRIFT = 2, SIGN_PERFECTTURN = 3, SIGN_FUEL = 4,
            SIGN_CONE = 5, SIGN_BLINKER = 6, SIGN_BUSSTOP = 7;
    /**
     * Indexed by sign type; drawRaceHud skips types outside this list.
     */
    static final String[] SIGN_TEXT = {"Coin", "Near miss", "Drift", "Perfect turn", "Fuel", "Cone",
            "Blinker", "Bus stop"};
    /**
     * Indexed by the RewardSummary reward type, so the order must follow those type numbers.
     */
    static final String[] REWARD_NAMES = {"Victory", "New record", "Time left", "Taxi fare", "Distance",
            "Drift", "Coins", "Near miss", "Water left", "Blinker", "Perfect turn", "New max speed",
            "Accident", "Speeding"};
    /**
     * Indexed by iMissionType: 26 names for the types 0 to 25 that CareerTable uses.
     */
    static final String[] MISSION_NAMES = {"Time trial", "Rush hour", "Construction", "Parking",
            "No brakes", "Cup of water", "Fog", "Drift", "Fuel", "Lane", "Barricades", "Rain", "Icy road",
            "Coins", "Slalom", "Cruise", "Alignment", "Speed camera", "Speed bomb", "Delivery", "Bus",
            "Bonus", "School zone", "Driving test", "Traffic light", "Fire truck"};
    /**
     * Parallel to MISSION_NAMES, one goal line per mission type.
     */
    static final String[] MISSION_GOALS = {"Reach the finish in time", "Get through the traffic",
            "Steer clear of the road works", "Park in the lot and shift to P", "The brakes are out",
            "Don't spill the water", "Drive through the fog", "Drift to open the finish",
            "Pick up fuel before the tank runs dry", "Follow the lane marks to open the finish",
            "Dodge the barricades", "The road is wet", "Mind the ice", "Collect coins to open the finish",
            "Pass the cones on the arrow side", "Cruise control holds the gas", "The car pulls to one side",
            "Pass the camera under the limit", "Once armed, the bomb goes off if you slow down",
            "Deliver the car in one piece", "Stop at each bus stop", "Grab the bonus coins",
            "Slow down in the school zone", "Seat belt, engine, D, then drive",
            "Stop at red lights, park at the end", "Traffic makes way for you"};
    /**
     * Indexed by player.iGear, in the stick's order from top to bottom.
     */
    static final String[] GEAR_NAMES = {"P", "R", "N", "D"};
    /**
     * Indexed by race type, with the same numbers startRace documents.
     */
    static final String[] RACE_NAMES = {"Career", "Lab", "Top race", "Online", "Taxi", "Championship"};

    final com.quamenix.master.driving.car.hud.ChapterSelectState chapterSel =
            new com.quamenix.master.driving.car.hud.ChapterSelectState();
    final com.quamenix.master.driving.car.hud.CarSelectState carSel =
            new com.quamenix.master.driving.car.hud.CarSelectState();
    final com.quamenix.master.driving.car.hud.RewardSummary summary =
            new com.quamenix.master.driving.car.hud.RewardSummary();

    int g_iSelRaceType = 0;         // race type the car select (11) starts
    int g_iCameraView = 1;          // SceneRenderer.render iPoint: 1 chase, 2 first person, 0 bumper
    int g_iFailReason = FAIL_NONE;
    int g_iSpeedingKmh;             // speed when caught speeding
    float g_fRaceTime;              // seconds driven when the race ended
    int g_iRewardExp;               // experience the last race paid
    boolean g_bLevelUpPending;      // the last race raised the level: 31 opens over 23
    boolean g_bGas, g_bBrake;       // this frame's input to RaceSimulation.update
    float g_fSteer;
    /**
     * Counts and positions seen on the last frame, so that each frame raises a sign only for what
     * was added since; g_iLastCountdown holds the last number beeped.
     */
    int g_iLastNearMiss, g_iLastPerfectTurn, g_iLastDrift, g_iLastBlinkRoad, g_iLastCountdown;

    int[] padChapter;
    final int[] padStage = new int[CareerTable.STAGES_PER_CHAPTER];
    int padCarPrev, padCarNext, padCarRace;
    int padWheel, padGas, padBrake, padGear, padBlinkL, padBlinkR, padCamera, padPause, padTestStep;
    int padResume, padQuitRace, padRaceSkip;
    int padResultOk, padResultRetry, padResultNext, padLevelOk, padResultVideo;
    boolean g_bBonusTaken;          // the result's earnings were doubled by a video

    void initCareerPads() {
        // One chapter pad per 15 career entries: 60 / 15 = 4.
        padChapter = new int[CareerTable.careerinfo.length / CareerTable.STAGES_PER_CHAPTER];
        for (int c = 0; c < padChapter.length; c++)
            padChapter[c] = pads.addPad(PAD_BUTTON, 400 + (c % 4 - 1.5f) * 190, 250 + (c / 4) * 200, 85, 95);
        for (int k = 0; k < padStage.length; k++)
            padStage[k] = pads.addPad(PAD_BUTTON, 160 + (k % 5) * 120, 150 + (k / 5) * 100, 52, 38);
        padCarPrev = pads.addPad(PAD_BUTTON, 470, 420, 36, 30);
        padCarNext = pads.addPad(PAD_BUTTON, 730, 420, 36, 30);
        padCarRace = pads.addPad(PAD_BUTTON, 200, 420, 110, 32);
        // wheel, gas, brake and gear take their x from placeDrivePads
        padWheel = pads.addPad(PAD_WHEEL, 670, 360, 104, 104);
        padGas = pads.addPad(PAD_HOLD, 170, 390, 39, 71);
        padBrake = pads.addPad(PAD_HOLD, 70, 410, 44, 35);
        padGear = pads.addPad(PAD_BUTTON, 265, 390, 35, 88);
        padBlinkL = pads.addPad(PAD_BUTTON, 350, 452, 34, 20);
        padBlinkR = pads.addPad(PAD_BUTTON, 450, 452, 34, 20);
        padCamera = pads.addPad(PAD_BUTTON, 700, 30, 26, 20);
        padPause = pads.addPad(PAD_BUTTON, 760, 30, 24, 24);
        padTestStep = pads.addPad(PAD_BUTTON, 400, 300, 120, 30);
        padResume = pads.addPad(PAD_BUTTON, 400, 230, 100, 30);
        padQuitRace = pads.addPad(PAD_BUTTON, 400, 310, 100, 30);
        // A full-screen pad, so any tap skips the replay.
        padRaceSkip = pads.addPad(PAD_BUTTON, 400, 240, 400, 240);
        padResultRetry = pads.addPad(PAD_BUTTON, 220, 446, 80, 24);
        padResultOk = pads.addPad(PAD_BUTTON, 400, 446, 80, 24);
        padResultNext = pads.addPad(PAD_BUTTON, 580, 446, 80, 24);
        padLevelOk = pads.addPad(PAD_BUTTON, 400, 320, 70, 28);
        padResultVideo = pads.addPad(PAD_BUTTON, 620, 402, 90, 20);
    }

    void showCareerPads(int mode) {
        switch (mode) {
            case MODE_CHAPTERS:
                pads.showPad(padBack);
                for (int p : padChapter) pads.showPad(p);
                break;
            case MODE_STAGES:
                pads.showPad(padBack);
                for (int p : padStage) pads.showPad(p);
                break;
            case MODE_CAR_SELECT:
                pads.showPad(padBack);
                pads.showPad(padCarPrev);
                pads.showPad(padCarNext);
                pads.showPad(padCarRace);
                break;
            case MODE_COUNTDOWN:
                pads.showPad(padPause);
                break;
            case MODE_RACE:
                showDrivePads();
                break;
            case MODE_PAUSED:
                pads.showPad(padResume);
                pads.showPad(padQuitRace);
                break;
            case MODE_FINISH: case MODE_FAILED:
                pads.showPad(padRaceSkip);
                break;
            case MODE_RESULT:
                pads.showPad(padResultRetry);
                pads.showPad(padResultOk);
                // Next stage appears only when the last result allows progress.
                if (summary.bProgressNext) pads.showPad(padResultNext);
                // The video bonus is offered only for a won race that earned gold and was not
                // doubled yet, and GameActivity is asked to check for a video at the same time.
                if (summary.iResult == 1 && summary.iTotalEarnings > 0 && !g_bBonusTaken) {
                    pads.showPad(padResultVideo);
                    g_bWantToCheckVideoAvailable = true;
                }
                break;
            case MODE_LEVEL_UP:
                pads.showPad(padLevelOk);
                break;
        }
    }

    // The driving pads; the wheel only when tilt steering is off in the options.
    void showDrivePads() {
        // Placed first, so the pads appear at the side chosen in the options.
        placeDrivePads();
        pads.showPad(padGas);
        pads.showPad(padBrake);
        if (GameActivity.mSaveGame.bAccelDisabled) pads.showPad(padWheel);
        pads.showPad(padGear);
        pads.showPad(padBlinkL);
        pads.showPad(padBlinkR);
        pads.showPad(padCamera);
        pads.showPad(padPause);
        // Shown only for the seat belt and engine steps; readDriveInput handles the shift to D.
        if (map.curstage.iMissionType == RaceSimulation.MISSION_TEST && map.g_iDrivingTestStep < 2)
            pads.showPad(padTestStep);
    }

    // The wheel on the right and the pedals and gear on the left, mirrored when bLeftWheel.
    void placeDrivePads() {
        boolean bLeft = GameActivity.mSaveGame.bLeftWheel;
        // Mirroring is 800 - x: wheel 670 to 130, gas 170 to 630, brake 70 to 730, gear 265 to
        // 535.
        placePad(padWheel, bLeft ? 130 : 670);
        placePad(padGas, bLeft ? 630 : 170);
        placePad(padBrake, bLeft ? 730 : 70);
        placePad(padGear, bLeft ? 535 : 265);
    }

    void placePad(int pad, float x) {
        TouchControl t = pads.getPadInfo(pad);
        // The hit box x and the drawn rx move together; y is left as set in initCareerPads.
        t.x = x;
        t.rx = x;
    }

    // ---- career picking (9, 10, 11) ----

    int careerStages() {
        return CareerTable.careerinfo.length;
    }

    // A stage is open once the stage before it has a star; the first one always.
    boolean bStageUnlocked(int stage) {
        // Stage 0 returns at once, before stage - 1 is read; an index past the last stage is never
        // open.
        return stage == 0 || (stage < careerStages() && GameActivity.mSaveGame.iCareerStar[stage - 1] > 0);
    }

    boolean bChapterUnlocked(int chapter) {
        // A chapter opens with its first stage: chapter 2 needs a star on stage 29.
        return bStageUnlocked(chapter * CareerTable.STAGES_PER_CHAPTER);
    }

    /**
     * Adds the 15 stages' stars, from 0 to 45.
     */
    int iChapterStars(int chapter) {
        int stars = 0;
        for (int k = 0; k < CareerTable.STAGES_PER_CHAPTER; k++)
            stars += GameActivity.mSaveGame.iCareerStar[chapter * CareerTable.STAGES_PER_CHAPTER + k];
        return stars;
    }

    // A career stage tapped: locked does nothing, too little fuel opens the refill screen,
    // otherwise the car select for it.
    void pickStage(int stage) {
        if (!bStageUnlocked(stage)) {
            GameAssets.playSound(GameAssets.soundError);
            return;
        }
        // The chapter is set from the stage itself, so "Next stage" across a chapter boundary
        // (stage 14 to 15) leaves the stage screen on the new chapter.
        chapterSel.iChapter = stage / CareerTable.STAGES_PER_CHAPTER;
        // Fuel is checked before the car select opens; startRace checks it again when the race
        // really starts.
        if (GameActivity.mSaveGame.fuel() < RACE_FUEL) {
            changeGameMode(MODE_REFILL);
            return;
        }
        // iCarClassic -1 allows any owned car.
        openCarSelect(RaceSimulation.RACE_CAREER, stage, CareerTable.careerinfo[stage].iCarClassic);
    }

    // The car select (11) for a race: the owned cars (bHasCar) among 0..19, only carClassic when it
    // is one of them (-1 means any car). Its race button calls startRace(raceType, stage, car).
    void openCarSelect(int raceType, int stage, int carClassic) {
        SaveData s = GameActivity.mSaveGame;
        g_iSelRaceType = raceType;
        carSel.iStage = stage;
        carSel.iCarLength = 0;
        // Selection starts at 0 and moves to the car last raced (map.g_iCarMode) if that car is in
        // the list.
        carSel.iSelCar = 0;
        for (int c = 0; c < RaceSimulation.DEF_MAX_PLAYER_CAR; c++)
            if (s.cars[c].bHasCar() && (carClassic < 0 || carClassic == c)) {
                if (c == map.g_iCarMode) carSel.iSelCar = carSel.iCarLength;
                carSel.iCars[carSel.iCarLength++] = c;
            }
        // With no car to offer, a popup explains why and the mode stays where it was.
        if (carSel.iCarLength == 0) {
            showPopup(carClassic < 0 ? "You have no car to race with."
                    : "This race needs the " + CarCatalog.carinfo[carClassic].strName + ".");
            return;
        }
        changeGameMode(MODE_CAR_SELECT);
    }

    // modes 9, 10, 11
    void updateCareer(float dt) {
        // Back is handled first and ends the frame, so no other pad click is acted on in the same
        // update.
        if (pads.getClicked(padBack)) {
            goBack();
            return;
        }
        switch (g_iGameMode) {
            case MODE_CHAPTERS:
                for (int c = 0; c < padChapter.length; c++)
                    if (pads.getClicked(padChapter[c]) && bChapterUnlocked(c)) {
                        chapterSel.iChapter = c;
                        changeGameMode(MODE_STAGES);
                    }
                break;
            case MODE_STAGES:
                for (int k = 0; k < padStage.length; k++)
                    if (pads.getClicked(padStage[k]))
                        pickStage(chapterSel.iChapter * CareerTable.STAGES_PER_CHAPTER + k);
                break;
            case MODE_CAR_SELECT:
                if (pads.getClicked(padCarPrev))
                    carSel.iSelCar = (carSel.iSelCar + carSel.iCarLength - 1) % carSel.iCarLength;
                if (pads.getClicked(padCarNext))
                    carSel.iSelCar = (carSel.iSelCar + 1) % carSel.iCarLength;
                if (pads.getClicked(padCarRace))
                    startRace(g_iSelRaceType, carSel.iStage, carSel.iCars[carSel.iSelCar]);
                break;
        }
    }

    void presentCareer(int mode) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawStatusBar();
        drawButton(padBack, "Back");
        if (mode == MODE_CHAPTERS) {
            drawTextCentered("CAREER", 400, 90, 28);
            for (int c = 0; c < padChapter.length; c++) {
                boolean bOpen = bChapterUnlocked(c);
                drawButton(padChapter[c], "Chapter " + (c + 1), GameAssets.g_sprMenu[25], bOpen);
                TouchControl t = pads.getPadInfo(padChapter[c]);
                // Unlocked chapters show their count out of 45, such as "12 / 45 stars".
                drawTextCentered(bOpen ? iChapterStars(c) + " / " + 3 * CareerTable.STAGES_PER_CHAPTER + " stars"
                        : "locked", t.x, t.y + t.szy + 18, 16);
            }
        } else if (mode == MODE_STAGES) {
            drawTextCentered("CHAPTER " + (chapterSel.iChapter + 1), 400, 90, 28);
            for (int k = 0; k < padStage.length; k++) {
                int stage = chapterSel.iChapter * CareerTable.STAGES_PER_CHAPTER + k;
                boolean bOpen = bStageUnlocked(stage);
                TouchControl t = pads.getPadInfo(padStage[k]);
                drawButton(padStage[k], "", GameAssets.g_sprMenu[25], bOpen);
                drawTextCentered((chapterSel.iChapter + 1) + "-" + (k + 1), t.x, t.y - 10, 18);
                if (bOpen) drawStars(t.x, t.y + 16, s.iCareerStar[stage], 14);
                else drawTextCentered("locked", t.x, t.y + 16, 13);
            }
        } else {
            int car = carSel.iCars[carSel.iSelCar];
            // Only career stages can lend a car; other race types use the picked car.
            int lent = g_iSelRaceType == RaceSimulation.RACE_CAREER ? iLentCar(CareerTable.careerinfo[carSel.iStage]) : -1;
            if (renderer != null) {
                // The turning 3D car is drawn between the two 2D batches; a lent car is shown
                // instead of the picked one.
                end2D();
                renderer.renderSelCar(lent >= 0 ? lent : car, g_fModeTime * 30, g_iSelRaceType == RaceSimulation.RACE_TAXI);
                begin2D();
            }
            drawPanel(200, 250, 360, 260);
            if (g_iSelRaceType == RaceSimulation.RACE_CAREER) {
                com.quamenix.master.driving.car.hud.StageSettings st = CareerTable.careerinfo[carSel.iStage];
                int chapter = carSel.iStage / CareerTable.STAGES_PER_CHAPTER;
                drawText("Stage " + (chapter + 1) + "-" + (carSel.iStage % CareerTable.STAGES_PER_CHAPTER + 1), 40, 140, 22);
                drawStars(330, 140, s.iCareerStar[carSel.iStage], 16);
                drawText(missionTitle(st), 40, 175, 18);
                drawText(MISSION_GOALS[st.iMissionType], 40, 202, 15);
                drawText("Length " + st.iRoadLength + "   Time " + (int) st.fTimeLeft + " s", 40, 230, 16);
                drawText("Recommended PR " + st.iPR, 40, 256, 16);
            } else {
                drawText(RACE_NAMES[g_iSelRaceType], 40, 140, 22);
            }
            // With a lent car, its name replaces the picked car's name, PR and arrows, and the
            // panel ends there.
            if (lent >= 0) {
                drawText("This stage lends you the", 40, 300, 16);
                drawText(CarCatalog.carinfo[lent].strName, 40, 328, 20);
                drawButton(padCarRace, "RACE  (fuel " + RACE_FUEL + ")");
                return;
            }
            drawText(CarCatalog.carinfo[car].strName, 40, 300, 20);
            drawText("PR " + s.cars[car].iGetTotalAbility(), 40, 328, 18);
            drawText((carSel.iSelCar + 1) + " / " + carSel.iCarLength, 40, 356, 16);
            drawButton(padCarPrev, "<");
            drawButton(padCarNext, ">");
            drawButton(padCarRace, "RACE  (fuel " + RACE_FUEL + ")");
        }
    }

    // n of three stars centred on cx
    void drawStars(float cx, float cy, int n, float size) {
        // Three stars spaced size + 4 apart, with the middle one on cx; the first n are gold and
        // the rest grey.
        for (int i = 0; i < 3; i++) {
            if (i < n) batcher.setColor(1, 0.85f, 0.1f, 1);
            else batcher.setColor(0.3f, 0.3f, 0.3f, 1);
            if (GameAssets.g_sprGradeStar != null)
                batcher.drawSprite(cx + (i - 1) * (size + 4), cy, size, size, GameAssets.g_sprGradeStar);
        }
        batcher.setColor(1, 1, 1, 1);
    }

    // ---- the race (3, 4, 5, 6, 7) ----

    // Starts an offline race of any type (0 career, 1 lab, 2 top race, 4 taxi, 5 championship)
    // with car `car`: spends the fuel, or opens the refill screen (28) when there is too little,
    // then builds the race and shows its countdown (3). False when it did not start.
    boolean startRace(int raceType, int stage, int car) {
        SaveData s = GameActivity.mSaveGame;
        // Without fuel, the refill screen opens and nothing of the race is set up.
        if (s.fuel() < RACE_FUEL) {
            changeGameMode(MODE_REFILL);
            return false;
        }
        // Fuel is spent before the race is built, so a retry from the result pays again.
        s.fuel(-RACE_FUEL);
        countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_FUEL, RACE_FUEL);
        // Spending fuel changes the save, so a backup is asked for now rather than at the race's
        // end.
        g_bNeedBackUp = true;
        map.g_bOnlineMode = false;
        // The race fields are set before prepareRace, which reads them to build the stage.
        map.g_iRaceType = raceType;
        map.g_iStage = stage;
        map.g_iCarMode = car;
        map.prepareRace();
        // After prepareRace, because it reads the player's starting road piece.
        resetRaceState();
        if (!s.musicDisabled) GameAssets.playMusic(GameAssets.musicStart);
        changeGameMode(MODE_COUNTDOWN);
        return true;
    }

    // The per-race input and event state, after prepareRace (offline and online races).
    void resetRaceState() {
        g_iFailReason = FAIL_NONE;
        g_iLastNearMiss = 0;
        g_iLastPerfectTurn = 0;
        g_iLastDrift = 0;
        // Starting from the player's current piece, the first bend is judged against where the car
        // starts, not piece 0.
        g_iLastBlinkRoad = map.player.iRoad;
        g_iLastCountdown = 0;
        g_bGas = false;
        g_bBrake = false;
        g_fSteer = 0;
        // The wheel starts centred, so no steering is left over from the last race.
        pads.getPadInfo(padWheel).Angle = 0;
        setMirrors();
        placeDrivePads();
    }

    // Where a race goes when it is left (quit, or OK on the result) and where Back from its car
    // select goes: its race type's screen.
    int raceHomeMode(int raceType) {
        switch (raceType) {
            case RaceSimulation.RACE_LAB: return MODE_LAB_STAGES;
            case RaceSimulation.RACE_LAPTIME: return MODE_TOP_RACE;
            case RaceSimulation.RACE_TAXI: return MODE_TAXI;
            case RaceSimulation.RACE_CHAMPIONSHIP: return MODE_CHAMPIONSHIP;
        }
        // Career races and any other type go back to the stage list.
        return MODE_STAGES;
    }

    // The car a stage drives instead of the player's (RaceSimulation.prepareRace), -1 for none.
    static int iLentCar(com.quamenix.master.driving.car.hud.StageSettings st) {
        switch (st.iMissionType) {
            // The bus and the speed mission drive car 20, the fire truck mission drives car 21,
            // and a delivery drives the car CareerTable stored in iMissionSubInfo.
            case RaceSimulation.MISSION_BUS: case RaceSimulation.MISSION_SPEED: return 20;
            case RaceSimulation.MISSION_FIRETRUCK: return 21;
            case RaceSimulation.MISSION_DELIVERY: return st.iMissionSubInfo;
        }
        return -1;
    }

    boolean hasMission(int mission) {
        // True when the mission is either of the stage's two missions.
        return map.curstage.iMissionType == mission || map.curstage.iMissionType2 == mission;
    }

    // the stage's mission and its second one, if any
    static String missionTitle(com.quamenix.master.driving.car.hud.StageSettings st) {
        return MISSION_NAMES[st.iMissionType] + (st.iMissionType2 >= 0 ? " + " + MISSION_NAMES[st.iMissionType2] : "");
    }

    // Mirrors: all three in first person, the back one from the bumper, none behind the car.
    void setMirrors() {
        // Chase view (1) shows no mirror, first person (2) shows all three, and the bumper view
        // (0) shows only the back one.
        map.g_bMirrorBack = g_iCameraView != 1;
        map.g_bMirrorLeft = g_iCameraView == 2;
        map.g_bMirrorRight = g_iCameraView == 2;
    }

    // modes 3, 4, 5, 6, 7
    void updateRace(float dt) {
        switch (g_iGameMode) {
            case MODE_COUNTDOWN:
                updateCountdown(dt);
                break;
            case MODE_RACE:
                updateDriving(dt);
                break;
            case MODE_PAUSED:
                if (pads.getClicked(padResume))
                    changeGameMode(map.g_fTravelTime < RaceSimulation.START_TIME ? MODE_COUNTDOWN : MODE_RACE);
                else if (pads.getClicked(padQuitRace))
                    changeGameMode(raceHomeMode(map.g_iRaceType));
                break;
            case MODE_FINISH: case MODE_FAILED:
                // the car brakes to a stop while the replay camera looks at it
                map.update(dt, g_iGameMode, false, true, 0);
                if (pads.getClicked(padRaceSkip) || g_fModeTime > REPLAY_TIME) changeGameMode(MODE_RESULT);
                break;
        }
    }

    void updateCountdown(float dt) {
        if (pads.getClicked(padPause)) {
            changeGameMode(MODE_PAUSED);
            return;
        }
        // The countdown ends by entering driving; the pause check above comes first.
        if (countDown(dt, MODE_COUNTDOWN)) changeGameMode(MODE_RACE);
    }

    // RaceSimulation holds the car during its START_TIME countdown (mode 3, or 2 online); 3, 2, 1
    // in the last seconds. True once it is over.
    boolean countDown(float dt, int mode) {
        // The car gets no input until the countdown is over.
        map.update(dt, mode, false, false, 0);
        // Whole seconds left: each of 3, 2 and 1 beeps once, because g_iLastCountdown holds the
        // last one played.
        int secondsLeft = RaceSimulation.START_TIME - (int) map.g_fTravelTime;
        if (secondsLeft > 0 && secondsLeft <= 3 && secondsLeft != g_iLastCountdown) {
            g_iLastCountdown = secondsLeft;
            GameAssets.playSound(GameAssets.soundCount1);
        }
        if (map.g_fTravelTime < RaceSimulation.START_TIME) return false;
        // The start sound plays on the frame the countdown ends; the caller leaves the countdown
        // right after, so it does not repeat.
        GameAssets.playSound(GameAssets.soundCount4);
        return true;
    }

    void updateDriving(float dt) {
        if (pads.getClicked(padPause)) {
            changeGameMode(MODE_PAUSED);
            return;
        }
        int outcome = driveFrame(dt, MODE_RACE);
        if (outcome == DRIVE_COMPLETE) endRace(true, FAIL_NONE);
        else if (outcome != FAIL_NONE) endRace(false, outcome);
    }

    // One driving frame (mode 4, or 2 online): input, RaceSimulation.update, then the checks, in
    // the order accident, pick-ups, finish, failure rules. DRIVE_COMPLETE, a
    // FAIL_* reason, or FAIL_NONE while the race goes on.
    int driveFrame(float dt, int mode) {
        // Input is read first, so this frame's simulation step uses it.
        readDriveInput(dt);
        // The position before the step, so the rules can tell when a line (signal, camera) was
        // crossed during this frame.
        float fLastRoad = map.player.fRoad;
        map.update(dt, mode, g_bGas, g_bBrake, g_fSteer);
        if (map.signlist.update(dt)) GameAssets.playSound(GameAssets.soundSign);
        // An accident ends the frame at once, so a crash frame neither collects anything nor
        // completes.
        if (map.bCheckAccident()) return FAIL_ACCIDENT;
        collectRaceEvents();
        updateRaceOfType();
        // Completion is checked before the failure rules, so finishing on the frame the time runs
        // out still counts as a win.
        if (map.bCompleteMission()) return DRIVE_COMPLETE;
        return iCheckRaceRules(fLastRoad);
    }

    // Camera, blinkers, the driving test's steps and the gear, then gas, brake and steering.
    void readDriveInput(float dt) {
        RaceSimulation m = map;
        if (pads.getClicked(padCamera)) {
            // Each tap cycles chase (1), first person (2), bumper (0), back to chase; the mirrors
            // follow the view.
            g_iCameraView = g_iCameraView == 1 ? 2 : g_iCameraView == 2 ? 0 : 1;
            setMirrors();
        }
        if (pads.getClicked(padBlinkL)) toggleBlinker(-1);
        if (pads.getClicked(padBlinkR)) toggleBlinker(1);
        if (pads.getClicked(padTestStep)) advanceTestStep();
        // The gear cannot change until the engine is started.
        if (pads.getClicked(padGear) && m.g_bEngineStarted) {
            // the gear stick's quarters, top to bottom: P, R, N, D
            TouchControl t = pads.getPadInfo(padGear);
            // (cpy + szy) * 2 / szy splits the stick's height of -szy to szy into four bands of
            // szy / 2. With szy 88, cpy -88 gives 0 (P), -44 gives 1 (R), 0 gives 2 (N) and 44
            // gives 3 (D); the bottom edge gives 4, clamped to D.
            int gear = (int) ((t.cpy + t.szy) * 2 / t.szy);
            if (gear < RaceSimulation.GEAR_P) gear = RaceSimulation.GEAR_P;
            if (gear > RaceSimulation.GEAR_D) gear = RaceSimulation.GEAR_D;
            if (gear != m.player.iGear) {
                m.player.iGear = gear;
                GameAssets.playSound(GameAssets.soundGear);
            }
            // In the driving test, shifting to D at step 2 moves on to step 3, driving.
            if (m.g_iDrivingTestStep == 2 && gear == RaceSimulation.GEAR_D) m.g_iDrivingTestStep = 3;
        }
        // Gas is ignored until the engine runs; the brake works at any time.
        g_bGas = pads.getPadInfo(padGas).isOn && m.g_bEngineStarted;
        g_bBrake = pads.getPadInfo(padBrake).isOn;
        g_fSteer = readSteer(dt);
    }

    // -1 left, 1 right; a second tap turns it off.
    void toggleBlinker(int side) {
        // Tapping the side already on turns it off; tapping the other side switches over.
        map.player.g_iBlinker = map.player.g_iBlinker == side ? 0 : side;
        GameAssets.playSound(GameAssets.soundBlinker);
    }

    // Driving test (RaceSimulation starts it in P with the engine off): 0 seat belt, 1 engine,
    // 2 shift to D (readDriveInput), 3 drive.
    void advanceTestStep() {
        RaceSimulation m = map;
        // Step 0 to 1 is the seat belt; step 1 to 2 starts the engine and hides the step button,
        // since the shift to D is done on the gear stick.
        if (m.g_iDrivingTestStep == 0) {
            m.g_iDrivingTestStep = 1;
            if (!GameActivity.mSaveGame.musicDisabled) GameAssets.playMusic(GameAssets.musicSeatBelt);
        } else if (m.g_iDrivingTestStep == 1) {
            m.g_bEngineStarted = true;
            m.g_iDrivingTestStep = 2;
            pads.hidePad(padTestStep);
            GameAssets.playSound(GameAssets.soundEngine);
        }
    }

    // Tilt unless it is off in the options, else the wheel pad, which turns back when let go.
    float readSteer(float dt) {
        SaveData s = GameActivity.mSaveGame;
        // Sensitivity -4 scales steering by 0.4, 0 by 1, and 4 by 1.6.
        float sens = 1 + 0.15f * s.iWheelSensitivity;
        // Tilt steering: half a g of tilt gives 0.5 * 1.5 = 0.75 at sensitivity 0.
        if (!s.bAccelDisabled) return getTilt() * TILT_GAIN * sens;
        TouchControl wheel = pads.getPadInfo(padWheel);
        // a release outside the wheel's box leaves isOn set: no finger left for it lets it go too
        int held = (pads.getPadInfo(padGas).isOn ? 1 : 0) + (pads.getPadInfo(padBrake).isOn ? 1 : 0);
        // If every finger down is on gas or brake, none can be on the wheel, so it is released.
        if (pads.m_iTouchCount <= held) wheel.isOn = false;
        if (!wheel.isOn) {
            // The wheel turns back WHEEL_RETURN * dt degrees per frame and snaps to 0 within one
            // step: at 60 fps that is 12 degrees, so 90 degrees is gone in 0.125 s.
            float back = WHEEL_RETURN * dt;
            if (wheel.Angle > back) wheel.Angle -= back;
            else if (wheel.Angle < -back) wheel.Angle += back;
            else wheel.Angle = 0;
        }
        // Half a turn (180 degrees) gives 0.5 steering at sensitivity 0.
        return wheel.Angle / WHEEL_TURN * sens;
    }

    // Pick-ups and bonuses of this frame as signs, the blinker bonus and the bus stops.
    void collectRaceEvents() {
        RaceSimulation m = map;
        if (m.bCollisionCoins()) {
            m.signlist.insertSign(SIGN_COIN, 1);
            GameAssets.playSound(GameAssets.soundCoin);
        }
        if (m.bCollisionFuels()) {
            m.signlist.insertSign(SIGN_FUEL, 1);
            GameAssets.playSound(GameAssets.soundRefuel);
        }
        if (m.bCollisionConeArrows()) m.signlist.insertSign(SIGN_CONE, 1);
        // Signs show only the increase since the last frame: two near misses in one frame make one
        // sign of +2.
        if (m.g_iNearMiss > g_iLastNearMiss) m.signlist.insertSign(SIGN_NEARMISS, m.g_iNearMiss - g_iLastNearMiss);
        g_iLastNearMiss = m.g_iNearMiss;
        if (m.iPerfectTurn > g_iLastPerfectTurn) m.signlist.insertSign(SIGN_PERFECTTURN, m.iPerfectTurn - g_iLastPerfectTurn);
        g_iLastPerfectTurn = m.iPerfectTurn;
        // Drift is counted in whole units, so partial distance waits until it adds up to 1.
        int drift = (int) m.g_fDriftDistance;
        if (drift > g_iLastDrift) m.signlist.insertSign(SIGN_DRIFT, drift - g_iLastDrift);
        g_iLastDrift = drift;
        // A bend entered with the blinker on its side. Types 0-2 and 7 turn the heading down
        // (left), 4-6 and 8 up (right); traffic blinks by the same sign.
        if (m.player.iRoad > g_iLastBlinkRoad) {
            int dir = iBendSide(m.roads[m.player.iRoad].iType);
            if (dir != 0 && dir != iBendSide(m.roads[m.player.iRoad - 1].iType) && m.player.g_iBlinker == dir) {
                m.iBlinkerBonus++;
                m.signlist.insertSign(SIGN_BLINKER, 1);
            }
            g_iLastBlinkRoad = m.player.iRoad;
        }
        // A bus stop counts when its lot is shown and the bus has stood more than BUS_STOP_TIME
        // seconds; the timer resets and the next stop is placed, so one stop counts once.
        if (m.curstage.iMissionType == RaceSimulation.MISSION_BUS && m.lot.bVisible
                && m.fTimeBusStopped > BUS_STOP_TIME) {
            m.iBusStopped++;
            m.fTimeBusStopped = 0;
            m.locateNewBusStop();
            m.signlist.insertSign(SIGN_BUSSTOP, 1);
            GameAssets.playSound(GameAssets.soundDingDong);
        }
    }

    static int iBendSide(int type) {
        // The turn lists come from the comment above: left pieces give -1, right pieces 1,
        // anything else 0.
        if (type == RoadPiece.ROAD_LEFT30 || type == RoadPiece.ROAD_LEFT20 || type == RoadPiece.ROAD_LEFT10
                || type == RoadPiece.ROAD_LEFT90) return -1;
        if (type == RoadPiece.ROAD_RIGHT10 || type == RoadPiece.ROAD_RIGHT20 || type == RoadPiece.ROAD_RIGHT30
                || type == RoadPiece.ROAD_RIGHT90) return 1;
        return 0;
    }

    // The failure rules the stage's fields imply (see the top of this section); FAIL_NONE if none.
    int iCheckRaceRules(float fLastRoad) {
        RaceSimulation m = map;
        float fRoad = m.player.fRoad;
        // Time runs only after the START_TIME countdown; failure comes once that time passes the
        // limit.
        if (m.g_fTravelTime - RaceSimulation.START_TIME > m.curstage.fTimeLeft) return FAIL_TIME;
        // The tank must be empty (below 0) and the car almost stopped, so a car still rolling on
        // an empty tank has not failed yet.
        if (hasMission(RaceSimulation.MISSION_FUEL) && m.g_fGas < 0 && m.g_fSpeed < STOPPED_SPEED) return FAIL_FUEL;
        if (hasMission(RaceSimulation.MISSION_CUP) && m.g_fWater <= 0) return FAIL_WATER;
        // Only an armed bomb counts; RaceSimulation arms it above 25.
        if (m.g_bBombPowerOn && m.g_fSpeed < BOMB_SPEED) return FAIL_BOMB;
        // A red light fails only on the frame a line is crossed: moving from piece 59.8 to 60.1
        // while red fails, while standing at 59.9 does not.
        if (m.curstage.iMissionType == RaceSimulation.MISSION_SIGNAL && m.g_iSignalState == SIGNAL_RED
                && (fLastRoad < 60 && fRoad >= 60 || fLastRoad < 80 && fRoad >= 80)) return FAIL_SIGNAL;
        // The camera sound plays whenever the camera's piece is passed; only a speed above 20 (72
        // km/h) fails, and that speed is kept for the result.
        if (hasMission(RaceSimulation.MISSION_CAMERA) && fLastRoad < m.iSpeedCameraRoadID
                && fRoad >= m.iSpeedCameraRoadID) {
            GameAssets.playSound(GameAssets.soundSpeedCamera);
            if (m.g_fSpeed > SPEED_LIMIT_CAMERA) {
                g_iSpeedingKmh = (int) (m.g_fSpeed * KMH);
                return FAIL_SPEEDING;
            }
        }
        // The zone covers pieces 30 up to, but not including, 39; above 10 (36 km/h) anywhere in
        // it fails.
        if (m.curstage.iMissionType == RaceSimulation.MISSION_SCHOOLZONE && fRoad >= 30 && fRoad < 39
                && m.g_fSpeed > SPEED_LIMIT_SCHOOL) {
            g_iSpeedingKmh = (int) (m.g_fSpeed * KMH);
            return FAIL_SPEEDING;
        }
        return FAIL_NONE;
    }

    // Ends an offline race: the statistics and assignment counts always, an accident's damage,
    // the pay of its race type on success (payRace), then the replay (6) or failure (7), which
    // lead to the result (23). Saved through g_bNeedBackUp.
    void endRace(boolean bSuccess, int failReason) {
        SaveData s = GameActivity.mSaveGame;
        RaceSimulation m = map;
        g_iFailReason = failReason;
        // Race time without the countdown, used for the stats, the pay and the stars.
        g_fRaceTime = m.g_fTravelTime - RaceSimulation.START_TIME;
        g_iRewardExp = 0;
        // The summary is cleared before anything adds rewards to it.
        summary.clear();
        g_bBonusTaken = false;
        summary.iResult = bSuccess ? 1 : 0;
        // Statistics and assignment counts happen whether the race was won or lost, in whole
        // units.
        s.iTravelSecond += (int) g_fRaceTime;
        s.iTravelDistance += (int) m.g_fTravelDistance;
        s.iDriftDistance += (int) m.g_fDriftDistance;
        countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_DISTANCE, (int) m.g_fTravelDistance);
        countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_DRIFT, (int) m.g_fDriftDistance);
        countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_COIN, m.iCoinsCollected);
        countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_PERFECTTURN, m.iPerfectTurn);
        // The top speed in km/h; a new record is kept now and paid below if the race was won.
        int kmh = (int) (m.g_fSpeedMax * KMH);
        boolean bNewMax = kmh > s.iMaxSpeed;
        if (bNewMax) s.iMaxSpeed = kmh;
        // Each race type's own results come first; the career's are added by payRace below.
        endRaceOfType(bSuccess);
        if (bSuccess) {
            s.iMissionSuccess++;
            countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_SUCCESS, 1);
            payRace();
            payRaceCommon(bNewMax ? kmh : 0);
            if (!s.musicDisabled) GameAssets.playMusic(GameAssets.musicClap);
        } else {
            if (failReason == FAIL_ACCIDENT) {
                s.iAccident++;
                summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_ACCIDENT, 1, 0);
                // Damage is done only to the player's own car, never to a lent one, and each value
                // is capped at 1000: 950 becomes 1000.
                if (iLentCar(m.curstage) < 0)
                    for (int i = 0; i < 3; i++)
                        s.cars[m.g_iCarMode].iDamage[i] = Math.min(1000, s.cars[m.g_iCarMode].iDamage[i] + DAMAGE_ACCIDENT);
                GameAssets.playSound(GameAssets.soundAccident);
                if (!s.musicDisabled) GameAssets.playMusic(GameAssets.musicCrash);
            } else {
                if (failReason == FAIL_SPEEDING)
                    summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_SPEEDING, g_iSpeedingKmh, 0);
                if (failReason == FAIL_BOMB) GameAssets.playSound(GameAssets.soundExplosion);
                if (!s.musicDisabled) GameAssets.playMusic(GameAssets.musicLose);
            }
        }
        // The summary's total is paid even after a failure: it holds whatever that race type paid
        // regardless of the outcome, such as taxi fares.
        s.gold(summary.iTotalEarnings);
        s.iExp += g_iRewardExp;
        checkOpenings();
        // Compares the level now with the level at summary.iStartExp; a new level makes
        // updateResult show mode 31 once.
        g_bLevelUpPending = iGetLevelForExp(s.iExp) > iGetLevelForExp(summary.iStartExp);
        g_bNeedBackUp = true;
        if (renderer != null)
            renderer.iFinishCameraType = bSuccess ? FINISH_CAMERAS[GameActivity.rand.nextInt(FINISH_CAMERAS.length)] : 1;
        changeGameMode(bSuccess ? MODE_FINISH : MODE_FAILED);
    }

    // The pay of a won race by its type.
    void payRace() {
        // Only career pay is here; the other race types pay in endRaceOfType.
        switch (map.g_iRaceType) {
            case RaceSimulation.RACE_CAREER: payCareer(); break;
        }
    }

    // Career: victory, time left, water left, the stars (kept at their best in iCareerStar, which
    // opens the next stage) and the experience.
    void payCareer() {
        SaveData s = GameActivity.mSaveGame;
        RaceSimulation m = map;
        int stage = m.g_iStage;
        // Example: a limit of 60 s driven in 50 s leaves 10, a share of about 0.17, which meets 0
        // and 0.1 but not 0.2, so two stars. The max keeps a late finish at a share of 0.
        float fLeft = Math.max(0, m.curstage.fTimeLeft - g_fRaceTime);
        float share = fLeft / m.curstage.fTimeLeft;
        summary.iStar = 0;
        for (float f : STAR_TIME_SHARE)
            if (share >= f) summary.iStar++;
        payStage(stage, fLeft);
        if (hasMission(RaceSimulation.MISSION_CUP))
            summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_LEFTWATER,
                    (int) m.g_fWater, (int) m.g_fWater * GOLD_WATER);
        // Only a better result is stored, so replaying a stage never lowers its stars; the byte
        // cast is safe for 0 to 3.
        if (summary.iStar > s.iCareerStar[stage]) s.iCareerStar[stage] = (byte) summary.iStar;
        // The last career stage has no next stage to offer.
        summary.bProgressNext = stage + 1 < careerStages();
        countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_CAREER, 1);
    }

    // A won career or lab stage: victory and time left (fLeft seconds), and its experience.
    void payStage(int stage, float fLeft) {
        // Stage 10 pays 500 + 50 * 10 = 1000 gold for the victory; 12.7 s left is recorded as 12 s
        // and pays 240.
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_VICTORY, stage + 1,
                GOLD_VICTORY + GOLD_VICTORY_STAGE * stage);
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_TIME, (int) fLeft,
                (int) fLeft * GOLD_TIME);
        // Overwritten, not added: a stage pays its experience once per win.
        g_iRewardExp = EXP_STAGE + EXP_STAGE_STEP * stage;
    }

    // What any won race earns by driving: distance, drift, coins, near misses, blinkers, perfect
    // turns and a new top speed (iNewMaxKmh, 0 when none).
    void payRaceCommon(int iNewMaxKmh) {
        RaceSimulation m = map;
        int dist = (int) m.g_fTravelDistance, drift = (int) m.g_fDriftDistance;
        // Distance pays one gold per 5 units: 3000 gives 600; the other items pay a fixed amount
        // each.
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_DISTANCE, dist, dist / GOLD_DISTANCE_DIV);
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_DRIFT, drift, drift * GOLD_DRIFT);
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_COIN, m.iCoinsCollected, m.iCoinsCollected * GOLD_COIN);
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_NEARMISS, m.g_iNearMiss, m.g_iNearMiss * GOLD_NEARMISS);
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_BLINKER, m.iBlinkerBonus, m.iBlinkerBonus * GOLD_BLINKER);
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_PERFECTTURN, m.iPerfectTurn, m.iPerfectTurn * GOLD_PERFECTTURN);
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_NEWMAXSPEED, iNewMaxKmh, GOLD_MAXSPEED);
    }

    void presentRace(int mode) {
        // Replays show only the scene and the banner, with no HUD or controls.
        presentRaceScene(mode == MODE_FINISH || mode == MODE_FAILED);
        if (mode == MODE_FINISH || mode == MODE_FAILED) {
            drawPanel(400, 120, 460, 70);
            drawTextCentered(mode == MODE_FINISH ? "MISSION COMPLETE" : FAIL_TEXT[g_iFailReason], 400, 120, 30);
            return;
        }
        drawRaceHud();
        drawDriveControls();
        if (mode == MODE_COUNTDOWN) drawCountdown();
        if (mode == MODE_PAUSED) {
            drawDim();
            drawPanel(400, 260, 320, 220);
            drawTextCentered("PAUSED", 400, 180, 26);
            drawButton(padResume, "Resume");
            drawButton(padQuitRace, "Quit race");
        }
    }

    // The 3D view (or the replay camera) with its mirrors, between the 2D batches.
    void presentRaceScene(boolean bReplay) {
        // Without a renderer (before loading finishes) no 3D is drawn, and the 2D batch is not
        // interrupted.
        if (renderer == null) return;
        end2D();
        if (bReplay) {
            renderer.renderFinish(map, map.g_fTravelTime, g_fModeTime);
        } else {
            renderer.render(map, g_iCameraView);
            if (map.g_bMirrorBack || map.g_bMirrorLeft || map.g_bMirrorRight)
                renderer.renderMirror(map, map.g_bMirrorBack, map.g_bMirrorLeft, map.g_bMirrorRight);
        }
        begin2D();
    }

    // Time left, speed, gear, the mission's gauge and the signs.
    void drawRaceHud() {
        RaceSimulation m = map;
        if (g_iCameraView == 2 && GameAssets.g_sprInterior[0] != null)
            batcher.drawSprite(400, 420, 800, 120, GameAssets.g_sprInterior[0]);
        // Time left, with the countdown not counted: during it the full limit shows.
        float fLeft = m.curstage.fTimeLeft - Math.max(0, m.g_fTravelTime - RaceSimulation.START_TIME);
        drawPanel(90, 52, 160, 84);
        // The time turns red under 10 seconds.
        if (fLeft < 10) batcher.setColor(1, 0.3f, 0.3f, 1);
        drawText(String.format(java.util.Locale.US, "TIME %.1f", Math.max(0, fLeft)), 20, 28, 22);
        batcher.setColor(1, 1, 1, 1);
        drawText((int) (m.g_fSpeed * KMH) + " km/h   " + GEAR_NAMES[m.player.iGear], 20, 58, 20);
        drawText(MISSION_NAMES[m.curstage.iMissionType], 20, 84, 15);
        String gauge = missionGauge();
        if (gauge.length() > 0) {
            drawPanel(665, 80, 260, 34);
            drawTextCentered(gauge, 665, 80, 16);
        }
        for (int i = 0; i < m.signlist.lists.length; i++) {
            com.quamenix.master.driving.car.hud.SignSlot sign = m.signlist.lists[i];
            if (!sign.bVisible || sign.iType < 0 || sign.iType >= SIGN_TEXT.length) continue;
            // Sign rows are 26 apart from y 150, moved by each sign's fShiftY.
            drawTextCentered(SIGN_TEXT[sign.iType] + " +" + sign.iAmount, 400, 150 + i * 26 + sign.fShiftY, 20);
        }
        drawRaceHudOfType();
    }

    // The mission's own state for the HUD, "" when it has none.
    String missionGauge() {
        RaceSimulation m = map;
        // For the counting missions, iMissionSubInfo holds the target shown after the slash.
        int sub = m.curstage.iMissionSubInfo;
        // The first matching mission in this order supplies the gauge, so a stage with two
        // missions shows only one of them.
        if (m.curstage.iMissionType == RaceSimulation.MISSION_TEST) {
            switch (m.g_iDrivingTestStep) {
                case 0: return "Fasten your seat belt";
                case 1: return "Start the engine";
                case 2: return "Shift to D";
            }
        }
        if (m.curstage.iMissionType == RaceSimulation.MISSION_SPEED)
            return m.g_bBombPowerOn ? "BOMB ARMED: stay above " + (int) (BOMB_SPEED * KMH) + " km/h"
                    : "The bomb arms at " + (int) (BOMB_SPEED * KMH) + " km/h";
        if (m.curstage.iMissionType == RaceSimulation.MISSION_BUS)
            return "Bus stops " + m.iBusStopped + " / 2";
        if (m.curstage.iMissionType == RaceSimulation.MISSION_SIGNAL)
            return m.g_iSignalState == SIGNAL_RED ? "Light: RED" : m.g_iSignalState == 0 ? "Light: green" : "Light: yellow";
        if (m.curstage.iMissionType == RaceSimulation.MISSION_SCHOOLZONE)
            return "School zone limit " + (int) (SPEED_LIMIT_SCHOOL * KMH) + " km/h";
        if (hasMission(RaceSimulation.MISSION_CAMERA)) return "Camera limit " + (int) (SPEED_LIMIT_CAMERA * KMH) + " km/h";
        if (hasMission(RaceSimulation.MISSION_FUEL)) return "Fuel " + (int) (Math.max(0, m.g_fGasGauge) * 100) + "%";
        if (hasMission(RaceSimulation.MISSION_CUP)) return "Water " + (int) Math.max(0, m.g_fWaterRed) + "%";
        if (hasMission(RaceSimulation.MISSION_COIN)) return "Coins " + m.iCoinsCollected + " / " + sub;
        if (hasMission(RaceSimulation.MISSION_DRIFT)) return "Drift " + (int) m.g_fDriftDistance + " / " + sub;
        if (hasMission(RaceSimulation.MISSION_LANE)) return "Lane " + (int) m.g_fLanesTouched + " / " + sub;
        if (hasMission(RaceSimulation.MISSION_SLALOM)) return "Cones " + m.iConesCollected + " / " + sub;
        if (hasMission(RaceSimulation.MISSION_PARKING)) return m.g_bInParkingLot ? "In the lot: shift to P" : "Park in the lot";
        return "";
    }

    void drawDriveControls() {
        RaceSimulation m = map;
        SaveData s = GameActivity.mSaveGame;
        if (s.bAccelDisabled) {
            TouchControl wheel = pads.getPadInfo(padWheel);
            // The wheel is drawn rotated by its Angle.
            batcher.drawSprite(wheel.x, wheel.y, wheel.szx * 2, wheel.szy * 2, wheel.Angle, GameAssets.g_sprWheel);
        }
        drawButton(padGas, "", GameAssets.g_sprAccel, true);
        drawButton(padBrake, "", GameAssets.g_sprBrake, true);
        TouchControl gear = pads.getPadInfo(padGear);
        // The gear stick looks locked until the engine runs, matching readDriveInput's rule.
        drawButton(padGear, "", GameAssets.g_sprGear[0], m.g_bEngineStarted);
        for (int i = 0; i < 4; i++) {
            if (i == m.player.iGear) batcher.setColor(1, 0.85f, 0.1f, 1);
            // Letters sit at the centres of the four bands readDriveInput uses: with szy 88, at
            // -66, -22, 22 and 66 from the centre.
            drawTextCentered(GEAR_NAMES[i], gear.x, gear.y - gear.szy + gear.szy / 4 + i * gear.szy / 2, 18);
            batcher.setColor(1, 1, 1, 1);
        }
        // The blinker button is lit for the first half of each cycle of about 0.92 s, following
        // the travel time.
        boolean bBlinkOn = m.g_fTravelTime * 1.09f % 1 < 0.5f;
        // lit while its blinker flashes (SceneRenderer's period), dim otherwise
        drawButton(padBlinkL, "<", GameAssets.g_sprMenu[25], m.player.g_iBlinker < 0 && bBlinkOn);
        drawButton(padBlinkR, ">", GameAssets.g_sprMenu[25], m.player.g_iBlinker > 0 && bBlinkOn);
        drawButton(padCamera, "", GameAssets.g_sprCamera, true);
        drawButton(padPause, "", GameAssets.g_sprPause, true);
        // The step button label is drawn only while driving (mode 4), not in the countdown.
        if (m.curstage.iMissionType == RaceSimulation.MISSION_TEST && m.g_iDrivingTestStep < 2 && g_iGameMode == MODE_RACE)
            drawButton(padTestStep, m.g_iDrivingTestStep == 0 ? "Fasten seat belt" : "Start engine");
    }

    // The stage's mission first, then 3, 2, 1 over the last seconds of START_TIME.
    void drawCountdown() {
        RaceSimulation m = map;
        int secondsLeft = RaceSimulation.START_TIME - (int) m.g_fTravelTime;
        if (secondsLeft > 3) {
            drawPanel(400, 240, 520, 130);
            drawTextCentered(missionTitle(m.curstage), 400, 205, 24);
            drawTextCentered(MISSION_GOALS[m.curstage.iMissionType], 400, 240, 18);
            drawTextCentered("Time limit " + (int) m.curstage.fTimeLeft + " s", 400, 272, 18);
        } else if (secondsLeft > 0) {
            // The sprite index runs 0, 1, 2 as the count shows 3, 2, 1.
            if (GameAssets.g_sprCount[3 - secondsLeft] != null)
                batcher.drawSprite(400, 220, 100, 116, GameAssets.g_sprCount[3 - secondsLeft]);
            drawTextCentered("" + secondsLeft, 400, 220, 60);
        }
    }

    // modes 23, 31
    void updateResult(float dt) {
        if (g_iGameMode == MODE_LEVEL_UP) {
            if (pads.getClicked(padLevelOk)) {
                // OK returns to the result underneath.
                changeGameMode(MODE_RESULT);
                g_fModeTime = 1;
            }
            return;
        }
        // A pending level-up opens once before the result takes any input.
        if (g_bLevelUpPending) {
            g_bLevelUpPending = false;
            GameAssets.playSound(GameAssets.soundLevelUp);
            changeGameMode(MODE_LEVEL_UP);
            return;
        }
        // GameActivity sets 2 after the bonus video, and the same earnings are paid again,
        // doubling them.
        if (reward == 2) {                              // the bonus video was watched: earnings again
            reward = 0;
            GameActivity.mSaveGame.gold(summary.iTotalEarnings);
            g_bNeedBackUp = true;
        }
        // While an interstitial is pending, the result ignores clicks so nothing starts in
        // between.
        if (g_iModeAfterInterstitial >= 0) return;     // leaving, after the interstitial
        // The bonus needs a video right now; the pad is hidden and the flag set so it can be taken
        // only once.
        if (pads.getClicked(padResultVideo) && g_bVideoAvailable && !g_bBonusTaken) {
            g_bBonusTaken = true;
            g_bVideoAvailable = false;
            reward = 1;
            g_bWantToVideo = true;
            pads.hidePad(padResultVideo);
        } else if (pads.getClicked(padResultOk))
            requestInterstitial(raceHomeMode(map.g_iRaceType));
        else if (pads.getClicked(padResultRetry))
            startRace(map.g_iRaceType, map.g_iStage, map.g_iCarMode);
        else if (pads.getClicked(padResultNext) && summary.bProgressNext)
            pickStage(map.g_iStage + 1);
    }

    void presentResult(int mode) {
        SaveData s = GameActivity.mSaveGame;
        boolean bWon = summary.iResult == 1;
        drawBackground();
        drawPanel(400, 222, 600, 404);
        drawTextCentered(bWon ? "MISSION COMPLETE" : "MISSION FAILED", 400, 46, 28);
        if (bWon) drawStars(400, 82, summary.iStar, 26);
        else drawTextCentered(FAIL_TEXT[g_iFailReason], 400, 82, 20);
        for (int i = 0; i < summary.iLength; i++) {
            com.quamenix.master.driving.car.hud.RewardEntry entry = summary.rewards[i];
            // One row per reward, 21 units apart from y 118.
            float y = 118 + i * 21;
            drawText(REWARD_NAMES[entry.iType], 130, y, 17);
            drawText(rewardRecord(entry.iType, entry.iRecord), 420, y, 17);
            drawText("+" + entry.iReward, 580, y, 17);
        }
        drawText("Gold +" + summary.iTotalEarnings + "   Exp +" + g_iRewardExp, 130, 402, 20);
        drawIcon(GameAssets.g_sprGold, 560, 402);
        drawText("" + s.gold(), 582, 402, 18);
        // The video button is drawn only while its pad is visible; it looks locked when no video
        // is available.
        if (pads.getPadInfo(padResultVideo).isVisible) drawButton(padResultVideo, "Video x2", GameAssets.g_sprMenu[25], g_bVideoAvailable);
        drawButton(padResultRetry, "Retry");
        drawButton(padResultOk, "OK");
        if (summary.bProgressNext) drawButton(padResultNext, "Next stage");
        if (mode == MODE_LEVEL_UP) {
            drawDim();
            drawPanel(400, 250, 420, 200);
            drawTextCentered("LEVEL UP!", 400, 200, 30);
            drawTextCentered("Level " + (iGetLevelForExp(s.iExp) + 1), 400, 250, 22);
            drawButton(padLevelOk, "OK");
        }
        drawResultOfType(mode);
    }

    static String rewardRecord(int type, int record) {
        switch (type) {
            case com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_NEWRECORD: return lapTime(record);
            case com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_VICTORY: return "stage " + record;
            case com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_TIME: return record + " s";
            case com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_DISTANCE:
            case com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_DRIFT: return record + " m";
            case com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_LEFTWATER: return record + " %";
            case com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_NEWMAXSPEED:
            case com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_SPEEDING: return record + " km/h";
        }
        // Types without a unit of their own show as a count.
        return "x " + record;
    }

    // ===== lab, top race, taxi, championship =====

    // The lab (12 cars, 13 stages, 14 stage info; race type 1), the top race (15, its leaderboard
    // 33; type 2), the taxi (17; type 4) and the championship (18; type 5). Their races run on the
    // race screen of the career section: startRace (the lab with its own car, the others through
    // the car select 11), then endRace, which calls endRaceOfType for what each type keeps and pays, and
    // checkOpenings. The rules:
    // - openings: menu feature k of iGetUnlocked (1 lab, 2 top race, 3 online = bOpenTournament,
    //   4 taxi, 5 championship) opens at 0-based level k (iGetLevelForExp), one a level in the
    //   menu's order; experience is the game's only progress gate (the market badge above 4000
    //   exp, GameActivity.onTimer);
    // - lab stage k of car c is open while k <= iLabUnlocked[c], the number of its stages passed;
    // - top race times are hundredths of a second, as map.iRecords; the leaderboard gets
    //   milliseconds (Play Games' time scores) tagged "<country>-<car>", the country as
    //   iCountryIndex gives it (the online section's; the flag index CarRankEntry reads back);
    // - a taxi shift keeps its fares however it ends (RaceSimulation banks each at its drop-off)
    //   and pays them as gold; iTaxiDistance adds up the taxi meter (iTaxiMeter);
    // - the championship place is 20 - iPosRank (iPosRank counts the 19 grid cars passed);
    //   iChampionBest keeps the best place of a finished race (0 before any).
    static final int LAB_PAGE = 5;                  // lab cars on a page; also the lab's stages
    /**
     * The leaderboard scrolls by a full page of these rows.
     */
    static final int BOARD_ROWS = 7;                // leaderboard rows on screen
    /**
     * A place comes from CHAMPION_CARS - iPosRank, from 1st to 20th.
     */
    static final int CHAMPION_CARS = 20;            // the grid's 19 cars and the player

    final com.quamenix.master.driving.car.hud.MapSelectionState labSel =
            new com.quamenix.master.driving.car.hud.MapSelectionState();
    /**
     * The same five pads serve as car cards in mode 12 and stage cards in 13.
     */
    final int[] padLabCard = new int[LAB_PAGE];     // lab cars (12: labSel.iCar + i) and stages (13)
    int padLabPrev, padLabNext;
    int padModeStart;                               // race (14), start (15, 17, 18)
    int padTopBoard, padBoardUp, padBoardDown;
    /**
     * Zero marks a failed lap, so the result shows no lap time.
     */
    int g_iTopRaceTime;                             // the last top race's time, 0 when it failed
    boolean g_bTopRaceRecord;                       // it was the car's new record
    /**
     * Read by the level-up popup to list what was opened.
     */
    String g_strOpened = "";                        // features the last checkOpenings opened

    void initLabPads() {
        for (int i = 0; i < LAB_PAGE; i++)
            padLabCard[i] = pads.addPad(PAD_BUTTON, 90 + i * 155, 230, 70, 95);
        padLabPrev = pads.addPad(PAD_BUTTON, 290, 420, 45, 26);
        padLabNext = pads.addPad(PAD_BUTTON, 510, 420, 45, 26);
        padModeStart = pads.addPad(PAD_BUTTON, 400, 420, 110, 30);
        padTopBoard = pads.addPad(PAD_BUTTON, 650, 420, 110, 30);
        padBoardUp = pads.addPad(PAD_BUTTON, 750, 150, 34, 34);
        padBoardDown = pads.addPad(PAD_BUTTON, 750, 330, 34, 34);
    }

    void showLabPads(int mode) {
        switch (mode) {
            case MODE_LAB_CARS:
                pads.showPad(padLabPrev);
                pads.showPad(padLabNext);
                // fall through: the cards
            case MODE_LAB_STAGES:
                pads.showPad(padBack);
                for (int p : padLabCard) pads.showPad(p);
                break;
            case MODE_TOP_RACE:
                pads.showPad(padTopBoard);
                // fall through: back and start
            case MODE_LAB_INFO: case MODE_TAXI: case MODE_CHAMPIONSHIP:
                pads.showPad(padBack);
                pads.showPad(padModeStart);
                break;
            case MODE_TOP_BOARD:
                pads.showPad(padBack);
                pads.showPad(padBoardUp);
                pads.showPad(padBoardDown);
                break;
        }
    }

    // ---- lab (12, 13, 14) ----

    void updateLab(float dt) {
        if (pads.getClicked(padBack)) {
            goBack();
            return;
        }
        switch (g_iGameMode) {
            case MODE_LAB_CARS:
                if (pads.getClicked(padLabPrev))
                    labSel.iCar = (labSel.iCar + CareerTable.LAB_CARS - LAB_PAGE) % CareerTable.LAB_CARS;
                if (pads.getClicked(padLabNext))
                    labSel.iCar = (labSel.iCar + LAB_PAGE) % CareerTable.LAB_CARS;
                for (int i = 0; i < LAB_PAGE; i++)
                    if (pads.getClicked(padLabCard[i])) pickLabCar(labSel.iCar + i);
                break;
            case MODE_LAB_STAGES:
                for (int k = 0; k < CareerTable.LAB_STAGES; k++)
                    if (pads.getClicked(padLabCard[k])) pickLabStage(k);
                break;
            case MODE_LAB_INFO:
                if (pads.getClicked(padModeStart))
                    startRace(RaceSimulation.RACE_LAB, labSel.iSelStage, labSel.iSelCar);
                break;
        }
    }

    // The lab drives its own car, so only an owned one opens its stages.
    void pickLabCar(int car) {
        // Unowned cars are refused with a popup, since the lab has no car to lend.
        if (!GameActivity.mSaveGame.cars[car].bHasCar()) {
            GameAssets.playSound(GameAssets.soundError);
            showPopup("You don't have the " + CarCatalog.carinfo[car].strName + " yet.");
            return;
        }
        labSel.iSelCar = car;
        // No stage is picked until one is tapped.
        labSel.iSelStage = -1;
        changeGameMode(MODE_LAB_STAGES);
    }

    boolean bLabStageOpen(int car, int stage) {
        // iLabUnlocked counts stages passed: at 0 only stage 0 is open; after passing 2, stages 0
        // to 2 are.
        return stage <= GameActivity.mSaveGame.iLabUnlocked[car];
    }

    void pickLabStage(int stage) {
        if (!bLabStageOpen(labSel.iSelCar, stage)) {
            GameAssets.playSound(GameAssets.soundError);
            return;
        }
        labSel.iSelStage = stage;
        changeGameMode(MODE_LAB_INFO);
    }

    void presentLab(int mode) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawStatusBar();
        drawButton(padBack, "Back");
        if (mode == MODE_LAB_CARS) {
            drawTextCentered("LAB", 400, 90, 28);
            for (int i = 0; i < LAB_PAGE; i++) {
                int car = labSel.iCar + i;
                boolean bOwned = s.cars[car].bHasCar();
                TouchControl t = pads.getPadInfo(padLabCard[i]);
                drawButton(padLabCard[i], "", GameAssets.g_sprMenu[25], bOwned);
                TextureRegion icon = garageIcon(car);
                if (icon != null) batcher.drawSprite(t.rx, t.ry - 36, 126, 96, icon);
                drawFitted(CarCatalog.carinfo[car].strName, t.rx, t.ry + 30, 16, 130);
                // Owned cars show their passed stages, such as "2 / 5 passed".
                drawTextCentered(bOwned ? s.iLabUnlocked[car] + " / " + CareerTable.LAB_STAGES + " passed" : "not owned",
                        t.rx, t.ry + 62, 14);
            }
            drawButton(padLabPrev, "<");
            drawButton(padLabNext, ">");
            // Page number from the first car: iCar 10 shows "3 / 4".
            drawTextCentered((labSel.iCar / LAB_PAGE + 1) + " / " + (CareerTable.LAB_CARS / LAB_PAGE), 400, 420, 18);
            return;
        }
        int car = labSel.iSelCar;
        drawTextCentered("LAB: " + CarCatalog.carinfo[car].strName, 400, 90, 26);
        for (int k = 0; k < CareerTable.LAB_STAGES; k++) {
            com.quamenix.master.driving.car.hud.StageSettings st = CareerTable.labinfo[car][k];
            boolean bOpen = bLabStageOpen(car, k);
            TouchControl t = pads.getPadInfo(padLabCard[k]);
            drawButton(padLabCard[k], "", GameAssets.g_sprMenu[25], bOpen);
            drawTextCentered("Stage " + (k + 1), t.rx, t.ry - 56, 20);
            drawFitted(MISSION_NAMES[st.iMissionType], t.rx, t.ry - 14, 15, 130);
            if (st.iMissionType2 >= 0) drawFitted("+ " + MISSION_NAMES[st.iMissionType2], t.rx, t.ry + 10, 14, 130);
            // Stages below the passed count are passed, the one equal to it is open, and later
            // ones are locked.
            drawTextCentered(k < s.iLabUnlocked[car] ? "passed" : bOpen ? "open" : "locked", t.rx, t.ry + 60, 15);
        }
        // The stage info is drawn over the stage cards, dimmed.
        if (mode == MODE_LAB_INFO) {
            int stage = labSel.iSelStage;
            com.quamenix.master.driving.car.hud.StageSettings st = CareerTable.labinfo[car][stage];
            drawDim();
            drawPanel(400, 235, 560, 290);
            drawTextCentered("Lab stage " + (stage + 1), 400, 116, 24);
            drawTextCentered(missionTitle(st), 400, 156, 20);
            drawTextCentered(MISSION_GOALS[st.iMissionType], 400, 188, 16);
            drawTextCentered("Length " + st.iRoadLength + "   Time " + (int) st.fTimeLeft + " s", 400, 226, 18);
            drawTextCentered("Recommended PR " + st.iPR + "   your PR " + s.cars[car].iGetTotalAbility(), 400, 258, 18);
            drawTextCentered(stage < s.iLabUnlocked[car] ? "Passed" : "Pass it to open the next stage", 400, 300, 16);
            drawButton(padBack, "Back");
            drawButton(padModeStart, "RACE  (fuel " + RACE_FUEL + ")");
        }
    }

    // ---- top race (15) and its leaderboard (33) ----

    void updateTopRace(float dt) {
        if (pads.getClicked(padBack)) {
            goBack();
            return;
        }
        if (g_iGameMode == MODE_TOP_RACE) {
            if (pads.getClicked(padModeStart)) openModeRace(RaceSimulation.RACE_LAPTIME);
            if (pads.getClicked(padTopBoard)) openTopBoard();
            return;
        }
        // Up and down move a full page of rows; up stops at 0.
        if (pads.getClicked(padBoardUp)) topRace.fScroll = Math.max(0, topRace.fScroll - BOARD_ROWS);
        if (pads.getClicked(padBoardDown)) {
            if (topRace.fScroll + BOARD_ROWS < topRace.maxindex) topRace.fScroll += BOARD_ROWS;
            // at the end of what is loaded: GameActivity loads the next page
            if (topRace.fScroll + BOARD_ROWS >= topRace.maxindex) g_bWantToLoadMoreTopRace = true;
        }
    }

    // The leaderboard opens at its top and has GameActivity reload it.
    void openTopBoard() {
        // The board is reset to its top before the new load arrives.
        topRace.init();
        g_bWantToRefreshTopRace = true;
        changeGameMode(MODE_TOP_BOARD);
    }

    // Top race, taxi and championship: the car select (11) for a race of that type with any owned
    // car, or the refill screen without the fuel, as a career stage does.
    void openModeRace(int raceType) {
        if (GameActivity.mSaveGame.fuel() < RACE_FUEL) {
            changeGameMode(MODE_REFILL);
            return;
        }
        // Stage 0 and any owned car: these modes have no stage choice.
        openCarSelect(raceType, 0, -1);
    }

    // hundredths of a second as m:ss.hh
    static String lapTime(int hundredths) {
        // 12345 hundredths is 2 minutes, 3 seconds and 45 hundredths: "2:03.45".
        return String.format(java.util.Locale.US, "%d:%02d.%02d", hundredths / 6000, hundredths / 100 % 60, hundredths % 100);
    }

    void presentTopRace(int mode) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawStatusBar();
        drawButton(padBack, "Back");
        if (mode == MODE_TOP_BOARD) {
            presentTopBoard();
            return;
        }
        drawTextCentered("TOP RACE", 400, 90, 28);
        drawPanel(400, 252, 700, 250);
        drawText("The 320-piece lap against the clock", 70, 146, 18);
        // The best lap is the lowest positive record over all cars; 0 means no record.
        int best = -1;
        for (int c = 0; c < RaceSimulation.DEF_MAX_PLAYER_CAR; c++)
            if (s.cars[c].iRecord > 0 && (best < 0 || s.cars[c].iRecord < s.cars[best].iRecord)) best = c;
        drawText("Best lap " + (best < 0 ? "-" : lapTime(s.cars[best].iRecord) + "  " + CarCatalog.carinfo[best].strName),
                70, 176, 20);
        com.quamenix.master.driving.car.hud.CarRankEntry me = GameAssets.gpMyTopRace;
        // A rank of 0 or less means unranked.
        drawText("Races finished " + s.iCountTopRace + "    World rank " + (me == null || me.rank <= 0 ? "-" : "#" + me.rank),
                70, 206, 18);
        int y = 246;
        // The list stops before y 370, so at most six cars are shown.
        for (int c = 0; c < RaceSimulation.DEF_MAX_PLAYER_CAR && y < 370; c++) {
            PlayerCar car = s.cars[c];
            if (!car.bHasCar() || car.iRecord <= 0) continue;
            drawText(CarCatalog.carinfo[c].strName, 90, y, 16);
            drawText(lapTime(car.iRecord), 330, y, 16);
            drawText("PR " + car.iRecordPR, 470, y, 16);
            y += 24;
        }
        drawButton(padModeStart, "START  (fuel " + RACE_FUEL + ")");
        drawButton(padTopBoard, "Leaderboard");
    }

    // Rows of GameAssets.gpTopRaces from topRace.fScroll, the player's own row below them.
    void presentTopBoard() {
        drawTextCentered("TOP RACE LEADERBOARD", 400, 70, 24);
        drawPanel(380, 240, 680, 290);
        // The first row shown is the scroll position, a whole row index.
        int first = (int) topRace.fScroll;
        for (int i = 0; i < BOARD_ROWS && first + i < topRace.maxindex; i++)
            drawBoardRow(GameAssets.gpTopRaces[first + i], 120 + i * 40);
        if (topRace.maxindex == 0)
            drawTextCentered(GameActivity.bSignedIn ? "No times yet" : "Sign in to see the leaderboard", 380, 240, 20);
        drawPanel(380, 420, 680, 44);
        com.quamenix.master.driving.car.hud.CarRankEntry me = GameAssets.gpMyTopRace;
        if (me != null && me.rank > 0) drawBoardRow(me, 420);
        else drawTextCentered("Your time is not on the board yet", 380, 420, 18);
        drawButton(padBoardUp, "^", GameAssets.g_sprMenu[25], first > 0);
        drawButton(padBoardDown, "v");
    }

    void drawBoardRow(com.quamenix.master.driving.car.hud.CarRankEntry entry, float y) {
        if (entry == null) return;
        drawText("#" + entry.rank, 60, y, 18);
        drawFitted(entry.name, 230, y, 18, 190);
        drawFlag(entry.country, 356, y);
        drawText(entry.carID >= 0 && entry.carID < RaceSimulation.DEF_MAX_PLAYER_CAR ? CarCatalog.carinfo[entry.carID].strName : "",
                400, y, 16);
        // Scores are in milliseconds; dividing by 10 gives the hundredths lapTime expects.
        drawText(lapTime(entry.score / 10), 590, y, 18);
    }

    // ---- taxi (17) ----

    void updateTaxi(float dt) {
        // Back and start exclude each other within a frame.
        if (pads.getClicked(padBack)) goBack();
        else if (pads.getClicked(padModeStart)) openModeRace(RaceSimulation.RACE_TAXI);
    }

    void presentTaxi(int mode) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawStatusBar();
        drawButton(padBack, "Back");
        drawTextCentered("TAXI", 400, 90, 28);
        drawPanel(400, 240, 600, 220);
        drawTextCentered("Pick up passengers and drop them off for their fare.", 400, 160, 18);
        drawTextCentered("Passengers " + s.iTaxiPassenger, 400, 210, 20);
        drawTextCentered("Fares " + s.iTaxiFare + " gold", 400, 245, 20);
        drawTextCentered("Distance " + s.iTaxiDistance, 400, 280, 20);
        drawButton(padModeStart, "START  (fuel " + RACE_FUEL + ")");
    }

    // ---- championship (18) ----

    void updateChampionship(float dt) {
        if (pads.getClicked(padBack)) goBack();
        else if (pads.getClicked(padModeStart)) openModeRace(RaceSimulation.RACE_CHAMPIONSHIP);
    }

    static String ordinal(int n) {
        int lastTwo = n % 100;
        // 11, 12 and 13 (and 111 to 113) take "th"; otherwise the last digit decides: 21st, 22nd,
        // 23rd, 24th.
        if (lastTwo >= 11 && lastTwo <= 13) return n + "th";
        return n + (n % 10 == 1 ? "st" : n % 10 == 2 ? "nd" : n % 10 == 3 ? "rd" : "th");
    }

    void presentChampionship(int mode) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawStatusBar();
        drawButton(padBack, "Back");
        drawTextCentered("CHAMPIONSHIP", 400, 90, 28);
        drawPanel(400, 240, 600, 220);
        drawTextCentered("Start last of " + CHAMPION_CARS + " and pass the grid in 320 pieces.", 400, 160, 18);
        drawTextCentered("Races " + s.iChampionTry + "    Finished " + s.iChampionComplete, 400, 215, 20);
        // 0 means no finished championship race yet.
        drawTextCentered("Best place " + (s.iChampionBest > 0 ? ordinal(s.iChampionBest) : "-"), 400, 255, 20);
        drawButton(padModeStart, "START  (fuel " + RACE_FUEL + ")");
    }

    // ---- on the race screen (calls from the race section) ----

    // Each driving frame (driveFrame): the taxi's pick-ups and drop-offs.
    void updateRaceOfType() {
        if (map.g_iRaceType != RaceSimulation.RACE_TAXI) return;
        // Read before updateTaxi, so a change while a passenger was aboard is a drop-off (the cash
        // sound) and otherwise a pick-up.
        boolean bCarrying = map.iCurPassenger >= 0;
        if (map.updateTaxi()) GameAssets.playSound(bCarrying ? GameAssets.soundCash : GameAssets.soundDingDong);
    }

    // What a race of this section's types keeps and pays when it ends (endRace, before the pay
    // is added up): rewards into summary and the experience into g_iRewardExp.
    void endRaceOfType(boolean bSuccess) {
        SaveData s = GameActivity.mSaveGame;
        RaceSimulation m = map;
        // Time left for the TIME reward, never below 0.
        float fLeft = Math.max(0, m.curstage.fTimeLeft - g_fRaceTime);
        switch (m.g_iRaceType) {
            case RaceSimulation.RACE_LAB:
                if (!bSuccess) break;
                int stage = m.g_iStage, car = m.g_iCarMode;
                payStage(stage, fLeft);
                // The count grows only when the passed stage is the next one: with 2 passed,
                // winning stage 2 makes 3, while winning stage 1 again leaves 2.
                if (stage == s.iLabUnlocked[car] && stage < CareerTable.LAB_STAGES) s.iLabUnlocked[car]++;
                countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_LAB, 1);
                break;
            case RaceSimulation.RACE_LAPTIME:
                // Cleared before the success test, so a failed lap never shows the previous lap.
                g_iTopRaceTime = 0;
                g_bTopRaceRecord = false;
                if (!bSuccess) break;
                s.iCountTopRace++;
                countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_TOPRACE, 1);
                summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_TIME, (int) fLeft,
                        (int) fLeft * GOLD_TIME);
                // Seconds to hundredths: 83.456 s becomes 8345.
                recordTopRace((int) (g_fRaceTime * 100));
                g_iRewardExp = EXP_STAGE;
                break;
            case RaceSimulation.RACE_TAXI:
                // The taxi keeps its totals and pays its fares whether the shift was won or
                // failed.
                s.iTaxiDistance += m.iTaxiMeter;
                s.iTaxiPassenger += m.iPassengers;
                s.iTaxiFare += m.iTaxiFare;
                summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_TAXIFARE, m.iPassengers,
                        m.iTaxiFare);
                if (bSuccess) g_iRewardExp = EXP_STAGE;
                break;
            case RaceSimulation.RACE_CHAMPIONSHIP:
                // Every championship race counts as a try; finishes and places count only on
                // success.
                s.iChampionTry++;
                if (!bSuccess) break;
                // Passing all 19 grid cars gives 1st; passing none gives 20th.
                int place = CHAMPION_CARS - m.iPosRank;
                s.iChampionComplete++;
                // Lower places are better; 0 means none stored yet.
                if (s.iChampionBest == 0 || place < s.iChampionBest) s.iChampionBest = place;
                summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_TIME, (int) fLeft,
                        (int) fLeft * GOLD_TIME);
                g_iRewardExp = EXP_STAGE;
                break;
        }
    }

    // A finished top race (time in hundredths) becomes the car's record when it is its first or a
    // better one: the splits, the time and the PR it was driven with, then it goes to the
    // leaderboard.
    void recordTopRace(int time) {
        RaceSimulation m = map;
        PlayerCar car = GameActivity.mSaveGame.cars[m.g_iCarMode];
        g_iTopRaceTime = time;
        // An equal time is not a new record.
        if (car.iRecord > 0 && time >= car.iRecord) return;
        g_bTopRaceRecord = true;
        car.iRecord = time;
        // The race's split times replace the record splits, which topRaceSplitText compares
        // against.
        System.arraycopy(m.iRecords, 0, car.iRecords, 0, car.iRecords.length);
        // the finish can be touched just before the last split's piece
        car.iRecords[car.iRecords.length - 1] = time;
        car.iRecordPR = m.player.iPR;
        summary.insertReward(com.quamenix.master.driving.car.hud.RewardSummary.REWARD_TYPE_NEWRECORD, time, GOLD_VICTORY);
        // Leaderboard scores are milliseconds: 8345 hundredths becomes 83450.
        g_lSubmitTopRace = time * 10L;
        // Tag "<country index>-<car>", for example "5-3" for country 5 and car 3.
        g_strSubmitTopRace = iCountryIndex(g_strCountry) + "-" + m.g_iCarMode;
    }

    // Opens the menu features the level has reached (see the top of this section). Called where
    // experience is added: endRace, after the race's experience.
    void checkOpenings() {
        SaveData s = GameActivity.mSaveGame;
        int level = iGetLevelForExp(s.iExp);
        StringBuilder sb = new StringBuilder();
        // Feature k opens at level k: at level 3 (1200 to 1999 exp) the lab, top race and online
        // open, in that order.
        for (int k = 1; k < MAIN_LABELS.length && k <= level; k++) {
            if (iGetUnlocked(k) == 1) continue;
            switch (k) {
                case 1: s.bOpenLab = true; break;
                case 2: s.bOpenTopRacer = true; break;
                case 3: s.bOpenTournament = true; break;
                case 4: s.bOpenTaxi = true; break;
                case 5: s.bOpenChampionship = true; break;
            }
            // The names of what was opened now are joined with commas for the level-up popup.
            sb.append(sb.length() > 0 ? ", " : "").append(MAIN_LABELS[k]);
            g_bNeedBackUp = true;
        }
        g_strOpened = sb.toString();
    }

    // The HUD line of this section's race types (drawRaceHud), at the top centre.
    void drawRaceHudOfType() {
        RaceSimulation m = map;
        String str;
        switch (m.g_iRaceType) {
            case RaceSimulation.RACE_LAPTIME:
                str = topRaceSplitText();
                break;
            case RaceSimulation.RACE_TAXI:
                str = "Passengers " + m.iPassengers + "   Fare " + m.iTaxiFare
                        + (m.iCurPassenger >= 0 ? "   Meter +" + m.iCurTaxiFare : "");
                break;
            case RaceSimulation.RACE_CHAMPIONSHIP:
                // The current position, counted from the cars passed.
                str = "Position " + (CHAMPION_CARS - m.iPosRank) + " / " + CHAMPION_CARS;
                break;
            default:
                return;
        }
        drawPanel(400, 30, 330, 40);
        drawTextCentered(str, 400, 30, 18);
    }

    // The last split passed and how far it is off the car's record split.
    String topRaceSplitText() {
        RaceSimulation m = map;
        PlayerCar car = GameActivity.mSaveGame.cars[m.g_iCarMode];
        // Splits passed are the leading positive entries of this race's iRecords.
        int splits = 0;
        while (splits < m.iRecords.length && m.iRecords[splits] > 0) splits++;
        if (splits == 0) return "Record " + (car.iRecord > 0 ? lapTime(car.iRecord) : "-");
        String str = "Split " + splits + "/" + m.iRecords.length + "  " + lapTime(m.iRecords[splits - 1]);
        // The gap to the car's record split, in seconds with a sign: 4520 against 4400 hundredths
        // shows "+1.20". Without a record split, no gap is shown.
        if (car.iRecords[splits - 1] > 0)
            str += String.format(java.util.Locale.US, "  %+.2f", (m.iRecords[splits - 1] - car.iRecords[splits - 1]) / 100f);
        return str;
    }

    // This section's figures on the result (23), and what the race opened on the level-up (31)
    // over it (the end of presentResult).
    void drawResultOfType(int mode) {
        SaveData s = GameActivity.mSaveGame;
        RaceSimulation m = map;
        if (mode == MODE_LEVEL_UP) {
            // On the level-up popup this shows only what opened, not the race figures.
            if (g_strOpened.length() > 0) drawTextCentered("Now open: " + g_strOpened, 400, 284, 18);
            return;
        }
        String str;
        switch (m.g_iRaceType) {
            case RaceSimulation.RACE_LAB:
                str = CarCatalog.carinfo[m.g_iCarMode].strName + "   lab stages passed "
                        + s.iLabUnlocked[m.g_iCarMode] + " / " + CareerTable.LAB_STAGES;
                break;
            case RaceSimulation.RACE_LAPTIME:
                int rec = s.cars[m.g_iCarMode].iRecord;
                str = (g_iTopRaceTime > 0 ? "Lap " + lapTime(g_iTopRaceTime) + "   " : "")
                        + "Record " + (rec > 0 ? lapTime(rec) : "-") + (g_bTopRaceRecord ? "   NEW RECORD" : "");
                break;
            case RaceSimulation.RACE_TAXI:
                str = "Passengers " + m.iPassengers + "   Fare " + m.iTaxiFare + "   Meter " + m.iTaxiMeter;
                break;
            case RaceSimulation.RACE_CHAMPIONSHIP:
                str = "Place " + ordinal(CHAMPION_CARS - m.iPosRank) + " of " + CHAMPION_CARS + "   Best "
                        + (s.iChampionBest > 0 ? ordinal(s.iChampionBest) : "-");
                break;
            default:
                return;
        }
        // One line under the result's title.
        drawTextCentered(str, 400, 101, 15);
    }

    // ===== garage & cars =====

    // Garage (19: owned cars, 20: one car in GarageState's tabs) and car dealer (27), on
    // GameActivity.mSaveGame.cars through PlayerCar's own methods. The rules:
    // - upgrade: +1 point on the equipped part's last two digits (what calculateAbility adds), up
    //   to 99 so the band digits above stay; 100 gold per point of the new value (the market sells
    //   parts of 10..79 points for 5000..9000 gold).
    // - repair: 1 gold per point of iDamage (0..1000 each, RaceSimulation), all three at once; the
    //   car's insurance cover (iInsurance, 50000 on SaveData's starter car) pays first.
    // - insurance: a new cover of 50000 for 10000 gold (what the car-insurance achievement pays
    //   back), bought once the cover is used up (bNeedRenewInsurance).
    // - recycle: a spare part gives one recycle coupon (iCouponRecycle); manufacture: a part coupon
    //   of the car (iCouponParts) or else a recycle coupon gives a plain part of 10..49 points
    //   (RewardItem2's plain range) in the first free inventory column.
    // - assemble (27): part coupons (iCouponParts) reaching CarSpec.iCouponNeeded make the car
    //   (fullset); stage up (tab 0): stage coupons (iCouponStage) reaching it add one iStage.
    static final int GARAGE_CARS = 20;              // cars 0..19 can be owned (20 bus, 21 fire truck)
    /**
     * A page of list rows; the arrows appear only when there are more.
     */
    static final int GARAGE_ROWS = 4;               // list rows on screen
    static final int GARAGE_UPGRADE_GOLD = 100;
    static final int GARAGE_MAX_POINTS = 99;
    static final int GARAGE_INSURANCE_COVER = 50000;
    static final int GARAGE_INSURANCE_GOLD = 10000;
    static final String GARAGE_CAP_TEXT = "This would take the car past\nthe PR limit of online matches.";
    static final int GARAGE_TAB_NORMAL = com.quamenix.master.driving.car.hud.GarageState.TAB_NORMAL;
    static final int GARAGE_TAB_PART = com.quamenix.master.driving.car.hud.GarageState.TAB_PART;
    static final int GARAGE_TAB_MAINTENANCE = com.quamenix.master.driving.car.hud.GarageState.TAB_MAINTENANCE;
    static final int GARAGE_TAB_INSURANCE = com.quamenix.master.driving.car.hud.GarageState.TAB_INSURANCE;
    static final String[] GARAGE_TABS = {"Car", "Parts", "Repair", "Insurance"};
    // RaceSimulation.prepareRace: ability 0 sets the engine power, 1 top speed and brakes, 2 grip
    static final String[] GARAGE_ABILITIES = {"Engine", "Speed", "Handling"};

    final com.quamenix.master.driving.car.hud.GarageState garage = new com.quamenix.master.driving.car.hud.GarageState();
    /**
     * The same array holds owned cars in 19, cars to assemble in 27, and part inventory columns in
     * 20.
     */
    final int[] garageList = new int[GARAGE_CARS];  // 19: owned cars, 27: cars to assemble, 20: inventory columns
    int garageListLength = 0;
    int garageListTop = 0;                          // first list entry on screen
    /**
     * The screen the list was last built for; entering a different one resets the scroll.
     */
    int garageShownMode = -1;
    int carsSel = -1;                               // the car picked in 27
    float garageSpin = 0;                           // yaw of the turning car in 19 and 27
    String garageFlash = "";                        // short note over the car after an action
    float garageFlashTime = 0;
    /**
     * Regions are created once per car, on first use.
     */
    final TextureRegion[] garageIcons = new TextureRegion[GARAGE_CARS];

    final int[] padGarageRow = new int[GARAGE_ROWS];
    int padGarageUp, padGarageDown, padGarageMain;
    final int[] padGarageInven = new int[3];        // equip, recycle, manufacture
    final int[] padGarageTab = new int[4];
    final int[] padGaragePart = new int[SaveData.DEF_MAX_PARTS];

    void initGaragePads() {
        for (int i = 0; i < GARAGE_ROWS; i++)
            padGarageRow[i] = pads.addPad(PAD_BUTTON, 180, 215 + i * 52, 160, 22);
        padGarageUp = pads.addPad(PAD_BUTTON, 375, 240, 18, 35);
        padGarageDown = pads.addPad(PAD_BUTTON, 375, 345, 18, 35);
        padGarageMain = pads.addPad(PAD_BUTTON, 590, 440, 80, 24);
        for (int i = 0; i < 3; i++)
            padGarageInven[i] = pads.addPad(PAD_BUTTON, 70 + i * 120, 440, 55, 22);
        for (int i = 0; i < 4; i++)
            padGarageTab[i] = pads.addPad(PAD_BUTTON, 65 + i * 100, 100, 48, 20);
        for (int i = 0; i < SaveData.DEF_MAX_PARTS; i++)
            padGaragePart[i] = pads.addPad(PAD_BUTTON, 40 + i * 62, 150, 28, 22);
    }

    void showGaragePads(int mode) {
        switch (mode) {
            case MODE_GARAGE: case MODE_GARAGE_CAR: case MODE_CARS:
                pads.showPad(padBack);
                // The scroll stays when returning to the same screen, for example after a popup,
                // and resets on a new one.
                if (mode != garageShownMode) garageListTop = 0;
                garageShownMode = mode;
                garageShowPads();
                break;
        }
    }

    // Builds the list of the screen on show (keeping its pick valid) and shows the pads of that
    // screen and tab; called on each mode change and whenever a list or the tab changes.
    void garageShowPads() {
        SaveData s = GameActivity.mSaveGame;
        int mode = g_iGameMode;
        garageListLength = 0;
        if (mode == MODE_GARAGE_CAR) {
            // Columns 1 to 8 of the selected part row that hold a part; column 0 is the equipped
            // one.
            for (int k = 1; k < 9; k++)
                if (s.cars[garage.iCar].iParts[garage.iPart][k] > 0) garageList[garageListLength++] = k;
        } else {
            // The garage lists owned cars and the dealer lists cars not owned yet.
            for (int i = 0; i < GARAGE_CARS; i++)
                if (s.cars[i].bHasCar() == (mode == MODE_GARAGE)) garageList[garageListLength++] = i;
        }
        // The top is clamped so the last page is full when possible: 6 entries with 4 rows allow
        // tops 0 to 2, and 3 entries give 0.
        if (garageListTop > garageListLength - GARAGE_ROWS) garageListTop = garageListLength - GARAGE_ROWS;
        if (garageListTop < 0) garageListTop = 0;
        // Keeps each screen's pick on a listed entry, falling back to the first; the dealer drops
        // to -1 when its list is empty.
        if (mode == MODE_GARAGE && !garageListed(garage.iCar) && garageListLength > 0) garage.iCar = garageList[0];
        if (mode == MODE_CARS && !garageListed(carsSel)) carsSel = garageListLength > 0 ? garageList[0] : -1;
        if (mode == MODE_GARAGE_CAR && !garageListed(garage.iSelInven)) garage.iSelInven = 0;

        for (int i = 0; i < GARAGE_ROWS; i++) pads.hidePad(padGarageRow[i]);
        pads.hidePad(padGarageUp);
        pads.hidePad(padGarageDown);
        for (int i = 0; i < 3; i++) pads.hidePad(padGarageInven[i]);
        for (int i = 0; i < SaveData.DEF_MAX_PARTS; i++) pads.hidePad(padGaragePart[i]);
        pads.showPad(padGarageMain);
        if (mode == MODE_GARAGE_CAR) {
            for (int i = 0; i < 4; i++) pads.showPad(padGarageTab[i]);
            // The other tabs show only the tabs and the main button, with no list.
            if (garage.iTab != GARAGE_TAB_PART) return;
            for (int i = 0; i < SaveData.DEF_MAX_PARTS; i++) pads.showPad(padGaragePart[i]);
            for (int i = 0; i < 3; i++) pads.showPad(padGarageInven[i]);
        }
        for (int i = 0; i < GARAGE_ROWS && garageListTop + i < garageListLength; i++)
            pads.showPad(padGarageRow[i]);
        // Arrows appear only when the list is longer than one page.
        if (garageListLength > GARAGE_ROWS) {
            pads.showPad(padGarageUp);
            pads.showPad(padGarageDown);
        }
    }

    boolean garageListed(int entry) {
        for (int i = 0; i < garageListLength; i++)
            if (garageList[i] == entry) return true;
        return false;
    }

    // The list entry tapped (an index into garageList), or -1; the arrows scroll the list.
    int garageClickedEntry() {
        // Arrows move one row and rebuild the pads, so the visible rows follow the scroll.
        if (pads.getClicked(padGarageUp) && garageListTop > 0) {
            garageListTop--;
            garageShowPads();
        }
        if (pads.getClicked(padGarageDown) && garageListTop + GARAGE_ROWS < garageListLength) {
            garageListTop++;
            garageShowPads();
        }
        for (int i = 0; i < GARAGE_ROWS; i++)
            if (pads.getClicked(padGarageRow[i]) && garageListTop + i < garageListLength) return garageListTop + i;
        return -1;
    }

    // bUpgradablePart: the equipped part has room for a point, the PR cap too, and the gold is there;
    // bUpgradable: any of the six; bNeedRenewInsurance: the cover is used up. None is saved.
    void garageCheckCars() {
        SaveData s = GameActivity.mSaveGame;
        for (int i = 0; i < GARAGE_CARS; i++) {
            PlayerCar car = s.cars[i];
            car.bUpgradable = false;
            for (int r = 0; r < SaveData.DEF_MAX_PARTS; r++) {
                // A point can be bought when the last two digits are below 99, the gold covers it,
                // and the car would stay under the PR cap.
                car.bUpgradablePart[r] = car.bHasCar() && car.iParts[r][0] % 100 < GARAGE_MAX_POINTS
                        && s.gold() >= garageUpgradeCost(car, r)
                        && !garagePastCap(car, r, car.iParts[r][0] + 1, 0);
                if (car.bUpgradablePart[r]) car.bUpgradable = true;
            }
            car.bNeedRenewInsurance = car.bHasCar() && car.iInsurance <= 0;
        }
    }

    // modes 19, 20
    void updateGarage(float dt) {
        garageSpin += dt * 20;
        if (garageFlashTime > 0) garageFlashTime -= dt;
        // Recomputed every frame, so badges and buttons follow the gold as it changes.
        garageCheckCars();
        if (pads.getClicked(padBack)) {
            goBack();
            return;
        }
        if (g_iGameMode == MODE_GARAGE) {
            int entry = garageClickedEntry();
            if (entry >= 0) garage.iCar = garageList[entry];
            if (pads.getClicked(padGarageMain)) garageOpen(garage.iCar);
            return;
        }
        PlayerCar car = GameActivity.mSaveGame.cars[garage.iCar];
        garage.fCameraShift += dt * 15;
        // Displayed values ease toward the real ones, closing min(1, 6 * dt) of the gap each
        // frame: at 60 fps, 10 percent.
        float blend = dt * 6 > 1 ? 1 : dt * 6;
        garage.fPR += (car.iGetTotalAbility() - garage.fPR) * blend;
        for (int i = 0; i < 3; i++) {
            garage.fAbility[i] += (car.iAbility[i] - garage.fAbility[i]) * blend;
            garage.fDamage[i] += (car.iDamage[i] - garage.fDamage[i]) * blend;
        }
        for (int i = 0; i < 4; i++)
            if (pads.getClicked(padGarageTab[i]) && garage.iTab != i) {
                garage.iTab = i;
                garageShowPads();
            }
        switch (garage.iTab) {
            case GARAGE_TAB_NORMAL:
                if (pads.getClicked(padGarageMain)) garageStageUp(car);
                break;
            case GARAGE_TAB_PART:
                for (int i = 0; i < SaveData.DEF_MAX_PARTS; i++)
                    if (pads.getClicked(padGaragePart[i]) && garage.iPart != i) {
                        garage.iPart = i;
                        garage.iSelInven = 0;
                        garageListTop = 0;
                        garageShowPads();
                    }
                int entry = garageClickedEntry();
                if (entry >= 0) garage.iSelInven = garageList[entry];
                if (pads.getClicked(padGarageMain)) garageUpgrade(car, garage.iPart);
                if (pads.getClicked(padGarageInven[0])) garageEquip(car, garage.iPart, garage.iSelInven);
                if (pads.getClicked(padGarageInven[1])) garageRecycle(car, garage.iPart, garage.iSelInven);
                if (pads.getClicked(padGarageInven[2])) garageManufacture(car, garage.iPart);
                break;
            case GARAGE_TAB_MAINTENANCE:
                if (pads.getClicked(padGarageMain)) garageRepair(car);
                break;
            case GARAGE_TAB_INSURANCE:
                if (pads.getClicked(padGarageMain)) garageInsure(car);
                break;
        }
    }

    // 19 -> 20 on car carId, its first tab
    void garageOpen(int carId) {
        PlayerCar car = GameActivity.mSaveGame.cars[carId];
        garage.iCar = carId;
        garage.iTab = GARAGE_TAB_NORMAL;
        garage.iPart = 0;
        garage.iSelInven = 0;
        garage.resetCamera();
        garage.fPR = car.iGetTotalAbility();
        for (int i = 0; i < 3; i++) {
            garage.fAbility[i] = car.iAbility[i];
            garage.fDamage[i] = car.iDamage[i];
        }
        changeGameMode(MODE_GARAGE_CAR);
    }

    // ---- garage rules: each returns false and changes nothing when refused ----

    int garageUpgradeCost(PlayerCar car, int row) {
        // The price is 100 gold times the new point value: a part ending in 34 costs 3500 to raise
        // to 35.
        return GARAGE_UPGRADE_GOLD * (car.iParts[row][0] % 100 + 1);
    }

    int garageRepairCost(PlayerCar car) {
        // One gold per point of the three damage values together.
        return car.iDamage[0] + car.iDamage[1] + car.iDamage[2];
    }

    // the part of a repair the insurance cover pays
    int garageRepairCover(PlayerCar car) {
        int cost = garageRepairCost(car);
        // The cover pays up to the whole cost: with 900 of damage and 500 of cover, it pays 500
        // and the player pays 400.
        return car.iInsurance <= 0 ? 0 : car.iInsurance < cost ? car.iInsurance : cost;
    }

    boolean garageUpgrade(PlayerCar car, int row) {
        SaveData s = GameActivity.mSaveGame;
        // Checks are ordered: the part's limit, the PR cap, then gold; a refusal changes nothing.
        if (car.iParts[row][0] % 100 >= GARAGE_MAX_POINTS)
            return garageRefuse("This part is fully upgraded.");
        if (garagePastCap(car, row, car.iParts[row][0] + 1, 0))
            return garageRefuse(GARAGE_CAP_TEXT);
        int cost = garageUpgradeCost(car, row);
        if (s.gold() < cost)
            return garageRefuse("Not enough gold.\nThe upgrade costs " + cost + " gold.");
        s.gold(-cost);
        // Adding 1 to the stored value raises its last two digits, since they are below 99.
        car.iParts[row][0]++;
        car.calculateAbility();
        s.iCountUpgrade++;
        countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_PARTS, 1);
        return garageDone("Upgraded +1", GameAssets.soundUpgrade);
    }

    // swaps inventory column col of the part row with the equipped part (column 0)
    boolean garageEquip(PlayerCar car, int row, int col) {
        // Only an inventory column (1 to 8) that holds a part can be swapped.
        if (col < 1 || col > 8 || car.iParts[row][col] <= 0)
            return garageRefuse("Pick a spare part first.");
        if (garagePastCap(car, row, car.iParts[row][col], 0))
            return garageRefuse(GARAGE_CAP_TEXT);
        // The equipped part goes into the spare's column, so no part is lost.
        int equipped = car.iParts[row][0];
        car.iParts[row][0] = car.iParts[row][col];
        car.iParts[row][col] = equipped;
        car.calculateAbility();
        GameActivity.mSaveGame.iCountEquip++;
        return garageDone("Equipped", GameAssets.soundEquip);
    }

    boolean garageRecycle(PlayerCar car, int row, int col) {
        if (col < 1 || col > 8 || car.iParts[row][col] <= 0)
            return garageRefuse("Pick a spare part first.");
        car.iParts[row][col] = 0;
        GameActivity.mSaveGame.iCouponRecycle++;
        // The slot is empty now, so the selection goes back to none and the list is rebuilt.
        garage.iSelInven = 0;
        garageShowPads();
        return garageDone("Recycled: +1 coupon", GameAssets.soundSell);
    }

    boolean garageManufacture(PlayerCar car, int row) {
        SaveData s = GameActivity.mSaveGame;
        if (car.iCouponParts <= 0 && s.iCouponRecycle <= 0)
            return garageRefuse("Making a part takes a part coupon\nof this car or a recycle coupon.");
        int col = freePartColumn(car, row);            // the store section's helper
        if (col < 0)
            return garageRefuse("No room for another spare part.");
        // A new part has 10 to 49 points.
        car.iParts[row][col] = GameActivity.rand.nextInt(40) + 10;
        // The car's part coupon is used first, and a recycle coupon only without one.
        if (car.iCouponParts > 0) car.iCouponParts--;
        else s.iCouponRecycle--;
        s.iCountManufacture++;
        garage.iSelInven = col;
        garageShowPads();
        return garageDone("New part: " + garagePartText(car, row, col), GameAssets.soundManufacture);
    }

    boolean garageRepair(PlayerCar car) {
        SaveData s = GameActivity.mSaveGame;
        int cost = garageRepairCost(car);
        if (cost <= 0)
            return garageRefuse("Nothing to repair.");
        int cover = garageRepairCover(car);
        // The player pays only what the cover does not, and the cover shrinks by what it paid.
        if (s.gold() < cost - cover)
            return garageRefuse("Not enough gold.\nThe repair costs " + (cost - cover) + " gold.");
        s.gold(-(cost - cover));
        car.iInsurance -= cover;
        for (int i = 0; i < 3; i++) car.iDamage[i] = 0;
        car.bNeedRenewInsurance = car.iInsurance <= 0;
        return garageDone("Repaired", GameAssets.soundCash);
    }

    boolean garageInsure(PlayerCar car) {
        SaveData s = GameActivity.mSaveGame;
        // A new cover can be bought only once the old one is used up.
        if (car.iInsurance > 0)
            return garageRefuse("Still insured: the cover pays\n" + car.iInsurance + " gold of repairs.");
        if (s.gold() < GARAGE_INSURANCE_GOLD)
            return garageRefuse("Not enough gold.\nInsurance costs " + GARAGE_INSURANCE_GOLD + " gold.");
        s.gold(-GARAGE_INSURANCE_GOLD);
        car.iInsurance = GARAGE_INSURANCE_COVER;
        car.bNeedRenewInsurance = false;
        s.iCountInsurance++;
        return garageDone("Insured", GameAssets.soundCash);
    }

    boolean garageStageUp(PlayerCar car) {
        int need = CarCatalog.carinfo[car.iCarID].iCouponNeeded;
        if (car.iCouponStage < need)
            return garageRefuse("A stage up takes " + need + " stage coupons\nof this car (" + car.iCouponStage + " now).");
        // The stage up is checked against the PR cap with the current part and one more stage.
        if (garagePastCap(car, 0, car.iParts[0][0], 1))
            return garageRefuse(GARAGE_CAP_TEXT);
        // Coupons are spent only after every check has passed.
        car.iCouponStage -= need;
        car.iStage++;
        car.calculateAbility();
        return garageDone("Stage " + car.iStage, GameAssets.soundUpgrade);
    }

    // 27: a car not owned yet, from its part coupons
    boolean carsAssemble(int carId) {
        SaveData s = GameActivity.mSaveGame;
        PlayerCar car = s.cars[carId];
        int need = CarCatalog.carinfo[carId].iCouponNeeded;
        if (car.bHasCar())
            return garageRefuse("You have this car already.");
        if (car.iCouponParts < need)
            return garageRefuse("Assembling it takes " + need + " part coupons\n(" + car.iCouponParts + " now).");
        // The car is built from full coupons; fullset and calculateAbility make it ready to drive.
        car.iCouponParts -= need;
        car.fullset();
        car.calculateAbility();
        s.iCountAssemble++;
        g_bNeedBackUp = true;
        if (!s.musicDisabled) GameAssets.playMusic(GameAssets.musicAssemble);
        showPopup(CarCatalog.carinfo[carId].strName + " is assembled.\nIt waits in the garage.");
        return true;
    }

    // Whether the car's PR (iGetTotalAbility) would pass the cap that GameActivity checks before
    // online matching, 2880 + 90 per car index, with part row's column 0 set to partValue and the stage
    // raised by dStage; the car is left as it was.
    boolean garagePastCap(PlayerCar car, int row, int partValue, int dStage) {
        // The car is changed only to measure: the part and stage are put back and its abilities
        // recomputed before returning. Example cap: car 5 may reach 2880 + 450 = 3330.
        int keep = car.iParts[row][0];
        car.iParts[row][0] = partValue;
        car.iStage += dStage;
        boolean past = car.iGetTotalAbility() > 2880 + 90 * car.iCarID;
        car.iParts[row][0] = keep;
        car.iStage -= dStage;
        car.calculateAbility();
        return past;
    }

    boolean garageRefuse(String msg) {
        // Every refusal plays the error sound and explains itself in a popup, then returns false.
        GameAssets.playSound(GameAssets.soundError);
        showPopup(msg);
        return false;
    }

    boolean garageDone(String flash, lib.framework.base.Sound sound) {
        GameAssets.playSound(sound);
        garageFlash = flash;
        // The note shows for 1.5 s, counted down in updateGarage.
        garageFlashTime = 1.5f;
        g_bNeedBackUp = true;
        return true;
    }

    // "Engine +21, Speed +1" for the part in column col of row `row`
    String garagePartText(PlayerCar car, int row, int col) {
        String text = "";
        for (int a = 0; a < 3; a++) {
            // Lists only the abilities the part changes, such as "Engine +21, Speed +1".
            int bonus = car.iGetAbility(a, row, col);
            if (bonus != 0) text += (text.length() > 0 ? ", " : "") + GARAGE_ABILITIES[a] + " +" + bonus;
        }
        return text.length() > 0 ? text : "no bonus";
    }

    void presentGarage(int mode) {
        if (mode == MODE_GARAGE) {
            garagePresentList(mode, garage.iCar);
            return;
        }
        SaveData s = GameActivity.mSaveGame;
        PlayerCar car = s.cars[garage.iCar];
        drawBackground();
        if (GameAssets.g_sprGarageCarBack != null) batcher.drawSprite(564, 240, 384, 310, GameAssets.g_sprGarageCarBack);
        if (renderer != null) {
            end2D();
            renderer.renderGarageCar(garage.iCar, garage.fCameraShift, 12);
            begin2D();
        }
        drawStatusBar();
        drawButton(padBack, "Back");
        drawTextCentered(CarCatalog.carinfo[garage.iCar].strName, 600, 78, 24);
        drawTextCentered("Stage " + car.iStage + "   PR " + Math.round(garage.fPR), 600, 106, 18);
        if (garageFlashTime > 0) drawTextCentered(garageFlash, 590, 150, 24);
        for (int i = 0; i < 4; i++)
            drawButton(padGarageTab[i], GARAGE_TABS[i], GameAssets.g_sprMenu[25], garage.iTab == i);
        int need = CarCatalog.carinfo[garage.iCar].iCouponNeeded;
        if (garage.iTab == GARAGE_TAB_NORMAL) {
            for (int i = 0; i < 3; i++) {
                drawText(GARAGE_ABILITIES[i], 20, 150 + i * 32, 16);
                // Abilities are drawn against a full scale of 1000.
                garageBar(120, 150 + i * 32, 200, garage.fAbility[i] / 1000, 0.3f, 0.8f, 0.3f);
                drawText("" + car.iAbility[i], 330, 150 + i * 32, 18);
            }
            drawText("Damage", 20, 260, 20);
            garagePresentDamage(car, 290);
            drawText("Stage coupons " + car.iCouponStage + "/" + need, 20, 400, 18);
            drawText("Part coupons " + car.iCouponParts, 20, 428, 18);
            // Looks locked until enough stage coupons are held; the cap is checked on tap.
            drawButton(padGarageMain, "Stage up", GameAssets.g_sprMenu[25], car.iCouponStage >= need);
        } else if (garage.iTab == GARAGE_TAB_PART) {
            for (int r = 0; r < SaveData.DEF_MAX_PARTS; r++) {
                TouchControl t = pads.getPadInfo(padGaragePart[r]);
                garageFrame(t, r == garage.iPart);
                if (GameAssets.g_sprPartsIcon[r][0] != null)
                    batcher.drawSprite(t.rx, t.ry, 40, 40, GameAssets.g_sprPartsIcon[r][0]);
                // Badges mark the part rows that can be upgraded right now.
                if (car.bUpgradablePart[r]) drawBadge(padGaragePart[r]);
            }
            drawText("Equipped: " + garagePartText(car, garage.iPart, 0), 20, 183, 14);
            if (garageListLength == 0) drawText("No spare parts for this slot.", 20, 215, 16);
            for (int i = 0; i < GARAGE_ROWS && garageListTop + i < garageListLength; i++) {
                int col = garageList[garageListTop + i];
                TouchControl t = pads.getPadInfo(padGarageRow[i]);
                garageFrame(t, col == garage.iSelInven);
                drawText(garagePartText(car, garage.iPart, col), t.rx - t.szx + 10, t.ry, 14);
            }
            garagePresentArrows();
            boolean bSel = garage.iSelInven > 0;
            drawButton(padGarageInven[0], "Equip", GameAssets.g_sprMenu[25], bSel);
            drawButton(padGarageInven[1], "Recycle", GameAssets.g_sprMenu[25], bSel);
            // Part coupons and recycle coupons together, the two ways to make a part.
            int coupons = car.iCouponParts + s.iCouponRecycle;
            drawButton(padGarageInven[2], "Make (" + coupons + ")", GameAssets.g_sprMenu[25], coupons > 0);
            drawTextCentered("Upgrade: " + garageUpgradeCost(car, garage.iPart) + " gold", 590, 400, 18);
            drawButton(padGarageMain, "Upgrade", GameAssets.g_sprMenu[25], car.bUpgradablePart[garage.iPart]);
        } else if (garage.iTab == GARAGE_TAB_MAINTENANCE) {
            garagePresentDamage(car, 160);
            int cost = garageRepairCost(car), cover = garageRepairCover(car);
            drawText("Ability lost: " + car.iGetDamage() + " PR", 20, 270, 18);
            drawText("Repair: " + cost + " gold", 20, 305, 18);
            drawText("Insurance pays: " + cover, 20, 335, 18);
            drawText("You pay: " + (cost - cover), 20, 365, 18);
            // Looks enabled only when there is damage and the player can pay the share the cover
            // leaves.
            drawButton(padGarageMain, "Repair", GameAssets.g_sprMenu[25], cost > 0 && s.gold() >= cost - cover);
        } else {
            drawText(car.iInsurance > 0 ? "Insured" : "Not insured", 20, 160, 22);
            drawText("Cover left: " + (car.iInsurance > 0 ? car.iInsurance : 0) + " gold", 20, 200, 18);
            drawText("The cover pays repairs first.", 20, 235, 14);
            drawText("New cover: " + GARAGE_INSURANCE_COVER + " for " + GARAGE_INSURANCE_GOLD + " gold", 20, 270, 14);
            drawButton(padGarageMain, car.bNeedRenewInsurance ? "Buy insurance" : "Insured", GameAssets.g_sprMenu[25], car.bNeedRenewInsurance);
        }
    }

    // the three damage bars (0..1000; above 800 the race loses ability)
    void garagePresentDamage(PlayerCar car, float y) {
        for (int i = 0; i < 3; i++) {
            drawText(GARAGE_ABILITIES[i], 20, y + i * 30, 16);
            // Damage is drawn against 1000, the top of its range.
            garageBar(120, y + i * 30, 200, garage.fDamage[i] / 1000, 0.9f, 0.25f, 0.2f);
            drawText("" + car.iDamage[i], 330, y + i * 30, 16);
        }
    }

    void garageBar(float x, float y, float w, float fill, float r, float g, float b) {
        // The fill is clamped and grows from the left: 0.25 of 200 is a 50-unit bar with its
        // centre at x + 25.
        if (fill < 0) fill = 0;
        if (fill > 1) fill = 1;
        batcher.setColor(0.25f, 0.25f, 0.25f, 1);
        batcher.drawSprite(x + w / 2, y, w, 14, GameAssets.g_sprWhite);
        batcher.setColor(r, g, b, 1);
        batcher.drawSprite(x + w * fill / 2, y, w * fill, 14, GameAssets.g_sprWhite);
        batcher.setColor(1, 1, 1, 1);
    }

    // a panel at a pad, framed in gold when picked
    void garageFrame(TouchControl t, boolean bSel) {
        if (bSel) {
            batcher.setColor(0.95f, 0.75f, 0.2f, 1);
            // Picked entries get a gold border 5 units wide around the panel.
            batcher.drawSprite(t.rx, t.ry, t.szx * 2 + 10, t.szy * 2 + 10, GameAssets.g_sprWhite);
            batcher.setColor(1, 1, 1, 1);
        }
        drawPanel(t.rx, t.ry, t.szx * 2, t.szy * 2);
    }

    void garagePresentArrows() {
        if (pads.getPadInfo(padGarageUp).isVisible) drawButton(padGarageUp, "^", GameAssets.g_sprMenu[25], garageListTop > 0);
        if (pads.getPadInfo(padGarageDown).isVisible)
            drawButton(padGarageDown, "v", GameAssets.g_sprMenu[25], garageListTop + GARAGE_ROWS < garageListLength);
    }

    TextureRegion garageIcon(int carId) {
        // Made on first use once the icon texture exists; until then null is returned and no icon
        // is drawn.
        if (garageIcons[carId] == null && GameAssets.texCarIcons[carId] != null)
            garageIcons[carId] = new TextureRegion(GameAssets.texCarIcons[carId], 2, 32, 252, 192);
        return garageIcons[carId];
    }

    // 19 and 27: the list on the left, the picked car turning on the right
    void garagePresentList(int mode, int sel) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        if (sel >= 0 && renderer != null) {
            end2D();
            renderer.renderSelCar(sel, garageSpin, false);
            begin2D();
        }
        drawStatusBar();
        drawButton(padBack, "Back");
        drawText(mode == MODE_GARAGE ? "Garage" : "Cars", 20, 90, 28);
        drawText(mode == MODE_GARAGE ? garageListLength + " cars" : "Assemble cars from part coupons", 20, 130, 16);
        if (garageListLength == 0) drawText("You have every car.", 20, 215, 18);
        for (int i = 0; i < GARAGE_ROWS && garageListTop + i < garageListLength; i++) {
            int c = garageList[garageListTop + i];
            PlayerCar car = s.cars[c];
            TouchControl t = pads.getPadInfo(padGarageRow[i]);
            garageFrame(t, c == sel);
            TextureRegion icon = garageIcon(c);
            if (icon != null) batcher.drawSprite(t.rx - t.szx + 34, t.ry, 56, 42, icon);
            drawText(CarCatalog.carinfo[c].strName, t.rx - t.szx + 72, t.ry - 9, 16);
            drawText(mode == MODE_GARAGE ? "Stage " + car.iStage + "  PR " + car.iGetTotalAbility()
                    : "Coupons " + car.iCouponParts + "/" + CarCatalog.carinfo[c].iCouponNeeded, t.rx - t.szx + 72, t.ry + 10, 14);
            // Owned cars are badged when they can be upgraded, need insurance or have damage.
            if (mode == MODE_GARAGE && (car.bUpgradable || car.bNeedRenewInsurance || car.iGetDamage() > 0))
                drawBadge(padGarageRow[i]);
        }
        garagePresentArrows();
        // Nothing is picked (an empty dealer list), so the right side is left empty.
        if (sel < 0) return;
        drawTextCentered(CarCatalog.carinfo[sel].strName, 590, 78, 24);
        if (mode == MODE_GARAGE) {
            drawButton(padGarageMain, "Open");
        } else {
            int need = CarCatalog.carinfo[sel].iCouponNeeded;
            drawTextCentered("Part coupons " + s.cars[sel].iCouponParts + "/" + need, 590, 400, 18);
            drawButton(padGarageMain, "Assemble", GameAssets.g_sprMenu[25], s.cars[sel].iCouponParts >= need);
        }
    }

    // mode 27
    void updateCars(float dt) {
        garageSpin += dt * 20;
        if (pads.getClicked(padBack)) {
            goBack();
            return;
        }
        int entry = garageClickedEntry();
        if (entry >= 0) carsSel = garageList[entry];
        // Assembling needs a pick; the checks are in carsAssemble.
        if (pads.getClicked(padGarageMain) && carsSel >= 0) carsAssemble(carsSel);
    }

    void presentCars(int mode) {
        garagePresentList(mode, carsSel);
    }

    // ===== store, market, assignments, boxes, fuel =====

    // Ruby packs 1..6 (g_iRequestPurchase; GameActivity's SKUs master_driving_199..9999 give these
    // amounts). The gold tab sells gold for the same six ruby amounts at 100 gold a ruby, the step
    // of Store.packages (each +100 ruby buys +10000 gold).
    static final int[] STORE_RUBY = {40, 120, 250, 600, 1600, 4000};
    static final String[] STORE_RUBY_PRICE = {"$1.99", "$4.99", "$9.99", "$19.99", "$49.99", "$99.99"};
    /**
     * Gold packs pay 100 gold per ruby spent: the 120-ruby pack gives 12000 gold.
     */
    static final int GOLD_PER_RUBY = 100;
    static final String[] STORE_TABS = {"Gold", "Ruby", "Package"};
    static final int FREE_BOX_PERIOD = 7200;        // seconds between free boxes (the market's period)
    /**
     * Indexed by assignment kind, in AssignManager's order.
     */
    static final String[] ASSIGN_NAMES = {
            "Distance", "Missions cleared", "Drift", "Online wins", "Coins", "Parts",
            "Career races", "Lab races", "Top races", "Fuel used", "Perfect turns", "Assignments"};

    final int[] padStoreTab = new int[3];
    final int[] padStoreItem = new int[6];          // store items; 0..2 are also the market's goods
    int padBuy, padCancel;                          // confirm in 22 and 32
    final int[] padClaim = new int[com.quamenix.master.driving.car.hud.AssignManager.DEF_MAX_ASSIGNS];
    int padVideo;
    final int[] padBox = new int[4];
    int padFreeBox;
    int iMarketSel = 0;

    void initStorePads() {
        for (int i = 0; i < 3; i++)
            padStoreTab[i] = pads.addPad(PAD_BUTTON, 230 + i * 170, 92, 80, 22);
        for (int i = 0; i < 6; i++)
            padStoreItem[i] = pads.addPad(PAD_BUTTON, 160 + (i % 3) * 240, 196 + (i / 3) * 142, 110, 62);
        padBuy = pads.addPad(PAD_BUTTON, 320, 366, 80, 26);
        padCancel = pads.addPad(PAD_BUTTON, 480, 366, 80, 26);
        for (int i = 0; i < com.quamenix.master.driving.car.hud.AssignManager.DEF_MAX_ASSIGNS; i++)
            padClaim[i] = pads.addPad(PAD_BUTTON, 335 + (i / 6) * 390, 120 + (i % 6) * 58, 50, 20);
        padVideo = pads.addPad(PAD_BUTTON, 400, 318, 140, 28);
        for (int i = 0; i < 4; i++)
            padBox[i] = pads.addPad(PAD_BUTTON, 100 + i * 130, 405, 55, 50);
        padFreeBox = pads.addPad(PAD_BUTTON, 650, 405, 85, 30);
    }

    void showStorePads(int mode) {
        switch (mode) {
            case MODE_MARKET:
                pads.showPad(padBack);
                for (int i = 0; i < 3; i++) pads.showPad(padStoreItem[i]);
                break;
            case MODE_STORE:
                pads.showPad(padBack);
                for (int i = 0; i < 3; i++) pads.showPad(padStoreTab[i]);
                for (int i = 0; i < 6; i++) pads.showPad(padStoreItem[i]);
                break;
            case MODE_MARKET_BUY: case MODE_STORE_ITEM:
                pads.showPad(padBuy);
                pads.showPad(padCancel);
                break;
            case MODE_ASSIGNMENTS:
                pads.showPad(padBack);
                for (int i = 0; i < com.quamenix.master.driving.car.hud.AssignManager.DEF_MAX_ASSIGNS; i++) pads.showPad(padClaim[i]);
                break;
            case MODE_REFILL:
                pads.showPad(padBack);
                pads.showPad(padVideo);
                // Entering refill asks GameActivity whether a video is ready.
                g_bWantToCheckVideoAvailable = true;
                break;
            case MODE_LOBBY:
                for (int i = 0; i < 4; i++) pads.showPad(padBox[i]);
                pads.showPad(padFreeBox);
                break;
        }
    }

    // ---- market (21, 22); the badge is cleared by the core while 21 is shown ----

    void updateMarket(float dt) {
        if (g_iGameMode == MODE_MARKET) {
            if (pads.getClicked(padBack)) goBack();
            for (int i = 0; i < 3; i++)
                if (pads.getClicked(padStoreItem[i]) && GameActivity.mSaveGame.market.goods[i].iType >= 0) {
                    iMarketSel = i;
                    changeGameMode(MODE_MARKET_BUY);
                }
            return;
        }
        // Cancel returns through the back handling; Buy runs the purchase.
        if (pads.getClicked(padCancel)) goBack();
        if (pads.getClicked(padBuy)) buyMarketGood(iMarketSel);
    }

    // Good `slot` for gold (positive price) or ruby (negative); the slot is then spent until the next
    // generation. Refused, changing nothing, without the money or room for a part.
    boolean buyMarketGood(int slot) {
        SaveData s = GameActivity.mSaveGame;
        RewardItem2 good = s.market.goods[slot];
        // The mode returns to the market before the checks, so a refusal popup returns there too.
        changeGameMode(MODE_MARKET);
        g_fModeTime = 1;
        if (good.iType < 0) return false;
        // The price's sign picks the currency: 3000 is gold, -30 is 30 ruby.
        if (good.iPrice > 0 ? s.gold() < good.iPrice : s.ruby() < -good.iPrice) {
            GameAssets.playSound(GameAssets.soundError);
            showPopup(good.iPrice > 0 ? "Not enough gold." : "Not enough ruby.");
            return false;
        }
        // Room for a part is checked before paying, so a full inventory costs nothing.
        if (good.iType == RewardItem2.ITEM_PART && freePartColumn(s.cars[good.iCar], good.iPart) < 0) {
            GameAssets.playSound(GameAssets.soundError);
            showPopup("No room for another part of this car.");
            return false;
        }
        if (good.iPrice > 0) s.gold(-good.iPrice);
        else s.ruby(good.iPrice);
        receiveItem(good);
        // The slot is emptied and shows as sold until the next generation.
        good.clear();
        GameAssets.playSound(GameAssets.soundMarket);
        g_bNeedBackUp = true;
        return true;
    }

    // First empty inventory column (1..8) of a part row; column 0 is the equipped part.
    int freePartColumn(PlayerCar car, int row) {
        // Columns 1 to 8 only; -1 when all are full.
        for (int c = 1; c < 9; c++)
            if (car.iParts[row][c] == 0) return c;
        return -1;
    }

    // Gives an item (RewardItem2.iType) to the player; false if a part found no room.
    boolean receiveItem(RewardItem2 it) {
        SaveData s = GameActivity.mSaveGame;
        PlayerCar car = s.cars[it.iCar];
        // A backup is asked for even when nothing is given.
        g_bNeedBackUp = true;
        switch (it.iType) {
            case RewardItem2.ITEM_GOLD: s.gold(it.iQuantity); return true;
            // Ruby from items also counts toward the ruby earned in total.
            case RewardItem2.ITEM_RUBY: s.ruby(it.iQuantity); s.iEarnedRuby += it.iQuantity; return true;
            case RewardItem2.ITEM_FUEL: s.fuel(it.iQuantity); return true;
            case RewardItem2.ITEM_PART:
                int col = freePartColumn(car, it.iPart);
                // A full part row gives nothing and returns false, for the caller to report.
                if (col < 0) return false;
                car.iParts[it.iPart][col] = it.iAbility;
                return true;
            case RewardItem2.ITEM_COUPON_PARTS: car.iCouponParts += it.iQuantity; return true;
            case RewardItem2.ITEM_COUPON_STAGE: car.iCouponStage += it.iQuantity; return true;
        }
        return false;
    }

    String itemText(RewardItem2 it) {
        // The car name is looked up for every item type, so iCar must be a valid car index even
        // for gold, ruby and fuel.
        String car = CarCatalog.carinfo[it.iCar].strName;
        switch (it.iType) {
            case RewardItem2.ITEM_GOLD: return it.iQuantity + " gold";
            case RewardItem2.ITEM_RUBY: return it.iQuantity + " ruby";
            case RewardItem2.ITEM_FUEL: return it.iQuantity + " fuel";
            case RewardItem2.ITEM_PART: return car + " part " + (it.iPart + 1) + " (" + it.iAbility + ")";
            case RewardItem2.ITEM_COUPON_PARTS: return it.iQuantity + " part coupons " + car;
            case RewardItem2.ITEM_COUPON_STAGE: return it.iQuantity + " stage coupons " + car;
        }
        return "Sold";
    }

    void presentMarket(int mode) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawStatusBar();
        drawButton(padBack, "Back");
        drawTextCentered("Market", 400, 92, 26);
        for (int i = 0; i < 3; i++) {
            TouchControl t = pads.getPadInfo(padStoreItem[i]);
            drawGood(s.market.goods[i], t.rx, t.ry, t.isOn);
        }
        // Time left until the market is two hours old; clock shows 0:00 once that has passed.
        drawTextCentered("New goods in " + clock(s.market.lMarketGenTime + 7200 - s.lCurTime), 400, 300, 18);
        if (mode == MODE_MARKET_BUY) {
            drawBuyPanel();
            drawGood(s.market.goods[iMarketSel], 400, 210, false);
        }
    }

    // the confirm panel of 22 and 32, over the screen; the item goes at 400, 210
    void drawBuyPanel() {
        drawDim();
        drawPanel(400, 240, 460, 320);
        drawTextCentered("Buy this?", 400, 112, 24);
        drawButton(padBuy, "Buy");
        drawButton(padCancel, "Cancel");
    }

    // a good on a 220 x 124 card: icon, what it is, its price
    void drawGood(RewardItem2 good, float cx, float cy, boolean pressed) {
        drawPanel(cx, cy, 220, 124);
        if (good.iType < 0) {
            drawTextCentered("Sold", cx, cy, 20);
            return;
        }
        // Pressed cards darken only the icon.
        float shade = pressed ? 0.7f : 1;
        batcher.setColor(shade, shade, shade, 1);
        if (GameAssets.g_sprItems[good.iType] != null) batcher.drawSprite(cx, cy - 24, 64, 64, GameAssets.g_sprItems[good.iType]);
        batcher.setColor(1, 1, 1, 1);
        drawFitted(itemText(good), cx, cy + 20, 15, 210);
        // The price is drawn as its absolute value with the icon of its currency.
        drawPrice(good.iPrice > 0 ? good.iPrice : -good.iPrice, good.iPrice > 0, cx, cy + 44);
    }

    // an amount with the gold or ruby icon, centred
    void drawPrice(int amount, boolean bGold, float cx, float cy) {
        batcher.drawSprite(cx - 30, cy, 20, 20, bGold ? GameAssets.g_sprGold : GameAssets.g_sprRuby);
        drawText("" + amount, cx - 16, cy, 16);
    }

    void drawFitted(String s, float cx, float cy, float size, float maxWidth) {
        if (GameAssets.font != null) {
            float w = GameAssets.font.textWidth(s, size);
            // Text wider than the limit shrinks in proportion: 300 wide in 210 becomes 0.7 of its
            // size.
            if (w > maxWidth) size = size * maxWidth / w;
        }
        drawTextCentered(s, cx, cy, size);
    }

    // seconds as h:mm:ss or m:ss
    static String clock(long sec) {
        if (sec < 0) sec = 0;
        // 3725 s shows "1:02:05" and 125 s shows "2:05"; negative values show 0:00.
        long h = sec / 3600, m = (sec / 60) % 60, s = sec % 60;
        return (h > 0 ? h + ":" + (m < 10 ? "0" : "") : "") + m + ":" + (s < 10 ? "0" : "") + s;
    }

    // ---- assignments (25) ----

    void updateAssignments(float dt) {
        com.quamenix.master.driving.car.hud.Assignment[] assigns = GameActivity.mSaveGame.assign.assigns;
        if (pads.getClicked(padBack)) goBack();
        for (int i = 0; i < com.quamenix.master.driving.car.hud.AssignManager.DEF_MAX_ASSIGNS; i++) {
            if (pads.getClicked(padClaim[i])) claimAssignment(i);
            // Progress bars ease toward the completed share, capped at 1, closing a quarter of the
            // gap per frame at 60 fps.
            float target = (float) assigns[i].iCountCompleted / assigns[i].iCountToComplete;
            if (target > 1) target = 1;
            assigns[i].fProgress += (target - assigns[i].fProgress) * Math.min(1, dt * 4);
        }
    }

    // Pays a finished assignment once: iReward gold, or -iReward ruby when negative. Each claim
    // but the last kind's counts toward ASSIGN_ASSIGNS.
    boolean claimAssignment(int i) {
        SaveData s = GameActivity.mSaveGame;
        com.quamenix.master.driving.car.hud.Assignment assignment = s.assign.assigns[i];
        // Already claimed or not yet finished: nothing happens.
        if (assignment.bReceived || assignment.iCountCompleted < assignment.iCountToComplete) return false;
        assignment.bReceived = true;
        // A positive reward is gold and a negative one is ruby, which also counts as earned ruby.
        if (assignment.iReward > 0) s.gold(assignment.iReward);
        else {
            s.ruby(-assignment.iReward);
            s.iEarnedRuby += -assignment.iReward;
        }
        // Claiming the "assignments" assignment itself does not count toward it.
        if (i != com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_ASSIGNS)
            countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_ASSIGNS, 1);
        GameAssets.playSound(GameAssets.soundAssignment);
        g_bNeedBackUp = true;
        return true;
    }

    // Counts n toward assignment `kind` (AssignManager.ASSIGN_*), up to its goal. The sections
    // where the events happen call it (race results, online wins, part upgrades...), once per event.
    void countAssignment(int kind, int n) {
        com.quamenix.master.driving.car.hud.Assignment assignment = GameActivity.mSaveGame.assign.assigns[kind];
        // Counts are capped at the goal, so extra events are lost.
        assignment.iCountCompleted += n;
        if (assignment.iCountCompleted > assignment.iCountToComplete) assignment.iCountCompleted = assignment.iCountToComplete;
        g_bNeedBackUp = true;
    }

    void presentAssignments(int mode) {
        com.quamenix.master.driving.car.hud.Assignment[] assigns = GameActivity.mSaveGame.assign.assigns;
        drawBackground();
        drawStatusBar();
        drawButton(padBack, "Back");
        drawTextCentered("Assignments", 400, 76, 22);
        for (int i = 0; i < com.quamenix.master.driving.car.hud.AssignManager.DEF_MAX_ASSIGNS; i++) {
            // Two columns of six, matching the claim pads.
            float cx = 205 + (i / 6) * 390, cy = 120 + (i % 6) * 58;
            drawPanel(cx, cy, 370, 50);
            drawText(ASSIGN_NAMES[i] + "  " + assigns[i].iCountCompleted + "/" + assigns[i].iCountToComplete, cx - 176, cy - 10, 15);
            batcher.setColor(0.3f, 0.3f, 0.3f, 1);
            batcher.drawSprite(cx - 56, cy + 12, 240, 8, GameAssets.g_sprWhite);
            batcher.setColor(0.2f, 0.8f, 0.3f, 1);
            // The green bar grows from the left end of the track, at cx - 176.
            batcher.drawSprite(cx - 176 + 120 * assigns[i].fProgress, cy + 12, 240 * assigns[i].fProgress, 8, GameAssets.g_sprWhite);
            batcher.setColor(1, 1, 1, 1);
            boolean bDone = assigns[i].iCountCompleted >= assigns[i].iCountToComplete;
            String reward = assigns[i].iReward > 0 ? assigns[i].iReward + " gold" : -assigns[i].iReward + " ruby";
            // Finished and unclaimed shows the claim; claimed shows "Done".
            drawButton(padClaim[i], assigns[i].bReceived ? "Done" : bDone ? "Claim " + reward : reward,
                    GameAssets.g_sprMenu[25], bDone && !assigns[i].bReceived);
        }
    }

    // ---- fuel refill (28) and rewarded videos ----

    void updateRefill(float dt) {
        if (pads.getClicked(padBack)) goBack();
        if (pads.getClicked(padVideo) && g_bVideoAvailable) {
            // Zero marks this video as the fuel video, so updateResult does not pay a race bonus
            // for it.
            reward = 0;                             // not a race bonus: GameActivity gives +3 fuel
            g_bVideoAvailable = false;
            g_bWantToVideo = true;
        }
    }

    // seconds until GameActivity.onTimer adds the next unit (one per 600 s below 10)
    long secondsToNextFuel() {
        SaveData s = GameActivity.mSaveGame;
        if (s.fuel() >= 10) return 0;
        // Example: refilled at time 1000, now 1300, so 300 s remain. A full tank returns 0.
        return s.lLastRefillTime + 600 - s.lCurTime;
    }

    void presentRefill(int mode) {
        SaveData s = GameActivity.mSaveGame;
        int last = g_iLastGameModeBeforeRefill;
        // The screen refill was opened from is drawn behind it, except refill itself, a popup or
        // the loading screen.
        if (last != MODE_REFILL && last != MODE_POPUP && last != MODE_LOADING) presentMode(last);
        else drawBackground();
        drawDim();
        drawPanel(400, 240, 480, 250);
        drawTextCentered("Fuel", 400, 146, 26);
        drawIcon(GameAssets.g_sprFuel, 350, 196);
        drawText(s.fuel() + " / 10", 374, 196, 24);
        drawTextCentered(s.fuel() >= 10 ? "The tank is full" : "Next +1 in " + clock(secondsToNextFuel()), 400, 244, 20);
        drawButton(padVideo, g_bVideoAvailable ? "Watch a video: +3 fuel" : "No video available",
                GameAssets.g_sprMenu[25], g_bVideoAvailable);
        drawButton(padBack, "Back");
    }

    // ---- store (30, 32) ----

    void updateStore(float dt) {
        if (g_iGameMode == MODE_STORE) {
            if (pads.getClicked(padBack)) goBack();
            for (int i = 0; i < 3; i++)
                if (pads.getClicked(padStoreTab[i])) store.iMode = i;
            for (int i = 0; i < 6; i++)
                if (pads.getClicked(padStoreItem[i])) {
                    store.iSel = i;
                    changeGameMode(MODE_STORE_ITEM);
                }
            return;
        }
        if (pads.getClicked(padCancel)) goBack();
        if (pads.getClicked(padBuy)) buyStoreItem(store.iMode, store.iSel);
    }

    // Ruby packs are paid with money: GameActivity, BillingManager and the store credit them.
    // Gold packs and packages cost ruby; refused, changing nothing, without enough.
    boolean buyStoreItem(int tab, int i) {
        SaveData s = GameActivity.mSaveGame;
        // Returns to the store first, so any popup returns there.
        changeGameMode(MODE_STORE);
        g_fModeTime = 1;
        // Ruby costs real money: only the pack number is passed to GameActivity, and no ruby
        // changes here.
        if (tab == Store.STORE_RUBY) {
            g_iRequestPurchase = i + 1;
            return true;
        }
        // A gold pack costs its ruby amount; a package costs its own price.
        int price = tab == Store.STORE_GOLD ? STORE_RUBY[i] : store.packages[i].iPrice;
        if (s.ruby() < price) {
            GameAssets.playSound(GameAssets.soundError);
            showPopup("Not enough ruby.");
            return false;
        }
        s.ruby(-price);
        if (tab == Store.STORE_GOLD) s.gold(STORE_RUBY[i] * GOLD_PER_RUBY);
        else {
            com.quamenix.master.driving.car.hud.CarPurchase pack = store.packages[i];
            s.gold(pack.iGold);
            s.cars[pack.iCar].iCouponParts += pack.iCouponNo;   // the coupons that assemble the car (27)
        }
        GameAssets.playSound(GameAssets.soundCash);
        g_bNeedBackUp = true;
        return true;
    }

    void presentStore(int mode) {
        drawBackground();
        drawStatusBar();
        drawButton(padBack, "Back");
        for (int i = 0; i < 3; i++)
            drawButton(padStoreTab[i], STORE_TABS[i], GameAssets.g_sprMenu[store.iMode == i ? 26 : 25], true);
        for (int i = 0; i < 6; i++) {
            TouchControl t = pads.getPadInfo(padStoreItem[i]);
            drawStoreItem(store.iMode, i, t.rx, t.ry, t.isOn);
        }
        if (mode == MODE_STORE_ITEM) {
            drawBuyPanel();
            drawStoreItem(store.iMode, store.iSel, 400, 210, false);
        }
    }

    // item i of a tab on a 220 x 124 card
    void drawStoreItem(int tab, int i, float cx, float cy, boolean pressed) {
        float shade = pressed ? 0.7f : 1;
        batcher.setColor(shade, shade, shade, 1);
        // Store sprites are laid out six per tab; packages have their own sprites.
        TextureRegion spr = tab == Store.STORE_PACK ? GameAssets.g_sprPackages[i] : GameAssets.g_sprStore[tab * 6 + i];
        if (spr != null) batcher.drawSprite(cx, cy, 220, 124, spr);
        batcher.setColor(1, 1, 1, 1);
        if (tab == Store.STORE_GOLD) {
            drawFitted(STORE_RUBY[i] * GOLD_PER_RUBY + " gold", cx, cy + 20, 18, 210);
            drawPrice(STORE_RUBY[i], false, cx, cy + 44);
        } else if (tab == Store.STORE_RUBY) {
            drawFitted(STORE_RUBY[i] + " ruby", cx, cy + 20, 18, 210);
            drawTextCentered(STORE_RUBY_PRICE[i], cx, cy + 44, 16);
            if (i > 0) drawIcon(GameAssets.g_sprNoAds, cx + 86, cy - 40);   // any pack but the first removes ads
        } else {
            com.quamenix.master.driving.car.hud.CarPurchase pack = store.packages[i];
            drawFitted(CarCatalog.carinfo[pack.iCar].strName + ": " + pack.iGold + " gold, " + pack.iCouponNo + " coupons", cx, cy + 20, 15, 210);
            drawPrice(pack.iPrice, false, cx, cy + 44);
        }
    }

    // ---- boxes (shown in the online lobby 16: its update calls updateBoxes(), its present
    // presentBoxes(); the pads are shown by showStorePads(MODE_LOBBY)) ----

    void updateBoxes() {
        SaveData s = GameActivity.mSaveGame;
        com.quamenix.master.driving.car.hud.BoxSlots slots = s.multiInventory;
        for (int i = 0; i < 4; i++) {
            if (!pads.getClicked(padBox[i])) continue;
            // A waiting box starts opening, though only one box opens at a time; an opened box is
            // collected.
            if (slots.boxes[i].iState == com.quamenix.master.driving.car.hud.EggSlot.DEF_EGGSTAGE_WAITING) {
                if (slots.startOpen(i, s.lCurTime)) {
                    GameAssets.playSound(GameAssets.soundBox);
                    g_bNeedBackUp = true;
                } else showPopup("Another box is opening.");
            } else if (slots.boxes[i].iState == com.quamenix.master.driving.car.hud.EggSlot.DEF_EGGSTAGE_OPENED)
                collectBox(i);
        }
        if (pads.getClicked(padFreeBox)) takeFreeBox();
    }

    // An opened box (GameActivity.onTimer polls openBox) gives type+1 items drawn by
    // RewardItem2.generate, richer for the longer boxes, then its slot is empty again.
    boolean collectBox(int i) {
        com.quamenix.master.driving.car.hud.EggSlot box = GameActivity.mSaveGame.multiInventory.boxes[i];
        if (box.iState != com.quamenix.master.driving.car.hud.EggSlot.DEF_EGGSTAGE_OPENED) return false;
        StringBuilder sb = new StringBuilder("You got:");
        // A box gives iType + 1 items, each generated with 8 >> iType: type 0 gives 1 item with 8,
        // type 1 gives 2 with 4, type 2 gives 3 with 2.
        for (int k = 0; k <= box.iType; k++) {
            RewardItem2 it = new RewardItem2();
            it.generate(8 >> box.iType);
            sb.append('\n').append(itemText(it)).append(receiveItem(it) ? "" : " (no room)");
        }
        // The slot is freed and the lobby badge cleared once the items are handed out.
        box.clear();
        g_bNotificationTournament = false;
        GameAssets.playSound(GameAssets.soundCard);
        g_bNeedBackUp = true;
        showPopup(sb.toString());
        return true;
    }

    long secondsToFreeBox() {
        SaveData s = GameActivity.mSaveGame;
        // Seconds left until the next free box, never below 0.
        long left = s.lLastFreeBoxTime + FREE_BOX_PERIOD - s.lCurTime;
        return left < 0 ? 0 : left;
    }

    // the free box (type 0) into an empty slot, once per FREE_BOX_PERIOD
    boolean takeFreeBox() {
        SaveData s = GameActivity.mSaveGame;
        // The free box needs the wait to be over and an empty slot; its time is taken only when it
        // is given.
        if (secondsToFreeBox() > 0 || !s.multiInventory.bExistEmptySlot()) return false;
        s.multiInventory.insertBox(0);
        s.lLastFreeBoxTime = s.lCurTime;
        GameAssets.playSound(GameAssets.soundBox);
        g_bNeedBackUp = true;
        return true;
    }

    void presentBoxes() {
        SaveData s = GameActivity.mSaveGame;
        com.quamenix.master.driving.car.hud.BoxSlots slots = s.multiInventory;
        for (int i = 0; i < 4; i++) {
            TouchControl t = pads.getPadInfo(padBox[i]);
            com.quamenix.master.driving.car.hud.EggSlot box = slots.boxes[i];
            drawPanel(t.rx, t.ry, t.szx * 2, t.szy * 2);
            // An empty slot or an unknown box type shows as empty.
            if (box.iState == com.quamenix.master.driving.car.hud.EggSlot.DEF_EGGSTAGE_EMPTY || box.iType < 0 || box.iType > 2) {
                drawTextCentered("Empty", t.rx, t.ry, 16);
                continue;
            }
            float shade = t.isOn ? 0.7f : 1;
            batcher.setColor(shade, shade, shade, 1);
            batcher.drawSprite(t.rx, t.ry - 10, 64, 79, GameAssets.g_sprBoxes[box.iType]);
            batcher.setColor(1, 1, 1, 1);
            // Waiting shows its full opening time, opening shows the time left, and opened shows
            // "Collect".
            String status = box.iState == com.quamenix.master.driving.car.hud.EggSlot.DEF_EGGSTAGE_WAITING ? "Open " + clock(slots.iDuration[box.iType])
                    : box.iState == com.quamenix.master.driving.car.hud.EggSlot.DEF_EGGSTAGE_OPENING ? clock(box.lStartTime + slots.iDuration[box.iType] - s.lCurTime)
                    : "Collect";
            drawTextCentered(status, t.rx, t.ry + 38, 15);
        }
        long wait = secondsToFreeBox();
        // Looks enabled only when the wait is over and a slot is free.
        drawButton(padFreeBox, wait > 0 ? "Free box " + clock(wait) : "Free box", GameAssets.g_sprMenu[25],
                wait == 0 && slots.bExistEmptySlot());
    }

    // ===== online =====

    int g_iMultiFinishReason = 0;                   // set by onMultiFinished: 1 network error, 2 opponent gone
    boolean g_bOnlineRacePending = false;           // set by raceStart; prepareRace follows on the GL thread

    // Rating moves by these steps (never below 0); friendly (channel) matches leave it and the
    // tournament alone. A win adds a box whose type follows the rating tiers of the matching
    // channels (GameActivity.startQuickOnlineGame: below 1000, below 10000, above).
    static final int RATING_WIN = 100;
    static final int RATING_LOSE = 50;
    static final float ONLINE_TIME_LIMIT = 180;     // seconds; prepareRace gives online races none
    static final int ONLINE_WIN = 1, ONLINE_LOSE = 2;
    static final float BOARD_ROW = 24;              // tournament board: row height
    /**
     * The board shows 216 units of rows from y 92: 9 rows of 24.
     */
    static final float BOARD_TOP = 92, BOARD_VIEW = 216;

    int padQuickMatch, padChannel, padCancelMatch, padBoard;
    int padRematch, padOnlineExit;
    /**
     * Nonzero from the first end of the race on, so later ends are ignored.
     */
    int iOnlineResult = 0;                          // 0 racing, ONLINE_WIN or ONLINE_LOSE (once per race)
    /**
     * Starts as applied, so nothing is applied until a race has ended.
     */
    boolean bOnlineResultApplied = true;
    int iOnlineRatingBefore, iOnlineRatingChange;
    int iOnlineBoxType = -1;                        // box won by the last race, -1 none
    boolean bOnlineBoxSlotsFull = false;
    boolean bBoardDragging = false, bBoardMoreAsked = false;

    void initOnlinePads() {
        padQuickMatch = pads.addPad(PAD_BUTTON, 150, 118, 110, 28);
        padChannel = pads.addPad(PAD_BUTTON, 150, 180, 110, 28);
        padCancelMatch = pads.addPad(PAD_BUTTON, 150, 300, 110, 26);
        // A joystick pad over the board, so dragging on it moves the list; it is centred on the
        // visible rows.
        padBoard = pads.addPad(PAD_JOYSTICK, 670, BOARD_TOP + BOARD_VIEW / 2, 125, BOARD_VIEW / 2);
        padRematch = pads.addPad(PAD_BUTTON, 300, 420, 100, 28);
        padOnlineExit = pads.addPad(PAD_BUTTON, 500, 420, 100, 28);
    }

    // On entering the lobby the player's profile is filled and the tournament board refreshed
    // (GameActivity.refreshTournament).
    void showOnlinePads(int mode) {
        switch (mode) {
            case MODE_LOBBY:
                // Entering the lobby fills the profile and refreshes the board from its top.
                pads.showPad(padBoard);
                showLobbyPads();
                fillOnlineProfile();
                tournament.init();
                bBoardMoreAsked = false;
                g_bWantToRefreshTournament = true;
                break;
            case MODE_ONLINE_RACE:
                showOnlineRacePads();
                break;
            case MODE_ONLINE_RESULT:
                pads.showPad(padRematch);
                pads.showPad(padOnlineExit);
                break;
        }
    }

    // While matching only Cancel is offered (Back is refused then, as in onBackPressed).
    void showLobbyPads() {
        // Matching state comes from GameActivity, so this runs each lobby frame too.
        if (g_bAutoMatching) {
            pads.hidePad(padBack);
            pads.hidePad(padQuickMatch);
            pads.hidePad(padChannel);
            pads.showPad(padCancelMatch);
        } else {
            pads.showPad(padBack);
            pads.showPad(padQuickMatch);
            pads.showPad(padChannel);
            pads.hidePad(padCancelMatch);
        }
    }

    // GameActivity (UI thread) once map.infoOnline is filled and gameState is 4.
    public void raceStart() {
        // The race is only flagged here; prepareRace runs on the GL thread in updateOnlineRace.
        map.g_bOnlineMode = true;
        g_iResponseFromOpponent = 0;
        g_iMultiFinishReason = 0;
        iOnlineResult = 0;
        g_bOnlineRacePending = true;
        changeGameMode(MODE_ONLINE_RACE);
    }

    // GameActivity (UI thread) while in mode 2: 1 network error (leaveRoom has sent "O N": a
    // loss; gameState 8 when the connection was lost), 2 the opponent left (a win). The mode
    // leaves 2 at once, so leaveRoom right after onMultiFinished(2) sends no "O N" of its own.
    public void onMultiFinished(int reason) {
        g_iMultiFinishReason = reason;
        // The opponent leaving is a win and a network error a loss; the result screen opens only
        // if this was the first end.
        if (endOnlineRace(reason == 2 ? ONLINE_WIN : ONLINE_LOSE))
            changeGameMode(MODE_ONLINE_RESULT);
    }

    // The first end of a race wins (GL thread: finish, failure, the opponent's "O"; UI thread:
    // onMultiFinished); the SaveData changes follow in applyOnlineResult on the GL thread.
    synchronized boolean endOnlineRace(int result) {
        // Only the first end, and only during the race mode, sets the result.
        if (iOnlineResult != 0 || g_iGameMode != MODE_ONLINE_RACE) return false;
        iOnlineResult = result;
        bOnlineResultApplied = false;
        return true;
    }

    // Rating, wins/losses/streak, a box, the online-win assignment and the tournament score.
    void applyOnlineResult() {
        // Applied once per race, on the GL thread, by the result or lobby update.
        if (bOnlineResultApplied) return;
        bOnlineResultApplied = true;
        SaveData s = GameActivity.mSaveGame;
        boolean bWin = iOnlineResult == ONLINE_WIN;
        iOnlineRatingBefore = s.rating();
        iOnlineRatingChange = 0;
        if (!bFriendlyMatch) {
            // A loss takes up to 50 and never goes below 0: a rating of 30 loses 30.
            iOnlineRatingChange = bWin ? RATING_WIN : -Math.min(RATING_LOSE, Math.max(0, s.rating()));
            s.rating(iOnlineRatingChange);
        }
        iOnlineBoxType = -1;
        bOnlineBoxSlotsFull = false;
        if (bWin) {
            s.iWin++;
            s.iStreak++;
            if (s.multiInventory.bExistEmptySlot()) {
                // The box tier uses the rating after the win: 950 before plus 100 gives 1050, a
                // type 1 box.
                iOnlineBoxType = s.rating() < 1000 ? 0 : s.rating() < 10000 ? 1 : 2;
                s.multiInventory.insertBox(iOnlineBoxType);
            } else bOnlineBoxSlotsFull = true;
            countAssignment(com.quamenix.master.driving.car.hud.AssignManager.ASSIGN_WIN, 1);
        } else {
            s.iLose++;
            s.iStreak = 0;
        }
        // Only rated matches with a positive rating are sent to the tournament board.
        if (!bFriendlyMatch && s.rating() > 0) {
            g_strSubmitTournament = "" + map.player.iCountry;
            g_lSubmitTournament = s.rating();
        }
        g_bNeedBackUp = true;
    }

    // Before matching: the player's cars into map.player for the profile ("P"), the PR check of
    // startQuickOnlineGame and generateOnlineStage: iPR of each owned car (0 if not owned) and
    // its column-0 parts, the main car (the owned car with the highest PR) and the country.
    void fillOnlineProfile() {
        SaveData s = GameActivity.mSaveGame;
        com.quamenix.master.driving.car.hud.CarState player = map.player;
        int best = -1;
        for (int i = 0; i < RaceSimulation.DEF_MAX_PLAYER_CAR; i++) {
            PlayerCar car = s.cars[i];
            // Unowned cars count as PR 0 and are never the main car; with none owned, car 0 is the
            // main car.
            player.cars[i].iPR = car.bHasCar() ? car.iGetTotalAbility() : 0;
            for (int k = 0; k < SaveData.DEF_MAX_PARTS; k++) player.cars[i].iParts[k] = car.iParts[k][0];
            if (player.cars[i].iPR > 0 && (best < 0 || player.cars[i].iPR > player.cars[best].iPR)) best = i;
        }
        player.iMainCarID = best < 0 ? 0 : best;
        player.iCountry = iCountryIndex(g_strCountry);
    }

    // Country code -> its index among the ISO country codes (the flags g_sprWorld), 0 if unknown.
    static int iCountryIndex(String cc) {
        if (cc == null) return 0;
        String[] all = java.util.Locale.getISOCountries();
        // Codes match in any letter case; an unknown code or null gives 0.
        for (int i = 0; i < all.length; i++)
            if (all[i].equalsIgnoreCase(cc)) return i;
        return 0;
    }

    void drawFlag(int country, float cx, float cy) {
        // Indexes outside the flag list or flags not loaded draw nothing.
        if (country >= 0 && country < GameAssets.g_sprWorld.length && GameAssets.g_sprWorld[country] != null)
            batcher.drawSprite(cx, cy, 32, 24, GameAssets.g_sprWorld[country]);
    }

    // ---- lobby (16): quick match, channel match, cancel, profiles, tournament board, boxes ----

    void updateLobby(float dt) {
        // A result not yet applied (if the result screen was left quickly) is applied here.
        applyOnlineResult();
        // Outside matching, the simulation is back to offline.
        if (!g_bAutoMatching) map.g_bOnlineMode = false;
        showLobbyPads();
        if (g_bAutoMatching) g_fSandWatchTime += dt;
        if (pads.getClicked(padBack)) goBack();
        // The profile is filled before GameActivity is asked to match, so it sends the current
        // cars.
        if (pads.getClicked(padQuickMatch)) {
            fillOnlineProfile();
            g_bMultiPlayStart = true;
        }
        if (pads.getClicked(padChannel)) {
            fillOnlineProfile();
            g_bWantToChannel = true;
        }
        if (pads.getClicked(padCancelMatch)) g_bCancelAutomatch = true;
        updateBoard();
        updateBoxes();
    }

    // Dragging the board scrolls it; dragging at its end asks for the next page.
    void updateBoard() {
        TouchControl t = pads.getPadInfo(padBoard);
        if (t.isOn) {
            // The board follows the finger: the scroll at touch-down minus the pad's cy - cpy.
            if (!bBoardDragging) tournament.fDrag = tournament.fScroll;
            bBoardDragging = true;
            tournament.fScroll = tournament.fDrag - (t.cy - t.cpy);
        } else bBoardDragging = false;
        // The scroll stops at the last row: 20 entries give 20 * 24 - 216 = 264.
        float max = Math.max(0, tournament.maxindex * BOARD_ROW - BOARD_VIEW);
        if (tournament.fScroll > max) tournament.fScroll = max;
        if (tournament.fScroll < 0) tournament.fScroll = 0;
        // Dragging at the end asks once for more, up to 100 entries; scrolling back up allows
        // another request.
        if (tournament.fScroll < max) bBoardMoreAsked = false;
        else if (bBoardDragging && !bBoardMoreAsked && tournament.maxindex > 0 && tournament.maxindex < 100) {
            bBoardMoreAsked = true;
            g_bWantToLoadMoreTournament = true;
        }
    }

    void presentLobby(int mode) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawStatusBar();
        drawTextCentered("Online", 400, 76, 22);
        if (pads.getPadInfo(padBack).isVisible) drawButton(padBack, "Back");

        // left: matching
        drawPanel(150, 210, 270, 250);
        if (g_bAutoMatching) {
            drawHourglass(150, 150);
            // States 3 and 4 mean an opponent was found.
            String status = gameState == 3 || gameState == 4 ? "Opponent found" : bFriendlyMatch ? "Waiting for your friend" : "Searching";
            drawTextCentered(status, 150, 210, 18);
            drawTextCentered((int) g_fSandWatchTime + " s", 150, 240, 18);
            drawButton(padCancelMatch, "Cancel");
        } else {
            drawButton(padQuickMatch, "Quick match");
            drawButton(padChannel, "Play a friend");
            drawTextCentered("Rating " + s.rating(), 150, 235, 18);
            drawTextCentered("Wins " + s.iWin + "  Losses " + s.iLose, 150, 265, 16);
            drawTextCentered("Streak " + s.iStreak, 150, 292, 16);
        }

        // middle: me and, once its profile came ("P"), the opponent
        drawPanel(410, 210, 230, 250);
        drawProfile("You", GameActivity.myName, s.rating(), map.player.iCountry, map.player.iMainCarID, 120);
        // The opponent appears once its profile has arrived and a name is set.
        if (g_bAutoMatching && (gameState == 3 || gameState == 4) && map.opponent.cName != null)
            drawProfile("Opponent", map.opponent.cName, map.opponent.iRating, map.opponent.iCountry, map.opponent.iMainCarID, 240);

        presentBoard();
        presentBoxes();
    }

    void drawProfile(String title, String name, int rating, int country, int car, float y) {
        drawTextCentered(title, 410, y - 20, 16);
        drawFlag(country, 320, y + 8);
        drawText(name == null ? "" : name, 345, y + 8, 18);
        drawText("Rating " + rating, 310, y + 36, 16);
        if (car >= 0 && car < RaceSimulation.DEF_MAX_PLAYER_CAR && CarCatalog.carinfo[car] != null)
            drawText(CarCatalog.carinfo[car].strName, 310, y + 60, 16);
    }

    // sand running from the top bulb to the bottom one, turned over every 3 s
    void drawHourglass(float cx, float cy) {
        // The sand falls over 3 seconds: at 1.5 s half of it is in the lower bulb.
        float fallen = (g_fSandWatchTime % 3) / 3;
        batcher.setColor(0.8f, 0.8f, 0.8f, 1);
        batcher.drawSprite(cx, cy - 42, 44, 6, GameAssets.g_sprWhite);
        batcher.drawSprite(cx, cy + 42, 44, 6, GameAssets.g_sprWhite);
        batcher.setColor(0.3f, 0.3f, 0.35f, 1);
        batcher.drawSprite(cx, cy - 20, 30, 36, GameAssets.g_sprWhite);
        batcher.drawSprite(cx, cy + 20, 30, 36, GameAssets.g_sprWhite);
        batcher.setColor(0.95f, 0.8f, 0.35f, 1);
        batcher.drawSprite(cx, cy - 2 - 18 * (1 - fallen), 30, 36 * (1 - fallen), GameAssets.g_sprWhite);
        batcher.drawSprite(cx, cy + 38 - 18 * fallen, 30, 36 * fallen, GameAssets.g_sprWhite);
        batcher.drawSprite(cx, cy + 10, 3, 20, GameAssets.g_sprWhite);
        batcher.setColor(1, 1, 1, 1);
    }

    // gpTournaments rows (rank, flag, name, score) under the scroll, the player's own row below
    void presentBoard() {
        drawPanel(670, 202, 250, 285);
        drawTextCentered("Tournament", 670, 74, 18);
        int shown = 0;
        for (int i = 0; i < tournament.maxindex; i++) {
            // Row centres are 24 apart from the board top, moved by the scroll; rows outside the
            // view are skipped.
            float y = BOARD_TOP + BOARD_ROW / 2 + i * BOARD_ROW - tournament.fScroll;
            if (y < BOARD_TOP || y > BOARD_TOP + BOARD_VIEW) continue;
            com.quamenix.master.driving.car.hud.RankEntry entry = GameAssets.gpTournaments[i];
            if (entry == null) continue;
            drawBoardRow(entry, y);
            shown++;
        }
        if (shown == 0) drawTextCentered(GameActivity.bSignedIn ? "Loading..." : "Sign in to see the board", 670, 190, 16);
        com.quamenix.master.driving.car.hud.RankEntry me = GameAssets.gpMyTournament;
        batcher.setColor(0.3f, 0.4f, 0.6f, 1);
        batcher.drawSprite(670, 332, 246, 22, GameAssets.g_sprWhite);
        batcher.setColor(1, 1, 1, 1);
        if (me != null && me.rank > 0) drawBoardRow(me, 332);
        else drawTextCentered("You: not ranked yet", 670, 332, 15);
    }

    void drawBoardRow(com.quamenix.master.driving.car.hud.RankEntry entry, float y) {
        drawText("" + entry.rank, 552, y, 15);
        drawFlag(entry.country, 600, y);
        // Names are cut to 12 characters to fit the column.
        String name = entry.name == null ? "" : entry.name.length() > 12 ? entry.name.substring(0, 12) : entry.name;
        drawText(name, 620, y, 15);
        drawText("" + entry.score, 742, y, 15);
    }

    // ---- online race (2) and its result (24) ----

    void updateOnline(float dt) {
        if (g_iGameMode == MODE_ONLINE_RACE) updateOnlineRace(dt);
        else updateOnlineResult(dt);
    }

    void presentOnline(int mode) {
        if (mode == MODE_ONLINE_RACE) presentOnlineRace();
        else presentOnlineResult();
    }

    // The race: prepared here on the GL thread, driven like an offline race with mode 2 (the
    // opponent's car moves from its "U" messages); finishing first wins ("O Y"), failing loses
    // ("O N"); the opponent's own "O" ends it the other way.
    void updateOnlineRace(float dt) {
        // The race is prepared here, on the GL thread, on the first frame after raceStart.
        if (g_bOnlineRacePending) {
            g_bOnlineRacePending = false;
            map.prepareRace();
            map.curstage.fTimeLeft = ONLINE_TIME_LIMIT;   // prepareRace's online branch sets none
            resetRaceState();
            g_bPadsDirty = true;                         // showDrivePads again, on this stage
        }
        // Once a result exists, the race stops.
        if (iOnlineResult != 0) return;
        int result = driveOnline(dt);
        // If this side did not end the race this frame, the opponent's message decides it.
        if (result == 0 && g_iResponseFromOpponent != 0)
            result = g_iResponseFromOpponent == 1 ? ONLINE_LOSE : ONLINE_WIN;
        // Only the first end counts; the info sent is 1 for a win and 2 for a loss.
        if (result != 0 && endOnlineRace(result)) {
            g_iInfoToSend = result == ONLINE_WIN ? 1 : 2;
            changeGameMode(MODE_ONLINE_RESULT);
        }
    }

    void updateOnlineResult(float dt) {
        applyOnlineResult();
        if (pads.getClicked(padRematch) && bRematchPossible()) g_iInfoToSend = 3;
        if (pads.getClicked(padOnlineExit)) g_bWantToExit = true;
    }

    // A rematch can be asked once this side's "O" is out (5) or the opponent asked (7); in 6 it
    // is already asked, and 0/8 mean the room is gone.
    boolean bRematchPossible() {
        // A rematch needs nothing pending to send.
        return g_iInfoToSend == 0 && (gameState == 5 || gameState == 7);
    }

    void presentOnlineResult() {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawPanel(400, 215, 560, 330);
        boolean bWin = iOnlineResult == ONLINE_WIN;
        drawTextCentered(bWin ? "You win!" : "You lose", 400, 80, 30);
        // The reason text depends on who ended the race: a leave or network error first, then the
        // opponent's message, then this side's own result.
        String why = g_iMultiFinishReason == 2 ? "Your opponent left the match."
                : g_iMultiFinishReason == 1 ? (gameState == 8 ? "Connection lost." : "You left the match.")
                : bWin ? (g_iResponseFromOpponent == 2 ? "Your opponent failed." : "You finished first.")
                : (g_iResponseFromOpponent == 1 ? "Your opponent finished first." : "Mission failed.");
        drawTextCentered(why, 400, 118, 18);
        if (map.opponent.cName != null) drawTextCentered("vs " + map.opponent.cName, 400, 148, 18);
        // A positive change gets a plus sign.
        String change = iOnlineRatingChange >= 0 ? "+" + iOnlineRatingChange : "" + iOnlineRatingChange;
        drawTextCentered("Rating " + iOnlineRatingBefore + " -> " + s.rating() + " (" + change + ")", 400, 190, 20);
        drawTextCentered("Wins " + s.iWin + "  Losses " + s.iLose + "  Streak " + s.iStreak, 400, 222, 18);
        if (iOnlineBoxType >= 0) {
            batcher.drawSprite(400, 290, 64, 79, GameAssets.g_sprBoxes[iOnlineBoxType]);
            drawTextCentered("You got a box!", 400, 345, 18);
        } else if (bOnlineBoxSlotsFull) drawTextCentered("No free box slot.", 400, 290, 18);
        // States 6 and 7 are the rematch exchange; 0 and 8 mean the room is gone.
        String status = gameState == 6 ? "Waiting for your opponent..." : gameState == 7 ? "Your opponent wants a rematch!"
                : gameState == 0 || gameState == 8 ? "Your opponent is gone." : "";
        drawTextCentered(status, 400, 375, 18);
        drawButton(padRematch, "Rematch", GameAssets.g_sprMenu[25], bRematchPossible());
        drawButton(padOnlineExit, "Exit");
    }

    // ---- driving mode 2 with the race screen of the career section ----

    // The driving pads of an offline race, without pause (an online race cannot wait).
    void showOnlineRacePads() {
        showDrivePads();
        // The drive pads without pause, because an online race cannot wait.
        pads.hidePad(padPause);
    }

    // One frame: the countdown (the car held), then a driving frame of the offline race in mode
    // 2. ONLINE_WIN when the mission is complete, ONLINE_LOSE on a failure (g_iFailReason), else 0.
    int driveOnline(float dt) {
        // During the countdown only the countdown runs, and no result can come.
        if (map.g_fTravelTime < RaceSimulation.START_TIME) {
            countDown(dt, MODE_ONLINE_RACE);
            return 0;
        }
        int outcome = driveFrame(dt, MODE_ONLINE_RACE);
        if (outcome == DRIVE_COMPLETE) return ONLINE_WIN;
        // A failure's reason is kept for the result; an accident also plays its sound here, since
        // endRace does not run online.
        g_iFailReason = outcome;
        if (outcome == FAIL_ACCIDENT) GameAssets.playSound(GameAssets.soundAccident);
        return outcome != FAIL_NONE ? ONLINE_LOSE : 0;
    }

    void presentOnlineRace() {
        presentRaceScene(false);
        drawRaceHud();
        drawDriveControls();
        if (map.g_fTravelTime < RaceSimulation.START_TIME) drawCountdown();
        // the opponent and how far ahead (+) or behind (-) it is, in road pieces
        drawPanel(400, 30, 240, 40);
        // The gap in whole road pieces, positive when the opponent is ahead.
        int gap = (int) (map.opponent.fRoad - map.player.fRoad);
        drawTextCentered("vs " + (map.opponent.cName == null ? "" : map.opponent.cName) + "  " + (gap > 0 ? "+" : "") + gap, 400, 30, 18);
    }

    // ===== options =====

    // Ten rows, each with its g_sprOption icon (in this order), a label and a button: left column
    // music, sound, tilt steering, wheel side, driver seat; right column wheel sensitivity ("+";
    // "-" is padOptionSensDown), graphics (SaveData.bRenderLow, not saved), account (sign in/out,
    // the player's name), achievements, rate.
    static final String[] OPTION_LABELS = {"Music", "Sound", "Tilt steering", "Wheel side", "Driver seat",
            "Sensitivity", "Graphics", "", "Achievements", "Rate"};
    final int[] padOption = new int[10];
    int padOptionSensDown;

    void initOptionsPads() {
        for (int i = 0; i < 10; i++)
            padOption[i] = pads.addPad(PAD_BUTTON, i == 5 ? 745 : i < 5 ? 330 : 720, 110 + (i % 5) * 60,
                    i == 5 ? 25 : 50, 24);
        // The sensitivity "-" sits left of the value, on row 5.
        padOptionSensDown = pads.addPad(PAD_BUTTON, 635, 110, 25, 24);
    }

    void showOptionsPads(int mode) {
        switch (mode) {
            case MODE_OPTIONS:
                pads.showPad(padBack);
                for (int i = 0; i < 10; i++) pads.showPad(padOption[i]);
                pads.showPad(padOptionSensDown);
                break;
        }
    }

    // mode 26
    void updateOptions(float dt) {
        SaveData s = GameActivity.mSaveGame;
        boolean bChanged = false;
        if (pads.getClicked(padBack)) goBack();
        if (pads.getClicked(padOption[0])) {
            // Music stops or resumes at once, besides the saved flag.
            s.musicDisabled = !s.musicDisabled;
            if (GameAssets.music != null) {
                if (s.musicDisabled) GameAssets.music.pause();
                else GameAssets.music.play();
            }
            bChanged = true;
        }
        if (pads.getClicked(padOption[1])) { s.soundDisabled = !s.soundDisabled; bChanged = true; }
        if (pads.getClicked(padOption[2])) { s.bAccelDisabled = !s.bAccelDisabled; bChanged = true; }
        if (pads.getClicked(padOption[3])) { s.bLeftWheel = !s.bLeftWheel; bChanged = true; }
        if (pads.getClicked(padOption[4])) { s.bRightDriver = !s.bRightDriver; bChanged = true; }
        // Sensitivity stays within -4 to 4.
        if (pads.getClicked(padOptionSensDown) && s.iWheelSensitivity > -4) { s.iWheelSensitivity--; bChanged = true; }
        if (pads.getClicked(padOption[5]) && s.iWheelSensitivity < 4) { s.iWheelSensitivity++; bChanged = true; }
        // The graphics setting is static and not saved, so it asks for no backup.
        if (pads.getClicked(padOption[6])) SaveData.bRenderLow = !SaveData.bRenderLow;
        if (pads.getClicked(padOption[7])) {
            // The account row signs out while signed in and signs in otherwise.
            if (GameActivity.bSignedIn) g_bWantToSignOut = true;
            else g_bWantToSignIn = true;
        }
        if (pads.getClicked(padOption[8])) g_bShowAchievements = true;
        if (pads.getClicked(padOption[9])) g_bGoToRate = true;
        // One backup for any saved change in this frame.
        if (bChanged) g_bNeedBackUp = true;
    }

    // the account row: the player's name while signed in
    String strOptionAccount() {
        return GameActivity.bSignedIn ? GameActivity.myName : "Not signed in";
    }

    void presentOptions(int mode) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawTextCentered("Options", 400, 34, 28);
        drawButton(padBack, "Back");
        drawPanel(400, 230, 780, 310);
        String[] values = {s.musicDisabled ? "Off" : "On", s.soundDisabled ? "Off" : "On",
                s.bAccelDisabled ? "Off" : "On", s.bLeftWheel ? "Left" : "Right", s.bRightDriver ? "Right" : "Left",
                "+", SaveData.bRenderLow ? "Low" : "High", GameActivity.bSignedIn ? "Sign out" : "Sign in",
                "Show", "Rate"};
        for (int i = 0; i < 10; i++) {
            // The left column at x 20 and the right at 410, level with each row's pad.
            float x = i < 5 ? 20 : 410, y = pads.getPadInfo(padOption[i]).y;
            drawIcon(GameAssets.g_sprOption[i], x + 18, y);
            String label = i == 7 ? strOptionAccount() : OPTION_LABELS[i];
            float size = 18;
            // Labels wider than 200 shrink to fit.
            if (GameAssets.font != null && GameAssets.font.textWidth(label, size) > 200)
                size = size * 200 / GameAssets.font.textWidth(label, size);
            drawText(label, x + 44, y, size);
            drawButton(padOption[i], values[i]);
        }
        drawButton(padOptionSensDown, "-");
        // The value sits between the "-" and "+" pads.
        drawTextCentered("" + s.iWheelSensitivity, 690, 110, 20);
    }
}
