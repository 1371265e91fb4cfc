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
 * generateMarket, the request flags) only set fields. Each job's screens live in their own section
 * below (// ===== ... =====).
 */
public class GameWorld extends Screen implements SensorEventListener {

    // ===== core =====

    // Game modes (g_iGameMode), consistent with GameActivity.onBackPressed and onTimer.
    static final int MODE_LOADING = 0;       // asset phases, then the menu
    static final int MODE_TITLE = 1;         // never entered (back exits there)
    static final int MODE_ONLINE_RACE = 2;   // online race            [issue 9]
    static final int MODE_COUNTDOWN = 3;     // offline race intro     [issue 5]
    static final int MODE_RACE = 4;          // offline race driving   [issues 5, 6]
    static final int MODE_PAUSED = 5;        // race paused            [issue 5]
    static final int MODE_FINISH = 6;        // finish replay          [issue 5]
    static final int MODE_FAILED = 7;        // failure replay/message [issue 5]
    static final int MODE_MENU = 8;          // main menu
    static final int MODE_CHAPTERS = 9;      // career chapter select  [issue 5]
    static final int MODE_STAGES = 10;       // career stage select    [issue 5]
    static final int MODE_CAR_SELECT = 11;   // car select             [issues 5, 6]
    static final int MODE_LAB_CARS = 12;     // lab car select         [issue 6]
    static final int MODE_LAB_STAGES = 13;   // lab stage select       [issue 6]
    static final int MODE_LAB_INFO = 14;     // lab stage info         [issue 6]
    static final int MODE_TOP_RACE = 15;     // top race screen        [issue 6]
    static final int MODE_LOBBY = 16;        // online lobby           [issues 8, 9]
    static final int MODE_TAXI = 17;         // taxi screen            [issue 6]
    static final int MODE_CHAMPIONSHIP = 18; // championship screen    [issue 6]
    static final int MODE_GARAGE = 19;       // owned cars             [issue 7]
    static final int MODE_GARAGE_CAR = 20;   // one car, tabs          [issue 7]
    static final int MODE_MARKET = 21;       // market                 [issue 8]
    static final int MODE_MARKET_BUY = 22;   // market purchase        [issue 8]
    static final int MODE_RESULT = 23;       // offline race result    [issue 5]
    static final int MODE_ONLINE_RESULT = 24;// online race result     [issue 9]
    static final int MODE_ASSIGNMENTS = 25;  // daily assignments      [issue 8]
    static final int MODE_OPTIONS = 26;      // options                [issue 10]
    static final int MODE_CARS = 27;         // car dealer (coupons)   [issue 7]
    static final int MODE_REFILL = 28;       // fuel refill popup      [issue 8]
    static final int MODE_POPUP = 29;        // message popup over any mode
    static final int MODE_STORE = 30;        // store                  [issue 8]
    static final int MODE_LEVEL_UP = 31;     // level-up / reward      [issue 5]
    static final int MODE_STORE_ITEM = 32;   // store item confirm     [issue 8]
    static final int MODE_TOP_BOARD = 33;    // top race leaderboard   [issue 6]
    static final int MODE_QUIT = 34;         // quit question

    static final String[] MODE_NAMES = {
            "Loading", "Title", "Online Race", "Countdown", "Race", "Paused", "Finish", "Failed",
            "Menu", "Career", "Stages", "Car Select", "Lab", "Lab Stages", "Lab Stage Info",
            "Top Race", "Online Lobby", "Taxi", "Championship", "Garage", "Garage Car", "Market",
            "Market Buy", "Result", "Online Result", "Assignments", "Options", "Cars", "Fuel",
            "Message", "Store", "Level Up", "Store Item", "Top Race Board", "Quit"};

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

    final GameActivity activity;
    float g_fXdpi;

    // mode
    volatile int g_iGameMode = MODE_LOADING;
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
    SceneRenderer renderer;
    SpriteBatcher batcher;
    Camera2D cam2d;

    // online (written by GameActivity)
    int gameState = 0;
    boolean g_bAutoMatching = false;
    boolean bFriendlyMatch = false;
    float g_fSandWatchTime = 0;
    int g_iResponseFromOpponent = 0;
    int g_iInfoToSend = 0;
    String g_strCountry = "us";

    // ads, leaderboards, purchases
    int reward = 0;                                 // 1 = video reward pending, 2 = watched
    boolean g_bVideoAvailable = false;
    long g_lSubmitTournament = 0, g_lSubmitTopRace = 0;
    String g_strSubmitTournament = "", g_strSubmitTopRace = "";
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

    public GameWorld(GameActivity game, float xdpi) {
        super(game);
        activity = game;
        g_fXdpi = xdpi;

        map = new RaceSimulation();
        store = new Store();
        store.iLastGameMode = MODE_MENU;
        toastTournament = new RankPopup();
        toastTopRace = new RankPopup();
        tournament = new TournamentScroll();
        topRace = new TopRaceScroll();
        pads = new ScreenPadManager();
        batcher = new SpriteBatcher(game.getGLGraphics(), 1000);
        cam2d = new Camera2D(game.getGLGraphics(), 800, 480);

        initCorePads();
        initCareerPads();
        initLabPads();
        initGaragePads();
        initStorePads();
        initOnlinePads();
        initOptionsPads();
    }

    void initCorePads() {
        padBack = pads.addPad(PAD_BUTTON, 70, 34, 60, 24);
        for (int i = 0; i < 6; i++)
            padMain[i] = pads.addPad(PAD_BUTTON, 140 + (i % 3) * 260, 135 + (i / 3) * 140, 118, 62);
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
    public void changeGameMode(int m) {
        int c = g_iGameMode;
        if (m != c && !isReturnFrom(c, m)) {
            if (m == MODE_REFILL) g_iLastGameModeBeforeRefill = c;
            if (m == MODE_POPUP) g_iLastGameMode = c;
            if (m == MODE_STORE && c != MODE_STORE_ITEM) store.iLastGameMode = c;
        }
        g_iGameMode = m;
        g_fModeTime = 0;
        g_bPadsDirty = true;
    }

    // true when leaving popup mode `from` goes back to `to`
    boolean isReturnFrom(int from, int to) {
        if (from == MODE_POPUP) return g_iLastGameMode == to;
        if (from == MODE_REFILL) return g_iLastGameModeBeforeRefill == to;
        if (from == MODE_STORE) return store.iLastGameMode == to;
        if (from == MODE_STORE_ITEM) return to == MODE_STORE;
        return false;
    }

    // Back buttons drawn on screens: the same graph as GameActivity.onBackPressed. Returns false
    // where Back is ignored (2-7, 23, 24, 31, and 16 while matching).
    boolean goBack() {
        int i = g_iGameMode;
        if (i == MODE_QUIT || i == MODE_LOADING || i == MODE_TITLE) {
            g_bWantToQuit = true;
            return true;
        }
        if (i == MODE_MENU) { changeGameMode(MODE_QUIT); return true; }
        if (i == 19 || i == 26 || i == 21 || i == 25 || i == 27) { changeGameMode(MODE_MENU); return true; }
        if (i == MODE_POPUP) { changeGameMode(g_iLastGameMode); g_fModeTime = 1; return true; }
        if (i == MODE_MARKET_BUY) { changeGameMode(MODE_MARKET); g_fModeTime = 1; return true; }
        if (i == MODE_REFILL) { changeGameMode(g_iLastGameModeBeforeRefill); g_fModeTime = 1; return true; }
        if (i == MODE_STORE) { changeGameMode(store.iLastGameMode); g_fModeTime = 1; return true; }
        if (i == MODE_STORE_ITEM) { changeGameMode(MODE_STORE); g_fModeTime = 1; return true; }
        if (i == MODE_GARAGE_CAR) { changeGameMode(MODE_GARAGE); return true; }
        if (i == MODE_CAR_SELECT) { changeGameMode(MODE_STAGES); g_fModeTime = 1; return true; }
        if (i == MODE_STAGES) { changeGameMode(MODE_CHAPTERS); return true; }
        if (i == MODE_LAB_INFO) { changeGameMode(MODE_LAB_STAGES); g_fModeTime = 1; return true; }
        if (i == MODE_LAB_STAGES) { changeGameMode(MODE_LAB_CARS); return true; }
        if (i == MODE_LOBBY) {
            if (g_bAutoMatching) return false;
            changeGameMode(MODE_MENU);
            return true;
        }
        if (i == 3 || i == 31 || i == 5 || i == 6 || i == 7 || i == 23 || i == 24 || i == 4 || i == 2) return false;
        changeGameMode(MODE_MENU);
        g_fModeTime = 1;
        return true;
    }

    // Message popup (29) over the current mode; OK or Back returns to it.
    void showPopup(String msg) {
        strPopup = msg;
        changeGameMode(MODE_POPUP);
    }

    // Asks GameActivity for an interstitial and enters nextMode once it has been handled.
    void requestInterstitial(int nextMode) {
        g_iModeAfterInterstitial = nextMode;
        g_bWantToInterstitial = true;
    }

    // Called from GameActivity.onTimer when the market is two hours old.
    public void generateMarket() {
        GameActivity.mSaveGame.market.generate(GameActivity.mSaveGame.lCurTime);
    }

    // Features by index: 0 career (always), 1 lab (bOpenLab), 2 top race (bOpenTopRacer),
    // 3 online match (bOpenTournament), 4 taxi (bOpenTaxi), 5 championship (bOpenChampionship).
    // Returns 1 when unlocked, else 0. GameActivity shows interstitials only while 4 is locked.
    public int iGetUnlocked(int k) {
        SaveData s = GameActivity.mSaveGame;
        switch (k) {
            case 0: return 1;
            case 1: return s.bOpenLab ? 1 : 0;
            case 2: return s.bOpenTopRacer ? 1 : 0;
            case 3: return s.bOpenTournament ? 1 : 0;
            case 4: return s.bOpenTaxi ? 1 : 0;
            case 5: return s.bOpenChampionship ? 1 : 0;
        }
        return 0;
    }

    // 0-based level for an amount of experience (shown as level + 1).
    public int iGetLevelForExp(int exp) {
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
                float w = v.getWidth(), h = v.getHeight();
                if (w <= 0 || h <= 0) {
                    w = game.getGLGraphics().getWidth();
                    h = game.getGLGraphics().getHeight();
                }
                if (w <= 0 || h <= 0) return true;
                float sx = 800 / w, sy = 480 / h;
                int action = event.getActionMasked();
                int index = event.getActionIndex();
                synchronized (touchQueue) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            touchQueue.add(new float[]{0, event.getX(index) * sx, event.getY(index) * sy});
                            break;
                        case MotionEvent.ACTION_MOVE:
                            for (int i = 0; i < event.getPointerCount(); i++)
                                touchQueue.add(new float[]{1, event.getX(i) * sx, event.getY(i) * sy});
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_CANCEL:
                            touchQueue.add(new float[]{2, event.getX(index) * sx, event.getY(index) * sy});
                            break;
                    }
                }
                return true;
            }
        });
    }

    void applyTouches() {
        float[][] events;
        synchronized (touchQueue) {
            if (touchQueue.isEmpty()) return;
            events = touchQueue.toArray(new float[touchQueue.size()][]);
            touchQueue.clear();
        }
        for (float[] e : events) {
            if (e[0] == 0) pads.onBegan(e[1], e[2]);
            else if (e[0] == 1) pads.onMoved(e[1], e[2]);
            else pads.onEnded(e[1], e[2]);
        }
    }

    // ---- accelerometer ----

    public void SetAccelListener(GameActivity act) {
        sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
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
        float t = g_fAccelY / 9.81f;
        if (t > 1) t = 1;
        if (t < -1) t = -1;
        return t;
    }

    // ---- frame ----

    @Override
    public void update(float deltaTime) {
        g_fModeTime += deltaTime;
        GameAssets.reloadOneTexture();
        if (renderer == null && g_iLoadingState >= 100 && game.getGLGraphics().getWidth() > 0)
            renderer = new SceneRenderer(game.getGLGraphics());

        if (g_bPadsDirty) {
            g_bPadsDirty = false;
            pads.clearPad();
            showPadsFor(g_iGameMode);
        }
        applyTouches();

        toastTournament.update(deltaTime);
        toastTopRace.update(deltaTime);

        if (g_bAfterInterstitial) {
            g_bAfterInterstitial = false;
            if (g_iModeAfterInterstitial >= 0) {
                changeGameMode(g_iModeAfterInterstitial);
                g_iModeAfterInterstitial = -1;
            }
        }
        if (g_iGameMode == MODE_MARKET) g_bNotificationMarket = false;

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
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        begin2D();
        presentMode(g_iGameMode);
        if (g_iLoadingState >= 100) presentToasts();
        end2D();
    }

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
        cam2d.setViewportAndMatrices();
        batcher.beginBatch();
    }

    void end2D() {
        batcher.endBatch();
    }

    // Hides every pad, then shows the pads of `mode`; each section shows its own.
    void showPadsFor(int mode) {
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

    @Override
    public void pause() {
        if (GameAssets.soundEngine != null) GameAssets.soundEngine.pause();
        if (GameAssets.soundDrift != null) GameAssets.soundDrift.pause();
        if (GameAssets.soundBlinker != null) GameAssets.soundBlinker.pause();
        if (GameAssets.soundRain != null) GameAssets.soundRain.pause();
        if (GameAssets.soundSiren != null) GameAssets.soundSiren.pause();
        if (GameAssets.soundAccident != null) GameAssets.soundAccident.pause();
        if (g_iGameMode == MODE_RACE || g_iGameMode == MODE_COUNTDOWN)
            changeGameMode(MODE_PAUSED);
    }

    @Override
    public void resume() {
        if (GameAssets.music != null && !GameActivity.mSaveGame.musicDisabled)
            GameAssets.music.play();
    }

    @Override
    public void dispose() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    // ---- loading (0) ----

    void updateLoading() {
        if (g_iLoadingState < 99)
            g_iLoadingState = GameAssets.load(game, g_iLoadingState);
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
            float f = g_iLoadingState / 99f;
            if (f > 1) f = 1;
            batcher.setColor(0.3f, 0.3f, 0.3f, 1);
            batcher.drawSprite(400, 360, 400, 12, GameAssets.sprLoadingWhite);
            batcher.setColor(1, 1, 1, 1);
            batcher.drawSprite(200 + 200 * f, 360, 400 * f, 12, GameAssets.sprLoadingWhite);
        }
    }

    // ---- menu (8) ----

    static final String[] MAIN_LABELS = {"Career", "Lab", "Top Race", "Online", "Taxi", "Championship"};
    static final int[] MAIN_MODES = {MODE_CHAPTERS, MODE_LAB_CARS, MODE_TOP_RACE, MODE_LOBBY, MODE_TAXI, MODE_CHAMPIONSHIP};

    void updateMenu() {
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
        if (pads.getClicked(padQuitYes)) g_bWantToQuit = true;
        if (pads.getClicked(padQuitNo)) changeGameMode(MODE_MENU);
    }

    void presentQuit() {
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
        if (g_iLastGameMode != MODE_POPUP && g_iLastGameMode != MODE_LOADING) presentMode(g_iLastGameMode);
        drawDim();
        drawPanel(400, 240, 560, 260);
        String[] lines = strPopup.split("\n");
        for (int i = 0; i < lines.length; i++)
            drawTextCentered(lines[i], 400, 170 + i * 30, 20);
        drawButton(padPopupOk, "OK");
    }

    // ---- toasts (RankPopup, any mode) ----

    void presentToasts() {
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

    // ---- placeholders (a title and a Back button; job sections replace them) ----

    void updatePlaceholder() {
        if (pads.getClicked(padBack) && !goBack()) changeGameMode(MODE_MENU);
    }

    void presentPlaceholder(int mode) {
        drawBackground();
        drawTextCentered(MODE_NAMES[mode], 400, 34, 28);
        drawButton(padBack, "Back");
    }

    // ---- drawing helpers (virtual 800 x 480, origin top-left, y down) ----

    // A button at its pad's rectangle with its label; darker while pressed.
    void drawButton(int pad, String label) {
        drawButton(pad, label, GameAssets.g_sprMenu[25], true);
    }

    // bEnabled false draws it greyed out (locked).
    void drawButton(int pad, String label, TextureRegion spr, boolean bEnabled) {
        TouchControl t = pads.getPadInfo(pad);
        float c = bEnabled ? (t.isOn ? 0.7f : 1) : 0.35f;
        batcher.setColor(c, c, c, 1);
        if (spr != null) batcher.drawSprite(t.rx, t.ry, t.szx * 2, t.szy * 2, spr);
        batcher.setColor(1, 1, 1, 1);
        float size = t.szy > 40 ? 22 : 18;
        if (GameAssets.font != null) {
            float tw = GameAssets.font.textWidth(label, size);
            if (tw > t.szx * 2 - 8) size = size * (t.szx * 2 - 8) / tw;
        }
        if (!bEnabled) batcher.setColor(0.6f, 0.6f, 0.6f, 1);
        drawTextCentered(label, t.rx, t.ry, size);
        batcher.setColor(1, 1, 1, 1);
    }

    // s starts at x; y is the centre of the line
    void drawText(String s, float x, float y, float size) {
        if (GameAssets.font == null) return;
        GameAssets.font.drawText(batcher, s, x, y, size);
    }

    void drawTextCentered(String s, float cx, float cy, float size) {
        if (GameAssets.font == null) return;
        GameAssets.font.drawText(batcher, s, cx - GameAssets.font.textWidth(s, size) / 2, cy, size);
    }

    // A framed dark panel; cx, cy its centre, w, h its full size.
    void drawPanel(float cx, float cy, float w, float h) {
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
        batcher.drawSprite(t.x + t.szx - 6, t.y - t.szy + 6, 18, 18, GameAssets.g_sprWhite);
        batcher.setColor(1, 1, 1, 1);
        drawTextCentered("!", t.x + t.szx - 6, t.y - t.szy + 6, 16);
    }

    // ===== career & race (issue 5) =====

    void initCareerPads() {
    }

    void showCareerPads(int mode) {
        switch (mode) {
            case MODE_COUNTDOWN: case MODE_RACE: case MODE_PAUSED: case MODE_FINISH: case MODE_FAILED:
            case MODE_CHAPTERS: case MODE_STAGES: case MODE_CAR_SELECT:
            case MODE_RESULT: case MODE_LEVEL_UP:
                pads.showPad(padBack);
                break;
        }
    }

    // modes 3, 4, 5, 6, 7
    void updateRace(float dt) {
        updatePlaceholder();
    }

    void presentRace(int mode) {
        presentPlaceholder(mode);
    }

    // modes 9, 10, 11
    void updateCareer(float dt) {
        updatePlaceholder();
    }

    void presentCareer(int mode) {
        presentPlaceholder(mode);
    }

    // modes 23, 31
    void updateResult(float dt) {
        updatePlaceholder();
    }

    void presentResult(int mode) {
        presentPlaceholder(mode);
    }

    // ===== lab, top race, taxi, championship (issue 6) =====

    void initLabPads() {
    }

    void showLabPads(int mode) {
        switch (mode) {
            case MODE_LAB_CARS: case MODE_LAB_STAGES: case MODE_LAB_INFO:
            case MODE_TOP_RACE: case MODE_TOP_BOARD: case MODE_TAXI: case MODE_CHAMPIONSHIP:
                pads.showPad(padBack);
                break;
        }
    }

    // modes 12, 13, 14
    void updateLab(float dt) {
        updatePlaceholder();
    }

    void presentLab(int mode) {
        presentPlaceholder(mode);
    }

    // modes 15, 33
    void updateTopRace(float dt) {
        updatePlaceholder();
    }

    void presentTopRace(int mode) {
        presentPlaceholder(mode);
    }

    // mode 17
    void updateTaxi(float dt) {
        updatePlaceholder();
    }

    void presentTaxi(int mode) {
        presentPlaceholder(mode);
    }

    // mode 18
    void updateChampionship(float dt) {
        updatePlaceholder();
    }

    void presentChampionship(int mode) {
        presentPlaceholder(mode);
    }

    // ===== garage & cars (issue 7) =====

    void initGaragePads() {
    }

    void showGaragePads(int mode) {
        switch (mode) {
            case MODE_GARAGE: case MODE_GARAGE_CAR: case MODE_CARS:
                pads.showPad(padBack);
                break;
        }
    }

    // modes 19, 20
    void updateGarage(float dt) {
        updatePlaceholder();
    }

    void presentGarage(int mode) {
        presentPlaceholder(mode);
    }

    // mode 27
    void updateCars(float dt) {
        updatePlaceholder();
    }

    void presentCars(int mode) {
        presentPlaceholder(mode);
    }

    // ===== store, market, assignments, boxes, fuel (issue 8) =====

    void initStorePads() {
    }

    void showStorePads(int mode) {
        switch (mode) {
            case MODE_MARKET: case MODE_MARKET_BUY: case MODE_ASSIGNMENTS: case MODE_REFILL:
            case MODE_STORE: case MODE_STORE_ITEM:
                pads.showPad(padBack);
                break;
        }
    }

    // modes 21, 22
    void updateMarket(float dt) {
        updatePlaceholder();
    }

    void presentMarket(int mode) {
        presentPlaceholder(mode);
    }

    // mode 25
    void updateAssignments(float dt) {
        updatePlaceholder();
    }

    void presentAssignments(int mode) {
        presentPlaceholder(mode);
    }

    // mode 28
    void updateRefill(float dt) {
        updatePlaceholder();
    }

    void presentRefill(int mode) {
        presentPlaceholder(mode);
    }

    // modes 30, 32
    void updateStore(float dt) {
        updatePlaceholder();
    }

    void presentStore(int mode) {
        presentPlaceholder(mode);
    }

    // ===== online (issue 9) =====

    int g_iMultiFinishReason = 0;                   // set by onMultiFinished: 1 network error, 2 opponent gone
    boolean g_bOnlineRacePending = false;           // set by raceStart; prepareRace follows on the GL thread

    void initOnlinePads() {
    }

    void showOnlinePads(int mode) {
        switch (mode) {
            case MODE_LOBBY: case MODE_ONLINE_RACE: case MODE_ONLINE_RESULT:
                pads.showPad(padBack);
                break;
        }
    }

    // GameActivity (UI thread) once map.infoOnline is filled and gameState is 4.
    public void raceStart() {
        map.g_bOnlineMode = true;
        g_iResponseFromOpponent = 0;
        g_iMultiFinishReason = 0;
        g_bOnlineRacePending = true;
        changeGameMode(MODE_ONLINE_RACE);
    }

    // GameActivity (UI thread) while in mode 2: 1 network error, 2 the opponent left (I win).
    public void onMultiFinished(int reason) {
        g_iMultiFinishReason = reason;
    }

    // mode 16
    void updateLobby(float dt) {
        updatePlaceholder();
    }

    void presentLobby(int mode) {
        presentPlaceholder(mode);
    }

    // modes 2, 24
    void updateOnline(float dt) {
        updatePlaceholder();
    }

    void presentOnline(int mode) {
        presentPlaceholder(mode);
    }

    // ===== options (issue 10) =====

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
        if (pads.getClicked(padOptionSensDown) && s.iWheelSensitivity > -4) { s.iWheelSensitivity--; bChanged = true; }
        if (pads.getClicked(padOption[5]) && s.iWheelSensitivity < 4) { s.iWheelSensitivity++; bChanged = true; }
        if (pads.getClicked(padOption[6])) SaveData.bRenderLow = !SaveData.bRenderLow;
        if (pads.getClicked(padOption[7])) {
            if (GameActivity.bSignedIn) g_bWantToSignOut = true;
            else g_bWantToSignIn = true;
        }
        if (pads.getClicked(padOption[8])) g_bShowAchievements = true;
        if (pads.getClicked(padOption[9])) g_bGoToRate = true;
        if (bChanged) g_bNeedBackUp = true;
    }

    // the account row: the player's name while signed in
    String strOptionAccount() {
        return GameActivity.bSignedIn ? GameActivity.myName : "Not signed in";
    }

    void presentOptions(int mode) {
        SaveData s = GameActivity.mSaveGame;
        drawBackground();
        drawTextCentered(MODE_NAMES[mode], 400, 34, 28);
        drawButton(padBack, "Back");
        drawPanel(400, 230, 780, 310);
        String[] values = {s.musicDisabled ? "Off" : "On", s.soundDisabled ? "Off" : "On",
                s.bAccelDisabled ? "Off" : "On", s.bLeftWheel ? "Left" : "Right", s.bRightDriver ? "Right" : "Left",
                "+", SaveData.bRenderLow ? "Low" : "High", GameActivity.bSignedIn ? "Sign out" : "Sign in",
                "Show", "Rate"};
        for (int i = 0; i < 10; i++) {
            float x = i < 5 ? 20 : 410, y = pads.getPadInfo(padOption[i]).y;
            drawIcon(GameAssets.g_sprOption[i], x + 18, y);
            String label = i == 7 ? strOptionAccount() : OPTION_LABELS[i];
            float size = 18;
            if (GameAssets.font != null && GameAssets.font.textWidth(label, size) > 200)
                size = size * 200 / GameAssets.font.textWidth(label, size);
            drawText(label, x + 44, y, size);
            drawButton(padOption[i], values[i]);
        }
        drawButton(padOptionSensDown, "-");
        drawTextCentered("" + s.iWheelSensitivity, 690, 110, 20);
    }
}
