/*
 * Holds the player's whole saved state and turns it to and from an encrypted JSON string. The
 * state covers settings, unlock flags, counters, currencies, per-car data, market, assignments,
 * multiplayer boxes, career stars and achievements. toString builds one flat JSONObject whose keys
 * are field names with index suffixes, encrypts it through AesHex and caches the result in
 * strToString; save writes that string into SharedPreferences. Every constructor fills cars first,
 * and loading calls loadFromJson, which resets everything with zero() before decrypting, parsing
 * and copying keys back in separate try blocks. Gold, ruby and fuel are kept scaled in memory,
 * written unscaled, and gold and ruby carry small checksums that are checked on load.
 */
package com.quamenix.master.driving.car;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.quamenix.master.driving.car.hud.AesHex;
import com.quamenix.master.driving.car.hud.AssignManager;
import com.quamenix.master.driving.car.hud.BoxSlots;

import java.util.Locale;

import org.json.JSONObject;

public class SaveData {
    /**
     * Only a stored "version" equal to this string lets loadFromJson read its main block; any
     * other value skips that block.
     */
    private static final String SERIAL_VERSION = "1.0";
    /**
     * Key handed to both AesHex.encrypt and AesHex.decrypt, so saving and loading must use the
     * same value to round-trip a save.
     */
    private static final String SEED = "6034";

    /**
     * Row count of each car's iParts grid; load and save both walk 6 rows by 9 columns per car.
     */
    public static final int DEF_MAX_PARTS = 6;
    /**
     * Number of cars and lab slots; per-car keys carry the index 0 to 31 as a suffix.
     */
    public static final int DEF_MAX_SAVE_CAR = 32;
    public static final int DEF_MAX_ACHIEVEMENT = 32;
    /**
     * Static and never written to the save string.
     */
    public static boolean bRenderLow;

    /**
     * Round-trips through the save string but is not reset by zero().
     */
    public boolean bNotFirst = false;

    public boolean musicDisabled = false;
    public boolean soundDisabled = false;
    public boolean bLeftWheel = false;		// wheel on left side
    public boolean bRightDriver = false;	// driver seat on right side
    public boolean bAccelDisabled = false;
    public boolean bRated = false;

    public boolean bOpenLab = false;
    public boolean bOpenTopRacer = false;
    public boolean bOpenTournament = false;

    public boolean bOpenTaxi = false;
    public boolean bOpenChampionship = false;

    public int iCountTopRace = 0;

    public int iCountInsurance = 0;
    public int iCountManufacture = 0;
    public int iCountEquip = 0;
    public int iCountUpgrade = 0;
    public int iCountAssemble = 0;

    public int iCouponRecycle = 0;		// recycle coupon

    public int iBoughtRuby = 0;			// number of ruby bought

    public int iTravelSecond = 0;
    public int iTravelDistance = 0;
    public int iDriftDistance = 0;
    public int iAccident = 0;
    public int iMissionSuccess = 0;

    public int iWheelSensitivity = 0;
    public int iTicketTopRace = 0;
    public int iMaxSpeed = 0;
    public int iEarnedRuby = 0;		            // cumulative

    public int iTaxiDistance = 0;         		// stats for taxi
    public int iTaxiPassenger = 0;
    public int iTaxiFare = 0;

    public int iChampionTry = 0;         		// stats for championship
    public int iChampionComplete = 0;
    public int iChampionBest = 0;

    /**
     * Indexed by car and saved as iLabUnlocked0 to iLabUnlocked31.
     */
    public final int iLabUnlocked[] = new int[DEF_MAX_SAVE_CAR];
    /**
     * Laid out as 200 groups of 15 entries, with group i, entry k at i*15+k; only the low two bits
     * of each entry survive a save.
     */
    public final byte iCareerStar[] = new byte[200*15];				// stars earned in career, packed two bits per level when saved

    // timer
    public long lBootTime;
    /**
     * lCurTime round-trips unchanged, while lBootTime is only filled on load because toString
     * writes the current boot clock instead of this field.
     */
    public long lCurTime;

