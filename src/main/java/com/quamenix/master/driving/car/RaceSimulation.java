/*
 * Builds a procedural road stage and runs a car-driving simulation on it one frame at a time.
 * prepareRace resets every counter and object pool and takes the stage settings from one of three
 * sources: infoOnline, a fixed setup for lap-time, taxi and championship races, or the career and
 * lab tables. It then calls addRoad to lay the road pieces and place traffic, pickups, obstacles
 * and goal areas, and finally picks the player's car and works out its engine, top-speed, grip and
 * brake values. update advances one frame: player physics, traffic or championship cars, position
 * tracking and mission counters. bCheckAccident, bCollisionCoins, bCollisionFuels,
 * bCollisionConeArrows, updateTaxi and bCompleteMission are called separately and are not called
 * from update. All of these share the roads array, indexed by piece number, and fixed-size object
 * pools whose entries are shown or hidden rather than reallocated; in online play
 * generateOnlineStage must fill infoOnline before prepareRace reads it.
 */
package com.quamenix.master.driving.car;

import com.quamenix.master.driving.car.hud.AngleHistory;
import com.quamenix.master.driving.car.hud.CarState;
import com.quamenix.master.driving.car.hud.DriftTrail;
import com.quamenix.master.driving.car.hud.GameSession;
import com.quamenix.master.driving.car.hud.RoadSlot;
import com.quamenix.master.driving.car.hud.SignQueue;
import com.quamenix.master.driving.car.hud.StageSettings;
import com.quamenix.master.driving.car.hud.TrafficCar;
import com.quamenix.master.driving.car.hud.TrafficSlot;
import lib.engine.core.math.AngleMath;
import lib.engine.core.geom.HitRect;
import lib.engine.core.math.Vec2;

import java.util.Random;

public class RaceSimulation {

    /**
     * Mission ids stored in curstage.iMissionType and iMissionType2 (−1 means no secondary
     * mission) and returned by iGetMission2. A few places in this class compare against the raw
     * numbers instead, such as 3 and 24 in addRoad and 25 in updateAIcars, so renumbering these
     * constants means updating those literals as well.
     */
    public static final int MISSION_TIMETRIAL = 0;
    public static final int MISSION_RUSHHOUR = 1;
    public static final int MISSION_CONSTRUCTION = 2;
    public static final int MISSION_PARKING = 3;
    public static final int MISSION_BRAKE = 4;
    public static final int MISSION_CUP = 5;
    public static final int MISSION_FOG = 6;
    public static final int MISSION_DRIFT = 7;
    public static final int MISSION_FUEL = 8;
    public static final int MISSION_LANE = 9;
    public static final int MISSION_BARRICADE = 10;
    public static final int MISSION_RAIN = 11;
    public static final int MISSION_ICYROAD = 12;
    public static final int MISSION_COIN = 13;
    public static final int MISSION_SLALOM = 14;
    public static final int MISSION_CRUISE = 15;
    public static final int MISSION_ALIGNMENT = 16;
    public static final int MISSION_CAMERA = 17;
    public static final int MISSION_SPEED = 18;
    public static final int MISSION_DELIVERY = 19;
    public static final int MISSION_BUS = 20;
    public static final int MISSION_BONUS = 21;
    public static final int MISSION_SCHOOLZONE = 22;
    public static final int MISSION_TEST = 23;
    public static final int MISSION_SIGNAL = 24;
    public static final int MISSION_FIRETRUCK = 25;
    /**
     * Gear ids held in player.iGear. GEAR_R makes update use a direction sign of −1, so engine
     * force, inertia and steering all flip. bCompleteMission accepts a parking stop only in
     * GEAR_P.
     */
    static final int GEAR_P = 0;
    static final int GEAR_R = 1;
    static final int GEAR_N = 2;
    static final int GEAR_D = 3;
    /**
     * Race types stored in g_iRaceType. addRoad tests championship with the literal 5 and not with
     * RACE_CHAMPIONSHIP, so the two must keep the same value.
     */
    static final int RACE_CAREER = 0;
    static final int RACE_LAB = 1;
    static final int RACE_LAPTIME = 2;
    static final int RACE_ONLINE = 3;
    static final int RACE_TAXI = 4;
    static final int RACE_CHAMPIONSHIP = 5;
    /**
     * Some traffic placements draw the car model with nextInt(DEF_MAX_PLAYER_CAR), giving 0 to 19,
     * and others with nextInt(21), giving 0 to 20. The championship grid uses the slot number
     * directly. prepareRace reserves models 20 and 21 for the bus/speed and fire-truck missions.
     */
    public static final int DEF_MAX_PLAYER_CAR = 20;
    private static final int DEF_MAX_AICAR = 20;
    private static final int DEF_MAX_BARRICADES = 60;
    static final int DEF_MAX_PASSENGERS = 40;
    /**
     * Countdown length in seconds. Until g_fTravelTime reaches it, update forces both pedals down
     * and fuel does not drain. Championship cars start once it has passed and traffic starts 3
     * seconds later. Lap split times are measured from this point.
     */
    static final int START_TIME = 7;
    /**
     * Size of the road pool. addRoad lays iRoadLength + 25 pieces, so any stage length above 645
     * would index past the pool. The taxi length of 640 uses 665 pieces.
     */
    static final int DEF_MAX_ROADS = 670;
    static final int DEF_MAX_SITES = 50;
    static final int DEF_MAX_COINS = 200;
    static final int DEF_MAX_FUELS = 30;
    static final int DEF_MAX_LANES = 120;
    static final int DEF_MAX_ICES = 60;
    static final int DEF_MAX_CONES = 50;
    /**
     * Defaults to 19 and nothing in this class changes it.
     */
    float g_fCameraHeight = 19;
    boolean g_bOnlineMode = false;
    float fPosRankGauge;
    float fTimeBusStopped;
    float g_fAppTime;
    boolean g_bInParkingLot;
    float g_fBrakeTime;
    /**
     * Fuel shown on the gauge. Each driving frame it moves toward g_fGas by (g_fGas − gauge)·3·dt,
     * so the needle lags the real level.
     */
    float g_fGasGauge;
    boolean g_bBombPowerOn;
    float g_fWaterRed;
    float g_fTravelTime;
    int g_iSky;
    int g_iRaceType;
    int g_iTheme;
    float g_fCameraShift;
    float g_fCoinGauge;
    float g_fDriftDistance;
    int iPassengers;
    int iTaxiFare;
    /**
     * With g_iRoadObjMin, the lowest and highest iObj among visible road pieces after addRoad.
     * They start at 55 and 0, so with no visible piece they stay at those values.
     */
    int g_iRoadObjMax;
    int g_iRoadObjMin;
    float g_fTravelDistance;
    boolean g_bDrift;
    int iCurPassenger;
    float g_fSpeedMax;
    private float g_fSpeedLast;
    float g_fSpeed;
    int iBlinkerBonus;
    /**
     * Starts at 100 in prepareRace. update lowers it when sideways slip passes a threshold that
     * itself depends on the current value, and g_fWaterRed follows it at rate 1.2 per second.
     */
    float g_fWater;
    /**
     * Fuel level from 0 to 1, starting full. Fuel pickups add 0.27, capped at 1. While a fuel
     * mission is driving it drains with speed, and it is held no lower than −0.01. Once it is
     * negative the engine is cut and a drag force is added.
     */
    float g_fGas;
    int g_iStage;
    /**
     * Counted in checkMyPosition each time the player enters a piece numbered 4k+1 fast enough and
     * the heading changed by more than 49° over the previous four pieces.
     */
    int iPerfectTurn;
    /**
     * Near misses: counted once per car, barricade, cone or construction site when the player's
     * enlarged rectangle first touches it and then leaves it without a real collision.
     */
    int g_iNearMiss;
    int iCurTaxiFare;
    float g_fLanesTouched;
    int iConesCollected;
    int g_iCarMode = 0;
    int iBusStopped;
    int iBusStopRoadID;
    int iCoinsCollected;
    float g_fRPMGauge;
    boolean g_bEngineStarted;
    int g_iSignalState;
    float g_fRPM;
    int iTaxiMeter;
    private int iCurTaxiMeter;
    private int iHornIndex;
    /**
     * Settings of the stage being played. prepareRace overwrites its fields on every call.
     * addRoad, update and the mission checks read its mission types, road length and sub-info.
     */
    final StageSettings curstage;
    boolean g_bMirrorBack, g_bMirrorLeft, g_bMirrorRight;
    /**
     * General-purpose generator for secondary missions, online stage choice, passenger
     * destinations, sky and engine shake. It is never reseeded, so its draws differ every run.
     */
    private final Random rand;
    /**
     * Seeded from iSeedList by map id at the start of addRoad, so a map id always produces the
     * same sequence of random piece types.
     */
    private final Random randMap;
    /**
     * Seeded with curstage.iRandomSeed at the start of addRoad. It drives the placement of
     * traffic, pickups and obstacles, so a given seed repeats the same layout on the same map.
     */
    private final Random randMisc;
    private final Vec2 CarMoveDirection;
    /**
     * One fixed seed for each of the 24 map ids, 0 to 23. addRoad indexes it with curstage.iMapID,
     * so map ids must stay below 24.
     */
    private final int[] iSeedList;
    private final Vec2 Fengine;
    private final Vec2 CarDirection;
    private final Vec2 vecDrift;
    /**
     * Top speed and acceleration scale for ordinary traffic, set in prepareRace from the road
     * length and kept between 15 and 25 (20 for taxi races).
     */
    private int iAICarMaxSpeed;
    /**
     * Finish-line rectangle across the road at piece iRoadLength + 7. bCompleteMission tests it,
     * and it is hidden when the stage ends in a parking lot.
     */
    final RoadSlot checker;
    /**
     * Target rectangle for parking, signal, bus and taxi stops. The no-argument bInParkingLot
     * tests it, and a hidden lot always reads as not inside.
     */
    final RoadSlot lot;
    /**
     * Lap-time split times in hundredths of a second after the countdown, one for every 20 pieces
     * of the 320-piece course, so 16 slots.
     */
    final int[] iRecords;
    /**
     * Number of championship cars the player has passed, from 0 to 19, stepped by at most one per
     * frame in updateChampionship. fPosRankGauge follows it smoothly.
     */
    int iPosRank;
    /**
     * These four driving values are derived from the car's abilities at the end of prepareRace and
     * stay fixed for the race, except that rain scales the drift value by 0.65.
     */
    private float g_fPowerMaxSpeed;
    private float g_fPowerEngine;
    private float g_fPowerDrift;
    private float g_fPowerBrake;
    int g_iDrivingTestStep;
    int iSpeedCameraRoadID;

    /**
     * Creates every pool and its entries once. Races then reuse the same objects: prepareRace
     * hides them and addRoad sets again only those it places. CareerTable.Init runs first so that
     * prepareRace can read the career and lab stage tables.
     */
    RaceSimulation() {
        CareerTable.Init();

        curstage = new StageSettings();
        rand = new Random();
        randMap = new Random();
        randMisc = new Random();
        player = new CarState();
        opponent = new CarState();
        iSeedList = new int[24];
        aicars = new TrafficCar[DEF_MAX_AICAR];
        roads = new RoadPiece[DEF_MAX_ROADS];
        coins = new RoadSlot[DEF_MAX_COINS];
        fuels = new RoadSlot[DEF_MAX_FUELS];
        lanes = new RoadSlot[DEF_MAX_LANES];
        ices = new RoadSlot[DEF_MAX_ICES];
        constructionSites = new TrafficSlot[DEF_MAX_SITES];
        barricades = new TrafficSlot[DEF_MAX_BARRICADES];
        cones = new TrafficSlot[DEF_MAX_CONES];
        coneArrows = new TrafficSlot[DEF_MAX_CONES];
        passengers = new TrafficSlot[DEF_MAX_PASSENGERS];
        Fengine = new Vec2();
        CarDirection = new Vec2();
        CarMoveDirection = new Vec2();
        vecDrift = new Vec2();
        vecInertia = new Vec2();
        checker = new RoadSlot();
        lot = new RoadSlot();
        anglelist = new AngleHistory();
        driftlist = new DriftTrail();
        signlist = new SignQueue();
        iRecords = new int[16];


        // Every slot is filled here, so later code can read any pool entry without a null check.
        for (int i1 = 0; i1 < DEF_MAX_ROADS; i1++)
            roads[i1] = new RoadPiece();

        for (int i1 = 0; i1 < DEF_MAX_AICAR; i1++)
            aicars[i1] = new TrafficCar();

        for (int i1 = 0; i1 < DEF_MAX_COINS; i1++)
            coins[i1] = new RoadSlot();

        for (int i1 = 0; i1 < DEF_MAX_ICES; i1++)
            ices[i1] = new RoadSlot();

        for (int i1 = 0; i1 < DEF_MAX_FUELS; i1++)
            fuels[i1] = new RoadSlot();

        for (int i1 = 0; i1 < DEF_MAX_LANES; i1++)
            lanes[i1] = new RoadSlot();

        for (int i1 = 0; i1 < DEF_MAX_SITES; i1++)
            constructionSites[i1] = new TrafficSlot();

        for (int i1 = 0; i1 < DEF_MAX_BARRICADES; i1++)
            barricades[i1] = new TrafficSlot();

        for (int i1 = 0; i1 < DEF_MAX_PASSENGERS; i1++)
            passengers[i1] = new TrafficSlot();

        for (int i1 = 0; i1 < DEF_MAX_CONES; i1++) {
            cones[i1] = new TrafficSlot();
            coneArrows[i1] = new TrafficSlot();
        }

        infoOnline = new GameSession();

        g_bMirrorBack = false;
        g_bMirrorLeft = false;
        g_bMirrorRight = false;

        // Fixed seeds, one per map id, used by addRoad to reseed randMap.
        iSeedList[0] = 6403;
        iSeedList[1] = 4027;
        iSeedList[2] = 3867;
        iSeedList[3] = 3828;
        iSeedList[4] = 7489;
        iSeedList[5] = 3234;
        iSeedList[6] = 9795;
        iSeedList[7] = 2000;
        iSeedList[8] = 7516;
        iSeedList[9] = 7021;
        iSeedList[10] = 4282;
        iSeedList[11] = 9376;
        iSeedList[12] = 9258;
        iSeedList[13] = 1328;
        iSeedList[14] = 7489;
        iSeedList[15] = 7424;
        iSeedList[16] = 6822;
        iSeedList[17] = 52;
        iSeedList[18] = 4584;
        iSeedList[19] = 9971;
        iSeedList[20] = 2561;
        iSeedList[21] = 5036;
        iSeedList[22] = 5983;
        iSeedList[23] = 1549;
    }

