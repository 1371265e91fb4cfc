/*
 * Runs the game by hand from the command line. It starts GameHost at the menu and reads the
 * space-separated steps from the system property steps. It runs each step on the host and prints
 * host.describe() after it.
 */
package com.quamenix.master.driving.car;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): runs GameActivity through GameHost and carries out the steps
 * given in -Dsteps, printing the game mode and the pads on screen after each. Steps, separated by
 * spaces: "tap:X,Y", "pad:SLOT", "back", "wait:FRAMES". Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PlayGame {
    @Test
    public void play() {
        GameHost host = new GameHost().toMenu();
        System.out.println("start: " + host.describe());
        // An unset property gives an empty string, and splitting it yields one empty element that
        // the next line skips, so such a run only prints the start.
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            // Everything after the first colon is split on commas, and a step with no colon gets
            // no arguments. A malformed "tap:5" therefore ends with an index error.
            String[] arg = step.contains(":") ? step.substring(step.indexOf(':') + 1).split(",") : new String[0];
            if (step.startsWith("tap:")) host.tap(Float.parseFloat(arg[0]), Float.parseFloat(arg[1]));
            else if (step.startsWith("pad:")) host.tapPad(Integer.parseInt(arg[0]));
            else if (step.startsWith("wait:")) host.frames(Integer.parseInt(arg[0]));
            else if (step.equals("back")) host.back();
            else throw new IllegalArgumentException("unknown step " + step);
            // Thirty frames after every step let the screen settle before it is printed, so
            // "wait:N" runs N + 30 frames in all.
            host.frames(30);
            System.out.println(step + ": " + host.describe());
        }
    }
}
