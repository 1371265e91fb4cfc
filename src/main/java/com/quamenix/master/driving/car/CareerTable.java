/*
 * Builds, once, the fixed StageSettings of the 60 career stages and of 5 lab stages for each of 20
 * cars. The mission and map of each career stage come from the hand-written lists; PR, seed and
 * difficulty level come from formulas on the stage index. Init fills both static arrays through
 * stage, which wraps StageSettings.set and gives missions with a set layout or a set car a fixed
 * road length and a time limit scaled to it. Callers must run Init before they read careerinfo or
 * labinfo.
 */
package com.quamenix.master.driving.car;

import com.quamenix.master.driving.car.hud.StageSettings;

/**
 * Fixed stage tables: careerinfo[chapter * 15 + stage] and labinfo[car][stage]. They are built
 * from the data below and never from a Random, because stars and unlocks are saved by index.
 * RaceSimulation copies the entries and never changes them.
 */
class CareerTable {
    /**
     * Career entries number CHAPTERS * STAGES_PER_CHAPTER, that is 60, matching the 60 values in
     * each career list below.
     */
    static final int CHAPTERS = 4;
    static final int STAGES_PER_CHAPTER = 15;
    /**
     * The lab holds LAB_CARS * LAB_STAGES, that is 100, entries, which take LAB_MISSION's 19 types
     * in turn.
     */
    static final int LAB_CARS = 20;
    static final int LAB_STAGES = 5;

    /**
     * Null until Init; Init uses that null as its only-once test.
     */
    static StageSettings[] careerinfo;
    static StageSettings[][] labinfo;

    /**
     * Mission type of each career stage, one row per chapter. Stage 0 is the driving test, which
     * earns the driver license achievement. Every type 0..25 appears.
     */
    private static final int[] CAREER_MISSION = {
            23, 0, 4, 13, 1, 8, 22, 9, 5, 2, 3, 21, 24, 10, 19,
            7, 14, 6, 11, 12, 15, 16, 17, 20, 18, 0, 25, 1, 3, 21,
            0, 7, 13, 14, 9, 24, 2, 16, 20, 11, 6, 19, 22, 17, 25,
            1, 12, 15, 10, 23, 8, 5, 7, 24, 18, 3, 20, 14, 19, 25
    };
    /**
     * Map of each career stage. Bus, speed, school zone, test and signal stages use maps 0..5;
     * StageSettings.set moves the others where their mission needs it.
     */
    private static final int[] CAREER_MAP = {
            0, 1, 2, 3, 4, 5, 3, 6, 7, 8, 1, 9, 2, 10, 11,
            12, 7, 15, 16, 13, 14, 17, 18, 4, 5, 19, 20, 21, 22, 23,
            12, 0, 6, 9, 18, 1, 21, 3, 2, 22, 23, 15, 5, 10, 17,
            20, 19, 16, 13, 4, 14, 11, 3, 0, 1, 23, 3, 8, 22, 18
    };
    /**
     * Lab missions, taken in turn across the cars' stages. Only types that drive the lab's own
     * car and need no fixed layout.
     */
    private static final int[] LAB_MISSION = {
            0, 7, 13, 9, 14, 16, 12, 15, 17, 4, 5, 6, 11, 2, 1, 10, 8, 21, 3
    };

