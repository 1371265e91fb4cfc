/*
 * Holds every sound, music track, texture atlas, sprite region, mesh, rank entry and the font as
 * shared static fields that the rest of the game reads directly. A loading screen is meant to call
 * load repeatedly, passing back the phase it last returned, so each call does only a small batch
 * of file and GL work. Phase 0 probes the GL driver before any mesh is built, and each atlas is
 * loaded before the phases that cut regions from it. preload fills only the logo atlas, reload and
 * reloadOneTexture restore GPU data after the GL context is lost, and dispose releases the audio
 * that the null-checking play, pause and stop helpers use.
 */
package com.quamenix.master.driving.car;

import lib.framework.base.Music;
import lib.framework.base.Sound;
import lib.framework.base.gl.Font;
import lib.framework.base.gl.Mesh;
import lib.framework.base.gl.ObjLoader;
import lib.framework.base.gl.Texture;
import lib.framework.base.gl.TextureFont;
import lib.framework.base.gl.TextureRegion;

import com.ansangha.framework.impl.GLGame;
import com.quamenix.master.driving.car.hud.CarRankEntry;
import com.quamenix.master.driving.car.hud.RankEntry;

import javax.microedition.khronos.opengles.GL10;

public class GameAssets {
    /**
     * Sound effects. Each one is created by exactly one load phase and is disposed and set back to
     * null by dispose. A field can therefore be null before its phase has run or after dispose,
     * which is why playSound checks for null before playing.
     */
    public static Sound soundDrift, soundBlinker, soundAccident, soundRain, soundEngine, soundTimer, soundManufacture, soundBox, soundCard, soundSell, soundStar, soundMarket, soundSign, soundError, soundAssignment, soundEquip, soundAirGun, soundClick, soundHorn, soundHorn1, soundHorn2, soundCash, soundCoin, soundDingDong, soundGear, soundUpgrade, soundCount1, soundCount4, soundBrake, soundRefuel, soundExplosion, soundLevelUp, soundSignal, soundSpeedCamera, soundRefill, soundChapter, soundRefresh, soundSiren;
    /**
     * Single textures. All eleven are atlases that TextureRegion fields are cut from, so each must
     * exist before the phase that cuts its regions. reload invalidates all eleven and
     * reloadOneTexture restores them; texLogo is created by preload rather than load.
     */
    public static Texture texRain, texLogo, texEffect, texBox, texGarage, world, ui, background, menu, misc, item;
    /**
     * Per-slot textures. texCars and texCarIcons have 22 slots, like objCars and objBrakes: slots
     * 0 to 19 come from numbered files, and slots 20 and 21 come from the bus and fire-truck
     * files. texEnvis slots are addressed by SceneRenderer.ENVI_* constants plus the literal
     * indices 15 to 17. Slots that no phase fills stay null, and reload and reloadOneTexture skip
     * them.
     */
    public static final Texture[] texCars = new Texture[22], texEnvis = new Texture[27], texPassengers = new Texture[4], texBuildings = new Texture[8], texCarIcons = new Texture[22];
    /**
     * Mesh created in phase 26 from envi/box.obj and kept apart from the objEnvis slots.
     */
    public static Mesh objBox;
    /**
     * Meshes built by ObjLoader. objBuildings is filled four per phase from phase 34 to phase 47,
     * and 14 phases times 4 gives exactly its 56 slots. objEnvis uses the same slot numbers as
     * texEnvis, but not every slot gets both a mesh and a texture.
     */
    public static final Mesh[] objCars = new Mesh[22], objEnvis = new Mesh[27], objPassengers = new Mesh[3], objBuildings = new Mesh[56], objBrakes = new Mesh[22];
    /**
     * Sprite regions cut from the atlases. Each array length must cover the highest index its fill
     * code writes; for example, g_sprWorld has 237 slots for a loop bounded by i < 237.
     * g_sprPartsIcon and g_sprParts use the `name[] = new TextureRegion[a][b]` declarator form,
     * which makes them 6-by-7 and 6-by-3 TextureRegion[][] arrays.
     */
    public static final TextureRegion[] g_sprPartsBack = new TextureRegion[3], sprAppIcons = new TextureRegion[25], g_sprAlerts = new TextureRegion[6], g_sprMainButton = new TextureRegion[6], g_sprBoxes = new TextureRegion[3], g_sprPackages = new TextureRegion[6], g_sprCharacters = new TextureRegion[4], g_sprCards = new TextureRegion[3], g_sprMission = new TextureRegion[28], g_sprSignatures = new TextureRegion[10], g_sprParticles = new TextureRegion[5], g_sprUI = new TextureRegion[28], g_sprWorld = new TextureRegion[237], g_sprSeatBelt = new TextureRegion[3], g_sprInterior = new TextureRegion[8], g_sprGear = new TextureRegion[10], g_sprCount = new TextureRegion[3], g_sprMenu = new TextureRegion[87], g_sprOption = new TextureRegion[10], g_sprEffects = new TextureRegion[13], g_sprPartsIcon[] = new TextureRegion[6][7], g_sprParts[] = new TextureRegion[6][3], g_sprItems = new TextureRegion[6], g_sprStore = new TextureRegion[12], g_sprGrades = new TextureRegion[6];
    /**
     * Individual regions. Most are cut during load; sprLoadingWhite and sprSUD are cut from the
     * logo atlas in preload.
     */
    public static TextureRegion g_sprBackground, g_sprAccel, g_sprStop, g_sprBrake, g_sprWheel, g_sprPause, g_sprCarIcon, sprLoadingWhite, sprSUD, g_sprCamera, g_sprRain, g_sprBrokenGlass, g_sprItemBack, g_sprItemReverse, g_sprNoAds, g_sprGold, g_sprRuby, g_sprFuel, g_sprBlack, g_sprWhite, g_sprGoogle, g_sprGradeStar, g_sprGarageCarBack, g_sprBackgroundCover, g_sprItem0x, g_sprItem1x, g_sprItem2x, g_sprItem3x, g_sprItem4x, g_sprItem5x;
    /**
     * Rank entries. Nothing in this class assigns them, and the final 100-slot array starts out
     * with every slot null.
     */
    public static RankEntry gpMyTournament;
    public static final RankEntry[] gpTournaments = new RankEntry[100];
    /**
     * Same arrangement as the RankEntry fields above: a single entry plus a final 100-slot array
     * that starts null and is not filled here.
     */
    public static CarRankEntry gpMyTopRace;
    public static final CarRankEntry[] gpTopRaces = new CarRankEntry[100];
    /**
     * Music tracks. preload resets all eight to null, load creates them, and dispose disposes
     * them. music is the looping background track: it is started in phase 97 and resumed by
     * reload.
     */
    public static Music music, musicAssemble, musicCrash, musicSeatBelt, musicClap, musicLose, musicStage, musicStart;
    /**
     * Decided once in phase 0 from the GL version, extension and renderer strings, and copied to
     * the graphics object's useVBO flag.
     */
    public static boolean bVBO;
    /**
     * Built over the ui atlas in phase 1, so it depends on ui having been created first and on ui
     * being reloaded after context loss.
     */
    public static Font font;