    /**
     * Lays the road and everything on it for curstage. The first pass picks a type for each piece
     * and chains the pieces end to end from heading 150. Then traffic, mission objects, taxi
     * passengers, the finish line or parking lot, bus stop, speed camera and barricades are placed
     * by piece number, each at the piece's start point moved sideways along heading + 90°. It
     * relies on prepareRace having cleared every pool and set g_iTheme and g_iRaceType beforehand.
     */
    private void addRoad() {
        // randMap depends only on the map id, so piece types repeat for a map. randMisc depends on
        // the per-race seed, so object placement changes with it.
        randMap.setSeed(iSeedList[curstage.iMapID]);
        randMisc.setSeed(curstage.iRandomSeed);

        // The first value is drawn and thrown away, so every later piece-type choice depends on
        // this draw. Removing it would change every map.
        randMap.nextInt();
        lot.bVisible = false;
        // Pieces 0 to 4 are type 0, and each turns the heading by −30°, so the start goes from 150
        // to 150 − 5·30 = 0 and the straight from piece 5 onward runs at heading 0.
        int heading = 150;
        int i = 0;
        float pieceX = 0.0F;
        float pieceY = 0.0F;
        // Pieces past iRoadLength are run-out after the finish; finish objects sit at iRoadLength
        // + 6, + 7 and + 12.
        for (; i < curstage.iRoadLength + 25; i++) {
            int type;
            // Type rules by index: 0 to 4 curve, 5 to 16 straight, 17 a random curve of type 1 or
            // 5, 18 and 19 copy piece 17, 20 and 21 straight, then random pieces up to iRoadLength
            // − 2, then straights, and the last four are type 0 again.
            if (i < 5)
                type = 0;
            else if (i < 17)
                type = 3;
            else if (i < 18) {
                if (randMap.nextInt(2) == 0) {
                    type = 1;
                } else {
                    type = 5;
                }
            } else if (i < 20)
                type = roads[17].iType;
            else if (i < 22)
                type = 3;
            else if (i < curstage.iRoadLength - 1) {
                // Odd pieces copy the previous type, so every random curve spans two pieces. Even
                // pieces are straight with probability 1/2; otherwise themes 2 and 3 draw from
                // types 1 to 5 and other themes from types 0 to 6, which adds the two sharpest
                // curves.
                if (i % 2 == 1) {
                    type = roads[i - 1].iType;
                } else if (randMap.nextInt(2) == 1)
                    type = 3;
                else if (g_iTheme == 2 || g_iTheme == 3)
                    type = randMap.nextInt(5) + 1;
                else
                    type = randMap.nextInt(7);

                // For themes 0 and 1 every 40-piece window forces pieces 40j+34 to 40j+46
                // straight, except 40j+40, which becomes a 90° corner (type 7 or 8). The turn
                // direction alternates with j and flips with the map id's parity. Example: j = 1
                // covers pieces 74 to 86 with the corner at 80.
                if (g_iTheme == 0 || g_iTheme == 1) {
                    int j = 0;
                    do {
                        if (j >= 25)
                            break;
                        if (i > j * 40 + 33 && i < j * 40 + 47)
                            if (i == j * 40 + 40) {
                                if ((curstage.iMapID % 2) == (j % 2)) {
                                    type = 7;
                                } else {
                                    type = 8;
                                }
                            } else
                                type = 3;
                        j++;
                    } while (true);
                }
            } else {
                if (i >= curstage.iRoadLength + 21)
                    type = 0;
                else
                    type = 3;
            }
            // Signal mission: pieces 52 to 84 are straight except 60 and 80, which become type 10,
            // a straight of double length (24 instead of 12).
            if (curstage.iMissionType == MISSION_SIGNAL && i > 51 && i < 50 + 30 + 5)
                if (i < 50 + 6 + 4 || (i != 50 + 6 + 4 && (i < 50 + 30 || i != 50 + 30)))
                    type = 3;
                else
                    type = 10;
            // School zone: pieces 22 to 29 straight, 30 type 10, 31 to 37 type 9 (laid out like a
            // straight), 38 type 10, 39 and 40 straight.
            if (curstage.iMissionType == MISSION_SCHOOLZONE && i > 21 && i < 21 + 20) {
                if (i < 21 + 8 + 1) {
                    type = 3;
                } else if (i < 21 + 8 + 1 + 1) {
                    type = 10;
                } else if (i < 21 + 8 + 1 + 8) {
                    type = 9;
                } else if (i < 21 + 8 + 1 + 9) {
                    type = 10;
                } else {
                    type = 3;
                }
            }

            // Driving test: pieces 22 to 28 straight, 29 to 32 type 1 (four turns of −20° for −80°
            // in all), then 33 to 49 straight.
            if (curstage.iMissionType == MISSION_TEST && i > 21 && i < 21 + 29) {
                if (i < 21 + 8) {
                    type = 3;
                } else if (i < 21 + 12) {
                    type = 1;
                } else {
                    type = 3;
                }
            }

            // The piece receives its start point and entry heading before the switch below moves
            // them on to where the next piece begins.
            roads[i].set(i, type, g_iTheme, pieceX, pieceY, heading);
            // advance the end point along the piece and turn the heading by its curve
            switch (type) {
                // Each curve turns half its total, steps along the halved heading by its own fixed
                // length, then turns the other half. Totals: type 0 −30°, 1 −20°, 2 −10°, 4 +10°,
                // 5 +20°, 6 +30°, 7 −90°, 8 +90°. Heading 0 moves toward −y and heading 90 toward
                // +x.
                case 0:
                    heading -= 15;
                    pieceX += AngleMath.sin(heading) * 11.837133F;
                    pieceY -= AngleMath.cos(heading) * 11.837133F;
                    heading -= 15;
                    break;

                case 1:
                    heading -= 10;
                    pieceX += AngleMath.sin(heading) * 10.832873F;
                    pieceY -= AngleMath.cos(heading) * 10.832873F;
                    heading -= 10;
                    break;

                case 2:
                    heading -= 5;
                    pieceX += AngleMath.sin(heading) * 11.281729F;
                    pieceY -= AngleMath.cos(heading) * 11.281729F;
                    heading -= 5;
                    break;

                case 4:
                    heading += 5;
                    pieceX += AngleMath.sin(heading) * 11.281729F;
                    pieceY -= AngleMath.cos(heading) * 11.281729F;
                    heading += 5;
                    break;

                case 5:
                    heading += 10;
                    pieceX += AngleMath.sin(heading) * 10.832873F;
                    pieceY -= AngleMath.cos(heading) * 10.832873F;
                    heading += 10;
                    break;

                case 6:
                    heading += 15;
                    pieceX += AngleMath.sin(heading) * 11.837133F;
                    pieceY -= AngleMath.cos(heading) * 11.837133F;
                    heading += 15;
                    break;

                // Types 3 and 9 are straights 12 long that keep the heading.
                case 3:
                case 9:
                    pieceX += 12F * AngleMath.sin(heading);
                    pieceY -= 12F * AngleMath.cos(heading);
                    break;

                // Types 7 and 8 are the 90° corners. insertBarricade later walls them off, and
                // several placement loops skip them.
                case 7:
                    heading -= 45;
                    pieceX += AngleMath.sin(heading) * 18.38477F;
                    pieceY -= AngleMath.cos(heading) * 18.38477F;
                    heading -= 45;
                    break;

                case 8:
                    heading += 45;
                    pieceX += AngleMath.sin(heading) * 18.38477F;
                    pieceY -= AngleMath.cos(heading) * 18.38477F;
                    heading += 45;
                    break;

                // Type 10 is a straight 24 long that keeps the heading.
                case 10:
                    pieceX += 24F * AngleMath.sin(heading);
                    pieceY -= 24F * AngleMath.cos(heading);
                    break;
            }


            // Brings the heading back into 0 to 360 (360 itself stays). Each piece turns at most
            // 90°, so a single pass of either loop is enough.
            for (; heading > 360; heading -= 360) ;
            for (; heading < 0; heading += 360) ;
        }

        // Championship grid: 19 cars on every fourth piece from 13 to 85, ahead of the player's
        // start on piece 7, set straight on the piece with no sideways offset. Because slot never
        // reaches 20 the model id equals the slot, and slot 19 is left empty.
        if (g_iRaceType == 5) {
            int piece = 9;
            for (int slot = 0; slot < 19; slot++) {
                piece += 4;
                aicars[slot].set(slot >= DEF_MAX_PLAYER_CAR ? 19 : slot, roads[piece].x, roads[piece].y, roads[piece].angle,
                        piece);
            }
        } else if (curstage.iMissionType == MISSION_FIRETRUCK) {
            // Fire-truck mission: a car every second piece from 22, stopping 40 pieces before the
            // end, with odd slots 4 units to one side and even slots 4 to the other, and random
            // models 0 to 19.
            for (int piece = 20, slot = 0; slot < DEF_MAX_AICAR; slot++) {
                if ((piece = piece + 2) > curstage.iRoadLength - 40)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                // Example: slot 0 gives 1, then (1 − 2)·4 = −4; slot 1 gives 3, then +4.
                int offset = slot % 2 != 0 ? 3 : 1;
                offset -= 2;
                offset *= 4;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                aicars[slot].set(randMisc.nextInt(DEF_MAX_PLAYER_CAR), x, y, roads[piece].angle, piece);
            }

        } else if (curstage.iMissionType == MISSION_RUSHHOUR
                || curstage.iMissionType2 == MISSION_RUSHHOUR) {
            // Rush hour: a car every third piece from 24 up to iRoadLength − 20. The side flips on
            // every car (offset (side − 0.5)·8 = ±4), so traffic alternates sides strictly; only
            // the first side is random.
            int lastSide = randMisc.nextInt(2);
            for (int piece = 21, slot = 0; slot < DEF_MAX_AICAR; slot++) {
                if ((piece = piece + 3) > curstage.iRoadLength - 20)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                int side;
                if (lastSide != 0)
                    side = 0;
                else
                    side = 1;
                lastSide = side;
                float offset = side - 0.5F;
                offset *= 8F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                aicars[slot].set(randMisc.nextInt(21), x, y, roads[piece].angle, piece);
            }

        } else if (curstage.iMissionType != MISSION_SLALOM
                && curstage.iMissionType != MISSION_PARKING
                && curstage.iMissionType != MISSION_TIMETRIAL
                && curstage.iMissionType != MISSION_TEST
                && curstage.iMissionType != MISSION_SIGNAL
                && curstage.iMissionType != MISSION_CONSTRUCTION
                && curstage.iMissionType != MISSION_BONUS
                && curstage.iMissionType != MISSION_SCHOOLZONE
                && curstage.iMissionType != MISSION_BARRICADE
                && curstage.iMissionType2 != MISSION_SLALOM
                && curstage.iMissionType2 != MISSION_PARKING
                && curstage.iMissionType2 != MISSION_TIMETRIAL
                && curstage.iMissionType2 != MISSION_TEST
                && curstage.iMissionType2 != MISSION_SIGNAL
                && curstage.iMissionType2 != MISSION_CONSTRUCTION
                && curstage.iMissionType2 != MISSION_BONUS
                && curstage.iMissionType2 != MISSION_SCHOOLZONE
                && curstage.iMissionType2 != MISSION_BARRICADE
                && g_iRaceType != RACE_LAPTIME) {
            // Ordinary traffic, skipped for the missions listed above and in lap-time races. Gaps
            // of 3 to 7 pieces from piece 19, a random side at ±4, and up to 20 cars before
            // iRoadLength − 20.
            for (int piece = 19, slot = 0; slot < DEF_MAX_AICAR; slot++) {
                if ((piece = piece + (randMisc.nextInt(5) + 3)) > curstage.iRoadLength - 20)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                float offset = randMisc.nextInt(2) - 0.5F;
                offset *= 8F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;

                aicars[slot].set(randMisc.nextInt(21), x, y, roads[piece].angle, piece);
            }
        }

        // Fuel cans every 5 to 9 pieces (25 to 49 in taxi races) from piece 8, in a random lane at
        // −4, 0 or +4, and pushed 5 units along the road.
        if (curstage.iMissionType == MISSION_FUEL
                || curstage.iMissionType2 == MISSION_FUEL) {
            int piece = 8;
            for (int slot = 0; slot < DEF_MAX_FUELS; slot++) {
                piece += g_iRaceType != RACE_TAXI ? randMisc.nextInt(5) + 5 : randMisc.nextInt(25) + 25;
                if (piece > curstage.iRoadLength + 1)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                // nextInt(3) gives 0, 1 or 2, so the offset is (value − 1)·4: −4, 0 or +4, the
                // three lanes used throughout this method.
                float offset = randMisc.nextInt(3) + 1 - 2F;
                offset *= 4F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                x += 5F * AngleMath.sin(roads[piece].angle);
                y -= 5F * AngleMath.cos(roads[piece].angle);
                fuels[slot].set(piece, x, y, 0.0F, 0.8F, 0.8F);
            }
        }
        // Ice patches (3.6 by 3.6) every 2 to 4 pieces in random lanes. update halves grip while
        // the player touches one.
        if (curstage.iMissionType == MISSION_ICYROAD
                || curstage.iMissionType2 == MISSION_ICYROAD) {
            int piece = 8;
            for (int slot = 0; slot < DEF_MAX_ICES; slot++) {
                piece += randMisc.nextInt(3) + 2;
                if (piece > curstage.iRoadLength + 2)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                float offset = randMisc.nextInt(3) + 1 - 2F;
                offset *= 4F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                ices[slot].set(piece, x, y, 0.0F, 3.6F, 3.6F);
            }
        }
        // Construction sites every 3 to 7 pieces. A site that lands on or just after a 90° corner
        // is skipped, and the skipped slot stays empty because the loop counter still advances.
        if (curstage.iMissionType == MISSION_CONSTRUCTION
                || curstage.iMissionType2 == MISSION_CONSTRUCTION) {
            int piece = 8;
            int lane = 1;
            for (int slot = 0; slot < DEF_MAX_SITES; slot++) {
                piece += randMisc.nextInt(5) + 3;
                if (roads[piece].iType == 7 || roads[piece].iType == 8)
                    continue;
                if (roads[piece - 1].iType == 7 || roads[piece - 1].iType == 8)
                    continue;
                if (roads[piece - 2].iType == 7 || roads[piece - 2].iType == 8)
                    continue;
                if (piece > curstage.iRoadLength)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                // Adding 1 or 2 modulo 3 always moves to a different lane. Example: from lane 1,
                // adding 2 gives lane 0, at offset (0 − 1)·4 = −4.
                lane = (lane + (randMisc.nextInt(2) + 1)) % 3;
                float offset = lane - 1F;
                offset *= 4F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                constructionSites[slot].set(piece, x, y, roads[piece].rectangle, 1.3F, 2.9F);
            }

        } else if (curstage.iMissionType == MISSION_LANE
                || curstage.iMissionType2 == MISSION_LANE) {
            // Lane strips on consecutive pieces. Each seventh slot (slot % 7 == 6) switches to
            // another lane after a gap of four extra pieces, so after the first run of six, each
            // lane holds seven strips. A strip that lands on a 90° corner moves three pieces on.
            int piece = 8;
            int lane = 1;
            for (int slot = 0; slot < DEF_MAX_LANES; slot++) {
                piece++;
                int runStep = slot % 7;
                if (runStep == 7 - 1) {
                    lane = (lane + (randMisc.nextInt(2) + 1)) % 3;
                    piece += 4;
                }
                if (roads[piece].iType == 7 || roads[piece].iType == 8)
                    piece += 3;
                // Past the road end a run may still finish: the loop stops only at a lane change
                // (runStep = 6) or beyond iRoadLength + 6.
                if (piece > curstage.iRoadLength && runStep > 5 || piece > curstage.iRoadLength + 6)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                float offset = lane - 1F;
                offset *= 4F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                lanes[slot].set(piece, x, y, roads[piece].rectangle, 2.0F, 6F);
            }

        } else if (curstage.iMissionType == MISSION_BONUS || curstage.iMissionType2 == MISSION_BONUS) {
            // Bonus coins: two per piece, the second half a piece further along, so each step uses
            // coins 2·step and 2·step + 1. The 100 steps therefore fit exactly into the 200 slots.
            // Every fifth step changes lane and skips four pieces.
            int piece = 8;
            int lane = 1;
            for (int step = 0; step < 100; step++) {
                piece++;
                if (step % 5 == 5 - 1) {
                    lane = (lane + (randMisc.nextInt(2) + 1)) % 3;
                    piece += 4;
                }
                if (piece > curstage.iRoadLength + 1)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                float offset = lane - 1F;
                offset *= 4F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                coins[step * 2].set(piece, x, y, 0.0F, 0.75F, 0.75F);
                x = x + roads[piece].fLength * 0.5F * AngleMath.sin(roads[piece].rectangle);
                y = y - roads[piece].fLength * 0.5F * AngleMath.cos(roads[piece].rectangle);
                coins[step * 2 + 1].set(piece, x, y, 0.0F, 0.75F, 0.75F);
            }

        } else if (curstage.iMissionType == MISSION_SLALOM || curstage.iMissionType2 == MISSION_SLALOM) {
            // Slalom: one cone on the centre line every third piece from 11, skipping corners (the
            // skipped slot stays empty), with an arrow marker 4.5 units to alternating sides of
            // each cone.
            int arrowSide = randMisc.nextInt(2);
            int slot = 0;
            int piece = 8;
            for (; slot < DEF_MAX_CONES; slot++) {
                piece += 3;
                if (roads[piece].iType == 7 || roads[piece].iType == 8)
                    continue;
                if (roads[piece - 1].iType == 7 || roads[piece - 1].iType == 8)
                    continue;
                if (piece > curstage.iRoadLength)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                cones[slot].set(piece, x, y, roads[piece].rectangle, 0.25F, 0.25F);
                // arrows alternate sides of the cone line
                arrowSide = 1 - arrowSide;
                float offset = arrowSide - 0.5F;
                offset *= 9F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                coneArrows[slot].set(piece, x, y, roads[piece].rectangle, 3.0F, 0.5F);
            }
            // Cones needed to open the end barricade: two fewer than the slots used. Example: the
            // loop stops at slot 20, so 18 are needed.
            curstage.iMissionSubInfo = slot - 2;

        } else if (curstage.iMissionType == MISSION_BARRICADE || curstage.iMissionType2 == MISSION_BARRICADE) {
            // Starts at slot 2 because slots 0 and 1 are the start and end barricades set below.
            int piece = 8;
            for (int slot = 2; slot < DEF_MAX_BARRICADES; slot++) {
                piece += randMisc.nextInt(4) + 4;
                // move on until the surrounding pieces are free of sharp turns
                while (true) {
                    piece++;
                    if (roads[piece - 3].iType == 7 || roads[piece - 3].iType == 8 || roads[piece - 3].iType == 0 || roads[piece - 3].iType == 6)
                        continue;
                    if (roads[piece - 2].iType == 7 || roads[piece - 2].iType == 8 || roads[piece - 2].iType == 0 || roads[piece - 2].iType == 6)
                        continue;
                    if (roads[piece - 1].iType == 7 || roads[piece - 1].iType == 8 || roads[piece - 1].iType == 0 || roads[piece - 1].iType == 6)
                        continue;
                    if (roads[piece].iType == 7 || roads[piece].iType == 8)
                        continue;
                    if (roads[piece + 1].iType == 7 || roads[piece + 1].iType == 8)
                        continue;
                    break;
                }

                if (piece > curstage.iRoadLength)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                // Even slots get +4 and odd slots −4, so barricades alternate sides and leave a
                // gap to weave through.
                float offset = (slot % 2 == 0 ? 3 : 1) - 2F;
                offset *= 4F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                barricades[slot].set(piece, x, y, roads[piece].angle, 5.6F, 0.3F);
            }

        } else if (curstage.iMissionType == MISSION_COIN || curstage.iMissionType2 == MISSION_COIN) {
            // Coin mission: coins are close together, every 1 to 3 pieces in random lanes, up to
            // 200 coins.
            int piece = 8;
            for (int slot = 0; slot < DEF_MAX_COINS; slot++) {
                piece += randMisc.nextInt(3) + 1;
                if (piece > curstage.iRoadLength + 1)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                float offset = randMisc.nextInt(3) + 1 - 2F;
                offset *= 4F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                coins[slot].set(piece, x, y, 0.0F, 0.75F, 0.75F);
            }

        } else if (curstage.iMissionType != MISSION_FIRETRUCK && curstage.iMissionType != MISSION_SCHOOLZONE
                && curstage.iMissionType != MISSION_TEST && curstage.iMissionType != MISSION_SIGNAL
                && curstage.iMissionType != MISSION_BUS && g_iRaceType != RACE_LAPTIME) {
            // Ordinary coins: every 3 to 6 pieces in random lanes, for any stage without one of
            // the object missions above and not of the listed types or a lap-time race.
            int piece = 8;
            for (int slot = 0; slot < DEF_MAX_COINS; slot++) {
                piece += randMisc.nextInt(4) + 3;
                if (piece > curstage.iRoadLength + 1)
                    break;
                float x = roads[piece].x;
                float y = roads[piece].y;
                float offset = randMisc.nextInt(3) + 1 - 2F;
                offset *= 4F;
                x += AngleMath.sin(roads[piece].angle + 90F) * offset;
                y -= AngleMath.cos(roads[piece].angle + 90F) * offset;
                coins[slot].set(piece, x, y, 0.0F, 0.75F, 0.75F);
            }

        }
        if (g_iRaceType == RACE_TAXI) {
            // Taxi passengers: after a gap of 10 to 19 pieces, the spot moves on until it ends a
            // run of six straights (piece − 4 to piece + 1). The passenger stands 8 units to the
            // side, and none are placed within 80 pieces of the end.
            int piece = 8;
            // At most 40 passengers; the walk stops once the next straight spot lies within 80
            // pieces of the end.
            for (int slot = 0; slot < DEF_MAX_PASSENGERS; slot++) {
                piece += randMisc.nextInt(10) + 10;
                // passengers wait on a straight stretch
                do {
                    piece++;
                } while (roads[piece - 4].iType != 3 || roads[piece - 3].iType != 3 || roads[piece - 2].iType != 3
                        || roads[piece - 1].iType != 3 || roads[piece].iType != 3 || roads[piece + 1].iType != 3);
                if (piece > curstage.iRoadLength - 80)
                    break;
                passengers[slot].set(piece, roads[piece].x + 8F * AngleMath.sin(roads[piece].angle + 90F),
                        roads[piece].y - 8F * AngleMath.cos(roads[piece].angle + 90F), roads[piece].angle, 2.0F, 4.8F);
            }

        }
        // Parking (3) or signal (24) stages end in a parking spot at piece iRoadLength + 7 instead
        // of a finish line. The spot stands 8 units to the side and is 2.0 by 3.8.
        if (curstage.iMissionType == 3
                || curstage.iMissionType2 == 3
                || curstage.iMissionType == 24) {
            checker.bVisible = false;
            lot.set(curstage.iRoadLength + 7,
                    roads[curstage.iRoadLength + 7].x + 8F * AngleMath.sin(roads[curstage.iRoadLength + 7].angle + 90F),
                    roads[curstage.iRoadLength + 7].y - 8F * AngleMath.cos(roads[curstage.iRoadLength + 7].angle + 90F),
                    roads[curstage.iRoadLength + 7].angle, 2.0F, 3.8F);
            if (curstage.iMissionType == 3 || curstage.iMissionType2 == 3) {
                // Gap between parked cars, 7.5 − 0.02·length clamped to 4.8 … 6.5. Example: length
                // 100 gives 5.5; 50 gives 6.5; 150 gives 4.5, raised to 4.8.
                float spacing = 7.5F - curstage.iRoadLength * 0.02F;
                if (spacing > 6.5F)
                    spacing = 6.5F;
                if (spacing < 4.8F)
                    spacing = 4.8F;
                // Slots 0, 1, 3 and 4 get parked cars at −2, −1, +1 and +2 gaps along the spot's
                // heading. Index 2 is skipped, so the free space is the spot itself. bParked keeps
                // them out of near-miss scoring.
                for (int i8 = 0; i8 < 5; i8++) {
                    if (i8 == 5 / 2)
                        continue;
                    aicars[i8].set(randMisc.nextInt(DEF_MAX_PLAYER_CAR), lot.rec.center.x + (i8 - 2) * spacing * AngleMath.sin(lot.rec.angle),
                            lot.rec.center.y - (i8 - 2) * spacing * AngleMath.cos(lot.rec.angle), lot.rec.angle, curstage.iRoadLength + 7);
                    aicars[i8].bParked = true;
                }
            }
        } else {
            // Other stages end at a finish rectangle 10 wide across piece iRoadLength + 7.
            checker.set(curstage.iRoadLength + 7, roads[curstage.iRoadLength + 7].x,
                    roads[curstage.iRoadLength + 7].y, roads[curstage.iRoadLength + 7].angle, 10F, 0.5F);
        }

        // The first bus stop is placed here; locateNewBusStop moves it on according to
        // iBusStopped.
        if (curstage.iMissionType == MISSION_BUS) {
            locateNewBusStop();
        }

        // Speed camera: starts at a random piece from 30 to iRoadLength − 31, then moves on to the
        // first piece that ends four straights. If none is found before iRoadLength − 10, it takes
        // the piece where the search stopped.
        if ((curstage.iMissionType == MISSION_CAMERA
                || curstage.iMissionType2 == MISSION_CAMERA)) {
            int piece;
            // For roads shorter than 62 the start is fixed at 30, which also keeps the nextInt
            // bound above zero.
            if (curstage.iRoadLength < 62) {
                piece = 30;
            } else {
                piece = randMisc.nextInt(curstage.iRoadLength - 60) + 30;
            }
            for (int k3 = 0; k3 < curstage.iRoadLength; k3++) {
                if (++piece > curstage.iRoadLength - 10) {
                    iSpeedCameraRoadID = piece;
                    break;
                }
                if (roads[piece - 3].iType != 3 || roads[piece - 2].iType != 3 || roads[piece - 1].iType != 3
                        || roads[piece].iType != 3)
                    continue;
                iSpeedCameraRoadID = piece;
                break;
            }

        }
        // Barricade 0 closes the road across piece 6, just behind the player's start on piece 7.
        barricades[0].set(6, roads[6].x, roads[6].y, 180F, 9.6F, 0.3F);
        // Barricade 1 closes the far end, at piece + 12 for parking and signal and at + 6 for
        // drift, lane, coin and slalom. update hides it once the mission target is met.
        if (curstage.iMissionType == MISSION_PARKING
                || curstage.iMissionType2 == MISSION_PARKING
                || curstage.iMissionType == MISSION_SIGNAL) {
            barricades[1].set(curstage.iRoadLength + 12, roads[curstage.iRoadLength + 12].x, roads[curstage.iRoadLength + 12].y,
                    roads[curstage.iRoadLength + 12].angle, 9.6F, 0.3F);
        } else if (curstage.iMissionType == MISSION_DRIFT
                || curstage.iMissionType == MISSION_LANE
                || curstage.iMissionType == MISSION_COIN
                || curstage.iMissionType == MISSION_SLALOM
                || curstage.iMissionType2 == MISSION_DRIFT
                || curstage.iMissionType2 == MISSION_LANE
                || curstage.iMissionType2 == MISSION_COIN || curstage.iMissionType2 == MISSION_SLALOM) {
            barricades[1]
                    .set(curstage.iRoadLength + 6, roads[curstage.iRoadLength + 6].x, roads[curstage.iRoadLength + 6].y,
                            roads[curstage.iRoadLength + 6].angle, 9.6F, 0.3F);
        }
        // Every visible 90° corner gets two walls from insertBarricade, with the turn sign
        // matching the corner: type 7 is −90°, type 8 is +90°.
        for (int j8 = 0; j8 < DEF_MAX_ROADS; j8++)
            if (roads[j8].bVisible) {
                if (roads[j8].iType == 7)
                    insertBarricade(j8, -90);
                if (roads[j8].iType == 8)
                    insertBarricade(j8, 90);
            }


        // Starting at 55 and 0 lets the scan narrow the range to the iObj values actually present.
        g_iRoadObjMin = 55;
        g_iRoadObjMax = 0;
        for (int j8 = 0; j8 < DEF_MAX_ROADS; j8++)
            if (roads[j8].bVisible) {
                if (roads[j8].iObj < g_iRoadObjMin)
                    g_iRoadObjMin = roads[j8].iObj;
                if (roads[j8].iObj > g_iRoadObjMax)
                    g_iRoadObjMax = roads[j8].iObj;
            }

    }