    public long lLastFreeBoxTime;
    public long lLastRefillTime;

    // activity
    public final AssignManager assign = new AssignManager();			// assignments
    public final MarketGenerator market = new MarketGenerator();		// market

    public final BoxSlots multiInventory = new BoxSlots();			// multiplayer inventory

    /**
     * Filled by every constructor before any load, since zero() calls clear() on each entry.
     */
    public final PlayerCar[] cars = new PlayerCar[DEF_MAX_SAVE_CAR];

    // achievement
    public boolean bAchievement[] = new boolean[DEF_MAX_ACHIEVEMENT];

    /**
     * Checksum of an unscaled currency amount: (value mod 7) times value, plus value/1000.
     * Example: 2500 gives 1*2500 + 2 = 2502, and 100 gives 2*100 + 0 = 200.
     */
    private int iGetCS(int value) {
        return (value % 7) * value + value / 1000;
    }

    // fuel, gold and ruby are stored as value*7 offset by GameActivity.rs; rating is offset by GameActivity.rs
    public int iExp = 0;
    /**
     * Undoes the scaling with integer division, so a stored rs+70 reads as 70/7 = 10 fuel.
     */
    public int fuel()  { return (iFuel-GameActivity.rs)/7; }
    /**
     * A negative add can't take the stored value below rs, so fuel() does not drop under zero
     * through this method.
     */
    public void fuel(int add) { iFuel += 7*add; if(iFuel < GameActivity.rs) iFuel = GameActivity.rs; }
    /**
     * Raises fuel to 10 units if it is lower and leaves any larger amount alone.
     */
    public void fuelMax() { if(iFuel < GameActivity.rs+70) iFuel = GameActivity.rs+70; }
    private int iFuel;
    public int gold()  { return (iGold-GameActivity.rs)/7; }
    /**
     * Clamped between 0 and 3,200,000 gold, since 22400000/7 = 3200000.
     */
    public void gold(int add) { iGold += 7*add; if(iGold < GameActivity.rs) iGold = GameActivity.rs; if(iGold > GameActivity.rs+22400000) iGold = GameActivity.rs+22400000; }
    private int iGold;
    public int ruby()  { return (iRuby-GameActivity.rs)/7; }

    /**
     * Rating is offset by rs but not scaled, and rating(add) applies no clamp.
     */
    public int rating() { return iRating-GameActivity.rs; }
    public void ratingSet(int rating) { iRating = rating+GameActivity.rs; }
    public void rating(int add) { iRating += add; }
    private int iRating;

    /**
     * Same scheme as gold with a ceiling of 8000 ruby (56000/7). Example: ruby(-5) with 3 ruby on
     * hand stops at 0.
     */
    public void ruby(int add) {
        iRuby += 7*add;
        if (iRuby < GameActivity.rs)
            iRuby = GameActivity.rs;

        if (iRuby > GameActivity.rs+56000)
            iRuby = GameActivity.rs+56000;
    }
    private int iRuby;

    /**
     * True when both stored values are at most rs, which with the setters' lower clamp means gold
     * and ruby are both zero.
     */
    public boolean isZero() { return iGold < GameActivity.rs+1 && iRuby < GameActivity.rs+1; }

    public int iWin = 0;
    public int iLose = 0;
    public int iStreak = 0;

    /**
     * Set by each successful toString call to the encrypted string it returns.
     */
    public String strToString = null;

    /**
     * Does not call zero(), so iGold, iRuby, iFuel and iRating start at 0 instead of at
     * GameActivity.rs.
     */
    public SaveData() {
        for (int i = 0; i < DEF_MAX_SAVE_CAR; i++)
            cars[i] = new PlayerCar(i);
    }

