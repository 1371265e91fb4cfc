/*
 * Manages four box slots through their EggSlot states. insertBox fills the first empty slot as
 * waiting, startOpen moves one waiting slot to opening with a start time, and openBox polls that
 * slot's timer until it is opened. Only one slot may be opening at once, so openBox examines just
 * the first opening slot it finds. Opening durations come from iDuration indexed by box type and
 * are filled in by clear.
 */
package com.quamenix.master.driving.car.hud;

public class BoxSlots {
   /**
    * These are the opening durations for box types 0 to 2, and they stay zero until clear runs.
    */
   public final int[] iDuration = new int[3];
   public final EggSlot[] boxes = new EggSlot[4];
   public BoxSlots() {
      for (int i = 0; i < 4; ++i) {
         this.boxes[i] = new EggSlot();
      }
   }

   public boolean bExistEmptySlot() {
      for (int i = 0; i < 4; ++i) {
         if (this.boxes[i].iState == EggSlot.DEF_EGGSTAGE_EMPTY) {
            return true;
         }
      }
      return false;
   }

   public void clear() {
      this.iDuration[0] = 900;
      this.iDuration[1] = 1800;
      this.iDuration[2] = 3600;
      for (int i = 0; i < 4; ++i) {
         this.boxes[i].clear();
      }
   }

   /**
    * When no slot is empty the box is dropped without notice, so callers can check bExistEmptySlot
    * first.
    */
   public void insertBox(final int iType) {
      for (int i = 0; i < 4; ++i) {
         if (this.boxes[i].iState == EggSlot.DEF_EGGSTAGE_EMPTY) {
            this.boxes[i].iState = EggSlot.DEF_EGGSTAGE_WAITING;
            this.boxes[i].iType = iType;
            break;
         }
      }
   }

   public boolean openBox(final long lNow) {
      for (int i = 0; i < 4; ++i) {
         if (this.boxes[i].iState == EggSlot.DEF_EGGSTAGE_OPENING) {
            // A start time in the future is pulled back to lNow, so the countdown can never exceed
            // the full duration.
            if (this.boxes[i].lStartTime > lNow) {
               this.boxes[i].lStartTime = lNow;
            }
            // Completes once lNow passes start plus duration. For type 0 (900) started at 1000,
            // lNow 1901 opens the box while 1900 does not.
            if (lNow > this.boxes[i].lStartTime + this.iDuration[this.boxes[i].iType]) {
               this.boxes[i].iState = EggSlot.DEF_EGGSTAGE_OPENED;
               return true;
            }
            return false;
         }
      }
      return false;
   }

   public boolean startOpen(final int i, final long lStartTime) {
      if (i < 0) {
         return false;
      }
      if (i > 3) {
         return false;
      }
      // only one box may be opening at a time
      for (int j = 0; j < 4; ++j) {
         if (j != i && this.boxes[j].iState == EggSlot.DEF_EGGSTAGE_OPENING) {
            return false;
         }
      }
      // Only types 0 to 2 may start, which keeps the iDuration lookup in openBox within the array.
      if (this.boxes[i].iState == EggSlot.DEF_EGGSTAGE_WAITING && (this.boxes[i].iType == 0 || this.boxes[i].iType == 1 || this.boxes[i].iType == 2)) {
         this.boxes[i].lStartTime = lStartTime;
         this.boxes[i].iState = EggSlot.DEF_EGGSTAGE_OPENING;
         return true;
      }
      return false;
   }
}