    /**
     * Reports a crash when the player's rectangle overlaps a visible barricade within two pieces.
     * Otherwise it tracks near misses: the first touch of the enlarged player rectangle marks
     * bAttached, and the first later frame without that touch counts one near miss.
     */
    private boolean bCollisionBarricades() {
        TrafficSlot slot = null;
        for (int i = 0; i < DEF_MAX_BARRICADES; i++) {
            slot = barricades[i];
            if (!slot.bVisible)
                continue;

            // Only pieces from iRoad − 2 to iRoad + 2 are tested, so objects elsewhere cost only
            // the range check.
            if (slot.iRoad > player.iRoad + 2 || slot.iRoad < player.iRoad - 2)
                continue;
            if (AngleMath.overlaps(slot.rec, player.rec))
                return true;
            if (!slot.bNearMissed) {
                boolean near = AngleMath.overlaps(slot.rec, player.recFat);
                if (slot.bAttached) {
                    if (!near) {
                        slot.bNearMissed = true;
                        g_iNearMiss++;
                    }
                    continue;
                }
                if (near)
                    slot.bAttached = true;
            }
        }

        return false;
    }

    /**
     * Same crash and near-miss rules as barricades, applied to traffic. Parked cars can still be
     * hit but never count as near misses.
     */
    private boolean bCollisionCars() {
        TrafficCar car = null;
        for (int i = 0; i < DEF_MAX_AICAR; i++) {
            car = aicars[i];
            if (!car.bVisible)
                continue;

            if (car.iRoad < player.iRoad - 2 || car.iRoad > player.iRoad + 2)
                continue;
            if (AngleMath.overlaps(car.rec, player.rec))
                return true;
            // The crash test above runs first, so a car already counted as a near miss still
            // causes an accident on contact.
            if (car.bParked || car.bNearMissed)
                continue;
            boolean near = AngleMath.overlaps(car.rec, player.recFat);
            if (car.bAttached) {
                if (!near) {
                    car.bNearMissed = true;
                    g_iNearMiss++;
                }
                continue;
            }
            if (near)
                car.bAttached = true;
        }

        return false;
    }

    /**
     * Cone crash and near-miss check. It is used only for slalom stages, through bCheckAccident.
     */
    private boolean bCollisionCones() {
        TrafficSlot slot = null;
        for (int i = 0; i < DEF_MAX_CONES; i++) {
            slot = cones[i];
            if (!slot.bVisible)
                continue;

            if (slot.iRoad > player.iRoad + 2 || slot.iRoad < player.iRoad - 2)
                continue;
            if (AngleMath.overlaps(slot.rec, player.rec))
                return true;
            if (slot.bNearMissed)
                continue;
            boolean near = AngleMath.overlaps(slot.rec, player.recFat);
            if (slot.bAttached) {
                if (!near) {
                    slot.bNearMissed = true;
                    g_iNearMiss++;
                }
                continue;
            }
            if (near)
                slot.bAttached = true;
        }

        return false;
    }

    /**
     * True while the player overlaps any visible ice patch within one piece. Patches are not used
     * up.
     */
    private boolean bCollisionIces() {
        RoadSlot robj = null;
        for (int i = 0; i < DEF_MAX_ICES; i++) {
            robj = ices[i];
            if (!robj.bVisible)
                continue;

            if (robj.iRoad <= player.iRoad + 1 && robj.iRoad >= player.iRoad - 1
                    && AngleMath.overlaps(robj.rec, player.rec))
                return true;
        }

        return false;
    }

    /**
     * True while the player overlaps any visible lane strip within one piece. update turns this
     * into distance driven on strips.
     */
    private boolean bCollisionLanes() {
        RoadSlot robj = null;
        for (int i = 0; i < DEF_MAX_LANES; i++) {
            robj = lanes[i];
            if (!robj.bVisible)
                continue;

            if (robj.iRoad <= player.iRoad + 1 && robj.iRoad >= player.iRoad - 1
                    && AngleMath.overlaps(robj.rec, player.rec))
                return true;
        }

        return false;
    }

    /**
     * Crash against the road sides: the recL and recR rectangles of pieces from iRoad − 1 to iRoad
     * + 1, matched by piece id.
     */
    private boolean bCollisionRoads() {
        RoadPiece road = null;
        for (int i = 0; i < DEF_MAX_ROADS; i++) {
            road = roads[i];
            if (!road.bVisible)
                continue;

            if (road.id <= player.iRoad + 1 && road.id >= player.iRoad - 1) {
                if (AngleMath.overlaps(road.recL, player.rec))
                    return true;
                if (AngleMath.overlaps(road.recR, player.rec))
                    return true;
            }
        }

        return false;
    }