    /**
     * Serializes through toString and stores with apply(), which writes asynchronously; a
     * serialization error is thrown by toString before anything is put.
     */
    public void save(SharedPreferences settings, String key) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, toString());
        editor.apply();
    }

    /**
     * Uses the platform default charset, as the byte-array constructor does, so the two pair up on
     * the same device.
     */
    public byte[] toBytes() { return toString().getBytes(); }
    public SaveData(byte[] autoSaveBlob) {
        for (int i = 0; i < DEF_MAX_SAVE_CAR; i++)
            cars[i] = new PlayerCar(i);
        // A null blob skips loadFromJson and therefore also skips zero(), leaving the same raw
        // defaults as the no-argument constructor.
        if (autoSaveBlob == null) return;
        String content = new String(autoSaveBlob);
        loadFromJson(content);
    }

    /**
     * A missing key yields "", which loadFromJson treats as a new game once zero() has run.
     */
    public SaveData(SharedPreferences settings, String key) {
        for (int i = 0; i < DEF_MAX_SAVE_CAR; i++)
            cars[i] = new PlayerCar(i);
        String content = settings.getString(key, "");
        loadFromJson(content);
    }

    /**
     * Null skips zero() as well, while any other string, even a blank one, gets the full reset.
     */
    public SaveData(String content) {
        for (int i = 0; i < DEF_MAX_SAVE_CAR; i++)
            cars[i] = new PlayerCar(i);
        if (content == null) return;
        loadFromJson(content);
    }

    /**
     * Starting from zero() means any key absent from the save keeps its new-game default. Decrypt
     * or parse failures return at once with those defaults. After that, each try block stands
     * alone: a missing key abandons only the rest of its own block, and values read before it stay
     * in place.
     */
    public void loadFromJson(String content) {
        zero();
        if (content == null) return;
        if (content.trim().equals("")) return;

        JSONObject mainObject;
        try {
            // Any decryption exception ends the load here with the zero() state.
            content = AesHex.decrypt(SEED, content);
        } catch (Exception e) {
            return;
        }
        // Text that decrypts to blank is treated the same as no save.
        if (content.trim().equals("")) return;
        try {
            mainObject = new JSONObject(content);
        } catch (Exception e) {
            return;
        }
        String version;
        try {
            version = mainObject.getString("version");
            // For another version the throw below jumps to the catch, but the later blocks still
            // run against the same parsed object.
            if (version.equals(SERIAL_VERSION)) {
                bNotFirst = mainObject.getBoolean("bNotFirst");
                bRightDriver = mainObject.getBoolean("bRightDriver");

                bOpenLab = mainObject.getBoolean("bOpenLab");
                bOpenTopRacer = mainObject.getBoolean("bOpenTopRacer");
                bOpenTournament = mainObject.getBoolean("bOpenTournament");

                iCountTopRace = mainObject.getInt("iCountTopRace");
                iCountInsurance = mainObject.getInt("iCountInsurance");
                iCountManufacture = mainObject.getInt("iCountManufacture");
                iCountEquip = mainObject.getInt("iCountEquip");
                iCountUpgrade = mainObject.getInt("iCountUpgrade");
                iCountAssemble = mainObject.getInt("iCountAssemble");

                iBoughtRuby = mainObject.getInt("iBoughtRuby");

                musicDisabled = mainObject.getBoolean("musicDisabled");
                soundDisabled = mainObject.getBoolean("soundDisabled");
                bLeftWheel = mainObject.getBoolean("bLeftWheel");
                bAccelDisabled = mainObject.getBoolean("bAccelDisabled");
                bRated = mainObject.getBoolean("bRated");

                lLastFreeBoxTime = mainObject.getLong("lLastFreeBoxTime");
                lLastRefillTime = mainObject.getLong("lLastRefillTime");
                lBootTime = mainObject.getLong("lBootTime");
                lCurTime = mainObject.getLong("lCurTime");

                // Stored scaled: 150 gold loads as 150*7+rs, which gold() turns back into 150.
                iGold = mainObject.getInt("iGold")*7+GameActivity.rs;
                iRuby = mainObject.getInt("iRuby")*7+GameActivity.rs;
                iFuel = mainObject.getInt("iFuel")*7+GameActivity.rs;
                iCouponRecycle = mainObject.getInt("iCouponRecycle");

                iTravelSecond = mainObject.getInt("iTravelSecond");
                iTravelDistance = mainObject.getInt("iTravelDistance");
                iDriftDistance = mainObject.getInt("iDriftDistance");

                iExp = mainObject.getInt("iExp");

                iAccident = mainObject.getInt("iAccident");
                iMissionSuccess = mainObject.getInt("iMissionSuccess");

                iWheelSensitivity = mainObject.getInt("iWheelSensitivity");

                // Rating gets the offset only, with no factor of 7.
                iRating = mainObject.getInt("iRating")+GameActivity.rs;

                iWin = mainObject.getInt("iWin");
                iLose = mainObject.getInt("iLose");
                iStreak = mainObject.getInt("iStreak");

                iTicketTopRace = mainObject.getInt("iTicketTopRace");

                assign.lAssignGenTime = mainObject.getLong("lAssignGenTime");
                // Expects bAssignReceived and iAssignCount keys for every index up to
                // AssignManager.DEF_MAX_ASSIGNS; a missing one throws and skips everything after
                // it in this block.
                for (int index = 0; index < AssignManager.DEF_MAX_ASSIGNS; index++) {
                    assign.assigns[index].bReceived = mainObject.getBoolean("bAssignReceived" + index);
                    assign.assigns[index].iCountCompleted = mainObject.getInt("iAssignCount" + index);
                }

                market.lMarketGenTime = mainObject.getLong("lMarketGenTime");
                // Reads three market goods, matching the three that toString writes.
                for (int index = 0; index < 3; index++) {
                    market.goods[index].iType = mainObject.getInt("iGoodType" + index);
                    market.goods[index].iCar = mainObject.getInt("iGoodCar" + index);
                    market.goods[index].iPart = mainObject.getInt("iGoodPart" + index);
                    market.goods[index].iAbility = mainObject.getInt("iGoodAbility" + index);
                    market.goods[index].iQuantity = mainObject.getInt("iGoodQuantity" + index);
                    market.goods[index].iPrice = mainObject.getInt("iGoodPrice" + index);
                }

                // Reads four multiplayer boxes, matching the four that toString writes.
                for (int index = 0; index < 4; index++) {
                    multiInventory.boxes[index].iState = mainObject.getInt("iMultiState" + index);
                    multiInventory.boxes[index].iType = mainObject.getInt("iMultiType" + index);
                    multiInventory.boxes[index].lStartTime = mainObject.getLong("lMultiStartTime" + index);
                }

                int packedStars;
                // Each iCareerStar key holds one int with 15 two-bit values, entry k in bits 2k
                // and 2k+1. Example: 54 (binary 110110) unpacks to 2, 1 and 3 for k = 0, 1 and 2,
                // and to 0 for every later k.
                for (int index = 0; index < 200; index++) {
                    packedStars = mainObject.getInt("iCareerStar" + index);
                    for (int kk = 0; kk < 15; kk++) {
                        iCareerStar[index*15 + kk] = (byte) ((packedStars & (3 << (kk*2))) >> (kk*2));
                    }
                }

                for (int index = 0; index < DEF_MAX_ACHIEVEMENT; index++) {
                    bAchievement[index] = mainObject.getBoolean("bAchievement" + index);
                }

                // Per-car keys join the car index with the row and column digits, e.g. iParts for
                // car 12, row 3, column 4 is "iParts1234".
                for (int index = 0; index < DEF_MAX_SAVE_CAR; index++) {
                    iLabUnlocked[index] = mainObject.getInt("iLabUnlocked" + index);
                    cars[index].iInsurance = mainObject.getInt("iInsurance" + index);
                    cars[index].iRecord = mainObject.getInt("iRecord" + index);
                    cars[index].iStage = mainObject.getInt("iStage" + index);
                    cars[index].iCouponParts = mainObject.getInt("iCouponParts" + index);
                    cars[index].iCouponStage = mainObject.getInt("iCouponStage" + index);
                    for (int k1 = 0; k1 < 3; k1++)
                        cars[index].iDamage[k1] = mainObject.getInt("iDamage" + index + k1);

                    for (int row = 0; row < DEF_MAX_PARTS; row++)
                        for (int col = 0; col < 9; col++)
                            cars[index].iParts[row][col] = mainObject.getInt("iParts" + index + row + col);
                }
            } else
                throw new RuntimeException("Unexpected loot format " + version);
        } catch (Exception ne) {
            // Only logged; fields read before the failure keep their loaded values and the rest
            // keep the zero() defaults.
            Log.e("SaveGame", "load exception");
        }

        // Kept apart so that a save lacking iMaxSpeed or iRecords still keeps everything the main
        // block loaded.
        try {
            iMaxSpeed = mainObject.getInt("iMaxSpeed");
            for (int index = 0; index < DEF_MAX_SAVE_CAR; index++)
                for (int i = 0; i < 16; i++)
                    cars[index].iRecords[i] = mainObject.getInt("iRecords" + index+"p"+i);
        } catch (Exception ne) { Log.e("SaveGame", "load exception"); }

        // checksums of gold and ruby
        try {
            // Both checksums are recomputed from the unscaled amounts, as toString does. A
            // mismatch in either calls zero() and discards all that was loaded so far, while
            // missing keys are only logged. Example: saved gold 2500 with iGCS 2502 passes.
            int iGCS = mainObject.getInt("iGCS");
            int iRCS = mainObject.getInt("iRCS");
            if (iGCS != iGetCS(gold()))
                zero();
            if (iRCS != iGetCS(ruby()))
                zero();
        } catch (Exception e) { Log.e("SaveGame", "load exception"); }

        // Runs even after a checksum reset, so these fields can end up loaded into an otherwise
        // zeroed object.
        try {
            iEarnedRuby = mainObject.getInt("iEarnedRuby");

            iTaxiDistance = mainObject.getInt("iTaxiDistance");
            iTaxiPassenger = mainObject.getInt("iTaxiPassenger");
            iTaxiFare = mainObject.getInt("iTaxiFare");
            bOpenTaxi = mainObject.getBoolean("bOpenTaxi");
            for (int i = 0; i < DEF_MAX_SAVE_CAR; i++)
                cars[i].iRecordPR = mainObject.getInt("iRecordPR" + i);

            bOpenChampionship = mainObject.getBoolean("bOpenChampionship");
            iChampionTry = mainObject.getInt("iChampionTry");
            iChampionComplete = mainObject.getInt("iChampionComplete");
            iChampionBest = mainObject.getInt("iChampionBest");

        } catch (Exception e) { Log.e("SaveGame", "load exception"); }

        // Gives car 0 the same start zero() does, whenever bHasCar() reports false after loading:
        // stage 1, insurance 50000, and column 0 set to 1 in all six part rows.
        if (!cars[0].bHasCar()) {
            cars[0].iStage = 1;
            cars[0].iInsurance = 50000;
            for (int i = 0; i < DEF_MAX_PARTS; i++)
                cars[0].iParts[i][0] = 1;
        }
    }

    /**
     * Besides building the string, clamps the iWheelSensitivity field itself to -4..4, writes the
     * current boot clock as lBootTime and stores the result in strToString. Any JSON or encryption
     * error is rethrown as a RuntimeException.
     */
    @Override public String toString() {
        try {
            final JSONObject mainObject = new JSONObject();
            mainObject.put("version", SERIAL_VERSION);
            mainObject.put("bNotFirst", bNotFirst);

            mainObject.put("bOpenLab", bOpenLab);
            mainObject.put("bOpenTopRacer", bOpenTopRacer);
            mainObject.put("bOpenTournament", bOpenTournament);

            mainObject.put("bOpenTaxi", bOpenTaxi);
            mainObject.put("bOpenChampionship", bOpenChampionship);

            mainObject.put("iCountTopRace", iCountTopRace);
            mainObject.put("iCountInsurance", iCountInsurance);
            mainObject.put("iCountManufacture", iCountManufacture);
            mainObject.put("iCountEquip", iCountEquip);
            mainObject.put("iCountUpgrade", iCountUpgrade);
            mainObject.put("iCountAssemble", iCountAssemble);

            mainObject.put("musicDisabled", musicDisabled);
            mainObject.put("soundDisabled", soundDisabled);
            mainObject.put("bLeftWheel", bLeftWheel);
            mainObject.put("bAccelDisabled", bAccelDisabled);
            mainObject.put("bRightDriver", bRightDriver);
            mainObject.put("bRated", bRated);

            if (iWheelSensitivity < -4) iWheelSensitivity = -4;
            if (iWheelSensitivity > 4) iWheelSensitivity = 4;
            mainObject.put("iWheelSensitivity", iWheelSensitivity);

            mainObject.put("lLastFreeBoxTime", lLastFreeBoxTime);
            mainObject.put("lLastRefillTime", lLastRefillTime);
            mainObject.put("lBootTime", SystemClock.elapsedRealtime()/1000);	// seconds since boot
            mainObject.put("lCurTime", lCurTime);

            // Written unscaled with the same formulas as gold(), ruby() and fuel(); loadFromJson
            // multiplies by 7 and adds rs back.
            mainObject.put("iGold", (iGold- GameActivity.rs)/7);
            mainObject.put("iRuby", (iRuby-GameActivity.rs)/7);
            mainObject.put("iFuel", (iFuel-GameActivity.rs)/7);
            mainObject.put("iCouponRecycle", iCouponRecycle);

            mainObject.put("iBoughtRuby", iBoughtRuby);

            mainObject.put("iExp", iExp);
            mainObject.put("iTravelSecond", iTravelSecond);
            mainObject.put("iTravelDistance", iTravelDistance);
            mainObject.put("iDriftDistance", iDriftDistance);

            mainObject.put("iAccident", iAccident);
            mainObject.put("iMissionSuccess", iMissionSuccess);

            mainObject.put("iRating", iRating-GameActivity.rs);

            mainObject.put("iWin", iWin);
            mainObject.put("iLose", iLose);
            mainObject.put("iStreak", iStreak);

            mainObject.put("iTicketTopRace", iTicketTopRace);
            mainObject.put("iMaxSpeed", iMaxSpeed);
            mainObject.put("iEarnedRuby", iEarnedRuby);

            mainObject.put("iTaxiDistance", iTaxiDistance);
            mainObject.put("iTaxiPassenger", iTaxiPassenger);
            mainObject.put("iTaxiFare", iTaxiFare);

            mainObject.put("iChampionTry", iChampionTry);
            mainObject.put("iChampionComplete", iChampionComplete);
            mainObject.put("iChampionBest", iChampionBest);

            // Computed from the same unscaled amounts written above, which loadFromJson recomputes
            // and compares.
            mainObject.put("iGCS", iGetCS(gold()));
            mainObject.put("iRCS", iGetCS(ruby()));

            mainObject.put("lAssignGenTime", assign.lAssignGenTime);
            for (int index = 0; index < AssignManager.DEF_MAX_ASSIGNS; index++) {
                mainObject.put("bAssignReceived" + index, assign.assigns[index].bReceived);
                mainObject.put("iAssignCount" + index, assign.assigns[index].iCountCompleted);
            }

            mainObject.put("lMarketGenTime",market.lMarketGenTime);
            for (int index = 0; index < 3; index++) {
                mainObject.put("iGoodType" + index, market.goods[index].iType);
                mainObject.put("iGoodCar" + index, market.goods[index].iCar);
                mainObject.put("iGoodPart" + index, market.goods[index].iPart);
                mainObject.put("iGoodAbility" + index, market.goods[index].iAbility);
                mainObject.put("iGoodQuantity" + index, market.goods[index].iQuantity);
                mainObject.put("iGoodPrice" + index, market.goods[index].iPrice);
            }

            for (int index = 0; index < 4; index++) {
                mainObject.put("iMultiState" + index, multiInventory.boxes[index].iState);
                mainObject.put("iMultiType" + index, multiInventory.boxes[index].iType);
                mainObject.put("lMultiStartTime" + index, multiInventory.boxes[index].lStartTime);
            }

            int packedStars;
            // Inverse of the unpacking in loadFromJson: entry k is masked to two bits and shifted
            // left by 2k, so the 15 entries fill bits 0 to 29. Example: entries 2, 1, 3 give 2 + 4
            // + 48 = 54.
            for (int index = 0; index < 200; index++) {
                packedStars = 0;
                for (int kk = 0; kk < 15; kk++)
                    packedStars += (iCareerStar[index*15 + kk] & 3) << (kk*2);
                mainObject.put("iCareerStar"+index, packedStars);
            }

            for (int index = 0; index < DEF_MAX_ACHIEVEMENT; index++)
                mainObject.put("bAchievement" + index, bAchievement[index]);

            for (int index = 0; index < DEF_MAX_SAVE_CAR; index++) {
                mainObject.put("iLabUnlocked" + index, iLabUnlocked[index]);
                mainObject.put("iStage" + index, cars[index].iStage);
                mainObject.put("iCouponParts" + index, cars[index].iCouponParts);
                mainObject.put("iCouponStage" + index, cars[index].iCouponStage);
                mainObject.put("iRecord" + index, cars[index].iRecord);
                // iRecordPR and the iRecords keys below are read back in the later, unversioned
                // blocks of loadFromJson.
                mainObject.put("iRecordPR" + index, cars[index].iRecordPR);
                mainObject.put("iInsurance" + index, cars[index].iInsurance);

                for (int i = 0; i < 16; i++)
                    mainObject.put("iRecords" + index+"p"+i, cars[index].iRecords[i]);

                for (int kk = 0; kk < 3; kk++)
                    mainObject.put("iDamage" + index + kk, cars[index].iDamage[kk]);

                for (int row = 0; row < DEF_MAX_PARTS; row++)
                    for (int col = 0; col < 9; col++)
                        mainObject.put("iParts" + index + row + col, cars[index].iParts[row][col]);
            }

            strToString = AesHex.encrypt(SEED, mainObject.toString());
        } catch (Exception e) {
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
        return strToString;
    }

    /**
     * Resets to a new-game state; bNotFirst, bLeftWheel, lBootTime, lCurTime and lLastRefillTime
     * are left as they are.
     */
    public void zero() {
        soundDisabled = false;
        musicDisabled = false;
        bAccelDisabled = false;
        bOpenLab = false;
        bOpenTopRacer = false;
        bOpenTournament = false;
        bOpenTaxi = false;
        bOpenChampionship = false;
        bRated = false;
        iGold  = GameActivity.rs;
        iRuby = GameActivity.rs;
        iCountTopRace = 0;
        iCountInsurance = 0;
        iBoughtRuby = 0;
        iCountManufacture = 0;
        iCountEquip = 0;
        iCountUpgrade = 0;
        iCountAssemble = 0;
        try {
            // "kr" puts the driver seat on the left and each listed code puts it on the right; any
            // other country leaves bRightDriver unchanged, and a locale failure is ignored.
            String cc = Locale.getDefault().getCountry();
            if (cc.equalsIgnoreCase("kr"))
                bRightDriver = false;
            else if (cc.equalsIgnoreCase("ai") || cc.equalsIgnoreCase("ag")
                    || cc.equalsIgnoreCase("au") || cc.equalsIgnoreCase("bs")
                    || cc.equalsIgnoreCase("bd") || cc.equalsIgnoreCase("bb")
                    || cc.equalsIgnoreCase("bm") || cc.equalsIgnoreCase("bt")
                    || cc.equalsIgnoreCase("bw") || cc.equalsIgnoreCase("bn")
                    || cc.equalsIgnoreCase("ky") || cc.equalsIgnoreCase("cx")
                    || cc.equalsIgnoreCase("ck") || cc.equalsIgnoreCase("cy")
                    || cc.equalsIgnoreCase("dm") || cc.equalsIgnoreCase("fk")
                    || cc.equalsIgnoreCase("fj") || cc.equalsIgnoreCase("gd")
                    || cc.equalsIgnoreCase("gy") || cc.equalsIgnoreCase("hk")
                    || cc.equalsIgnoreCase("in") || cc.equalsIgnoreCase("id")
                    || cc.equalsIgnoreCase("ie") || cc.equalsIgnoreCase("jm")
                    || cc.equalsIgnoreCase("jp") || cc.equalsIgnoreCase("je")
                    || cc.equalsIgnoreCase("ke") || cc.equalsIgnoreCase("ki")
                    || cc.equalsIgnoreCase("ls") || cc.equalsIgnoreCase("mo")
                    || cc.equalsIgnoreCase("mw") || cc.equalsIgnoreCase("my")
                    || cc.equalsIgnoreCase("mv") || cc.equalsIgnoreCase("mt")
                    || cc.equalsIgnoreCase("mu") || cc.equalsIgnoreCase("ms")
                    || cc.equalsIgnoreCase("mz") || cc.equalsIgnoreCase("np")
                    || cc.equalsIgnoreCase("nz") || cc.equalsIgnoreCase("pk")
                    || cc.equalsIgnoreCase("pg") || cc.equalsIgnoreCase("sg")
                    || cc.equalsIgnoreCase("sb") || cc.equalsIgnoreCase("za")
                    || cc.equalsIgnoreCase("lk") || cc.equalsIgnoreCase("th")
                    || cc.equalsIgnoreCase("tt") || cc.equalsIgnoreCase("ug")
                    || cc.equalsIgnoreCase("gb") || cc.equalsIgnoreCase("zm")
                    || cc.equalsIgnoreCase("zw"))
                bRightDriver = true;
        } catch (Exception ne) {
        }

        iExp = 0;
        // Starting fuel is 10 units (70/7), the same level fuelMax() restores.
        iFuel = GameActivity.rs+70;
        iRating = GameActivity.rs;
        iCouponRecycle = 0;

        iWin = 0;
        iLose = 0;
        iStreak = 0;
        iBoughtRuby = 0;
        iTravelSecond = 0;
        iTravelDistance = 0;
        iDriftDistance = 0;
        iAccident = 0;
        iMissionSuccess = 0;
        iWheelSensitivity = 0;
        iTicketTopRace = 0;
        iMaxSpeed = 0;
        iEarnedRuby = 0;

        iTaxiDistance = 0;
        iTaxiPassenger = 0;
        iTaxiFare = 0;

        iChampionTry = 0;
        iChampionBest = 0;
        iChampionComplete = 0;

        for (int i = 0; i < DEF_MAX_ACHIEVEMENT; i++)
            bAchievement[i] = false;

        for (int i = 0; i < iCareerStar.length; i++)
            iCareerStar[i] = 0;

        for (int i = 0; i < iLabUnlocked.length; i++)
            iLabUnlocked[i] = 0;

        // Every car is cleared before car 0 gets its starting stage, insurance and parts, so those
        // values survive.
        for (int i = 0; i < DEF_MAX_SAVE_CAR; i++)
            cars[i].clear();

        cars[0].iStage = 1;
        cars[0].iInsurance = 50000;
        for (int i = 0; i < DEF_MAX_PARTS; i++)
            cars[0].iParts[i][0] = 1;

        multiInventory.clear();

        // regenerate market and assignments
        market.generate(1485000000L);
        // Uses the same fixed constant as the market call above, and that value also becomes
        // lLastFreeBoxTime below.
        assign.generate(1485000000L);

        lLastFreeBoxTime = 1485000000L;
    }
}