    /**
     * Later calls keep the first tables, so it is safe to call from every RaceSimulation.
     */
    static void Init() {
        // careerinfo is assigned last in Init, so a non-null value means both tables are complete.
        if (careerinfo != null)
            return;
        // Career pr rises by 45 a stage, 1800 to 4455: from car 0's base PR to near car 19's cap.
        // Chapter 0 has single missions, chapter 1 adds a second mission on every other stage
        // and later chapters on every stage. Any car may be used.
        StageSettings[] career = new StageSettings[CHAPTERS * STAGES_PER_CHAPTER];
        // The index i runs over every chapter's stages in order: stage k of chapter c sits at c *
        // 15 + k.
        for (int i = 0; i < career.length; i++) {
            int chapter = i / STAGES_PER_CHAPTER;
            int pr = 1800 + 45 * i;
            // Seed -1 gives a single mission. Chapter 0 always gets -1, and chapter 1 gets it on
            // its odd indices, while its even indices and every later stage get i * 7 + 3: stage
            // 16 gets 115, stage 45 gets 318.
            int seed = chapter == 0 || (chapter == 1 && i % 2 == 1) ? -1 : i * 7 + 3;
            career[i] = stage(-1, CAREER_MISSION[i], seed, CAREER_MAP[i], pr, chapter);
            // Delivery drives car iMissionSubInfo with 900 added to its PR, 6 * (300 + 15c);
            // take the weakest car that still reaches the stage's pr.
            if (CAREER_MISSION[i] == RaceSimulation.MISSION_DELIVERY)
                career[i].iMissionSubInfo = Math.min(19, Math.max(0, (pr - 2700 + 89) / 90));
        }
        // Lab stages are for car c only, with pr rising from its base PR, 6 * (300 + 15c), by
        // 270 a stage up to its cap 2880 + 90c. The last three stages may add a second mission.
        StageSettings[][] lab = new StageSettings[LAB_CARS][LAB_STAGES];
        for (int c = 0; c < LAB_CARS; c++) {
            for (int k = 0; k < LAB_STAGES; k++) {
                int n = c * LAB_STAGES + k;
                // Example for car 3, stage 4: n = 19, so the mission is LAB_MISSION[19 % 19] = 0,
                // the seed is 19, the map is (21 + 20) % 24 = 17, and the PR is 6 * 345 + 1080 =
                // 3150, which is car 3's cap, 2880 + 270. Stage 4 always lands on the cap, because
                // 1800 + 90c + 4 * 270 = 2880 + 90c.
                lab[c][k] = stage(c, LAB_MISSION[n % LAB_MISSION.length], k < 2 ? -1 : n,
                        (c * 7 + k * 5) % 24, 6 * (300 + 15 * c) + 270 * k, 0);
            }
        }
        // labinfo goes in before careerinfo, so the guard at the top never sees a career table
        // without its lab table.
        labinfo = lab;
        careerinfo = career;
    }

    /**
     * StageSettings.set, then a fixed length for the missions with fixed layouts or a forced car,
     * growing 10 a level. Their time is set's time for the car that drives, scaled to that
     * length, plus time for the stops.
     */
    private static StageSettings stage(int car, int mission, int seed, int mapid, int pr, int level) {
        // A length of 0 marks missions without a fixed layout; for those the values from set stand
        // unchanged.
        int roadLength = 0;
        // Extra seconds added to the scaled time, for stops or for slow sections of the mission.
        int extra = 0;
        // pr of the car that drives: the bus's is 6 * 300, the fire truck's 6 * 450
        int carPr = pr;
        // Any mission not listed keeps roadLength 0 and carPr = pr, so set alone decides its road
        // and time.
        switch (mission) {
            case RaceSimulation.MISSION_SPEED:
                // drives the bus
                roadLength = 71;
                carPr = 1800;
                break;
            case RaceSimulation.MISSION_BUS:
                // stops at pieces 36 and 72, finish at the length + 7
                roadLength = 80;
                extra = 20;
                carPr = 1800;
                break;
            case RaceSimulation.MISSION_SCHOOLZONE:
                // zone on pieces 22..40
                roadLength = 50;
                extra = 10;
                break;
            case RaceSimulation.MISSION_TEST:
                // test layout on pieces 22..49
                roadLength = 55;
                extra = 20;
                break;
            case RaceSimulation.MISSION_SIGNAL:
                // lights at pieces 60 and 80, lot at the length + 7
                roadLength = 88;
                extra = 15;
                break;
            case RaceSimulation.MISSION_FIRETRUCK:
                // traffic from piece 22 up to the length - 40
                roadLength = 100;
                extra = 5;
                carPr = 2700;
                break;
        }
        StageSettings settings = new StageSettings();
        // set is given carPr, not pr, so its time limit fits the car that actually drives: the bus
        // or fire truck when the stage lends one.
        settings.set(car, mission, seed, mapid, carPr);
        if (roadLength > 0) {
            // Fixed layouts grow 10 pieces per level, where level is the chapter for career stages
            // and always 0 in the lab: a bus stage in chapter 2 is 80 + 20 = 100 pieces long.
            roadLength += level * 10;
            // The shown recommended PR is put back to the stage's own pr after set used carPr for
            // the timing.
            settings.iPR = pr;
            // The time from set is scaled by the length ratio, and then the extra seconds are
            // added. If set gave 60 s for a 120-piece road, a 100-piece bus stage gets 60 * 100 /
            // 120 + 20 = 70 s. The int cast drops any fraction.
            settings.setManual(mission, mapid, roadLength, (int) (settings.fTimeLeft * roadLength / settings.iRoadLength) + extra);
        }
        return settings;
    }
}