    /**
     * Construction-site crash and near-miss check, used only for construction stages.
     */
    private boolean bCollisionSites() {
        TrafficSlot slot = null;
        for (int i = 0; i < DEF_MAX_SITES; i++) {
            slot = constructionSites[i];
            if (!slot.bVisible)
                continue;

            if (slot.iRoad > player.iRoad + 2 || slot.iRoad < player.iRoad - 2)
                continue;
            if (AngleMath.overlaps(slot.rec, player.rec))
                return true;
            if (slot.bNearMissed)
                continue;
            boolean near = AngleMath.overlaps(slot.rec, player.recFat);
            if (slot.bAttached) {
                if (!near) {
                    slot.bNearMissed = true;
                    g_iNearMiss++;
                }
                continue;
            }
            if (near)
                slot.bAttached = true;
        }

        return false;
    }

    /**
     * True only when all four corners of the player's rectangle lie inside the lot. (lengthX,
     * lengthY) is the half-length axis rotated by the heading, (widthX, −widthY) the half-width one.
     */
    private boolean bInParkingLot() {
        // A hidden lot never counts, which also ends bus stops after the last one.
        if (!lot.bVisible)
            return false;

        float negSin = -AngleMath.sin(player.rec.angle);
        float cos = AngleMath.cos(player.rec.angle);
        float lengthX = player.rec.halfLength * negSin;
        float widthY = player.rec.halfWidth * negSin;
        float lengthY = player.rec.halfLength * cos;
        float widthX = player.rec.halfWidth * cos;
        if (!AngleMath.containsPoint(player.rec.center.x + lengthX - widthX, player.rec.center.y + lengthY + widthY, lot.rec))
            return false;
        if (!AngleMath.containsPoint(player.rec.center.x - lengthX + widthX, player.rec.center.y - lengthY - widthY, lot.rec))
            return false;
        if (!AngleMath.containsPoint(player.rec.center.x + lengthX + widthX, player.rec.center.y + lengthY - widthY, lot.rec))
            return false;
        return AngleMath.containsPoint(player.rec.center.x - lengthX - widthX, player.rec.center.y - lengthY + widthY, lot.rec);
    }

    /**
     * Moves each visible traffic car to the next piece once its centre is closer to that piece's
     * start than to its own, at most one piece per call. Cars past iRoadLength + 23 are hidden,
     * which keeps iRoad + 1 inside the laid pieces.
     */
    private void checkAIcarsPosition() {
        for (int i = 0; i < DEF_MAX_AICAR; i++) {
            if (!aicars[i].bVisible)
                continue;

            float carX = aicars[i].rec.center.x;
            float carY = aicars[i].rec.center.y;
            float pieceX = roads[aicars[i].iRoad].x;
            float pieceY = roads[aicars[i].iRoad].y;
            float nextX = roads[aicars[i].iRoad + 1].x;
            float nextY = roads[aicars[i].iRoad + 1].y;
            float distSq = (carX - pieceX) * (carX - pieceX) + (carY - pieceY) * (carY - pieceY);
            float nextDistSq = (carX - nextX) * (carX - nextX) + (carY - nextY) * (carY - nextY);
            if (nextDistSq < distSq) {
                aicars[i].iRoad++;
                if (aicars[i].iRoad > curstage.iRoadLength + 35 - 12)
                    aicars[i].bVisible = false;
            }
        }
    }

    /**
     * Tracks the player's piece by distance to the start points of the current, next and previous
     * pieces. It moves at most one piece per call and prefers moving forward. It reads iRoad − 1,
     * so the player must never be on piece 0; the start on piece 7 and the barricade on piece 6
     * keep that true.
     */
    private void checkMyPosition() {
        float carX = player.rec.center.x;
        float carY = player.rec.center.y;
        float pieceX = roads[player.iRoad].x;
        float pieceY = roads[player.iRoad].y;
        float nextX = roads[player.iRoad + 1].x;
        float nextY = roads[player.iRoad + 1].y;
        float prevX = roads[player.iRoad - 1].x;
        float prevY = roads[player.iRoad - 1].y;
        float distSq = (carX - pieceX) * (carX - pieceX) + (carY - pieceY) * (carY - pieceY);
        float nextDistSq = (carX - nextX) * (carX - nextX) + (carY - nextY) * (carY - nextY);
        float prevDistSq = (carX - prevX) * (carX - prevX) + (carY - prevY) * (carY - prevY);
        if (nextDistSq < distSq) {
            player.iRoad++;
            // Perfect turns are checked only when entering pieces 4k+1, and only above both 25 and
            // 1 + 70 % of the best speed so far. Example: entering piece 41 compares the headings
            // of pieces 40 and 36, wrapped to ±180°, and counts if the difference exceeds 49°.
            if (player.iRoad % 4 == 1) {
                if (g_fSpeed > 1.0F + g_fSpeedMax * 0.7F && g_fSpeed > 25F) {
                    float turn = roads[(player.iRoad / 4) * 4].angle
                            - roads[(player.iRoad / 4) * 4 - 4].angle;
                    for (; turn > 180F; turn -= 360F) ;
                    for (; turn < -180F; turn += 360F) ;
                    if (turn > 49F || turn < -49F)
                        iPerfectTurn++;
                }
            }

            // Lap-time splits: lap = iRoad − 7, and every 20 pieces up to 320 stores (time −
            // countdown)·100. Example: entering piece 27 gives lap 20 and fills iRecords[0]; piece
            // 327 fills iRecords[15].
            if (g_iRaceType == RACE_LAPTIME) {
                int lap = player.iRoad - 7;
                if (lap > 0 && lap <= 320 && lap % (320 / 16) == 0)
                    iRecords[lap / (320 / 16) - 1] = (int) ((g_fTravelTime - START_TIME) * 100F);
            }
        } else if (prevDistSq < distSq) {
            // Moving back is tested only when moving forward did not happen.
            player.iRoad--;
        }
        // How far the player is past the piece start, as a fraction of the piece length clamped to
        // ±0.5, so fRoad is a continuous position. y is subtracted because world y runs against
        // cos of the heading throughout this class.
        float fraction = ((player.rec.center.x - roads[player.iRoad].x) * AngleMath.sin(roads[player.iRoad].angle)
                - (player.rec.center.y - roads[player.iRoad].y) * AngleMath.cos(roads[player.iRoad].angle))
                / roads[player.iRoad].fLength;
        if (fraction > 0.5F)
            fraction = 0.5F;
        if (fraction < -0.5F)
            fraction = -0.5F;
        player.fRoad = player.iRoad + fraction;
    }

    /**
     * Hides traffic more than 10 pieces behind the player. Once any car is behind the player,
     * every lower slot is hidden as well. addRoad fills slots in order of increasing piece, so
     * lower slots started further back.
     */
    private void clearBehindCars() {
        for (int i = 0; i < DEF_MAX_AICAR; i++)
            if (aicars[i].bVisible) {
                if (aicars[i].iRoad < player.iRoad - 10)
                    aicars[i].bVisible = false;
                if (aicars[i].iRoad < player.iRoad)
                    for (int j = 0; j < i; j++)
                        aicars[j].bVisible = false;

            }
    }

    /**
     * Destination piece for the current passenger: 30 to 69 pieces ahead when the pickup is within
     * 100 pieces of the end, otherwise 30 to 89. It then searches up to 50 pieces further for the
     * end of six straights, stopping early once past iRoadLength − 5.
     */
    private int iFindPassengerDestination() {
        int piece;
        // Example: a pickup on piece 100 of a 640-piece road starts the search at 130 to 189.
        if (passengers[iCurPassenger].iRoad > curstage.iRoadLength - 100)
            piece = passengers[iCurPassenger].iRoad + 30 + rand.nextInt(40);
        else
            piece = passengers[iCurPassenger].iRoad + 30 + rand.nextInt(60);
        // look ahead for a straight stretch to drop the passenger
        for (int j = 0; j < 50; j++) {
            if (piece > curstage.iRoadLength - 5)
                break;
            piece++;

            if (roads[piece - 4].iType == 3 && roads[piece - 3].iType == 3 && roads[piece - 2].iType == 3
                    && roads[piece - 1].iType == 3 && roads[piece].iType == 3 && roads[piece + 1].iType == 3)
                break;
        }

        return piece;
    }

    /**
     * Secondary mission for a primary mission. With probability 1/3 there is none (−1); otherwise
     * it is drawn from its list, where remainder 0 gives the default entry. Primaries 0 and 15,
     * and those without a case, always get −1.
     */
    private int iGetMission2(int primary) {
        int k = -1;
        if (rand.nextInt(3) == 1)
            return k;

        // l % n picks an entry from a list of n; remainder 0 falls to the default entry, so each
        // of the n choices has about 1/n chance.
        int l = rand.nextInt(10000);
        switch (primary) {
            case 0:
                k = -1;
                break;

            case 1:
                switch (l % 11) {
                    case 1:
                        k = MISSION_CUP;
                        break;
                    case 2:
                        k = MISSION_FOG;
                        break;
                    case 3:
                        k = MISSION_DRIFT;
                        break;
                    case 4:
                        k = MISSION_FUEL;
                        break;
                    case 5:
                        k = MISSION_LANE;
                        break;
                    case 6:
                        k = MISSION_RAIN;
                        break;
                    case 7:
                        k = MISSION_ICYROAD;
                        break;
                    case 8:
                        k = MISSION_COIN;
                        break;
                    case 9:
                        k = MISSION_ALIGNMENT;
                        break;
                    case 10:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_BRAKE;
                        break;
                }
                break;

            case 2:
                switch (l % 9) {
                    case 1:
                        k = MISSION_BRAKE;
                        break;
                    case 2:
                        k = MISSION_CUP;
                        break;
                    case 3:
                        k = MISSION_FOG;
                        break;
                    case 4:
                        k = MISSION_DRIFT;
                        break;
                    case 5:
                        k = MISSION_RAIN;
                        break;
                    case 6:
                        k = MISSION_ICYROAD;
                        break;
                    case 7:
                        k = MISSION_ALIGNMENT;
                        break;
                    case 8:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_PARKING;
                        break;
                }
                break;

            case 3:
                switch (l % 8) {
                    case 1:
                        k = MISSION_CUP;
                        break;
                    case 2:
                        k = MISSION_FOG;
                        break;
                    case 3:
                        k = MISSION_FUEL;
                        break;
                    case 4:
                        k = MISSION_BARRICADE;
                        break;
                    case 5:
                        k = MISSION_RAIN;
                        break;
                    case 6:
                        k = MISSION_ICYROAD;
                        break;
                    case 7:
                        k = MISSION_ALIGNMENT;
                        break;
                    default:
                        k = MISSION_CONSTRUCTION;
                        break;
                }
                break;

            case 4:
                switch (l % 13) {
                    case 1:
                        k = MISSION_CONSTRUCTION;
                        break;
                    case 2:
                        k = MISSION_CUP;
                        break;
                    case 3:
                        k = MISSION_FOG;
                        break;
                    case 4:
                        k = MISSION_DRIFT;
                        break;
                    case 5:
                        k = MISSION_FUEL;
                        break;
                    case 6:
                        k = MISSION_LANE;
                        break;
                    case 7:
                        k = MISSION_BARRICADE;
                        break;
                    case 8:
                        k = MISSION_RAIN;
                        break;
                    case 9:
                        k = MISSION_ICYROAD;
                        break;
                    case 10:
                        k = MISSION_COIN;
                        break;
                    case 11:
                        k = MISSION_SLALOM;
                        break;
                    case 12:
                        k = MISSION_ALIGNMENT;
                        break;
                    default:
                        k = MISSION_RUSHHOUR;
                        break;
                }
                break;

            case 5:
                switch (l % 10) {
                    case 1:
                        k = MISSION_CONSTRUCTION;
                        break;
                    case 2:
                        k = MISSION_PARKING;
                        break;
                    case 3:
                        k = MISSION_BRAKE;
                        break;
                    case 4:
                        k = MISSION_FOG;
                        break;
                    case 5:
                        k = MISSION_BARRICADE;
                        break;
                    case 6:
                        k = MISSION_RAIN;
                        break;
                    case 7:
                        k = MISSION_ICYROAD;
                        break;
                    case 8:
                        k = MISSION_ALIGNMENT;
                        break;
                    case 9:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_RUSHHOUR;
                        break;
                }
                break;

            case 6:
                switch (l % 14) {
                    case 1:
                        k = MISSION_CONSTRUCTION;
                        break;
                    case 2:
                        k = MISSION_PARKING;
                        break;
                    case 3:
                        k = MISSION_BRAKE;
                        break;
                    case 4:
                        k = MISSION_CUP;
                        break;
                    case 5:
                        k = MISSION_DRIFT;
                        break;
                    case 6:
                        k = MISSION_FUEL;
                        break;
                    case 7:
                        k = MISSION_LANE;
                        break;
                    case 8:
                        k = MISSION_BARRICADE;
                        break;
                    case 9:
                        k = MISSION_RAIN;
                        break;
                    case 10:
                        k = MISSION_ICYROAD;
                        break;
                    case 11:
                        k = MISSION_COIN;
                        break;
                    case 12:
                        k = MISSION_ALIGNMENT;
                        break;
                    case 13:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_RUSHHOUR;
                        break;
                }
                break;

            case 7:
                switch (l % 9) {
                    case 1:
                        k = MISSION_CONSTRUCTION;
                        break;
                    case 2:
                        k = MISSION_BRAKE;
                        break;
                    case 3:
                        k = MISSION_FOG;
                        break;
                    case 4:
                        k = MISSION_BARRICADE;
                        break;
                    case 5:
                        k = MISSION_RAIN;
                        break;
                    case 6:
                        k = MISSION_ICYROAD;
                        break;
                    case 7:
                        k = MISSION_ALIGNMENT;
                        break;
                    case 8:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_RUSHHOUR;
                        break;
                }
                break;

            case 8:
                switch (l % 8) {
                    case 1:
                        k = MISSION_PARKING;
                        break;
                    case 2:
                        k = MISSION_BRAKE;
                        break;
                    case 3:
                        k = MISSION_FOG;
                        break;
                    case 4:
                        k = MISSION_RAIN;
                        break;
                    case 5:
                        k = MISSION_ICYROAD;
                        break;
                    case 6:
                        k = MISSION_ALIGNMENT;
                        break;
                    case 7:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_RUSHHOUR;
                        break;
                }
                break;

            // Primaries 9 and 13 share one list, as do 11 and 12 below.
            case 9:
            case 13:
                switch (l % 7) {
                    case 1:
                        k = MISSION_BRAKE;
                        break;
                    case 2:
                        k = MISSION_FOG;
                        break;
                    case 3:
                        k = MISSION_RAIN;
                        break;
                    case 4:
                        k = MISSION_ICYROAD;
                        break;
                    case 5:
                        k = MISSION_ALIGNMENT;
                        break;
                    case 6:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_RUSHHOUR;
                        break;
                }
                break;

            case 10:
                switch (l % 9) {
                    case 1:
                        k = MISSION_BRAKE;
                        break;
                    case 2:
                        k = MISSION_CUP;
                        break;
                    case 3:
                        k = MISSION_FOG;
                        break;
                    case 4:
                        k = MISSION_DRIFT;
                        break;
                    case 5:
                        k = MISSION_RAIN;
                        break;
                    case 6:
                        k = MISSION_ICYROAD;
                        break;
                    case 7:
                        k = MISSION_ALIGNMENT;
                        break;
                    case 8:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_PARKING;
                        break;
                }
                break;

            case 11:
            case 12:
                switch (l % 14) {
                    case 1:
                        k = MISSION_CONSTRUCTION;
                        break;
                    case 2:
                        k = MISSION_PARKING;
                        break;
                    case 3:
                        k = MISSION_BRAKE;
                        break;
                    case 4:
                        k = MISSION_CUP;
                        break;
                    case 5:
                        k = MISSION_FOG;
                        break;
                    case 6:
                        k = MISSION_DRIFT;
                        break;
                    case 7:
                        k = MISSION_FUEL;
                        break;
                    case 8:
                        k = MISSION_LANE;
                        break;
                    case 9:
                        k = MISSION_BARRICADE;
                        break;
                    case 10:
                        k = MISSION_COIN;
                        break;
                    case 11:
                        k = MISSION_SLALOM;
                        break;
                    case 12:
                        k = MISSION_ALIGNMENT;
                        break;
                    case 13:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_RUSHHOUR;
                        break;
                }
                break;

            case 14:
                switch (l % 4) {
                    case 1:
                        k = MISSION_RAIN;
                        break;
                    case 2:
                        k = MISSION_ICYROAD;
                        break;
                    case 3:
                        k = MISSION_ALIGNMENT;
                        break;
                    default:
                        k = MISSION_BRAKE;
                        break;
                }
                break;

            case 15:
                k = -1;
                break;

            case 16:
                switch (l % 15) {
                    case 1:
                        k = MISSION_CONSTRUCTION;
                        break;
                    case 2:
                        k = MISSION_PARKING;
                        break;
                    case 3:
                        k = MISSION_BRAKE;
                        break;
                    case 4:
                        k = MISSION_CUP;
                        break;
                    case 5:
                        k = MISSION_FOG;
                        break;
                    case 6:
                        k = MISSION_DRIFT;
                        break;
                    case 7:
                        k = MISSION_FUEL;
                        break;
                    case 8:
                        k = MISSION_LANE;
                        break;
                    case 9:
                        k = MISSION_BARRICADE;
                        break;
                    case 10:
                        k = MISSION_RAIN;
                        break;
                    case 11:
                        k = MISSION_ICYROAD;
                        break;
                    case 12:
                        k = MISSION_COIN;
                        break;
                    case 13:
                        k = MISSION_SLALOM;
                        break;
                    case 14:
                        k = MISSION_CAMERA;
                        break;
                    default:
                        k = MISSION_RUSHHOUR;
                        break;
                }
                break;

            case 17:
                switch (l % 12) {
                    case 1:
                        k = MISSION_CONSTRUCTION;
                        break;
                    case 2:
                        k = MISSION_CUP;
                        break;
                    case 3:
                        k = MISSION_FOG;
                        break;
                    case 4:
                        k = MISSION_DRIFT;
                        break;
                    case 5:
                        k = MISSION_FUEL;
                        break;
                    case 6:
                        k = MISSION_LANE;
                        break;
                    case 7:
                        k = MISSION_BARRICADE;
                        break;
                    case 8:
                        k = MISSION_RAIN;
                        break;
                    case 9:
                        k = MISSION_ICYROAD;
                        break;
                    case 10:
                        k = MISSION_COIN;
                        break;
                    case 11:
                        k = MISSION_ALIGNMENT;
                        break;
                    default:
                        k = MISSION_RUSHHOUR;
                        break;
                }
                break;
        }
        return k;
    }

