/*
 * Offers an init hook that takes a Context and does nothing with it.
 */
package com.quamenix.master.driving.car.danyl;

import android.content.Context;

/**
 * Called once from GameActivity.onCreate. Nothing in the project names a service for it to
 * restart, so there is nothing to start: the call returns at once.
 */
public class ServiceRestarter {
    public static void init(Context context) {
    }
}
