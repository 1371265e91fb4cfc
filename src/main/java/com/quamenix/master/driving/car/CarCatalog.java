/*
 * Holds a process-wide table of 22 CarSpec entries indexed by car ID, filled by Init.
 * PlayerCar.calculateAbility reads carinfo[iCarID].iBaseAbility from this table. The slots stay
 * null until Init runs, so Init must be called before any ability is computed.
 */
package com.quamenix.master.driving.car;

import com.quamenix.master.driving.car.hud.CarSpec;

public class CarCatalog {
    /**
     * The length is fixed at 22, so a PlayerCar whose iCarID is outside 0-21 throws
     * ArrayIndexOutOfBoundsException when it looks up its entry.
     */
    public static final CarSpec[] carinfo = new CarSpec[22];

    /**
     * Each call puts a fresh CarSpec in every slot before setting it, so calling it again resets
     * the whole table instead of adding to it.
     */
    public static void Init() {
        for (int i = 0; i < 22; i++) {
            carinfo[i] = new CarSpec();
        }
        // In rows 0-19 the ninth argument climbs by 15 per row, from 300 to 585, and the tenth
        // never falls, going from 2 to 10.
        carinfo[0].set(2.19f, 0.9f, 1.25f, 1.37f, 1.45f, 0.32f, 1.43f, 1.29f, 300, 2, "A-CLASS #1");
        carinfo[1].set(2.19f, 0.9f, 1.15f, 1.37f, 1.45f, 0.32f, 1.62f, 1.34f, 315, 2, "A-CLASS #2");
        carinfo[2].set(2.19f, 0.9f, 1.25f, 1.37f, 1.45f, 0.32f, 1.43f, 1.23f, 330, 2, "B-CLASS #1");
        carinfo[3].set(2.19f, 0.9f, 1.45f, 1.37f, 1.45f, 0.32f, 1.3f, 1.34f, 345, 2, "B-CLASS #2");
        carinfo[4].set(2.19f, 0.9f, 1.15f, 1.45f, 1.45f, 0.32f, 1.3f, 1.26f, 360, 3, "C-CLASS #1");
        carinfo[5].set(2.19f, 0.9f, 1.15f, 1.37f, 1.45f, 0.32f, 1.3f, 1.29f, 375, 3, "C-CLASS #2");
        carinfo[6].set(2.13f, 0.89f, 1.2f, 1.34f, 1.45f, 0.32f, 1.28f, 1.36f, 390, 3, "C-CLASS #3");
        carinfo[7].set(2.22f, 0.94f, 1.25f, 1.52f, 1.71f, 0.39f, 1.43f, 1.4f, 405, 4, "C-CLASS #4");
        carinfo[8].set(2.22f, 0.88f, 1.3f, 1.42f, 1.58f, 0.36f, 1.4f, 1.36f, 420, 4, "D-CLASS #1");
        carinfo[9].set(2.34f, 0.89f, 1.15f, 1.38f, 1.44f, 0.32f, 1.56f, 1.2f, 435, 4, "D-CLASS #2");
        carinfo[10].set(2.36f, 0.89f, 1.35f, 1.35f, 1.48f, 0.33f, 1.4f, 1.34f, 450, 5, "D-CLASS #3");
        carinfo[11].set(2.21f, 0.94f, 1.25f, 1.52f, 1.62f, 0.35f, 1.38f, 1.36f, 465, 5, "D-CLASS #4");
        carinfo[12].set(2.41f, 0.92f, 1.3f, 1.38f, 1.46f, 0.33f, 1.49f, 1.34f, 480, 5, "E-CLASS #1");
        carinfo[13].set(2.42f, 0.93f, 1.15f, 1.42f, 1.45f, 0.32f, 1.46f, 1.34f, 495, 6, "E-CLASS #2");
        carinfo[14].set(2.27f, 0.94f, 1.15f, 1.59f, 1.73f, 0.38f, 1.38f, 1.37f, 510, 6, "F-CLASS #1");
        carinfo[15].set(2.41f, 0.92f, 1.2f, 1.41f, 1.46f, 0.34f, 1.53f, 1.32f, 525, 6, "F-CLASS #2");
        carinfo[16].set(2.39f, 0.91f, 1.2f, 1.4f, 1.46f, 0.32f, 1.41f, 1.41f, 540, 7, "M-CLASS");
        carinfo[17].set(2.41f, 0.99f, 1.2f, 1.61f, 1.79f, 0.39f, 1.64f, 1.3f, 555, 8, "J-CLASS");
        carinfo[18].set(2.41f, 0.93f, 1.2f, 1.38f, 1.48f, 0.33f, 1.43f, 1.39f, 570, 9, "L-CLASS");
        carinfo[19].set(2.36f, 0.94f, 1.2f, 1.35f, 1.4f, 0.34f, 1.45f, 1.27f, 585, 10, "S-CLASS");
        // Rows 20 and 21 break that pattern, with ninth arguments of 300 and 450.
        carinfo[20].set(4.5f, 1.25f, 2.8f, 2.0f, 3.2f, 0.53f, 2.4f, 1.82f, 300, 3, "BUS");
        carinfo[21].set(3.34f, 1.4f, 2.7f, 2.0f, 2.0f, 0.49f, 1.98f, 1.42f, 450, 3, "FIRE TRUCK");
    }
}