    /**
     * Adds two barricades at the corner piece. One goes across the road 23.5 ahead and is 13 wide.
     * The other goes 13 ahead and 10.5 to the side along heading − turn, turned by −turn. Each
     * takes the first free slot, with the second search continuing after the first; when all 60
     * slots are in use nothing is added.
     */
    private void insertBarricade(int piece, int turn) {
        int slot = 0;
        boolean searching = true;
        do {
            if (!searching)
                break;
            if (slot >= DEF_MAX_BARRICADES)
                break;
            if (barricades[slot].bVisible) {
                slot++;

                continue;
            }
            barricades[slot].set(piece, roads[piece].x + 23.5F * AngleMath.sin(roads[piece].angle),
                    roads[piece].y - 23.5F * AngleMath.cos(roads[piece].angle), roads[piece].angle, 13F, 0.3F);
            searching = false;
        } while (true);

        // The second search starts at the slot just filled, which is now visible, so it moves past
        // it to the next free one.
        for (searching = true; searching; ) {
            if (slot >= DEF_MAX_BARRICADES)
                break;
            if (barricades[slot].bVisible) {
                slot++;

            } else {
                barricades[slot].set(piece,
                        roads[piece].x + 13F * AngleMath.sin(roads[piece].angle) + 10.5F * AngleMath.sin(roads[piece].angle - turn),
                        roads[piece].y - 13F * AngleMath.cos(roads[piece].angle) - 10.5F * AngleMath.cos(roads[piece].angle - turn),
                        roads[piece].angle - turn, 9.6F, 0.3F);
                searching = false;
            }
        }

    }

    /**
     * Moves ordinary traffic one frame: steering toward the road, optional fire-truck swerving,
     * braking for the player with a horn, acceleration and blinkers. checkAIcarsPosition runs
     * first so each car steers by its current piece.
     */
    private void updateAIcars(float dt) {
        boolean blocking = false;

        checkAIcarsPosition();
        // Finds the first visible slot, which addRoad placed furthest back; with none visible it
        // falls back to slot 0.
        int i1 = 0;
        do {
            if (i1 >= DEF_MAX_AICAR) {
                i1 = 0;
                break;
            }
            if (aicars[i1].bVisible)
                break;
            i1++;
        } while (true);
        // While even the rearmost car is more than 15 pieces ahead, all traffic stays frozen, so
        // cars wait until the player comes near.
        if (aicars[i1].iRoad > player.iRoad + 15) {
            return;
        }

        // In this loop i1 counts from 1, so an even i1 means an odd slot.
        i1 = 0;
        for (TrafficCar car : aicars) {
            i1++;
            if (!car.bVisible)
                continue;
            blocking = false;
            // Steering aims at the heading of the next piece, wrapped to ±180° and limited to
            // ±30°, turning by 0.1·steer·velocity·dt. Example: steer 30, velocity 20, dt 0.05
            // turns 3°.
            float nextHeading = roads[car.iRoad + 1].angle;
            float aheadHeading = roads[car.iRoad + 3].angle;
            float carHeading = car.rec.angle;
            float steer = nextHeading - carHeading;
            if (steer > 180F)
                steer -= 360F;
            if (steer < -180F)
                steer += 360F;
            if (steer > 30F)
                steer = 30F;
            if (steer < -30F)
                steer = -30F;
            car.m_WheelAngle = steer;
            car.rec.angle += 0.1F * steer * dt * car.velocity;

            // Fire-truck mission: cars up to five pieces ahead of the player swerve to one side or
            // the other by slot parity and lose 13 per second down to 0. iBlink = 3 makes them
            // skip the blinker update below.
            if (curstage.iMissionType == 25
                    && car.iRoad < player.iRoad + 5) {

                if (i1 % 2 == 0) {
                    car.rec.angle = car.rec.angle + 2.0F * dt * car.velocity;
                } else {
                    car.rec.angle = car.rec.angle - 2.0F * dt * car.velocity;
                }

                car.velocity -= 13F * dt;
                car.iBlink = 3;

                if (car.velocity < 0){
                    car.velocity = 0;
                }
            }

            for (; car.rec.angle < 0.0F; ) car.rec.angle += 360F;
            for (; car.rec.angle > 360F; ) car.rec.angle -= 360F;
            car.fAngularDistance += car.velocity;
            car.rec.center.x = car.rec.center.x + car.velocity * AngleMath.sin(car.rec.angle) * dt;
            car.rec.center.y = car.rec.center.y - car.velocity * AngleMath.cos(car.rec.angle) * dt;
            // For cars from three pieces behind to one ahead, a probe rectangle sits 1.5 +
            // 0.1·velocity ahead. If it overlaps the player's enlarged rectangle the car brakes at
            // 70 per second.
            if (car.iRoad > player.iRoad - 3 && car.iRoad < player.iRoad + 2) {
                car.recNext.angle = car.rec.angle;
                car.recNext.center.x = car.rec.center.x + (car.velocity * 0.1F + 1.5F) * AngleMath.sin(car.rec.angle);
                car.recNext.center.y = car.rec.center.y - (car.velocity * 0.1F + 1.5F) * AngleMath.cos(car.rec.angle);
                if (AngleMath.overlaps(car.recNext, player.recFat)) {


                    blocking = true;
                    car.velocity -= (70F) * dt;
                    if (car.velocity < 0.0F)
                        car.velocity = 0.0F;
                    // bDanger makes the horn sound only on the first frame of a threat; iHornIndex
                    // alternates the two horn sounds between cars.
                    if (!car.bDanger && !GameActivity.mSaveGame.soundDisabled) {
                        if (iHornIndex == 0) {
                            iHornIndex = 1;
                            GameAssets.playSound(GameAssets.soundHorn1, 0.3F);
                        } else {
                            iHornIndex = 0;
                            GameAssets.playSound(GameAssets.soundHorn2, 0.6F);
                        }

                    }
                    car.bDanger = true;
                }
            }
            // A car not braking gains iAICarMaxSpeed/8 per second, reaching its limit from rest in
            // about 8 seconds.
            if (blocking == false) {
                car.velocity += iAICarMaxSpeed * dt / 8F;
                if (car.velocity > iAICarMaxSpeed)
                    car.velocity = iAICarMaxSpeed;
            }
            if (car.iBlink >= 3) {
                continue;
            }
            // Blinkers follow the heading three pieces ahead: more than 3° gives iBlink 2, less
            // than −3° gives 1, otherwise 0.
            float turnAhead = aheadHeading - carHeading;
            if (turnAhead > 180F)
                turnAhead = turnAhead - 360F;
            if (turnAhead < -180F)
                turnAhead = turnAhead + 360F;
            if (turnAhead > 3F)
                car.iBlink = 2;
            else if (turnAhead < -3F)
                car.iBlink = 1;
            else
                car.iBlink = 0;
        }

    }

    /**
     * Moves the championship cars. The rank is only updated when mode is 4.
     */
    private void updateChampionship(int mode, float dt) {
        // Cars advance to their next piece before the rank and steering read iRoad.
        checkAIcarsPosition();
        if (mode == 4) {
            float gauge = fPosRankGauge;
            int rank = iPosRank;
            fPosRankGauge = gauge + (rank - gauge) * dt * 3F;
            // Rank falls by one when the player is more than one piece behind the car just passed,
            // at slot rank − 1. It rises, with a chime, when the player passes car slot rank; this
            // relies on the grid order placing slot n on piece 13 + 4n.
            if (rank > 0) {
                if (player.fRoad < aicars[rank - 1].iRoad - 1.0F) {
                    rank--;
                    iPosRank = rank;
                }
            }
            if (rank < 19) {
                if (player.fRoad > aicars[rank].iRoad) {
                    iPosRank = rank + 1;
                    if (!GameActivity.mSaveGame.soundDisabled)
                        GameAssets.playSound(GameAssets.soundDingDong, 1.0F);
                }
            }
        }
        // carNo counts from 1 and sets each car's top speed below.
        int carNo = 0;
        for (TrafficCar r : aicars) {

            carNo += 1;
            if (!r.bVisible)
                continue;


            float nextHeading = roads[r.iRoad + 1].angle;
            float aheadHeading = roads[r.iRoad + 3].angle;
            float carHeading = r.rec.angle;
            float steer = (nextHeading - carHeading);
            steer += (steer > 180) ? -360 : (steer < -180) ? 360 : 0;
            steer = (steer > 30) ? 30 : steer;
            steer = (steer < -30) ? -30 : steer;
            r.m_WheelAngle = steer;
            r.rec.angle += 0.1F * steer * dt * r.velocity;


            while (r.rec.angle < 0.0F) r.rec.angle += 360F;
            while (r.rec.angle > 360F) r.rec.angle -= 360F;
            r.fAngularDistance += r.velocity;

            r.rec.center.x = r.rec.center.x + r.velocity * AngleMath.sin(r.rec.angle) * dt;
            r.rec.center.y = r.rec.center.y - r.velocity * AngleMath.cos(r.rec.angle) * dt;
            boolean blocking = false;
            if (r.iRoad > player.iRoad - 3 && r.iRoad < player.iRoad + 2) {
                r.recNext.angle = r.rec.angle;
                r.recNext.center.x = r.rec.center.x + (r.velocity * 0.1F + 1.5F) * AngleMath.sin(r.rec.angle);
                r.recNext.center.y = r.rec.center.y - (r.velocity * 0.1F + 1.5F) * AngleMath.cos(r.rec.angle);
                if (AngleMath.overlaps(r.recNext, player.recFat)) {
                    blocking = true;
                    r.velocity -= (70F) * dt;
                    if (r.velocity < 0.0F)
                        r.velocity = 0.0F;
                    if (!r.bDanger && !GameActivity.mSaveGame.soundDisabled) {
                        if (iHornIndex == 0) {
                            iHornIndex = 1;
                            GameAssets.playSound(GameAssets.soundHorn1, 0.3F);
                        } else {
                            iHornIndex = 0;
                            GameAssets.playSound(GameAssets.soundHorn2, 0.6F);
                        }

                    }
                    r.bDanger = true;
                }
            }
            if (!blocking) {
                // Top speed grows with slot: 25 + 1.25·carNo, carNo being slot + 1, e.g. 26.25 for
                // slot 0 and 48.75 for slot 18. Cars reach it in nine seconds. In bends over 10°,
                // a car above 60 % of its top speed and above 24 brakes at 15 per second.
                float topSpeed = 25F + 1.25F * carNo;
                r.velocity += (topSpeed * dt) / 9F;
                if (r.m_WheelAngle > 10F || r.m_WheelAngle < -10F)
                    if (r.velocity > 0.6F * topSpeed && r.velocity > 24F)
                        r.velocity -= 15F * dt;
                if (r.velocity > topSpeed)
                    r.velocity = topSpeed;
            }
            if (r.iBlink >= 3) {
                continue;
            }
            float turnAhead = aheadHeading - carHeading;
            if (turnAhead > 180F)
                turnAhead = turnAhead - 360F;
            if (turnAhead < -180F)
                turnAhead = turnAhead + 360F;
            if (turnAhead > 3F)
                r.iBlink = 2;
            else if (turnAhead < -3F)
                r.iBlink = 1;
            else
                r.iBlink = 0;
        }

    }

    /**
     * Checks in order: traffic, road sides, barricades, then construction sites or cones for those
     * missions. It stops at the first hit, so on a crash frame the later checks also skip their
     * near-miss tracking.
     */
    boolean bCheckAccident() {
        if (bCollisionCars())
            return true;
        if (bCollisionRoads())
            return true;
        if (bCollisionBarricades())
            return true;
        if ((curstage.iMissionType == MISSION_CONSTRUCTION
                || curstage.iMissionType2 == MISSION_CONSTRUCTION)
                && bCollisionSites())
            return true;
        if ((curstage.iMissionType == MISSION_SLALOM
                || curstage.iMissionType2 == MISSION_SLALOM)
                && bCollisionCones())
            return true;
        else
            return false;
    }

    /**
     * Collects at most one coin per call: hides it, counts it and returns true. More coins
     * overlapping in the same frame wait for the next call.
     */
    boolean bCollisionCoins() {
        RoadSlot robj = null;
        for (int i = 0; i < DEF_MAX_COINS; i++) {
            robj = coins[i];
            if (!robj.bVisible)
                continue;

            if (robj.iRoad <= player.iRoad + 1 && robj.iRoad >= player.iRoad - 1
                    && AngleMath.overlaps(robj.rec, player.rec)) {
                robj.bVisible = false;
                iCoinsCollected++;
                return true;
            }
        }

        return false;
    }

    /**
     * Slalom arrows count when passed: the enlarged rectangle touches one and then leaves it. That
     * frame adds one cone and returns true.
     */
    boolean bCollisionConeArrows() {
        TrafficSlot slot = null;
        for (int i = 0; i < DEF_MAX_CONES; i++) {
            slot = coneArrows[i];
            if (!slot.bVisible)
                continue;

            // Arrows more than two pieces behind have bNearMissed cleared again.
            if (slot.iRoad < player.iRoad - 2) {
                slot.bNearMissed = false;
                continue;
            }
            if (slot.iRoad > player.iRoad + 2)
                continue;
            if (slot.bNearMissed)
                continue;
            boolean near = AngleMath.overlaps(slot.rec, player.recFat);
            if (slot.bAttached) {
                if (!near) {
                    slot.bNearMissed = true;
                    iConesCollected++;
                    return true;
                }
                continue;
            }
            if (near)
                slot.bAttached = true;
        }

        return false;
    }