    // Loads one phase of assets and returns the next phase; 99 means loading is finished.
    public static int load(GLGame game, int nLoadingPhase) {
        if (nLoadingPhase == 0) {
            // Padding with a space on each side lets each extension name be matched as a whole
            // token followed by a space. Without the trailing pad, an extension at the very end of
            // the driver's list could not match "vertex_buffer_object ".
            String szExtensions = " " + game.getGLGraphics().getGL().glGetString(GL10.GL_EXTENSIONS) + " ";
            String szVersion = game.getGLGraphics().getGL().glGetString(GL10.GL_VERSION);
            String szRenderer = game.getGLGraphics().getGL().glGetString(GL10.GL_RENDERER);

            // VBOs are assumed available unless the version string contains " 1.0". On a 1.0
            // driver they are still used if any extension name ends in vertex_buffer_object. For
            // example, "OpenGL ES-CM 1.0" with no such extension gives false, while "OpenGL ES
            // 2.0" gives true.
            boolean bGL11 = (szVersion.contains(" 1.0") == false) || (szExtensions.contains("vertex_buffer_object "));
            // PixelFlinger is Android's software renderer; a match here turns VBOs off whatever
            // the version check decided.
            if (szRenderer.contains("PixelFlinger"))
                bGL11 = false;

            bVBO = bGL11;
            // The flag is set in phase 0 so it is already on the graphics object before phase 19,
            // the first phase that builds meshes through ObjLoader.
            game.getGLGraphics().useVBO = bVBO;
            return 1;
        }
        if (nLoadingPhase == 1) {
            // The ui atlas is created first because the font on the next line, the particles in
            // phase 12 and the controls and HUD regions in phase 15 are all cut from it.
            ui = new Texture(game, "ui.png");
            font = new TextureFont(ui);
            musicStart = game.getAudio().newMusic("sounds/start.ogg");
            // newMusic's result is null-checked before looping and volume are set, and every track
            // in load gets the same guard. A track for which newMusic returned null simply stays
            // null, and the play, pause and stop helpers skip it.
            if (musicStart != null) {
                musicStart.setLooping(false);
                musicStart.setVolume(1.0f);
            }
            soundCount1 = game.getAudio().newSound("sounds/count1.ogg");
            return 2;
        }
        if (nLoadingPhase == 2) {
            // Each of the following phases pairs one or two sounds or tracks with at most a few
            // other loads, so no single call does much file work.
            soundCount4 = game.getAudio().newSound("sounds/count4.ogg");
            musicCrash = game.getAudio().newMusic("sounds/crash.ogg");
            if (musicCrash != null) {
                musicCrash.setLooping(false);
                // One-shot tracks play without looping; the volumes differ per track: 0.2 for
                // crash, 0.6 for clap, 0.9 for lose and 1.0 for the others.
                musicCrash.setVolume(0.2f);
            }
            return 3;
        }
        if (nLoadingPhase == 3) {
            soundEngine = game.getAudio().newSound("sounds/engine.ogg");
            musicAssemble = game.getAudio().newMusic("sounds/assemble.ogg");
            if (musicAssemble != null) {
                musicAssemble.setLooping(false);
                musicAssemble.setVolume(1.0f);
            }
            return 4;
        }
        if (nLoadingPhase == 4) {
            soundChapter = game.getAudio().newSound("sounds/chapter.ogg");
            musicClap = game.getAudio().newMusic("sounds/clap.ogg");
            if (musicClap != null) {
                musicClap.setLooping(false);
                musicClap.setVolume(0.6f);
            }
            return 5;
        }
        if (nLoadingPhase == 5) {
            soundBlinker = game.getAudio().newSound("sounds/blinker.ogg");
            return 6;
        }
        if (nLoadingPhase == 6) {
            musicLose = game.getAudio().newMusic("sounds/lose.ogg");
            if (musicLose != null) {
                musicLose.setLooping(false);
                musicLose.setVolume(0.9f);
            }
            soundSell = game.getAudio().newSound("sounds/sell.ogg");
            return 7;
        }
        if (nLoadingPhase == 7) {
            soundExplosion = game.getAudio().newSound("sounds/explosion.ogg");
            soundAccident = game.getAudio().newSound("sounds/accident.ogg");
            return 8;
        }
        if (nLoadingPhase == 8) {
            soundBrake = game.getAudio().newSound("sounds/brake.ogg");
            musicSeatBelt = game.getAudio().newMusic("sounds/seatbelt.ogg");
            if (musicSeatBelt != null) {
                musicSeatBelt.setLooping(false);
                musicSeatBelt.setVolume(1.0f);
            }
            return 9;
        }
        if (nLoadingPhase == 9) {
            soundDrift = game.getAudio().newSound("sounds/driftlow.ogg");
            return 10;
        }
        if (nLoadingPhase == 10) {
            musicStage = game.getAudio().newMusic("sounds/stage.ogg");
            if (musicStage != null) {
                musicStage.setLooping(false);
                musicStage.setVolume(1.0f);
            }
            return 11;
        }
        if (nLoadingPhase == 11) {
            // The rain atlas holds an 800×640 rain region, the same size as g_sprBackground, and a
            // separate broken-glass region below it at y = 649.
            texRain = new Texture(game, "rain.png");
            g_sprRain = new TextureRegion(texRain, 5, 5, 800, 640);
            g_sprBrokenGlass = new TextureRegion(texRain, 3, 649, 434, 346);
            return 12;
        }
        if (nLoadingPhase == 12) {
            // Phase 12 cuts particles from ui, which exists since phase 1, and cuts tiles from
            // world, which is created just below. The only order this phase relies on is that each
            // atlas is created before its regions.
            soundRefill = game.getAudio().newSound("sounds/refill.ogg");
            int i;
            world = new Texture(game, "world.png");
            // Five particles sit side by side at a 40 px step, each 38 px wide; i = 4 starts at x
            // = 518 + 160 = 678.
            for (i = 0; i < 5; i++)
                g_sprParticles[i] = new TextureRegion(ui, 518 + 40 * i, 398, 38, 38);
            background = new Texture(game, "background.png");
            // The background atlas holds the full backdrop, a cover strip, three seat-belt pieces
            // and the main buttons.
            g_sprBackground = new TextureRegion(background, 5, 5, 800, 640);
            g_sprBackgroundCover = new TextureRegion(background, 5, 486, 400, 60);
            g_sprSeatBelt[0] = new TextureRegion(background, 809, 12, 54, 40);
            g_sprSeatBelt[1] = new TextureRegion(background, 869, 5, 74, 127);
            g_sprSeatBelt[2] = new TextureRegion(background, 949, 5, 74, 102);
            // Main buttons form a grid of three columns and two rows: i % 3 picks the column at a
            // 248 px step, and i / 3 picks the row at a 164 px step. So i = 4 lands at x = 3 + 248
            // = 251, y = 650 + 164 = 814.
            for (i = 0; i < 6; i++) {
                g_sprMainButton[i] = new TextureRegion(background, 3 + (i % 3) * 248, 650 + (i / 3) * 164, 244, 150);
            }
            // World tiles run 20 per row in 48×36 cells on a 50×38 step. The last one, i = 236, is
            // column 16 of row 11, at x = 2 + 800 = 802, y = 2 + 418 = 420. The 237 tiles fill 11
            // full rows plus 17 cells of a twelfth row.
            for (i = 0; i < 237; i++)
                g_sprWorld[i] = new TextureRegion(world, 2 + (i % 20) * 50, 2 + (i / 20) * 38, 48, 36);
            return 13;
        }
        if (nLoadingPhase == 13) {
            soundBox = game.getAudio().newSound("sounds/box.ogg");
            menu = new Texture(game, "menu.png");
            // Menu regions are placed by hand, and callers pick a sprite by its index. Entries
            // therefore keep their slots when the atlas art moves; only their rectangles change.
            // The highest index, 86, matches the array length of 87.
            g_sprMenu[0] = new TextureRegion(menu, 7, 205, 75, 40);
            g_sprMenu[1] = new TextureRegion(menu, 14, 183, 20, 44);
            g_sprMenu[2] = new TextureRegion(menu, 48, 188, 60, 34);
            g_sprMenu[3] = new TextureRegion(menu, 6, 739, 152, 200);
            g_sprMenu[4] = new TextureRegion(menu, 112, 183, 64, 44);
            g_sprMenu[5] = new TextureRegion(menu, 178, 183, 64, 44);
            g_sprMenu[6] = new TextureRegion(menu, 244, 183, 64, 44);
            g_sprMenu[7] = new TextureRegion(menu, 310, 183, 64, 44);
            g_sprMenu[8] = new TextureRegion(menu, 376, 183, 64, 44);
            g_sprMenu[9] = new TextureRegion(menu, 442, 183, 64, 44);
            // Slots 10 to 12 use the same rectangles as g_sprGold, g_sprRuby and g_sprFuel in
            // phase 15, at x = 523, 575 and 627 with y = 170, but they are cut from the menu atlas
            // instead of ui.
            g_sprMenu[10] = new TextureRegion(menu, 523, 170, 50, 51);
            g_sprMenu[11] = new TextureRegion(menu, 575, 170, 50, 51);
            g_sprMenu[12] = new TextureRegion(menu, 627, 170, 50, 51);
            g_sprMenu[13] = new TextureRegion(menu, 373, 229, 40, 40);
            g_sprMenu[14] = new TextureRegion(menu, 556, 272, 52, 52);
            g_sprMenu[15] = new TextureRegion(menu, 791, 870, 8, 146);
            g_sprMenu[16] = new TextureRegion(menu, 640, 342, 28, 28);
            g_sprMenu[17] = new TextureRegion(menu, 727, 745, 264, 62);
            g_sprMenu[18] = new TextureRegion(menu, 835, 170, 50, 51);
            g_sprMenu[19] = new TextureRegion(menu, 670, 342, 40, 40);
            g_sprMenu[20] = new TextureRegion(menu, 1011, 691, 4, 326);
            g_sprMenu[21] = new TextureRegion(menu, 630, 225, 44, 44);
            g_sprMenu[22] = new TextureRegion(menu, 462, 272, 38, 38);
            g_sprMenu[23] = new TextureRegion(menu, 502, 272, 52, 52);
            g_sprMenu[24] = new TextureRegion(menu, 168, 973, 46, 46);
            g_sprMenu[25] = new TextureRegion(menu, 824, 329, 196, 58);
            g_sprMenu[26] = new TextureRegion(menu, 824, 389, 196, 58);
            g_sprMenu[27] = new TextureRegion(menu, 824, 629, 178, 48);
            g_sprMenu[28] = new TextureRegion(menu, 824, 679, 178, 48);
            g_sprMenu[29] = new TextureRegion(menu, 4, 389, 216, 43);
            g_sprMenu[30] = new TextureRegion(menu, 676, 225, 44, 44);
            g_sprMenu[31] = new TextureRegion(menu, 783, 170, 50, 51);
            g_sprMenu[32] = new TextureRegion(menu, 538, 229, 18, 24);
            g_sprMenu[33] = new TextureRegion(menu, 691, 870, 94, 62);
            g_sprMenu[34] = new TextureRegion(menu, 4, 443, 216, 274);
            g_sprMenu[35] = new TextureRegion(menu, 610, 272, 68, 68);
            g_sprMenu[36] = new TextureRegion(menu, 584, 225, 44, 44);
            g_sprMenu[37] = new TextureRegion(menu, 860, 225, 44, 44);
            g_sprMenu[38] = new TextureRegion(menu, 339, 973, 34, 44);
            g_sprMenu[39] = new TextureRegion(menu, 375, 973, 34, 44);
            g_sprMenu[40] = new TextureRegion(menu, 680, 272, 36, 64);
            g_sprMenu[41] = new TextureRegion(menu, 718, 272, 36, 64);
            g_sprMenu[42] = new TextureRegion(menu, 257, 379, 116, 154);
            g_sprMenu[43] = new TextureRegion(menu, 257, 537, 92, 27);
            g_sprMenu[44] = new TextureRegion(menu, 162, 739, 480, 138);
            g_sprMenu[45] = new TextureRegion(menu, 679, 170, 50, 51);
            g_sprMenu[46] = new TextureRegion(menu, 738, 827, 238, 26);
            g_sprMenu[47] = new TextureRegion(menu, 442, 986, 343, 30);
            g_sprMenu[48] = new TextureRegion(menu, 442, 952, 343, 30);
            g_sprMenu[49] = new TextureRegion(menu, 375, 379, 76, 98);
            g_sprMenu[50] = new TextureRegion(menu, 610, 342, 28, 28);
            g_sprMenu[51] = new TextureRegion(menu, 4, 229, 138, 40);
            g_sprMenu[52] = new TextureRegion(menu, 144, 229, 116, 40);
            g_sprMenu[53] = new TextureRegion(menu, 262, 229, 108, 40);
            g_sprMenu[54] = new TextureRegion(menu, 749, 384, 70, 85);
            g_sprMenu[55] = new TextureRegion(menu, 981, 827, 2, 30);
            g_sprMenu[56] = new TextureRegion(menu, 988, 827, 2, 30);
            g_sprMenu[57] = new TextureRegion(menu, 997, 745, 2, 272);
            g_sprMenu[58] = new TextureRegion(menu, 257, 569, 190, 150);
            g_sprMenu[59] = new TextureRegion(menu, 518, 559, 296, 168);
            g_sprMenu[60] = new TextureRegion(menu, 731, 170, 50, 51);
            g_sprMenu[61] = new TextureRegion(menu, 770, 183, 36, 36);
            g_sprMenu[62] = new TextureRegion(menu, 442, 902, 42, 42);
            g_sprMenu[63] = new TextureRegion(menu, 488, 902, 42, 42);
            g_sprMenu[64] = new TextureRegion(menu, 534, 902, 42, 42);
            g_sprMenu[65] = new TextureRegion(menu, 768, 225, 44, 44);
            g_sprMenu[66] = new TextureRegion(menu, 722, 225, 44, 44);
            g_sprMenu[67] = new TextureRegion(menu, 814, 225, 44, 44);
            g_sprMenu[68] = new TextureRegion(menu, 4, 271, 348, 45);
            g_sprMenu[69] = new TextureRegion(menu, 5, 325, 346, 45);
            g_sprMenu[70] = new TextureRegion(menu, 414, 229, 40, 40);
            g_sprMenu[71] = new TextureRegion(menu, 455, 229, 40, 40);
            g_sprMenu[72] = new TextureRegion(menu, 496, 229, 40, 40);
            g_sprMenu[73] = new TextureRegion(menu, 6, 943, 78, 78);
            g_sprMenu[74] = new TextureRegion(menu, 86, 943, 78, 78);
            g_sprMenu[75] = new TextureRegion(menu, 828, 449, 188, 58);
            g_sprMenu[76] = new TextureRegion(menu, 828, 509, 188, 58);
            g_sprMenu[77] = new TextureRegion(menu, 827, 569, 190, 58);
            g_sprMenu[78] = new TextureRegion(menu, 803, 993, 184, 24);
            g_sprMenu[79] = new TextureRegion(menu, 804, 967, 182, 24);
            g_sprMenu[80] = new TextureRegion(menu, 804, 941, 182, 24);
            g_sprMenu[81] = new TextureRegion(menu, 804, 915, 182, 24);
            g_sprMenu[82] = new TextureRegion(menu, 804, 889, 182, 24);
            g_sprMenu[83] = new TextureRegion(menu, 804, 863, 182, 24);
            g_sprMenu[84] = new TextureRegion(menu, 162, 881, 192, 52);
            g_sprMenu[85] = new TextureRegion(menu, 166, 935, 130, 40);
            g_sprMenu[86] = new TextureRegion(menu, 300, 935, 130, 38);
            g_sprBlack = new TextureRegion(menu, 988, 207, 2, 2);
            g_sprWhite = new TextureRegion(menu, 968, 207, 2, 2);
            g_sprGoogle = new TextureRegion(menu, 824, 277, 193, 48);
            // The six item-count badges are 42 px squares at a 44 px step along y = 480, from x =
            // 380 to x = 600.
            g_sprItem0x = new TextureRegion(menu, 380, 480, 42, 42);
            g_sprItem1x = new TextureRegion(menu, 424, 480, 42, 42);
            g_sprItem2x = new TextureRegion(menu, 468, 480, 42, 42);
            g_sprItem3x = new TextureRegion(menu, 512, 480, 42, 42);
            g_sprItem4x = new TextureRegion(menu, 556, 480, 42, 42);
            g_sprItem5x = new TextureRegion(menu, 600, 480, 42, 42);
            return 14;
        }
        if (nLoadingPhase == 14) {
            soundCard = game.getAudio().newSound("sounds/card.ogg");
            misc = new Texture(game, "misc.png");
            // The misc atlas holds the garage backdrop, the options, part icons, store tiles,
            // grades and mission icons.
            g_sprGarageCarBack = new TextureRegion(misc, 7, 709, 384, 310);
            g_sprNoAds = new TextureRegion(misc, 480, 714, 64, 64);
            g_sprGradeStar = new TextureRegion(misc, 532, 68, 16, 16);
            // Option icons are 62 px squares at a 66 px step; i = 9 starts at x = 4 + 594 = 598
            // and ends at x = 660.
            for (int i = 0; i < 10; i++)
                g_sprOption[i] = new TextureRegion(misc, 4 + i * 66, 4, 62, 62);
            // The i declared in the loop above is scoped to that for statement, so declaring i
            // again here is legal.
            int i, j;
            // i picks the column, starting at x = 756 (800 − 44), and j picks the row, starting at
            // y = 712, both at a 44 px step. The far corner, i = 5 and j = 6, spans x 976 to 1020
            // and y 976 to 1020.
            for (i = 0; i < 6; i++)
                for (j = 0; j < 7; j++)
                    g_sprPartsIcon[i][j] = new TextureRegion(misc, 800 - 44 + i * 44, 712 + j * 44, 44, 44);
            // Store tiles are 158×82, six per row on a 161×86 step; i = 7 is row 1, column 1, at x
            // = 165, y = 239.
            for (i = 0; i < 12; i++)
                g_sprStore[i] = new TextureRegion(misc, 4 + (i % 6) * 161, 153 + (i / 6) * 86, 158, 82);
            // Grade badges form one row at an 88 px step along y = 68, the same y as
            // g_sprGradeStar, which starts at x = 532 just past the sixth badge's end at 526.
            for (i = 0; i < 6; i++)
                g_sprGrades[i] = new TextureRegion(misc, 4 + 88 * i, 68, 82, 82);
            // Mission icons are 90 px cells on a 94 px step, ten per row. The 28 entries fill two
            // full rows and 8 cells of a third, so i = 27 sits at x = 4 + 7×94 = 662, y = 325 +
            // 2×94 = 513.
            for (i = 0; i < 28; i++)
                g_sprMission[i] = new TextureRegion(misc, 4 + (i % 10) * 94, 325 + (i / 10) * 94, 90, 90);
            return 15;
        }
        if (nLoadingPhase == 15) {
            soundCoin = game.getAudio().newSound("sounds/coin.ogg");
            // Phase 15 cuts the driving controls, the currencies, the interior, the gear, the
            // countdown and the HUD parts from the ui atlas created in phase 1.
            g_sprWheel = new TextureRegion(ui, 87, 260, 208, 208);
            g_sprAccel = new TextureRegion(ui, 837, 377, 78, 142);
            g_sprBrake = new TextureRegion(ui, 921, 377, 88, 70);
            g_sprCamera = new TextureRegion(ui, 959, 495, 46, 37);
            g_sprPause = new TextureRegion(ui, 959, 547, 44, 44);
            g_sprStop = new TextureRegion(ui, 961, 593, 40, 40);
            g_sprGold = new TextureRegion(ui, 523, 170, 50, 51);
            g_sprRuby = new TextureRegion(ui, 575, 170, 50, 51);
            g_sprFuel = new TextureRegion(ui, 627, 170, 50, 51);
            g_sprInterior[0] = new TextureRegion(ui, 200, 888, 800, 120);
            g_sprInterior[1] = new TextureRegion(ui, 808, 225, 88, 88);
            g_sprInterior[2] = new TextureRegion(ui, 10, 900, 22, 22);
            g_sprInterior[3] = new TextureRegion(ui, 42, 900, 22, 22);
            g_sprInterior[4] = new TextureRegion(ui, 74, 900, 22, 22);
            g_sprInterior[5] = new TextureRegion(ui, 105, 900, 22, 22);
            g_sprInterior[6] = new TextureRegion(ui, 578, 710, 200, 159);
            g_sprInterior[7] = new TextureRegion(ui, 806, 710, 200, 159);
            // Gear slots 0 and 1 are the larger pieces. Slots 2 to 9 are 22 px cells in two rows
            // (y = 205 and y = 232) and four columns at a 27 px step, filled column by column.
            g_sprGear[0] = new TextureRegion(ui, 5, 259, 69, 176);
            g_sprGear[1] = new TextureRegion(ui, 171, 205, 50, 50);
            g_sprGear[2] = new TextureRegion(ui, 63, 205, 22, 22);
            g_sprGear[3] = new TextureRegion(ui, 63, 232, 22, 22);
            g_sprGear[4] = new TextureRegion(ui, 90, 205, 22, 22);
            g_sprGear[5] = new TextureRegion(ui, 90, 232, 22, 22);
            g_sprGear[6] = new TextureRegion(ui, 117, 205, 22, 22);
            g_sprGear[7] = new TextureRegion(ui, 117, 232, 22, 22);
            g_sprGear[8] = new TextureRegion(ui, 144, 205, 22, 22);
            g_sprGear[9] = new TextureRegion(ui, 144, 232, 22, 22);
            g_sprCount[0] = new TextureRegion(ui, 6, 530, 100, 116);
            g_sprCount[1] = new TextureRegion(ui, 111, 530, 100, 116);
            g_sprCount[2] = new TextureRegion(ui, 216, 530, 100, 116);
            // g_sprUI is placed by hand like g_sprMenu; its highest index, 27, matches its length
            // of 28.
            g_sprUI[0] = new TextureRegion(ui, 74, 884, 2, 2);
            g_sprUI[1] = new TextureRegion(ui, 4, 658, 102, 102);
            g_sprUI[2] = new TextureRegion(ui, 4, 764, 102, 102);
            g_sprUI[3] = new TextureRegion(ui, 224, 772, 102, 102);
            g_sprUI[4] = new TextureRegion(ui, 538, 532, 2, 278);
            g_sprUI[5] = new TextureRegion(ui, 224, 668, 102, 102);
            g_sprUI[6] = new TextureRegion(ui, 536, 311, 230, 60);
            g_sprUI[7] = new TextureRegion(ui, 330, 772, 108, 98);
            g_sprUI[8] = new TextureRegion(ui, 734, 384, 85, 70);
            g_sprUI[9] = new TextureRegion(ui, 6, 482, 180, 46);
            g_sprUI[10] = new TextureRegion(ui, 146, 720, 10, 290);
            g_sprUI[11] = new TextureRegion(ui, 321, 530, 176, 116);
            g_sprUI[12] = new TextureRegion(ui, 594, 223, 172, 40);
            g_sprUI[13] = new TextureRegion(ui, 594, 267, 172, 40);
            g_sprUI[14] = new TextureRegion(ui, 734, 384, 85, 70);
            g_sprUI[15] = new TextureRegion(ui, 304, 200, 213, 44);
            g_sprUI[16] = new TextureRegion(ui, 304, 248, 210, 44);
            g_sprUI[17] = new TextureRegion(ui, 304, 298, 210, 44);
            g_sprUI[18] = new TextureRegion(ui, 304, 348, 210, 44);
            g_sprUI[19] = new TextureRegion(ui, 304, 398, 210, 44);
            g_sprUI[20] = new TextureRegion(ui, 775, 321, 242, 53);
            g_sprUI[21] = new TextureRegion(ui, 162, 900, 34, 34);
            g_sprUI[22] = new TextureRegion(ui, 162, 936, 22, 17);
            g_sprUI[23] = new TextureRegion(ui, 162, 955, 22, 17);
            g_sprUI[24] = new TextureRegion(ui, 330, 668, 99, 98);
            g_sprUI[25] = new TextureRegion(ui, 433, 668, 99, 98);
            g_sprUI[26] = new TextureRegion(ui, 499, 532, 34, 34);
            g_sprUI[27] = new TextureRegion(ui, 551, 532, 102, 102);
            // Alerts 0 to 4 form one row at a 76 px step from x = 302, so i = 4 starts at x = 606.
            // Slot 5 is placed on its own on the next line.
            for (int i = 0; i < 5; i++)
                g_sprAlerts[i] = new TextureRegion(ui, 302 + i * 76, 446, 74, 82);
            g_sprAlerts[5] = new TextureRegion(ui, 657, 532, 74, 82);
            return 16;
        }
        if (nLoadingPhase == 16) {
            soundLevelUp = game.getAudio().newSound("sounds/levelup.ogg");
            // The garage atlas supplies the character regions, and the effect atlas supplies
            // effects and signatures.
            texGarage = new Texture(game, "garage.png");
            for (int i = 0; i < 4; i++) {
                g_sprCharacters[i] = new TextureRegion(texGarage, 57, 677, 230, 340);
            }
            texEffect = new Texture(game, "effect.png");
            g_sprEffects[0] = new TextureRegion(texEffect, 4, 462, 90, 90);
            g_sprEffects[1] = new TextureRegion(texEffect, 3, 679, 402, 342);
            g_sprEffects[2] = new TextureRegion(texEffect, 462, 834, 188, 188);
            g_sprEffects[3] = new TextureRegion(texEffect, 4, 4, 200, 200);
            g_sprEffects[4] = new TextureRegion(texEffect, 208, 4, 200, 200);
            g_sprEffects[5] = new TextureRegion(texEffect, 412, 4, 200, 200);
            g_sprEffects[6] = new TextureRegion(texEffect, 616, 4, 200, 200);
            g_sprEffects[7] = new TextureRegion(texEffect, 820, 4, 200, 200);
            g_sprEffects[8] = new TextureRegion(texEffect, 4, 208, 200, 200);
            g_sprEffects[9] = new TextureRegion(texEffect, 98, 462, 76, 98);
            g_sprEffects[10] = new TextureRegion(texEffect, 412, 462, 200, 200);
            g_sprEffects[11] = new TextureRegion(texEffect, 820, 462, 200, 200);
            g_sprEffects[12] = new TextureRegion(texEffect, 616, 462, 200, 200);
            // Signatures stack in one column at x = 408 with a 20 px step; i = 9 starts at y =
            // 1004 and ends at y = 1022.
            for (int i = 0; i < 10; i++)
                g_sprSignatures[i] = new TextureRegion(texEffect, 408, 824 + i * 20, 50, 18);
            return 17;
        }
        if (nLoadingPhase == 17) {
            int i;
            item = new Texture(game, "item.png");
            // The item atlas holds part backdrops, part artwork and items, and the box atlas below
            // holds packages, cards and boxes.
            g_sprItemBack = new TextureRegion(item, 832, 832, 188, 26);
            g_sprItemReverse = new TextureRegion(item, 640, 832, 188, 188);
            // Part backdrops are 174 px squares at a 178 px step along y = 660.
            for (i = 0; i < 3; i++)
                g_sprPartsBack[i] = new TextureRegion(item, 4 + i * 178, 660, 174, 174);
            // i picks the column and j the row, with 160 px cells on a 164 px step from (4, 4);
            // g_sprParts[5][2] sits at x = 824, y = 332.
            for (i = 0; i < 6; i++)
                for (int j = 0; j < 3; j++)
                    g_sprParts[i][j] = new TextureRegion(item, 4 + i * 164, 4 + j * 164, 160, 160);
            // Items share the parts column step and sit where a fourth parts row would fall, since
            // 4 + 3×164 = 496.
            for (i = 0; i < 6; i++)
                g_sprItems[i] = new TextureRegion(item, 4 + i * 164, 496, 160, 160);
            texBox = new Texture(game, "box.png");
            // Packages are 158 px wide at a 162 px step, cards are 188 px at a 210 px step from x
            // = 14, and boxes are 204 px at a 210 px step from x = 6.
            for (i = 0; i < 6; i++)
                g_sprPackages[i] = new TextureRegion(texBox, 4 + i * 162, 4, 158, 128);
            for (i = 0; i < 3; i++)
                g_sprCards[i] = new TextureRegion(texBox, 14 + i * 210, 540, 188, 188);
            for (i = 0; i < 3; i++)
                g_sprBoxes[i] = new TextureRegion(texBox, 6 + i * 210, 766, 204, 252);
            return 18;
        }
        if (nLoadingPhase == 18) {
            // There is one thumbnail texture per car slot. Slots 20 and 21 take the bus and
            // fire-truck files, matching slots 20 and 21 of objCars, texCars and objBrakes.
            texCarIcons[0] = new Texture(game, "cars/thumb00.png");
            texCarIcons[1] = new Texture(game, "cars/thumb01.png");
            texCarIcons[2] = new Texture(game, "cars/thumb02.png");
            texCarIcons[3] = new Texture(game, "cars/thumb03.png");
            texCarIcons[4] = new Texture(game, "cars/thumb04.png");
            texCarIcons[5] = new Texture(game, "cars/thumb05.png");
            texCarIcons[6] = new Texture(game, "cars/thumb06.png");
            texCarIcons[7] = new Texture(game, "cars/thumb07.png");
            texCarIcons[8] = new Texture(game, "cars/thumb08.png");
            texCarIcons[9] = new Texture(game, "cars/thumb09.png");
            texCarIcons[10] = new Texture(game, "cars/thumb10.png");
            texCarIcons[11] = new Texture(game, "cars/thumb11.png");
            texCarIcons[12] = new Texture(game, "cars/thumb12.png");
            texCarIcons[13] = new Texture(game, "cars/thumb13.png");
            texCarIcons[14] = new Texture(game, "cars/thumb14.png");
            texCarIcons[15] = new Texture(game, "cars/thumb15.png");
            texCarIcons[16] = new Texture(game, "cars/thumb16.png");
            texCarIcons[17] = new Texture(game, "cars/thumb17.png");
            texCarIcons[18] = new Texture(game, "cars/thumb18.png");
            texCarIcons[19] = new Texture(game, "cars/thumb19.png");
            texCarIcons[20] = new Texture(game, "cars/thumbbus.png");
            texCarIcons[21] = new Texture(game, "cars/thumbfire.png");
            // Only the first thumbnail is used to cut g_sprCarIcon.
            g_sprCarIcon = new TextureRegion(texCarIcons[0], 2, 32, 252, 192);
            return 19;
        }
        if (nLoadingPhase == 19) {
            soundSignal = game.getAudio().newSound("sounds/signal.ogg");
            // Environment meshes go into objEnvis at their SceneRenderer.ENVI_* slots, three or so
            // per phase alongside one sound.
            objEnvis[SceneRenderer.ENVI_COIN] = ObjLoader.load(game, "envi/coin.obj");
            objEnvis[SceneRenderer.ENVI_CONSTRUCTION] = ObjLoader.load(game, "envi/construction.obj");
            objEnvis[SceneRenderer.ENVI_SHADOW] = ObjLoader.load(game, "envi/shadow.obj");
            return 20;
        }
        if (nLoadingPhase == 20) {
            soundUpgrade = game.getAudio().newSound("sounds/upgrade.ogg");
            objEnvis[SceneRenderer.ENVI_TIRE] = ObjLoader.load(game, "envi/tire.obj");
            objEnvis[SceneRenderer.ENVI_TIRE_SKID] = ObjLoader.load(game, "envi/tiretrack.obj");
            objEnvis[SceneRenderer.ENVI_BARRICADE] = ObjLoader.load(game, "envi/barricade.obj");
            return 21;
        }
        if (nLoadingPhase == 21) {
            soundRefuel = game.getAudio().newSound("sounds/refuel.ogg");
            objEnvis[SceneRenderer.ENVI_MIST] = ObjLoader.load(game, "envi/mist.obj");
            objEnvis[SceneRenderer.ENVI_CHECKER] = ObjLoader.load(game, "envi/finish.obj");
            objEnvis[SceneRenderer.ENVI_STATION] = ObjLoader.load(game, "envi/busstop.obj");
            return 22;
        }
        if (nLoadingPhase == 22) {
            soundTimer = game.getAudio().newSound("sounds/timer.ogg");
            objEnvis[SceneRenderer.ENVI_SCHOOL] = ObjLoader.load(game, "envi/school.obj");
            objEnvis[SceneRenderer.ENVI_ARROW] = ObjLoader.load(game, "envi/arrow.obj");
            objEnvis[SceneRenderer.ENVI_TRAFFICLIGHT] = ObjLoader.load(game, "envi/trafficlight.obj");
            return 23;
        }
        if (nLoadingPhase == 23) {
            soundDingDong = game.getAudio().newSound("sounds/dingdong.ogg");
            objEnvis[SceneRenderer.ENVI_LANE] = ObjLoader.load(game, "envi/lane.obj");
            objEnvis[SceneRenderer.ENVI_FUEL] = ObjLoader.load(game, "envi/fuel.obj");
            objEnvis[SceneRenderer.ENVI_SKY] = ObjLoader.load(game, "envi/sky.obj");
            return 24;
        }
        if (nLoadingPhase == 24) {
            soundStar = game.getAudio().newSound("sounds/star.ogg");
            objEnvis[SceneRenderer.ENVI_PARKINGYELLOW] = ObjLoader.load(game, "envi/lotyellow.obj");
            objEnvis[SceneRenderer.ENVI_PARKINGGREEN] = ObjLoader.load(game, "envi/lotgreen.obj");
            objEnvis[SceneRenderer.ENVI_SIGNAL] = ObjLoader.load(game, "envi/green.obj");
            return 25;
        }
        if (nLoadingPhase == 25) {
            soundAirGun = game.getAudio().newSound("sounds/airgun.ogg");
            // Slots 18 and 19 are written by literal number next to the named slots. Any ENVI_*
            // constant used in these phases that equals 18 or 19 would overwrite one of these
            // meshes or be overwritten by it.
            objEnvis[18] = ObjLoader.load(game, "envi/red.obj");
            objEnvis[19] = ObjLoader.load(game, "envi/yellow.obj");
            objEnvis[SceneRenderer.ENVI_TRAFFICLEFT] = ObjLoader.load(game, "envi/left.obj");
            return 26;
        }
        if (nLoadingPhase == 26) {
            soundSign = game.getAudio().newSound("sounds/sign.ogg");
            objEnvis[SceneRenderer.ENVI_TRAFFICRIGHT] = ObjLoader.load(game, "envi/right.obj");
            objEnvis[SceneRenderer.ENVI_ICE] = ObjLoader.load(game, "envi/ice.obj");
            objEnvis[SceneRenderer.ENVI_CONE] = ObjLoader.load(game, "envi/cone.obj");
            objEnvis[SceneRenderer.ENVI_CONEARROW] = ObjLoader.load(game, "envi/conearrow.obj");
            objEnvis[SceneRenderer.ENVI_SPEEDCAMERA] = ObjLoader.load(game, "envi/speedcamera.obj");
            objEnvis[SceneRenderer.ENVI_TAXICAB] = ObjLoader.load(game, "envi/taxicab.obj");
            // The last environment phase loads six meshes plus objBox.
            objBox = ObjLoader.load(game, "envi/box.obj");
            return 27;
        }
        if (nLoadingPhase == 27) {
            soundClick = game.getAudio().newSound("sounds/click.ogg");
            // Textures use the same ENVI_* slots as the meshes, so a mesh and its texture share a
            // slot number. Some slots get only a texture (ENVI_BRAKE, ENVI_REVERSE, ENVI_PARKING,
            // ENVI_BLINKER). Others get only a mesh (ENVI_PARKINGYELLOW, ENVI_PARKINGGREEN,
            // ENVI_SIGNAL, ENVI_TRAFFICLEFT, ENVI_TRAFFICRIGHT and slots 18 and 19).
            texEnvis[SceneRenderer.ENVI_COIN] = new Texture(game, "envi/coin.png");
            texEnvis[SceneRenderer.ENVI_CONSTRUCTION] = new Texture(game, "envi/construction.png");
            texEnvis[SceneRenderer.ENVI_SHADOW] = new Texture(game, "envi/shadow.png");
            return 28;
        }
        if (nLoadingPhase == 28) {
            soundError = game.getAudio().newSound("sounds/error.ogg");
            // Texture takes the full asset path including its extension, so jpg and png files are
            // loaded the same way.
            texEnvis[SceneRenderer.ENVI_TIRE] = new Texture(game, "envi/tire.jpg");
            texEnvis[SceneRenderer.ENVI_TIRE_SKID] = new Texture(game, "envi/tiretrack.png");
            texEnvis[SceneRenderer.ENVI_BARRICADE] = new Texture(game, "envi/barricade.png");
            return 29;
        }
        if (nLoadingPhase == 29) {
            soundAssignment = game.getAudio().newSound("sounds/assignment.ogg");
            texEnvis[SceneRenderer.ENVI_MIST] = new Texture(game, "envi/mist.png");
            texEnvis[SceneRenderer.ENVI_CHECKER] = new Texture(game, "envi/finish.png");
            texEnvis[SceneRenderer.ENVI_STATION] = new Texture(game, "envi/busstop.png");
            return 30;
        }
        if (nLoadingPhase == 30) {
            soundRefresh = game.getAudio().newSound("sounds/refresh.ogg");
            texEnvis[SceneRenderer.ENVI_SCHOOL] = new Texture(game, "envi/school.png");
            texEnvis[SceneRenderer.ENVI_ARROW] = new Texture(game, "envi/arrow.jpg");
            texEnvis[SceneRenderer.ENVI_TRAFFICLIGHT] = new Texture(game, "envi/trafficlight.png");
            return 31;
        }
        if (nLoadingPhase == 31) {
            soundManufacture = game.getAudio().newSound("sounds/manufacture.ogg");
            texEnvis[SceneRenderer.ENVI_LANE] = new Texture(game, "envi/lane.png");
            texEnvis[SceneRenderer.ENVI_FUEL] = new Texture(game, "envi/fuel.png");
            // sky00 goes into the ENVI_SKY slot, while sky01 to sky03 fill the literal slots 15 to
            // 17 in the next phase.
            texEnvis[SceneRenderer.ENVI_SKY] = new Texture(game, "envi/sky00.png");
            return 32;
        }
        if (nLoadingPhase == 32) {
            soundEquip = game.getAudio().newSound("sounds/equip.ogg");
            texEnvis[15] = new Texture(game, "envi/sky01.png");
            texEnvis[16] = new Texture(game, "envi/sky02.png");
            texEnvis[17] = new Texture(game, "envi/sky03.png");
            texEnvis[SceneRenderer.ENVI_BRAKE] = new Texture(game, "envi/brakelight.png");
            return 33;
        }
        if (nLoadingPhase == 33) {
            soundCash = game.getAudio().newSound("sounds/cash.ogg");
            texEnvis[SceneRenderer.ENVI_REVERSE] = new Texture(game, "envi/reverselight.png");
            texEnvis[SceneRenderer.ENVI_PARKING] = new Texture(game, "envi/lot.jpg");
            texEnvis[SceneRenderer.ENVI_BLINKER] = new Texture(game, "envi/blinking.png");
            texEnvis[SceneRenderer.ENVI_ICE] = new Texture(game, "envi/ice.png");
            texEnvis[SceneRenderer.ENVI_CONE] = new Texture(game, "envi/cone.png");
            texEnvis[SceneRenderer.ENVI_CONEARROW] = new Texture(game, "envi/conearrow.png");
            texEnvis[SceneRenderer.ENVI_SPEEDCAMERA] = new Texture(game, "envi/speedcamera.png");
            texEnvis[SceneRenderer.ENVI_TAXICAB] = new Texture(game, "envi/taxicab.png");
            return 34;
        }
        if (nLoadingPhase == 34) {
            soundHorn = game.getAudio().newSound("sounds/horn.ogg");
            // Road meshes load four per phase in file order, A00 to F60, not in the order of their
            // digits. For example, A04 to A06 take slots 4 to 6 and A10 takes slot 7. Phases 34 to
            // 47 give 14 × 4 = 56 slots, filling objBuildings exactly.
            objBuildings[0] = ObjLoader.load(game, "roads/A00.obj");
            objBuildings[1] = ObjLoader.load(game, "roads/A01.obj");
            objBuildings[2] = ObjLoader.load(game, "roads/A02.obj");
            objBuildings[3] = ObjLoader.load(game, "roads/A03.obj");
            return 35;
        }
        if (nLoadingPhase == 35) {
            soundHorn1 = game.getAudio().newSound("sounds/horn1.ogg");
            objBuildings[4] = ObjLoader.load(game, "roads/A04.obj");
            objBuildings[5] = ObjLoader.load(game, "roads/A05.obj");
            objBuildings[6] = ObjLoader.load(game, "roads/A06.obj");
            objBuildings[7] = ObjLoader.load(game, "roads/A10.obj");
            return 36;
        }
        if (nLoadingPhase == 36) {
            soundHorn2 = game.getAudio().newSound("sounds/horn2.ogg");
            objBuildings[8] = ObjLoader.load(game, "roads/A20.obj");
            objBuildings[9] = ObjLoader.load(game, "roads/A30.obj");
            objBuildings[10] = ObjLoader.load(game, "roads/A40.obj");
            objBuildings[11] = ObjLoader.load(game, "roads/A50.obj");
            return 37;
        }
        if (nLoadingPhase == 37) {
            soundRain = game.getAudio().newSound("sounds/rain.ogg");
            objBuildings[12] = ObjLoader.load(game, "roads/A60.obj");
            objBuildings[13] = ObjLoader.load(game, "roads/A70.obj");
            objBuildings[14] = ObjLoader.load(game, "roads/A80.obj");
            objBuildings[15] = ObjLoader.load(game, "roads/B00.obj");
            return 38;
        }
        if (nLoadingPhase == 38) {
            soundSiren = game.getAudio().newSound("sounds/siren.ogg");
            objBuildings[16] = ObjLoader.load(game, "roads/B10.obj");
            objBuildings[17] = ObjLoader.load(game, "roads/B20.obj");
            objBuildings[18] = ObjLoader.load(game, "roads/B30.obj");
            objBuildings[19] = ObjLoader.load(game, "roads/B40.obj");
            return 39;
        }
        if (nLoadingPhase == 39) {
            soundSpeedCamera = game.getAudio().newSound("sounds/speedcamera.ogg");
            objBuildings[20] = ObjLoader.load(game, "roads/B50.obj");
            objBuildings[21] = ObjLoader.load(game, "roads/B60.obj");
            objBuildings[22] = ObjLoader.load(game, "roads/C00.obj");
            objBuildings[23] = ObjLoader.load(game, "roads/C10.obj");
            return 40;
        }
        if (nLoadingPhase == 40) {
            objBuildings[24] = ObjLoader.load(game, "roads/C20.obj");
            objBuildings[25] = ObjLoader.load(game, "roads/C30.obj");
            objBuildings[26] = ObjLoader.load(game, "roads/C40.obj");
            objBuildings[27] = ObjLoader.load(game, "roads/C50.obj");
            return 41;
        }
        if (nLoadingPhase == 41) {
            objBuildings[28] = ObjLoader.load(game, "roads/C60.obj");
            objBuildings[29] = ObjLoader.load(game, "roads/D00.obj");
            objBuildings[30] = ObjLoader.load(game, "roads/D01.obj");
            objBuildings[31] = ObjLoader.load(game, "roads/D02.obj");
            return 42;
        }
        if (nLoadingPhase == 42) {
            objBuildings[32] = ObjLoader.load(game, "roads/D10.obj");
            objBuildings[33] = ObjLoader.load(game, "roads/D20.obj");
            objBuildings[34] = ObjLoader.load(game, "roads/D30.obj");
            objBuildings[35] = ObjLoader.load(game, "roads/D40.obj");
            return 43;
        }
        if (nLoadingPhase == 43) {
            objBuildings[36] = ObjLoader.load(game, "roads/D50.obj");
            objBuildings[37] = ObjLoader.load(game, "roads/D60.obj");
            objBuildings[38] = ObjLoader.load(game, "roads/E00.obj");
            objBuildings[39] = ObjLoader.load(game, "roads/E01.obj");
            return 44;
        }
        if (nLoadingPhase == 44) {
            objBuildings[40] = ObjLoader.load(game, "roads/E02.obj");
            objBuildings[41] = ObjLoader.load(game, "roads/E10.obj");
            objBuildings[42] = ObjLoader.load(game, "roads/E20.obj");
            objBuildings[43] = ObjLoader.load(game, "roads/E30.obj");
            return 45;
        }
        if (nLoadingPhase == 45) {
            objBuildings[44] = ObjLoader.load(game, "roads/E40.obj");
            objBuildings[45] = ObjLoader.load(game, "roads/E50.obj");
            objBuildings[46] = ObjLoader.load(game, "roads/E60.obj");
            objBuildings[47] = ObjLoader.load(game, "roads/F00.obj");
            return 46;
        }
        if (nLoadingPhase == 46) {
            objBuildings[48] = ObjLoader.load(game, "roads/F01.obj");
            objBuildings[49] = ObjLoader.load(game, "roads/F02.obj");
            objBuildings[50] = ObjLoader.load(game, "roads/F10.obj");
            objBuildings[51] = ObjLoader.load(game, "roads/F20.obj");
            return 47;
        }
        if (nLoadingPhase == 47) {
            soundMarket = game.getAudio().newSound("sounds/market.ogg");
            objBuildings[52] = ObjLoader.load(game, "roads/F30.obj");
            objBuildings[53] = ObjLoader.load(game, "roads/F40.obj");
            objBuildings[54] = ObjLoader.load(game, "roads/F50.obj");
            objBuildings[55] = ObjLoader.load(game, "roads/F60.obj");
            // Returns 49, not 48. The next call is dispatched on its exact value, so it lands on
            // the phase 49 branch; no branch for 48 exists.
            return 49;
        }
        if (nLoadingPhase == 49) {
            // The eight building textures, A1, A2, B1, B2, C, D, E and F, fill texBuildings' eight
            // slots over three phases.
            texBuildings[0] = new Texture(game, "roads/A1.png");
            texBuildings[1] = new Texture(game, "roads/A2.png");
            texBuildings[2] = new Texture(game, "roads/B1.png");
            return 50;
        }
        if (nLoadingPhase == 50) {
            texBuildings[3] = new Texture(game, "roads/B2.png");
            texBuildings[4] = new Texture(game, "roads/C.png");
            texBuildings[5] = new Texture(game, "roads/D.png");
            return 51;
        }
        if (nLoadingPhase == 51) {
            texBuildings[6] = new Texture(game, "roads/E.png");
            texBuildings[7] = new Texture(game, "roads/F.png");
            return 52;
        }
        if (nLoadingPhase == 52) {
            // Brake-light mesh k comes from file lightk for k up to 19; slots 20 and 21 take the
            // bus and fire-truck files, keeping the same slot numbering as objCars.
            objBrakes[0] = ObjLoader.load(game, "brake/light00.obj");
            objBrakes[1] = ObjLoader.load(game, "brake/light01.obj");
            objBrakes[2] = ObjLoader.load(game, "brake/light02.obj");
            return 53;
        }
        if (nLoadingPhase == 53) {
            objBrakes[3] = ObjLoader.load(game, "brake/light03.obj");
            objBrakes[4] = ObjLoader.load(game, "brake/light04.obj");
            objBrakes[5] = ObjLoader.load(game, "brake/light05.obj");
            return 54;
        }
        if (nLoadingPhase == 54) {
            objBrakes[6] = ObjLoader.load(game, "brake/light06.obj");
            objBrakes[7] = ObjLoader.load(game, "brake/light07.obj");
            objBrakes[8] = ObjLoader.load(game, "brake/light08.obj");
            return 55;
        }
        if (nLoadingPhase == 55) {
            objBrakes[9] = ObjLoader.load(game, "brake/light09.obj");
            objBrakes[10] = ObjLoader.load(game, "brake/light10.obj");
            objBrakes[11] = ObjLoader.load(game, "brake/light11.obj");
            return 56;
        }
        if (nLoadingPhase == 56) {
            soundGear = game.getAudio().newSound("sounds/gear.ogg");
            objBrakes[12] = ObjLoader.load(game, "brake/light12.obj");
            objBrakes[13] = ObjLoader.load(game, "brake/light13.obj");
            return 57;
        }
        if (nLoadingPhase == 57) {
            objBrakes[14] = ObjLoader.load(game, "brake/light14.obj");
            objBrakes[15] = ObjLoader.load(game, "brake/light15.obj");
            return 58;
        }
        if (nLoadingPhase == 58) {
            objBrakes[16] = ObjLoader.load(game, "brake/light16.obj");
            objBrakes[17] = ObjLoader.load(game, "brake/light17.obj");
            return 59;
        }
        if (nLoadingPhase == 59) {
            objBrakes[18] = ObjLoader.load(game, "brake/light18.obj");
            objBrakes[19] = ObjLoader.load(game, "brake/light19.obj");
            objBrakes[20] = ObjLoader.load(game, "brake/lightbus.obj");
            objBrakes[21] = ObjLoader.load(game, "brake/lightfire.obj");
            return 60;
        }
        if (nLoadingPhase == 60) {
            // Each car mesh gets a phase of its own, one ObjLoader call per load call.
            objCars[0] = ObjLoader.load(game, "cars/car00.obj");
            return 61;
        }
        if (nLoadingPhase == 61) {
            objCars[1] = ObjLoader.load(game, "cars/car01.obj");
            return 62;
        }
        if (nLoadingPhase == 62) {
            objCars[2] = ObjLoader.load(game, "cars/car02.obj");
            return 63;
        }
        if (nLoadingPhase == 63) {
            objCars[3] = ObjLoader.load(game, "cars/car03.obj");
            return 64;
        }
        if (nLoadingPhase == 64) {
            objCars[4] = ObjLoader.load(game, "cars/car04.obj");
            return 65;
        }
        if (nLoadingPhase == 65) {
            objCars[5] = ObjLoader.load(game, "cars/car05.obj");
            return 66;
        }
        if (nLoadingPhase == 66) {
            objCars[6] = ObjLoader.load(game, "cars/car06.obj");
            return 67;
        }
        if (nLoadingPhase == 67) {
            objCars[7] = ObjLoader.load(game, "cars/car07.obj");
            return 68;
        }
        if (nLoadingPhase == 68) {
            objCars[8] = ObjLoader.load(game, "cars/car08.obj");
            return 69;
        }
        if (nLoadingPhase == 69) {
            objCars[9] = ObjLoader.load(game, "cars/car09.obj");
            return 70;
        }
        if (nLoadingPhase == 70) {
            objCars[10] = ObjLoader.load(game, "cars/car10.obj");
            return 71;
        }
        if (nLoadingPhase == 71) {
            objCars[11] = ObjLoader.load(game, "cars/car11.obj");
            return 72;
        }
        if (nLoadingPhase == 72) {
            objCars[12] = ObjLoader.load(game, "cars/car12.obj");
            return 73;
        }
        if (nLoadingPhase == 73) {
            objCars[13] = ObjLoader.load(game, "cars/car13.obj");
            return 74;
        }
        if (nLoadingPhase == 74) {
            objCars[14] = ObjLoader.load(game, "cars/car14.obj");
            // Phase numbers skip here (74 to 76, then 78, 80, 82, 84). The chain holds only
            // because every returned value names an existing branch. A return that points at a
            // number with no branch would fall through to the final return 99 and end loading
            // early.
            return 76;
        }
        if (nLoadingPhase == 76) {
            objCars[15] = ObjLoader.load(game, "cars/car15.obj");
            return 77;
        }
        if (nLoadingPhase == 77) {
            objCars[16] = ObjLoader.load(game, "cars/car16.obj");
            return 78;
        }
        if (nLoadingPhase == 78) {
            objCars[17] = ObjLoader.load(game, "cars/car17.obj");
            return 80;
        }
        if (nLoadingPhase == 80) {
            objCars[18] = ObjLoader.load(game, "cars/car18.obj");
            return 82;
        }
        if (nLoadingPhase == 82) {
            objCars[19] = ObjLoader.load(game, "cars/car19.obj");
            return 84;
        }
        if (nLoadingPhase == 84) {
            objCars[20] = ObjLoader.load(game, "cars/bus.obj");
            return 85;
        }
        if (nLoadingPhase == 85) {
            objCars[21] = ObjLoader.load(game, "cars/firetruck.obj");
            return 86;
        }
        if (nLoadingPhase == 86) {
            // Car textures load three per phase, and four in phase 92, in slot order matching
            // objCars.
            texCars[0] = new Texture(game, "cars/car00.png");
            texCars[1] = new Texture(game, "cars/car01.png");
            texCars[2] = new Texture(game, "cars/car02.png");
            return 87;
        }
        if (nLoadingPhase == 87) {
            texCars[3] = new Texture(game, "cars/car03.png");
            texCars[4] = new Texture(game, "cars/car04.png");
            texCars[5] = new Texture(game, "cars/car05.png");
            return 88;
        }
        if (nLoadingPhase == 88) {
            texCars[6] = new Texture(game, "cars/car06.png");
            texCars[7] = new Texture(game, "cars/car07.png");
            texCars[8] = new Texture(game, "cars/car08.png");
            return 89;
        }
        if (nLoadingPhase == 89) {
            texCars[9] = new Texture(game, "cars/car09.png");
            texCars[10] = new Texture(game, "cars/car10.png");
            texCars[11] = new Texture(game, "cars/car11.png");
            return 90;
        }
        if (nLoadingPhase == 90) {
            texCars[12] = new Texture(game, "cars/car12.png");
            texCars[13] = new Texture(game, "cars/car13.png");
            texCars[14] = new Texture(game, "cars/car14.png");
            return 91;
        }
        if (nLoadingPhase == 91) {
            texCars[15] = new Texture(game, "cars/car15.png");
            texCars[16] = new Texture(game, "cars/car16.png");
            texCars[17] = new Texture(game, "cars/car17.png");
            return 92;
        }
        if (nLoadingPhase == 92) {
            texCars[18] = new Texture(game, "cars/car18.png");
            texCars[19] = new Texture(game, "cars/car19.png");
            texCars[20] = new Texture(game, "cars/bus.png");
            texCars[21] = new Texture(game, "cars/firetruck.png");
            return 93;
        }
        if (nLoadingPhase == 93) {
            // Passenger meshes and textures are numbered differently. Mesh slot 2 comes from
            // call.obj, while texture slot 3 comes from call.png and slot 2 from passenger02.png.
            objPassengers[0] = ObjLoader.load(game, "passengers/passenger00.obj");
            objPassengers[1] = ObjLoader.load(game, "passengers/passenger01.obj");
            return 94;
        }
        if (nLoadingPhase == 94) {
            objPassengers[2] = ObjLoader.load(game, "passengers/call.obj");
            return 95;
        }
        if (nLoadingPhase == 95) {
            texPassengers[0] = new Texture(game, "passengers/passenger00.png");
            texPassengers[1] = new Texture(game, "passengers/passenger01.png");
            return 96;
        }
        if (nLoadingPhase == 96) {
            texPassengers[2] = new Texture(game, "passengers/passenger02.png");
            texPassengers[3] = new Texture(game, "passengers/call.png");
            return 97;
        }
        if (nLoadingPhase == 97) {
            // The background track loops at volume 0.2 and starts at once unless the save data has
            // music disabled; reload resumes it under the same check.
            music = game.getAudio().newMusic("sounds/upbeat.ogg");
            if (music != null) {
                music.setLooping(true);
                music.setVolume(0.2f);
                if (GameActivity.mSaveGame.musicDisabled == false)
                    music.play();
            }
            // This is the last real phase, so it returns 99 and loading ends.
            return 99;
        }
        // Any phase with no branch ends here: 48, 75, 79, 81, 83, 98, 99, or any out-of-range
        // value. Calling load again after loading has finished therefore does nothing and keeps
        // returning 99.
        return 99;
    }

