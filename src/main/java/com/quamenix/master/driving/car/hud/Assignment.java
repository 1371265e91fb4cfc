/*
 * Holds one assignment's reward, target count and progress. clear resets only the counter and the
 * received flag, leaving the target, reward and fProgress untouched.
 */
package com.quamenix.master.driving.car.hud;

public class Assignment
{
    public int iReward;
    public boolean bReceived;
    public int iCountCompleted;
    public int iCountToComplete;
    public float fProgress;
    
    public Assignment() {
        iReward = 2000;
        bReceived = false;
        iCountCompleted = 0;
        iCountToComplete = 10;
        fProgress = 0.0f;
    }
    
    public void clear() {
        bReceived = false;
        iCountCompleted = 0;
    }
}
