/*
 * Holds twelve Assignment objects, one per ASSIGN_ constant, plus the time they were last
 * generated. The constructor sets each slot's target count. generate records a new time and resets
 * progress on every slot, keeping targets and rewards.
 */
package com.quamenix.master.driving.car.hud;

public class AssignManager
{
    public static final int ASSIGN_DISTANCE = 0;
    public static final int ASSIGN_FUEL = 9;
    public static final int ASSIGN_SUCCESS = 1;
    public static final int ASSIGN_DRIFT = 2;
    public static final int ASSIGN_WIN = 3;
    public static final int ASSIGN_COIN = 4;
    public static final int ASSIGN_PARTS = 5;
    public static final int ASSIGN_CAREER = 6;
    public static final int ASSIGN_LAB = 7;
    public static final int ASSIGN_TOPRACE = 8;
    public static final int ASSIGN_PERFECTTURN = 10;
    public static final int ASSIGN_ASSIGNS = 11;
    /**
     * This is the array size, and each ASSIGN_ constant from 0 to 11 is an index into assigns.
     */
    public static final int DEF_MAX_ASSIGNS = 12;
    public long lAssignGenTime;
    public final Assignment[] assigns;
    
    public AssignManager() {
        assigns = new Assignment[DEF_MAX_ASSIGNS];
        for (int i = 0; i < DEF_MAX_ASSIGNS; ++i) {
            assigns[i] = new Assignment();
        }
        // Targets are set by index, so index 0 is ASSIGN_DISTANCE and index 9 is ASSIGN_FUEL. The
        // order follows the constant values, not the order they are declared in.
        assigns[0].iCountToComplete = 20000;
        assigns[1].iCountToComplete = 15;
        assigns[2].iCountToComplete = 900;
        assigns[3].iCountToComplete = 5;
        assigns[4].iCountToComplete = 100;
        assigns[5].iCountToComplete = 2;
        assigns[6].iCountToComplete = 5;
        assigns[7].iCountToComplete = 5;
        assigns[8].iCountToComplete = 1;
        assigns[9].iCountToComplete = 20;
        assigns[10].iCountToComplete = 50;
        assigns[11].iCountToComplete = 10;
        // Only the ASSIGN_ASSIGNS slot overrides the default reward of 2000 set by the Assignment
        // constructor.
        assigns[11].iReward = -10;
    }
    
    public void generate(final long lAssignGenTime) {
        this.lAssignGenTime = lAssignGenTime;
        for (int i = 0; i < DEF_MAX_ASSIGNS; ++i) {
            assigns[i].clear();
        }
    }
}