    public static void preload(GLGame game) {
        // Static fields keep their values while the class stays loaded, so all eight tracks are
        // reset. Until load creates them again, each one reads as absent and the music helpers
        // skip it.
        music = null;
        musicAssemble = null;
        musicCrash = null;
        musicSeatBelt = null;
        musicClap = null;
        musicLose = null;
        musicStage = null;
        musicStart = null;
        // Only the logo atlas and its regions are created here, without the GL probing of phase 0.
        // The texLogo field is still covered by reload and reloadOneTexture.
        texLogo = new Texture(game, "logo.png");
        sprLoadingWhite = new TextureRegion(texLogo, 307, 937, 2, 2);
        sprSUD = new TextureRegion(texLogo, 12, 775, 286, 170);
        // sprAppIcons[0] is a wide 302×72 strip. Slots 1 to 24 are filled from a grid of icons
        // below it.
        sprAppIcons[0] = new TextureRegion(texLogo, 10, 950, 302, 72);
        // Icons are 72 px cells on a 78 px step, 13 per row. i = 13 fills sprAppIcons[14] at x =
        // 6, y = 84, and i = 23 fills sprAppIcons[24] at x = 786, y = 84.
        for (int i = 0; i < 24; i++)
            sprAppIcons[i + 1] = new TextureRegion(texLogo, 6 + (i % 13) * 78, 6 + (i / 13) * 78, 72, 72);
    }