    /**
     * Picks up at most one fuel can per call.
     */
    boolean bCollisionFuels() {
        RoadSlot robj = null;
        for (int i = 0; i < DEF_MAX_FUELS; i++) {
            robj = fuels[i];
            if (!robj.bVisible)
                continue;

            if (robj.iRoad <= player.iRoad + 1 && robj.iRoad >= player.iRoad - 1
                    && AngleMath.overlaps(robj.rec, player.rec)) {
                robj.bVisible = false;
                // Example: gas 0.9 + 0.27 = 1.17, capped to 1.0.
                g_fGas = g_fGas + 0.27F;
                if (g_fGas > 1.0F)
                    g_fGas = 1.0F;
                return true;
            }
        }

        return false;
    }

    boolean bCompleteMission() {
        // Parking and signal stages end only when parked (gear P) fully inside the lot, whatever
        // the distance driven.
        if (curstage.iMissionType == MISSION_PARKING
                || curstage.iMissionType2 == MISSION_PARKING
                || curstage.iMissionType == MISSION_SIGNAL) {
            if (player.iGear == GEAR_P && g_bInParkingLot)
                return true;
            else
                return false;
        }
        // Other stages need the player at least on the last counted piece, and then either past
        // iRoadLength + 7 or touching the finish rectangle.
        if (player.iRoad < curstage.iRoadLength)
            return false;
        if (player.fRoad > curstage.iRoadLength + 7
                || AngleMath.overlaps(player.rec, checker.rec)) {
            // Traffic on the player's piece and the next four is cleared on finishing.
            for (TrafficCar car : aicars)
                if (car.iRoad >= player.iRoad && car.iRoad < player.iRoad + 5)
                    car.clear();

            return true;
        }
        return false;
    }

    /**
     * Chooses the next online stage into infoOnline: an optional shared classic car, a mission
     * that differs from the last two, a secondary mission, road length, map, sky and layout seed.
     * prepareRace then copies these values when g_bOnlineMode is set.
     */
    void generateOnlineStage() {

        int i1 = 0;
        // With roll ≥ 3 (half the time) it tries to pick a classic car that both players own.
        int roll = rand.nextInt(6);
        if (roll >= 3) {
            // Highest car index with iPR > 0 on both sides. If none qualifies it stays 0, and car
            // 0 is then tested and rejected unless both own it.
            int lastShared = 0;
            for (int car = 0; car < 20; car++)
                if (player.cars[car].iPR > 0 && opponent.cars[car].iPR > 0)
                    lastShared = car;
            infoOnline.iCarClassic = 0;
            // For the first 200 tries both players' main cars are avoided; later any shared car is
            // allowed. After 1000 tries the last pick is checked once more and −1 is used if it is
            // not shared.
            int tries = 0;
            do {
                if (tries >= 1000)
                    break;
                i1 = rand.nextInt(lastShared + 1);
                if ((tries >= 200 || i1 != player.iMainCarID) && (tries >= 200 || i1 != opponent.iMainCarID)
                        && player.cars[i1].iPR > 0
                        && opponent.cars[i1].iPR > 0)
                    break;
                tries++;
            } while (true);
            if (player.cars[i1].iPR > 0 && opponent.cars[i1].iPR > 0)
                infoOnline.iCarClassic = i1;
            else
                infoOnline.iCarClassic = -1;
        } else {
            infoOnline.iCarClassic = -1;
        }
        // Without a classic car the road is 90 pieces long.
        if (infoOnline.iCarClassic < 0) {
            infoOnline.iRoadLength = 70 + 20;
            int j1 = 0;
            do {
                if (j1 >= 1000) {
                    break;
                } else {
                    // Draws 0 to 31: values above 21 become 19, so mission 19 has 11 chances in
                    // 32. Mission 15 becomes 25.
                    i1 = rand.nextInt(32);
                    if (i1 > 21)
                        i1 = 21 - 2;
                    if (i1 == 15)
                        i1 = 25;
                }

                j1++;
                // Retries until the mission differs from both the current and the previous one,
                // giving up after 1000 tries.
                if (i1 != infoOnline.iMission && i1 != infoOnline.iMissionLast) {
                    break;
                }
            } while (true);
        } else {
            // With a classic car the road is 70 + 3·car id, e.g. 85 for car 5. The mission is
            // drawn from 0 to 17, with 15 turned into MISSION_BONUS.
            infoOnline.iRoadLength = 70 + infoOnline.iCarClassic * 3;
            int missionCount = 15 + 3;
            int j1 = 0;
            do {
                if (j1 >= 1000)
                    break;
                i1 = rand.nextInt(missionCount);
                if (i1 == 15)
                    i1 = MISSION_BONUS;
                j1++;

                if ((i1 != infoOnline.iMission && i1 != infoOnline.iMissionLast))
                    break;
            } while (true);
        }
        // The previous mission is saved before being overwritten, so the next call can avoid both.
        infoOnline.iMissionLast = infoOnline.iMission;
        infoOnline.iMission = i1;
        infoOnline.iMission2 = iGetMission2(infoOnline.iMission);
        // These length overrides apply in order, so a parking or slalom secondary still shortens
        // the fixed bus or fire-truck length.
        if (infoOnline.iMission == MISSION_FIRETRUCK)
            infoOnline.iRoadLength = 100;
        if (infoOnline.iMission == MISSION_BUS)
            infoOnline.iRoadLength = 70;
        if (infoOnline.iMission == MISSION_PARKING
                || infoOnline.iMission2 == MISSION_PARKING)
            infoOnline.iRoadLength -= 30;
        if (infoOnline.iMission == MISSION_SLALOM
                || infoOnline.iMission2 == MISSION_SLALOM)
            infoOnline.iRoadLength -= 12;
        // For delivery, iMissionSubInfo holds the car id (0 to 19) that prepareRace gives both
        // players.
        if (infoOnline.iMission == MISSION_DELIVERY) {
            infoOnline.iMissionSubInfo = rand.nextInt(20);
        }
        // Bus and speed missions use maps 0 to 5; slalom uses maps 6 to 11.
        if (infoOnline.iMission == MISSION_BUS || infoOnline.iMission == MISSION_SPEED) {
            i1 = rand.nextInt(6);
        } else if (infoOnline.iMission == MISSION_SLALOM || infoOnline.iMission2 == MISSION_SLALOM) {
            i1 = rand.nextInt(6) + 6;
        } else {
            // Any other mission draws from all 24 maps, up to 3000 times. The map must differ from
            // the current one, from its value mod 3, and from the two before. Drift needs maps 0
            // to 5 or 12 and up; fog or rain need maps 0 to 11 or 15 and up.
            int k = 0;
            do {
                if (k >= 3000)
                    break;
                i1 = rand.nextInt(24);
                k++;
                if (i1 != infoOnline.iMapID && i1 % 3 != infoOnline.iMapID % 3 && i1 != infoOnline.iMapIDLast && i1 != infoOnline.iMapIDLLast && ((infoOnline.iMission != 7
                        && infoOnline.iMission2 != 7) || i1 <= 5 || i1 >= 12)
                        && ((infoOnline.iMission != 6 && infoOnline.iMission2 != 6) || i1 <= 11 || i1 >= 15)
                        && ((infoOnline.iMission != 11 && infoOnline.iMission2 != 11) || i1 <= 11 || i1 >= 15))
                    break;
            } while (true);
        }
        // The map history shifts by one: the previous map becomes the one before last.
        infoOnline.iMapIDLLast = infoOnline.iMapIDLast;
        infoOnline.iMapIDLast = infoOnline.iMapID;
        infoOnline.iMapID = i1;
        // Rain limits the sky to 1 or 2; otherwise it is 0 to 3.
        if (infoOnline.iMission == MISSION_RAIN
                || infoOnline.iMission2 == MISSION_RAIN) {
            infoOnline.iSky = rand.nextInt(2) + 1;
        } else {
            infoOnline.iSky = rand.nextInt(4);
        }
        // The layout seed prepareRace puts in curstage.iRandomSeed; with the map id it fixes where
        // addRoad places objects.
        infoOnline.iRandomSeed = rand.nextInt(1000000);
    }

    /**
     * Reuses barricade 1 as a wall across piece j with the same size as the end barricades.
     */
    void locateEmergencyBarricades(int j) {
        barricades[1].set(j, roads[j].x, roads[j].y, roads[j].angle, 9.6F, 0.3F);
    }

    /**
     * Places the bus stop by iBusStopped: stop 0 on piece 36 with a wall on 38, stop 1 on piece 72
     * with a wall on 74. From 2 on, both the wall and the stop are hidden.
     */
    void locateNewBusStop() {
        if (iBusStopped == 0) {
            locateEmergencyBarricades(38);
            iBusStopRoadID = 38 - 2;
        } else if (iBusStopped == 1) {
            locateEmergencyBarricades(72 + 2);
            iBusStopRoadID = 72;
        } else {
            // Hiding the lot also makes bInParkingLot return false from then on.
            barricades[1].bVisible = false;
            lot.bVisible = false;
            return;
        }
        // The stop stands 7.6 units to the side of the piece, 2.4 by 7.5, along the road heading.
        lot.set(iBusStopRoadID, roads[iBusStopRoadID].x + 7.6F * AngleMath.sin(roads[iBusStopRoadID].angle + 90F),
                roads[iBusStopRoadID].y - 7.6F * AngleMath.cos(roads[iBusStopRoadID].angle + 90F),
                roads[iBusStopRoadID].angle, 2.4F, 7.5F);
    }

