/*
 * Queues up to six timed signs; only slot 0 counts down in update, and it is shifted out when it
 * expires.
 */
package com.quamenix.master.driving.car.hud;

public class SignQueue {
	public final SignSlot[] lists = new SignSlot[6];
	
	public SignQueue() {
		int i;
		for (i = 0;i < 6;i++)
			lists[i] = new SignSlot();
	}
	
	public void clear() {
		for (int i = 0;i < 6;i++)
			lists[i].clear();
	}
	
	public void insertSign(int type, int amount) {
		for (int i = 0;i < 6;i++) {
			// The first slot that is free or already of this type wins; if all six hold visible
			// signs of other types, the sign is dropped.
			if (lists[i].bVisible == false || lists[i].iType == type) {
				if (lists[i].bVisible) {
					lists[i].iAmount += amount;
					if (lists[i].fLiveTime < 0.5f)
						lists[i].fLiveTime = 0.5f;
				}
				else {
					lists[i].bVisible = true;
					lists[i].iType = type;
					lists[i].iAmount = amount;
					lists[i].fLiveTime = 1.2f;
				}
				break;
			}
		}
	}
	
	public boolean update(float timeStep) {
		if (lists[0].bVisible) {
			lists[0].fLiveTime -= timeStep;
			if (lists[0].fLiveTime < 0.8f)
				lists[0].fShiftY = 0;
			else
				lists[0].fShiftY = (lists[0].fLiveTime - 0.9f) * (lists[0].fLiveTime - 0.9f) * 2000.0f - 20.0f;
			if (lists[0].fLiveTime < 0) {
				// Shifts the queue down and frees slot 5. fShiftY is not copied.
				for (int i = 0;i < 5;i++) {
					lists[i].bVisible = lists[i + 1].bVisible;
					lists[i].iType = lists[i + 1].iType;
					lists[i].iAmount = lists[i + 1].iAmount;
					lists[i].fLiveTime = lists[i + 1].fLiveTime;
				}
				lists[5].clear();
				if (lists[0].bVisible)
					return true;
			}
			else if (lists[0].fLiveTime + timeStep > 1.19f && lists[0].iType != 2) {
				return true;
			}
		}
		return false;
	}

}