    public static void reload() {
        // Textures are only invalidated here, not rebuilt; reloadOneTexture later restores each
        // flagged one, a single texture per call. Every field is null-checked, so slots that load
        // has not reached yet, or that no phase fills, are skipped.
        if (ui != null)
            ui.invalidate();
        if (world != null)
            world.invalidate();
        if (background != null)
            background.invalidate();
        if (item != null)
            item.invalidate();
        if (menu != null)
            menu.invalidate();
        if (misc != null)
            misc.invalidate();
        if (texEffect != null)
            texEffect.invalidate();
        if (texBox != null)
            texBox.invalidate();
        if (texGarage != null)
            texGarage.invalidate();
        if (texRain != null)
            texRain.invalidate();
        if (texLogo != null)
            texLogo.invalidate();
        for (Texture texEnvi : texEnvis)
            if (texEnvi != null)
                texEnvi.invalidate();
        for (Texture texBuilding : texBuildings)
            if (texBuilding != null)
                texBuilding.invalidate();
        for (Texture texCar : texCars)
            if (texCar != null)
                texCar.invalidate();
        for (Texture texCarIcon : texCarIcons)
            if (texCarIcon != null)
                texCarIcon.invalidate();
        for (Texture texPassenger : texPassengers)
            if (texPassenger != null)
                texPassenger.invalidate();

        // Meshes, unlike textures, are reloaded in full within this call, walking brakes, cars,
        // buildings, environments and passengers in order and skipping null slots.
        for (Mesh objBrake : objBrakes)
            if (objBrake != null)
                objBrake.reload();
        for (Mesh objCar : objCars)
            if (objCar != null)
                objCar.reload();
        for (Mesh objBuilding : objBuildings)
            if (objBuilding != null)
                objBuilding.reload();
        for (Mesh objEnvi : objEnvis)
            if (objEnvi != null)
                objEnvi.reload();
        for (Mesh objPassenger : objPassengers)
            if (objPassenger != null)
                objPassenger.reload();
        // Only the background track is resumed, and only when music is enabled in the save data;
        // the one-shot tracks are left as they are.
        if (music != null && GameActivity.mSaveGame.musicDisabled == false)
            music.play();
    }

