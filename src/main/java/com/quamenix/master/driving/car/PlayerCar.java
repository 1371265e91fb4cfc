/*
 * Holds one player's state for a single car: a stage, a 6 by 9 grid of part values, three
 * abilities, three damage values and record fields. calculateAbility builds iAbility from the
 * car's catalogue base values, the stage and column 0 of each part row. iGetTotalAbility
 * recomputes the abilities before weighting them, but iGetDamage reads iAbility as it stands, so
 * one of the first two must run first for a current result.
 */
package com.quamenix.master.driving.car;

class PlayerCar {
    public float fRecordRank;
    public int iCarID;
    public int iCouponParts;
    public int iCouponStage;
    public int iInsurance;
    public int iRecord;
    public int iRecordPR;
    public int iRecordRank;
    public int iStage;
    public boolean bNeedRenewInsurance;
    public boolean bUpgradable;
    public final boolean[] bUpgradablePart;
    public final int[] iAbility = new int[3];
    public final int[] iDamage = new int[3];
    /**
     * There are six part rows of nine columns. Only column 0 is read by bHasCar, calculateAbility
     * and fullset, and row r feeds ability r / 2.
     */
    public final int[][] iParts = new int[6][9];
    public final int[] iRecords = new int[16];

    /**
     * Every other int and array element starts at 0 by default, so a new car has stage 0 and
     * bHasCar returns false.
     */
    PlayerCar(int iID) {
        this.iCarID = iID;
        this.iStage = 0;
        this.iCouponParts = 0;
        this.iCouponStage = 0;
        this.iInsurance = 0;
        this.iRecord = 0;
        this.iRecordPR = 0;
        this.iRecordRank = 0;
        this.bUpgradable = false;
        this.bUpgradablePart = new boolean[6];
        this.bNeedRenewInsurance = false;
    }

    public boolean bHasCar() {
        boolean hasCar = true;
        // The result is true only when the stage and column 0 of all six rows are positive; a
        // single empty row makes it false.
        if (this.iStage <= 0 || this.iParts[0][0] <= 0 || this.iParts[1][0] <= 0 || this.iParts[2][0] <= 0 || this.iParts[3][0] <= 0 || this.iParts[4][0] <= 0 || this.iParts[5][0] <= 0) {
            hasCar = false;
        }
        return hasCar;
    }

    /**
     * CarCatalog.Init must already have run, and iCarID must lie within the catalogue.
     */
    public void calculateAbility() {
        for (int i = 0; i < 3; i++) {
            // Each ability starts from its catalogue base value plus 5 per stage.
            this.iAbility[i] = CarCatalog.carinfo[this.iCarID].iBaseAbility[i] + (this.iStage * 5);
        }
        for (int row = 0; row < 6; row++) {
            // The last two digits of a part value go to ability row / 2: rows 0-1 feed ability 0,
            // rows 2-3 feed ability 1, and rows 4-5 feed ability 2.
            this.iAbility[row / 2] = this.iParts[row][0] % 100 + this.iAbility[row / 2];
        }
        // The higher digits add a bonus by band. For example, 312 in row 4 adds 12 and then 3 to
        // ability 2, while 25030 in any row adds 2 to ability 0 after its 30 has gone to that
        // row's own ability.
        for (int row = 0; row < 6; row++) {
            if (this.iParts[row][0] >= 10000) {
                this.iAbility[0] = this.iAbility[0] + (this.iParts[row][0] / 10000);
            } else if (this.iParts[row][0] >= 1000) {
                this.iAbility[1] = this.iAbility[1] + (this.iParts[row][0] / 1000);
            } else if (this.iParts[row][0] >= 100) {
                this.iAbility[2] = this.iAbility[2] + (this.iParts[row][0] / 100);
            }
        }
    }

    /**
     * Resets the stage, coupons, insurance, records, damage and every part column, while iCarID,
     * iAbility, iRecordRank and fRecordRank keep their values.
     */
    public void clear() {
        this.iStage = 0;
        this.iCouponParts = 0;
        this.iCouponStage = 0;
        this.iInsurance = 0;
        this.iRecord = 0;
        this.iRecordPR = 0;
        this.bUpgradable = false;
        this.bNeedRenewInsurance = false;
        for (int i = 0; i < 3; i++) {
            this.iDamage[i] = 0;
        }
        for (int row = 0; row < 6; row++) {
            this.bUpgradablePart[row] = false;
            for (int col = 0; col < 9; col++) {
                this.iParts[row][col] = 0;
            }
        }
        for (int i4 = 0; i4 < 16; i4++) {
            this.iRecords[i4] = 0;
        }
    }

    /**
     * Raises the stage to 1 and column 0 of each row to 20 only where they are lower, leaving
     * higher values alone; afterwards bHasCar returns true.
     */
    public void fullset() {
        if (this.iStage < 1) {
            this.iStage = 1;
        }
        if (this.iParts[0][0] < 20) {
            this.iParts[0][0] = 20;
        }
        if (this.iParts[1][0] < 20) {
            this.iParts[1][0] = 20;
        }
        if (this.iParts[2][0] < 20) {
            this.iParts[2][0] = 20;
        }
        if (this.iParts[3][0] < 20) {
            this.iParts[3][0] = 20;
        }
        if (this.iParts[4][0] < 20) {
            this.iParts[4][0] = 20;
        }
        if (this.iParts[5][0] < 20) {
            this.iParts[5][0] = 20;
        }
    }

    /**
     * Uses the same bands as calculateAbility: ability 0 counts values from 10000, ability 1 only
     * 1000-9999, ability 2 only 100-999. Example: 1520 in row 0 gives 20 for ability 0 and 1 for
     * ability 1.
     */
    public int iGetAbility(int ability, int row, int col) {
        int sum = 0;
        if (this.iParts[row][col] % 100 != 0 && row / 2 == ability) {
            sum = this.iParts[row][col] % 100;
        }

        switch (ability) {
            case 0:
                if (this.iParts[row][col] >= 10000) {
                    return sum + (this.iParts[row][col] / 10000);
                }
                return sum;
            case 1:
                if (this.iParts[row][col] >= 1000 && this.iParts[row][col] < 10000) {
                    return sum + (this.iParts[row][col] / 1000);
                }
                return sum;
            case 2:
                if (this.iParts[row][col] >= 100 && this.iParts[row][col] < 1000) {
                    return sum + (this.iParts[row][col] / 100);
                }
                return sum;
            default:
                return sum;
        }
    }

    public int iGetDamage() {
        int sum = 0;
        for (int j = 0; j < 3; j++) {
            // Only damage above 800 counts, capped at 200 extra, and it is weighted 3, 2 and 1 for
            // indexes 0, 1 and 2.
            if (this.iDamage[j] > 800) {
                int overDmg = this.iDamage[j] - 800;
                if (overDmg > 200) {
                    overDmg = 200;
                }
                // The division by 1000 comes after the multiplication. For example, iDamage[0] of
                // 950 and iAbility[0] of 40 give 3 * 150 * 40 / 1000 = 18.
                sum += (3 - j) * overDmg * this.iAbility[j] / 1000;
            }
        }
        return sum;
    }

    public int iGetTotalAbility() {
        // Abilities are recomputed before being weighted 3, 2 and 1, so abilities of 30, 20 and 10
        // give 140.
        calculateAbility();
        return (this.iAbility[0] * 3) + (this.iAbility[1] * 2) + this.iAbility[2];
    }
}