    /**
     * Resets the race and builds the stage. Order matters: counters and pools are cleared first,
     * curstage is filled, the theme is set, addRoad lays the course, and only then are the cars
     * put on piece 7 and the power values derived from their abilities.
     */
    void prepareRace() {
        g_bBombPowerOn = false;
        iBlinkerBonus = 0;
        // The engine starts running except in the driving test, which turns it off at the end of
        // this method.
        g_bEngineStarted = true;
        iPosRank = 0;
        fPosRankGauge = 0;

        fTimeBusStopped = 0;
        // −1 means no passenger aboard; updateTaxi checks for it.
        iCurPassenger = -1;
        iTaxiFare = 0;
        iCurTaxiFare = 0;
        iTaxiMeter = 0;
        iCurTaxiMeter = 0;
        iPassengers = 0;
        iHornIndex = 0;
        iPerfectTurn = 0;
        iBusStopped = 0;
        g_iNearMiss = 0;
        g_fSpeed = 0;
        g_fSpeedMax = 0;
        g_fSpeedLast = 0;
        iCoinsCollected = 0;
        iConesCollected = 0;
        g_fCoinGauge = 0;
        g_fLanesTouched = 0;
        player.iGear = GEAR_D;
        g_fGas = 1.0F;
        g_fGasGauge = 1.0F;
        g_fTravelDistance = 0;
        g_fDriftDistance = 0;
        g_fBrakeTime = 0;
        g_fTravelTime = 0;
        g_fWater = 100;
        g_fWaterRed = 100;
        // position is used by update as a per-frame force total; clearing it and velocity starts
        // the car at rest.
        player.position.set(0, 0);
        player.velocity.set(0, 0);
        signlist.clear();
        vecInertia.set(0, 0);
        anglelist.clear();
        driftlist.clear();
        g_bInParkingLot = false;
        g_fRPM = 1000;
        g_fRPMGauge = 0;
        iSpeedCameraRoadID = 0;
        for (int j1 = 0; j1 < 16; j1++)
            iRecords[j1] = 0;
        // Every pool is hidden here because addRoad only sets the entries it uses; without this,
        // objects from the previous race would stay on the road.
        for (RoadPiece r1 : roads) {
            r1.clear();
        }
        for (TrafficCar r1 : aicars) {
            r1.clear();
        }
        for (int j1 = 0, i1 = constructionSites.length; j1 < i1; j1++)
            constructionSites[j1].bVisible = false;

        for (int j1 = 0, i1 = coins.length; j1 < i1; j1++)
            coins[j1].bVisible = false;

        for (int j1 = 0, i1 = fuels.length; j1 < i1; j1++)
            fuels[j1].bVisible = false;

        for (int j1 = 0, i1 = lanes.length; j1 < i1; j1++)
            lanes[j1].bVisible = false;

        for (int j1 = 0, i1 = ices.length; j1 < i1; j1++)
            ices[j1].bVisible = false;

        for (int j1 = 0, i1 = cones.length; j1 < i1; j1++)
            cones[j1].bVisible = false;

        for (int j1 = 0, i1 = coneArrows.length; j1 < i1; j1++)
            coneArrows[j1].bVisible = false;

        for (int j1 = 0, i1 = barricades.length; j1 < i1; j1++)
            barricades[j1].bVisible = false;

        for (int j1 = 0, i1 = passengers.length; j1 < i1; j1++)
            passengers[j1].bVisible = false;


        int engineAbility;
        int speedAbility;
        int gripAbility;
        // Online stages are copied from infoOnline, including its seed, so the same map and seed
        // give the same layout for each call.
        if (g_bOnlineMode) {
            g_iRaceType = RACE_ONLINE;
            curstage.iCarClassic = infoOnline.iCarClassic;
            curstage.iRoadLength = infoOnline.iRoadLength;
            curstage.iMissionType = infoOnline.iMission;
            curstage.iMissionType2 = infoOnline.iMission2;
            curstage.iMissionSubInfo = infoOnline.iMissionSubInfo;
            curstage.iMapID = infoOnline.iMapID;
            curstage.iRandomSeed = infoOnline.iRandomSeed;
            g_iSky = infoOnline.iSky;
        } else {
            // Lap-time race: a fixed 320-piece course on map 17 with 200 seconds and no mission
            // objects or traffic.
            if (g_iRaceType == RACE_LAPTIME) {
                curstage.iCarClassic = -1;
                curstage.iRoadLength = 320;
                curstage.iMissionType = MISSION_TIMETRIAL;
                curstage.iMissionType2 = -1;
                curstage.fTimeLeft = 200F; // 200 sec
                curstage.iMapID = 17;
                curstage.iMissionSubInfo = 0;
                curstage.iRequirement = 0;
            } else if (g_iRaceType == RACE_TAXI) {
                curstage.iCarClassic = -1;
                // Taxi race: 640 pieces on maps 0 to 5, which are themes 0 and 1, so the road gets
                // the regular 90° corner windows. The fuel mission drains fuel, and each passenger
                // needs a six-piece straight.
                curstage.iRoadLength = 640;
                curstage.iMissionType = MISSION_FUEL;
                curstage.iMissionType2 = -1;
                curstage.fTimeLeft = 1800F;
                curstage.iMapID = rand.nextInt(6);
                curstage.iMissionSubInfo = 0;
                curstage.iRequirement = 0;
            } else if (g_iRaceType == RACE_CHAMPIONSHIP) {
                // Championship: 320 pieces on any map, with the 19-car grid addRoad builds for
                // race type 5.
                curstage.iCarClassic = -1;
                curstage.iRoadLength = 320;
                curstage.iMissionType = MISSION_TIMETRIAL;
                curstage.iMissionType2 = -1;
                curstage.fTimeLeft = 600F;
                curstage.iMapID = rand.nextInt(24);
                curstage.iMissionSubInfo = 0;
                curstage.iRequirement = 0;
            } else {
                // Lab stages are indexed by car mode and stage; career stages by stage only.
                StageSettings stage;
                if (g_iRaceType == RACE_LAB)
                    stage = CareerTable.labinfo[g_iCarMode][g_iStage];
                else
                    stage = CareerTable.careerinfo[g_iStage];
                curstage.iCarClassic = stage.iCarClassic;
                curstage.iRoadLength = stage.iRoadLength;
                curstage.iMissionType = stage.iMissionType;
                curstage.iMissionType2 = stage.iMissionType2;
                curstage.fTimeLeft = stage.fTimeLeft;
                curstage.iMapID = stage.iMapID;
                curstage.iMissionSubInfo = stage.iMissionSubInfo;
                curstage.iRequirement = stage.iRequirement;
                curstage.iPR = stage.iPR;
            }
            // Offline races get a new layout seed each time, so objects move between attempts
            // while the map's piece types stay fixed.
            curstage.iRandomSeed = rand.nextInt(1000000);
            if (curstage.iMissionType == MISSION_RAIN
                    || curstage.iMissionType2 == MISSION_RAIN) {
                g_iSky = rand.nextInt(2) + 1;
            } else {
                g_iSky = rand.nextInt(4);
            }
        }
        // Three map ids share each theme: maps 0 to 2 give theme 0, and map 17 gives 17/3 = 5.
        g_iTheme = curstage.iMapID / 3 % 8;
        addRoad();
        // Bus and speed missions use car 20 with its base abilities and every part at 1. PR is
        // 3·engine + 2·speed + grip.
        if (curstage.iMissionType == MISSION_BUS || curstage.iMissionType == MISSION_SPEED) {
            player.setCar(20, roads[7].x, roads[7].y, roads[7].angle);
            player.iPR = CarCatalog.carinfo[20].iBaseAbility[0] * 3
                    + CarCatalog.carinfo[20].iBaseAbility[1] * 2
                    + CarCatalog.carinfo[20].iBaseAbility[2];
            player.iParts[0] = 1;
            player.iParts[1] = 1;
            player.iParts[2] = 1;
            player.iParts[3] = 1;
            player.iParts[4] = 1;
            player.iParts[5] = 1;
            opponent.setCar(20, roads[7].x, roads[7].y, roads[7].angle);
            opponent.iPR = CarCatalog.carinfo[20].iBaseAbility[0] * 3
                    + CarCatalog.carinfo[20].iBaseAbility[1] * 2
                    + CarCatalog.carinfo[20].iBaseAbility[2];
            opponent.iParts[0] = 1;
            opponent.iParts[1] = 1;
            opponent.iParts[2] = 1;
            opponent.iParts[3] = 1;
            opponent.iParts[4] = 1;
            opponent.iParts[5] = 1;
            engineAbility = CarCatalog.carinfo[20].iBaseAbility[0];
            speedAbility = CarCatalog.carinfo[20].iBaseAbility[1];
            gripAbility = CarCatalog.carinfo[20].iBaseAbility[2];
        } else if (curstage.iMissionType == MISSION_FIRETRUCK) {
            // Fire truck: car 21 with every part at 50.
            player.setCar(21, roads[7].x, roads[7].y, roads[7].angle);
            player.iPR = CarCatalog.carinfo[21].iBaseAbility[0] * 3
                    + CarCatalog.carinfo[21].iBaseAbility[1] * 2
                    + CarCatalog.carinfo[21].iBaseAbility[2];
            player.iParts[0] = 50;
            player.iParts[1] = 50;
            player.iParts[2] = 50;
            player.iParts[3] = 50;
            player.iParts[4] = 50;
            player.iParts[5] = 50;
            opponent.setCar(21, roads[7].x, roads[7].y, roads[7].angle);
            opponent.iPR = CarCatalog.carinfo[21].iBaseAbility[0] * 3
                    + CarCatalog.carinfo[21].iBaseAbility[1] * 2
                    + CarCatalog.carinfo[21].iBaseAbility[2];
            opponent.iParts[0] = 50;
            opponent.iParts[1] = 50;
            opponent.iParts[2] = 50;
            opponent.iParts[3] = 50;
            opponent.iParts[4] = 50;
            opponent.iParts[5] = 50;
            engineAbility = CarCatalog.carinfo[21].iBaseAbility[0];
            speedAbility = CarCatalog.carinfo[21].iBaseAbility[1];
            gripAbility = CarCatalog.carinfo[21].iBaseAbility[2];

        } else if (curstage.iMissionType == MISSION_DELIVERY) {
            // Delivery: both sides drive the car named by iMissionSubInfo. PR gets +900 and each
            // ability +150.
            player.setCar(curstage.iMissionSubInfo, roads[7].x, roads[7].y, roads[7].angle);
            player.iPR = CarCatalog.carinfo[curstage.iMissionSubInfo].iBaseAbility[0] * 3
                    + CarCatalog.carinfo[curstage.iMissionSubInfo].iBaseAbility[1]
                    * 2 + CarCatalog.carinfo[curstage.iMissionSubInfo].iBaseAbility[2]
                    + 900;
            player.iParts[0] = 50;
            player.iParts[1] = 50;
            player.iParts[2] = 50;
            player.iParts[3] = 50;
            player.iParts[4] = 50;
            player.iParts[5] = 50;
            opponent.setCar(curstage.iMissionSubInfo, roads[7].x, roads[7].y, roads[7].angle);
            opponent.iPR = CarCatalog.carinfo[curstage.iMissionSubInfo].iBaseAbility[0] * 3
                    + CarCatalog.carinfo[curstage.iMissionSubInfo].iBaseAbility[1]
                    * 2 + CarCatalog.carinfo[curstage.iMissionSubInfo].iBaseAbility[2]
                    + 900;
            opponent.iParts[0] = 50;
            opponent.iParts[1] = 50;
            opponent.iParts[2] = 50;
            opponent.iParts[3] = 50;
            opponent.iParts[4] = 50;
            opponent.iParts[5] = 50;
            engineAbility = CarCatalog.carinfo[curstage.iMissionSubInfo].iBaseAbility[0] + 150;
            speedAbility = CarCatalog.carinfo[curstage.iMissionSubInfo].iBaseAbility[1] + 150;
            gripAbility = CarCatalog.carinfo[curstage.iMissionSubInfo].iBaseAbility[2] + 150;
        } else {
            if (g_bOnlineMode) {
                int playerCar = curstage.iCarClassic;
                int opponentCar = 0;
                // With no shared classic car (id outside 0 to 19), each side drives its own main
                // car; otherwise both drive the classic car.
                if (playerCar < 0 || playerCar >= 20) {
                    playerCar = this.player.iMainCarID;
                    opponentCar = this.opponent.iMainCarID;
                } else {
                    opponentCar = playerCar;
                }
                player.setCar(playerCar, roads[7].x, roads[7].y, roads[7].angle);
                opponent.setCar(opponentCar, roads[7].x, roads[7].y, roads[7].angle);
                player.iPR = GameActivity.mSaveGame.cars[playerCar].iGetTotalAbility();
                player.iParts[0] = player.cars[playerCar].iParts[0];
                player.iParts[1] = player.cars[playerCar].iParts[1];
                player.iParts[2] = player.cars[playerCar].iParts[2];
                player.iParts[3] = player.cars[playerCar].iParts[3];
                player.iParts[4] = player.cars[playerCar].iParts[4];
                player.iParts[5] = player.cars[playerCar].iParts[5];

                opponent.iPR = opponent.cars[opponentCar].iPR;
                opponent.iParts[0] = opponent.cars[opponentCar].iParts[0];
                opponent.iParts[1] = opponent.cars[opponentCar].iParts[1];
                opponent.iParts[2] = opponent.cars[opponentCar].iParts[2];
                opponent.iParts[3] = opponent.cars[opponentCar].iParts[3];
                opponent.iParts[4] = opponent.cars[opponentCar].iParts[4];
                opponent.iParts[5] = opponent.cars[opponentCar].iParts[5];
            } else {
                player.setCar(g_iCarMode, roads[7].x, roads[7].y, roads[7].angle);
                player.iPR = GameActivity.mSaveGame.cars[g_iCarMode].iGetTotalAbility();
                player.iParts[0] = GameActivity.mSaveGame.cars[g_iCarMode].iParts[0][0];
                player.iParts[1] = GameActivity.mSaveGame.cars[g_iCarMode].iParts[1][0];
                player.iParts[2] = GameActivity.mSaveGame.cars[g_iCarMode].iParts[2][0];
                player.iParts[3] = GameActivity.mSaveGame.cars[g_iCarMode].iParts[3][0];
                player.iParts[4] = GameActivity.mSaveGame.cars[g_iCarMode].iParts[4][0];
                player.iParts[5] = GameActivity.mSaveGame.cars[g_iCarMode].iParts[5][0];
            }
            // Abilities come from the saved entry for player.m_type, which setCar has set above.
            engineAbility = GameActivity.mSaveGame.cars[player.m_type].iAbility[0];
            speedAbility = GameActivity.mSaveGame.cars[player.m_type].iAbility[1];
            gripAbility = GameActivity.mSaveGame.cars[player.m_type].iAbility[2];
            // Above 800 damage an ability is scaled by (1800 − damage)/1000, which is 1.0 at 800.
            // Example: ability 200 with damage 1000 gives 0.001·200·800 = 160.
            if (false == g_bOnlineMode) {
                // heavy damage lowers the car's abilities
                if (GameActivity.mSaveGame.cars[player.m_type].iDamage[0] > 800)
                    engineAbility = (int) (0.001F * engineAbility * (1800 - GameActivity.mSaveGame.cars[player.m_type].iDamage[0]));
                if (GameActivity.mSaveGame.cars[player.m_type].iDamage[1] > 800)
                    speedAbility = (int) (0.001F * speedAbility * (1800 - GameActivity.mSaveGame.cars[player.m_type].iDamage[1]));
                if (GameActivity.mSaveGame.cars[player.m_type].iDamage[2] > 800)
                    gripAbility = (int) (0.001F * gripAbility * (1800 - GameActivity.mSaveGame.cars[player.m_type].iDamage[2]));
            }
        }
        // Drift target is 2·length − 116 distance units, e.g. 84 for length 100. These targets
        // replace the stage's iMissionSubInfo, and update compares against them to open the end
        // barricade.
        if (curstage.iMissionType == MISSION_DRIFT
                || curstage.iMissionType2 == MISSION_DRIFT)
            curstage.iMissionSubInfo = curstage.iRoadLength * 2 - 116;
        // Lane target is distance driven on strips, 6·length − 40, e.g. 560 for length 100.
        if (curstage.iMissionType == MISSION_LANE
                || curstage.iMissionType2 == MISSION_LANE)
            curstage.iMissionSubInfo = curstage.iRoadLength * 6 - 40;
        // Coin target is length/4 − 2, e.g. 23 coins for length 100.
        if (curstage.iMissionType == MISSION_COIN
                || curstage.iMissionType2 == MISSION_COIN)
            curstage.iMissionSubInfo = curstage.iRoadLength / 4 - 2;
        // Traffic speed is length/4 − 2, kept between 15 and 25. Example: 60 gives 13, raised to
        // 15; 100 gives 23; 320 gives 78, lowered to 25.
        iAICarMaxSpeed = curstage.iRoadLength / 4 - 2;
        if (iAICarMaxSpeed < 15)
            iAICarMaxSpeed = 15;
        if (iAICarMaxSpeed > 25)
            iAICarMaxSpeed = 25;
        // Taxi traffic is fixed at 20 whatever the length.
        if (g_iRaceType == RACE_TAXI)
            iAICarMaxSpeed = 20;
        // Example for abilities of 100: engine 0.6, top speed 18.6, grip 16, brake 11.1.
        g_fPowerEngine = engineAbility * 0.011F - 0.5F;
        g_fPowerMaxSpeed = 12.6F + speedAbility * 0.06F;
        g_fPowerDrift = 12F + gripAbility * 0.04F;
        g_fPowerBrake = 9.6F + speedAbility * 0.015F;
        // Rain keeps 65 % of the grip, so slides start sooner.
        if (curstage.iMissionType == MISSION_RAIN
                || curstage.iMissionType2 == MISSION_RAIN)
            g_fPowerDrift *= 0.65F;
        // The driving test starts in park with the engine off and zero RPM.
        if (curstage.iMissionType == MISSION_TEST) {
            g_iDrivingTestStep = 0;
            g_bEngineStarted = false;
            player.iGear = GEAR_P;
            g_fRPM = 0;
        }
    }