    // Reloads the first texture still waiting to be reloaded; one texture per call.
    public static void reloadOneTexture(){
	    // Checks run in a fixed priority: ui first, so the font and the ui regions come back
	    // before anything else, then menu, misc, background, effect, box, garage, item, rain,
	    // world and logo. Each call restores at most one texture and returns. The caller keeps
	    // calling until a call finds nothing flagged; such a call walks every check and returns
	    // without work.
	    if (GameAssets.ui != null && GameAssets.ui.invalidated){
            GameAssets.ui.reload();
		    return;
	    }
        if (GameAssets.menu != null && GameAssets.menu.invalidated) {
            GameAssets.menu.reload();
            return;
        }
        if (GameAssets.misc != null && GameAssets.misc.invalidated) {
            GameAssets.misc.reload();
            return;
        }
        if (GameAssets.background != null && GameAssets.background.invalidated) {
            GameAssets.background.reload();
            return;
        }
        if (GameAssets.texEffect != null && GameAssets.texEffect.invalidated) {
            GameAssets.texEffect.reload();
            return;
        }
        if (GameAssets.texBox != null && GameAssets.texBox.invalidated) {
            GameAssets.texBox.reload();
            return;
        }
        if (GameAssets.texGarage != null && GameAssets.texGarage.invalidated) {
            GameAssets.texGarage.reload();
            return;
        }

        if (GameAssets.item != null && GameAssets.item.invalidated) {
            GameAssets.item.reload();
            return;
        }
        if (GameAssets.texRain != null && GameAssets.texRain.invalidated) {
            GameAssets.texRain.reload();
            return;
        }
        if (GameAssets.world != null && GameAssets.world.invalidated) {
            GameAssets.world.reload();
            return;
        }

        if (GameAssets.texLogo != null && GameAssets.texLogo.invalidated) {
            GameAssets.texLogo.reload();
            return;
        }
        // The arrays are walked in slot order after the atlases: environments, then buildings, car
        // textures, car icons and passengers. The first flagged non-null slot is reloaded and the
        // call returns. In all, the number of calls needed equals the number of textures that
        // reload invalidated.
        for (Texture texEnvi : texEnvis)
            if (texEnvi != null && texEnvi.invalidated) {
                texEnvi.reload();
                return;
            }

        for (Texture texBuilding : texBuildings)
            if (texBuilding != null && texBuilding.invalidated) {
                texBuilding.reload();
                return;
            }

        for (Texture texCar : texCars)
            if (texCar != null && texCar.invalidated) {
                texCar.reload();
                return;
            }

        for (Texture texCarIcon : texCarIcons)
            if (texCarIcon != null && texCarIcon.invalidated) {
                texCarIcon.reload();
                return;
            }

        for (Texture texPassenger : texPassengers)
            if (texPassenger != null && texPassenger.invalidated) {
                texPassenger.reload();
                return;
            }


    }

    public static void dispose() {
        // Each field is disposed and then set to null. A second dispose call therefore skips it,
        // and the music and sound helpers treat it as absent. Sounds come back only by running
        // load again, and music after preload and load.
        if (music != null) {
            music.dispose();
            music = null;
        }
        // Sound effects are released one by one in the same dispose-then-null pattern. Every sound
        // field declared at the top has a matching block below.
        if (soundDrift != null) {
            soundDrift.dispose();
            soundDrift = null;
        }
        if (soundBlinker != null) {
            soundBlinker.dispose();
            soundBlinker = null;
        }
        if (soundAccident != null) {
            soundAccident.dispose();
            soundAccident = null;
        }
        if (musicAssemble != null) {
            musicAssemble.dispose();
            musicAssemble = null;
        }
        if (musicCrash != null) {
            musicCrash.dispose();
            musicCrash = null;
        }
        if (musicSeatBelt != null) {
            musicSeatBelt.dispose();
            musicSeatBelt = null;
        }
        if (musicClap != null) {
            musicClap.dispose();
            musicClap = null;
        }
        if (musicLose != null) {
            musicLose.dispose();
            musicLose = null;
        }
        if (musicStage != null) {
            musicStage.dispose();
            musicStage = null;
        }
        if (musicStart != null) {
            musicStart.dispose();
            musicStart = null;
        }
        if (soundRain != null) {
            soundRain.dispose();
            soundRain = null;
        }
        if (soundEngine != null) {
            soundEngine.dispose();
            soundEngine = null;
        }
        if (soundTimer != null) {
            soundTimer.dispose();
            soundTimer = null;
        }
        if (soundManufacture != null) {
            soundManufacture.dispose();
            soundManufacture = null;
        }
        if (soundBox != null) {
            soundBox.dispose();
            soundBox = null;
        }
        if (soundCard != null) {
            soundCard.dispose();
            soundCard = null;
        }
        if (soundSell != null) {
            soundSell.dispose();
            soundSell = null;
        }
        if (soundStar != null) {
            soundStar.dispose();
            soundStar = null;
        }
        if (soundMarket != null) {
            soundMarket.dispose();
            soundMarket = null;
        }
        if (soundSign != null) {
            soundSign.dispose();
            soundSign = null;
        }
        if (soundError != null) {
            soundError.dispose();
            soundError = null;
        }
        if (soundAssignment != null) {
            soundAssignment.dispose();
            soundAssignment = null;
        }
        if (soundEquip != null) {
            soundEquip.dispose();
            soundEquip = null;
        }
        if (soundAirGun != null) {
            soundAirGun.dispose();
            soundAirGun = null;
        }
        if (soundClick != null) {
            soundClick.dispose();
            soundClick = null;
        }
        if (soundHorn != null) {
            soundHorn.dispose();
            soundHorn = null;
        }
        if (soundHorn1 != null) {
            soundHorn1.dispose();
            soundHorn1 = null;
        }
        if (soundHorn2 != null) {
            soundHorn2.dispose();
            soundHorn2 = null;
        }
        if (soundCash != null) {
            soundCash.dispose();
            soundCash = null;
        }
        if (soundCoin != null) {
            soundCoin.dispose();
            soundCoin = null;
        }
        if (soundDingDong != null) {
            soundDingDong.dispose();
            soundDingDong = null;
        }
        if (soundGear != null) {
            soundGear.dispose();
            soundGear = null;
        }
        if (soundUpgrade != null) {
            soundUpgrade.dispose();
            soundUpgrade = null;
        }
        if (soundCount1 != null) {
            soundCount1.dispose();
            soundCount1 = null;
        }
        if (soundCount4 != null) {
            soundCount4.dispose();
            soundCount4 = null;
        }
        if (soundBrake != null) {
            soundBrake.dispose();
            soundBrake = null;
        }
        if (soundRefuel != null) {
            soundRefuel.dispose();
            soundRefuel = null;
        }
        if (soundExplosion != null) {
            soundExplosion.dispose();
            soundExplosion = null;
        }
        if (soundLevelUp != null) {
            soundLevelUp.dispose();
            soundLevelUp = null;
        }
        if (soundSignal != null) {
            soundSignal.dispose();
            soundSignal = null;
        }
        if (soundSpeedCamera != null) {
            soundSpeedCamera.dispose();
            soundSpeedCamera = null;
        }
        if (soundRefill != null) {
            soundRefill.dispose();
            soundRefill = null;
        }
        if (soundChapter != null) {
            soundChapter.dispose();
            soundChapter = null;
        }
        if (soundRefresh != null) {
            soundRefresh.dispose();
            soundRefresh = null;
        }
        if (soundSiren != null) {
            soundSiren.dispose();
            soundSiren = null;
        }
    }

    /**
     * Does nothing when the track is null; it does not read the save data's music flag.
     */
    public static void pauseMusic(Music music) {
        if (music != null)
            music.pause();
    }

    /**
     * Unlike load and reload, which check musicDisabled before starting the background track, this
     * helper starts any non-null track without checking that flag.
     */
    public static void playMusic(Music music) {
        if (music != null)
            music.play();
    }

    /**
     * Plays at full volume only when sound is enabled in the save data and the field is non-null.
     * Calls made before the sound's load phase, or after dispose, are therefore ignored.
     */
    public static void playSound(Sound sound) {
        if (GameActivity.mSaveGame.soundDisabled == false && sound != null)
            sound.play(1.0f);
    }

    /**
     * Same checks as the one-argument form; vol is passed to the sound unchanged.
     */
    public static void playSound(Sound sound, float vol) {
        if (GameActivity.mSaveGame.soundDisabled == false && sound != null)
            sound.play(vol);
    }

    /**
     * Stops a non-null track; a null track, such as one after dispose or before its phase, is
     * skipped.
     */
    public static void stopMusic(Music music) {
        if (music != null)
            music.stop();
    }
}