    /**
     * One frame. dt is the frame time, steer the steering input (wheel angle 36·steer), gas and
     * brake the pedals. Only mode 2 or 4 (online or offline race) counts as driving for fuel,
     * mission input rules and engine shake.
     */
    void update(float dt, int mode, boolean gas, boolean brake, float steer) {
        // Cleared every frame; set again below only while sliding above speed 5.
        g_bDrift = false;
        // dt is capped at 0.1, so a stalled frame moves everything by at most a tenth of a second.
        if (dt > 0.1F)
            dt = 0.1F;
        g_fTravelTime += dt;
        // Alignment missions pull the steering toward one side, chosen by the seed's parity: 0.015
        // per frame while driving and 0.006 otherwise.
        if (curstage.iMissionType == MISSION_ALIGNMENT
                || curstage.iMissionType2 == MISSION_ALIGNMENT) {
            if ((mode == 4) || (mode == 2)) {
                if (curstage.iRandomSeed % 2 == 0)
                    steer += 0.015F;
                else
                    steer -= 0.015F;
            } else {
                if (curstage.iRandomSeed % 2 == 0)
                    steer += 0.006F;
                else
                    steer -= 0.006F;
            }
        }
        // Cruise missions hold the gas down while driving, and brake missions ignore the brake.
        if ((curstage.iMissionType == MISSION_CRUISE || curstage.iMissionType2 == MISSION_CRUISE) && ((mode == 4) || (mode == 2))) {
            gas = true;
        }

        if ((curstage.iMissionType == MISSION_BRAKE || curstage.iMissionType2 == MISSION_BRAKE) && ((mode == 4) || (mode == 2))) {
            brake = false;
        }
        // During the countdown both pedals are held, and the brake wins below, so the car stays
        // put.
        if (g_fTravelTime < START_TIME) {
            gas = true;
            brake = true;
        }
        if (brake)
            g_fBrakeTime += dt;

        // position is reused as this frame's force total: cleared here, summed below, then added
        // to velocity times dt.
        player.position.set(0, 0);

        // Heading as a unit vector (sin, −cos), the same direction convention the road pieces use.
        CarDirection.set(AngleMath.sin(player.rec.angle), -AngleMath.cos(player.rec.angle));
        CarMoveDirection.set(player.velocity);
        CarMoveDirection.normalize();
        Fengine.set(CarDirection);
        Fengine.normalize();
        // Last frame's speed drives drag, inertia and creep this frame; g_fSpeed is updated
        // further down.
        g_fSpeedLast = g_fSpeed;
        // Fuel drains only after the countdown while driving: with gas, (speed + 10)·0.0025 per
        // second, e.g. 0.1 per second at speed 30; coasting, 0.03 per second. Taxi rates are one
        // fifth of these.
        if (curstage.iMissionType == MISSION_FUEL
                || curstage.iMissionType2 == MISSION_FUEL) {
            if (g_fTravelTime > START_TIME && ((mode == 4) || (mode == 2))) {
                if (g_iRaceType == RACE_TAXI) {
                    if (gas)
                        g_fGas -= (g_fSpeed + 10F) * dt * 0.0005F;
                    else
                        g_fGas = g_fGas - 0.006F * dt;
                } else {
                    if (gas)
                        g_fGas -= (g_fSpeed + 10F) * dt * 0.0025F;
                    else
                        g_fGas -= 0.03F * dt;
                }
                g_fGasGauge += (g_fGas - g_fGasGauge) * dt * 3F;
            }
            // Fuel is held at −0.01 at lowest; any negative level cuts the gas and adds a drag of
            // 3 against the motion.
            if (g_fGas < -0.01F) {
                g_fGas = -0.01F;
            }
            if (g_fGas < 0) {
                player.position.addScaled(CarMoveDirection, -3F);
                gas = false;
            }
        }
        // −1 in reverse flips the inertia direction, the steering and the wheel rotation.
        float nDirection = (player.iGear == GEAR_R ? -1 : +1);
        // Below speed 2 a push of 0.7 in the gear's direction makes the car creep forward or back.
        if (g_fSpeedLast < 2F) {
            if (player.iGear == GEAR_D) {
                player.position.addScaled(Fengine, 0.7F);
            } else if (player.iGear == GEAR_R) {
                player.position.addScaled(Fengine, -0.7F);
            }
        }

        // Brake wins over gas. Online, when mode is 2 and the player is more than two pieces behind
        // the opponent, engine power gets +1.
        if (brake) {
            player.position.addScaled(CarMoveDirection, -g_fPowerBrake);
        } else if (gas) {
            if (player.iGear == GEAR_D) {
                if (mode == 2 && g_bOnlineMode && player.fRoad < opponent.fRoad - 2.0F) {
                    player.position.addScaled(Fengine, g_fPowerEngine + 1.0F);
                } else {
                    player.position.addScaled(Fengine, g_fPowerEngine);
                }
            } else if (player.iGear == GEAR_R) {
                player.position.addScaled(Fengine, -g_fPowerEngine * 0.4F);
            }
        }

        player.bBrake = brake;
        // Drag against velocity is (0.06 + 0.05/v + 0.0009·v) times the velocity. Example v = 20:
        // 0.0805·20 ≈ 1.61. The 0.05/v term adds a fixed 0.05 whatever the speed, and the guard
        // avoids dividing by a near-zero speed.
        if (g_fSpeedLast > 0.01F) {
            player.position.addScaled(player.velocity, -0.06F - 0.05F / g_fSpeedLast - 9E-4F * g_fSpeedLast);
        } else {
            player.position.addScaled(player.velocity, -0.06F);
        }


        // Inertia is the difference between a velocity along the heading at last frame's speed and
        // the actual velocity; its length is the sideways slip this frame.
        vecInertia.set(nDirection * AngleMath.sin(player.rec.angle) * g_fSpeedLast - player.velocity.x,
                -nDirection * AngleMath.cos(player.rec.angle) * g_fSpeedLast - player.velocity.y);

        vecDrift.set(vecInertia);
        float slip = vecInertia.length();
        // The threshold is 0.3 − 0.002·g_fWater, which is 0.1 at 100, and the excess slip drains
        // it at 20× per second.
        if (slip > 0.3F - 0.002F * g_fWater)
            g_fWater -= (slip - 0.3F + 0.002F * g_fWater) * dt * 20F;
        g_fWaterRed += (g_fWater - g_fWaterRed) * dt * 1.2F;
        g_fCoinGauge += (iCoinsCollected - g_fCoinGauge) * dt * 4F;
        // Grip is the most slip that can be corrected in one frame, e.g. 16·0.05 = 0.8. Ice halves
        // it.
        float grip = g_fPowerDrift * dt;
        if ((curstage.iMissionType == MISSION_ICYROAD
                || curstage.iMissionType2 == MISSION_ICYROAD) && bCollisionIces())
            grip *= 0.5F;
        // Slip beyond grip is scaled down to the grip limit, so the car keeps part of its sideways
        // motion and slides.
        if (slip > grip) {
            if (g_fSpeed > 5F)
                g_bDrift = true;
            vecDrift.scale(grip / slip);
        }
        player.velocity.addScaled(player.position, dt);
        player.velocity.add(vecDrift);
        // Braking below 0.3 stops the car dead.
        if (brake && g_fSpeedLast < 0.3F) {
            player.velocity.set(0, 0);
        }
        g_fSpeed = player.velocity.length();
        // Velocity is scaled back to the top speed without changing direction.
        if (g_fSpeed > g_fPowerMaxSpeed) {
            player.velocity.x *= g_fPowerMaxSpeed / g_fSpeed;
            player.velocity.y *= g_fPowerMaxSpeed / g_fSpeed;
            g_fSpeed = g_fPowerMaxSpeed;
        }
        // Cruise missions cap speed at 10 + 0.4·top speed, e.g. 17.44 for a top speed of 18.6.
        if (curstage.iMissionType == MISSION_CRUISE
                || curstage.iMissionType2 == MISSION_CRUISE) {
            float cruiseSpeed = 10F + g_fPowerMaxSpeed * 0.4F;
            if (g_fSpeed > cruiseSpeed) {
                player.velocity.x *= cruiseSpeed / g_fSpeed;
                player.velocity.y *= cruiseSpeed / g_fSpeed;
                g_fSpeed = cruiseSpeed;
            }
        }
        if (g_fSpeed > g_fSpeedMax)
            g_fSpeedMax = g_fSpeed;
        // RPM is 1000 + (speed·46000/top) mod 8000, so it climbs and drops back as speed rises.
        // Example: at half the top speed, 23000 mod 8000 = 7000 gives 8000; at full top speed it
        // is 7000.
        if (g_bEngineStarted)
            g_fRPM = 1000 + (int) (g_fSpeed * 46000F / g_fPowerMaxSpeed) % 8000;
        else
            g_fRPM = 0;
        // The RPM gauge closes 2.5 × the gap per second.
        g_fRPMGauge += (g_fRPM - g_fRPMGauge) * dt * 2.5F;
        player.m_WheelAngle = 36F * steer;
        player.fAngularDistance += nDirection * g_fSpeed * dt * player.fAngularVelocity;

        g_fTravelDistance += g_fSpeed * dt;
        // The speed mission sets the flag once speed exceeds 25; nothing here clears it before the
        // next prepareRace.
        if (curstage.iMissionType == MISSION_SPEED && g_fSpeed > 25F)
            g_bBombPowerOn = true;
        // Stages with a target spot recompute whether the player is fully inside it every frame.
        if (curstage.iMissionType == MISSION_PARKING
                || curstage.iMissionType2 == MISSION_PARKING
                || curstage.iMissionType == MISSION_BUS
                || curstage.iMissionType == MISSION_SIGNAL)
            g_bInParkingLot = bInParkingLot();
        // Championship cars move once the countdown ends. Other traffic waits 3 more seconds and
        // does not run in parking, driving-test or signal stages.
        if (g_iRaceType == RACE_CHAMPIONSHIP) {
            if (g_fTravelTime > START_TIME)
                updateChampionship(mode, dt);
        } else if (!(curstage.iMissionType == MISSION_PARKING
                || curstage.iMissionType2 == MISSION_PARKING
                || curstage.iMissionType == MISSION_TEST
                || curstage.iMissionType == MISSION_SIGNAL) && g_fTravelTime > START_TIME + 3) {
            updateAIcars(dt);
            if ((mode == 4) || (mode == 2))
                clearBehindCars();
        }
        // The bus stop timer grows while the player is inside the stop below speed 1 and drops to
        // 0 otherwise.
        if (curstage.iMissionType == MISSION_BUS) {
            if (g_bInParkingLot && g_fSpeed < 1.0F) {
                fTimeBusStopped += dt;
            } else {
                fTimeBusStopped = 0.0F;
            }
        }

        // Heading changes by sign·steer·speed·dt·18, e.g. 0.5·20·0.05·18 = 9°. While drifting this
        // is scaled by 2·grip/slip limited to 0.75 … 1, so a hard slide turns at least 75 % as
        // fast.
        float heading = player.rec.angle;
        if (g_bDrift) {
            float driftScale = (g_fPowerDrift * dt) / slip * 2F;
            if (driftScale > 1.0F) {
                driftScale = 1.0F;
            }
            if (driftScale < 0.75F) {
                driftScale = 0.75F;
            }
            heading += nDirection * steer * g_fSpeed * dt * 18F * driftScale;
        } else {
            heading += nDirection * steer * g_fSpeed * dt * 18F;
        }
        while (heading < 0.0F) {
            heading += 360F;
        }
        while (heading > 360F) {
            heading -= 360F;
        }
        // Velocity is integrated into m_x and m_y; the hit rectangle is then set m_pitch ahead of
        // that point along the new heading.
        player.m_x = player.m_x + player.velocity.x * dt;
        player.m_y = player.m_y + player.velocity.y * dt;
        player.setPos(player.m_x + AngleMath.sin(heading) * player.m_pitch,
                player.m_y - AngleMath.cos(heading) * player.m_pitch, heading);
        // While the engine runs and the car is driving, the body shakes by up to ±0.0024 in x and
        // y.
        if (g_bEngineStarted && ((mode == 4) || (mode == 2))) {
            player.fRandomX = (rand.nextInt(9) - 4) * 0.0006F;
            player.fRandomY = (rand.nextInt(9) - 4) * 0.0006F;
        } else {
            player.fRandomX = 0.0F;
            player.fRandomY = 0.0F;
        }
        // Runs after the move, so iRoad and fRoad match the new position for the checks that
        // follow.
        checkMyPosition();
        // Drift distance grows by (speed + 32)/4 per second. Skid marks are added unless
        // low-quality rendering is on, with an extra mark half a step back above speed 30.
        if (g_bDrift) {
            g_fDriftDistance += (g_fSpeed + 32F) * 0.25F * dt;
            if (SaveData.bRenderLow == false) {
                if (g_fSpeed > 30F) {
                    driftlist.insertDrift(player.m_x - player.velocity.x * dt * 0.5F,
                            player.m_y - player.velocity.y * dt * 0.5F,
                            180F - player.rec.angle, g_fSpeed);
                }
                driftlist.insertDrift(player.m_x, player.m_y, 180F - player.rec.angle, g_fSpeed);
            }
        }
        // In online mode 2 the opponent is moved by its last known velocity, and its wheels turn
        // backward in reverse.
        if ((mode == 2)
                && g_bOnlineMode) {
            float opponentSpeed = opponent.velocity.length();
            opponent.rec.center.x = opponent.rec.center.x + opponent.velocity.x * dt;
            opponent.rec.center.y = opponent.rec.center.y + opponent.velocity.y * dt;
            opponent.fAngularDistance += opponentSpeed * dt * opponent.fAngularVelocity
                    * (opponent.iGear != GEAR_R ? 1 : -1);
        }

        // The heading is logged with the frame time.
        anglelist.insertAngle(dt, player.rec.angle);
        // Lane progress adds the distance driven this frame while touching any strip.
        if ((curstage.iMissionType == MISSION_LANE
                || curstage.iMissionType2 == MISSION_LANE) && bCollisionLanes())
            g_fLanesTouched += g_fSpeed * dt;
        // Each mission target, once met, hides barricade 1 and opens the end of the road.
        if ((curstage.iMissionType == MISSION_DRIFT
                || curstage.iMissionType2 == MISSION_DRIFT)
                && g_fDriftDistance >= curstage.iMissionSubInfo)
            barricades[1].bVisible = false;
        if ((curstage.iMissionType == MISSION_LANE
                || curstage.iMissionType2 == MISSION_LANE)
                && g_fLanesTouched >= curstage.iMissionSubInfo)
            barricades[1].bVisible = false;
        if ((curstage.iMissionType == MISSION_COIN
                || curstage.iMissionType2 == MISSION_COIN)
                && iCoinsCollected >= curstage.iMissionSubInfo)
            barricades[1].bVisible = false;
        if ((curstage.iMissionType == MISSION_SLALOM
                || curstage.iMissionType2 == MISSION_SLALOM)
                && iConesCollected >= curstage.iMissionSubInfo)
            barricades[1].bVisible = false;
        // The signal cycles every 20 seconds of race time, counting the countdown: state 2 for 0
        // to 2, 1 for 3 to 8, and 0 for 9 to 19.
        if (curstage.iMissionType == MISSION_SIGNAL) {
            int time = ((int) g_fTravelTime) % 20;
            if (time < 3) {
                g_iSignalState = 2;
            } else if (time < 3 + 6) {
                g_iSignalState = 1;
            } else {
                g_iSignalState = 0;
            }
        }
    }

    /**
     * Taxi step, returning true on the frame a passenger is picked up or dropped off. Carrying a
     * passenger, it checks only the drop-off. Otherwise it offers a ride to the first passenger
     * within one piece who has not yet been delivered. Either action needs the car fully inside
     * the passenger's rectangle below speed 0.5.
     */
    boolean updateTaxi() {
        if (iCurPassenger >= 0
                && iCurPassenger < DEF_MAX_PASSENGERS) {
            g_bInParkingLot = bInParkingLot(passengers[iCurPassenger].rec);
            // On drop-off the fare and meter of the ride are added, the passenger is marked done
            // through bNearMissed, and the cab becomes free.
            if (g_bInParkingLot && g_fSpeed < 0.5F) {
                passengers[iCurPassenger].bNearMissed = true;
                iTaxiFare += iCurTaxiFare;
                iTaxiMeter += iCurTaxiMeter;
                iPassengers++;
                iCurPassenger = -1;
                g_bInParkingLot = false;
                return true;
            }
            return false;
        }

        // Only the first nearby waiting passenger is tried; if the car is not stopped inside that
        // one, the call returns false without trying others.
        for (int i = 0; i < DEF_MAX_PASSENGERS; i++)
            if (passengers[i].bVisible && !passengers[i].bNearMissed
                    && passengers[i].iRoad >= player.iRoad - 1
                    && passengers[i].iRoad <= player.iRoad + 1) {
                g_bInParkingLot = bInParkingLot(passengers[i].rec);
                if (g_bInParkingLot && g_fSpeed < 0.5F) {
                    iCurPassenger = i;
                    int destination = iFindPassengerDestination();
                    // Meter is 10 per piece travelled and fare 20 per piece plus 300. Example: 50
                    // pieces gives meter 500 and fare 1300.
                    iCurTaxiMeter = (destination - passengers[iCurPassenger].iRoad) * 10;
                    iCurTaxiFare = (destination - passengers[iCurPassenger].iRoad) * 20 + 300;
                    passengers[iCurPassenger].iRoad = destination;
                    passengers[iCurPassenger].rec.set(
                            roads[passengers[iCurPassenger].iRoad].x
                                    + 8F * AngleMath.sin(roads[passengers[iCurPassenger].iRoad].angle + 90F),
                            roads[passengers[iCurPassenger].iRoad].y
                                    - 8F * AngleMath.cos(roads[passengers[iCurPassenger].iRoad].angle + 90F),
                            roads[passengers[iCurPassenger].iRoad].angle);
                    g_bInParkingLot = false;
                    // Every other passenger standing before 10 pieces past the destination is
                    // hidden, including those behind.
                    for (int k = 0; k < DEF_MAX_PASSENGERS; k++)
                        if (k != iCurPassenger
                                && (passengers[k].iRoad < passengers[iCurPassenger].iRoad + 10))
                            passengers[k].bVisible = false;
                    return true;
                }
                return false;
            }

        return false;
    }

    /**
     * Same four-corner containment test as the no-argument form, against any rectangle and without
     * a visibility check.
     */
    private boolean bInParkingLot(HitRect hitrect) {
        float negSin = -AngleMath.sin(player.rec.angle);
        float cos = AngleMath.cos(player.rec.angle);
        float lengthX = player.rec.halfLength * negSin;
        float widthY = player.rec.halfWidth * negSin;
        float lengthY = player.rec.halfLength * cos;
        float widthX = player.rec.halfWidth * cos;
        if (!AngleMath.containsPoint(player.rec.center.x + lengthX - widthX, player.rec.center.y + lengthY + widthY, hitrect))
            return false;
        if (!AngleMath.containsPoint(player.rec.center.x - lengthX + widthX, player.rec.center.y - lengthY - widthY, hitrect))
            return false;
        if (!AngleMath.containsPoint(player.rec.center.x + lengthX + widthX, player.rec.center.y + lengthY - widthY, hitrect))
            return false;
        return AngleMath.containsPoint(player.rec.center.x - lengthX - widthX, player.rec.center.y - lengthY + widthY, hitrect);
    }

    /**
     * The player's car state; its rec, recFat, iRoad and fRoad feed every collision and position
     * check.
     */
    final CarState player;
    final CarState opponent;
    /**
     * Traffic or championship cars. Slots are filled in order of increasing piece, which
     * clearBehindCars and updateAIcars rely on.
     */
    final TrafficCar[] aicars;
    /**
     * Road pieces indexed by piece number; entries past iRoadLength + 24 are never laid in a race.
     */
    final RoadPiece[] roads;
    final RoadSlot[] coins;
    final RoadSlot[] fuels;
    final RoadSlot[] lanes;
    final RoadSlot[] ices;
    final TrafficSlot[] constructionSites;
    /**
     * Slot 0 is the start wall and slot 1 the end or bus-stop wall. Mission barricades start at
     * slot 2, and corner walls take the first free slots.
     */
    final TrafficSlot[] barricades;
    final TrafficSlot[] cones;
    final TrafficSlot[] coneArrows;
    final TrafficSlot[] passengers;
    /**
     * Set each frame in update to the gap between the velocity along the heading and the actual
     * velocity.
     */
    final Vec2 vecInertia;
    final AngleHistory anglelist;
    final DriftTrail driftlist;
    final SignQueue signlist;
    /**
     * Online stage choice written by generateOnlineStage and read by prepareRace when
     * g_bOnlineMode is set.
     */
    final GameSession infoOnline;
}
