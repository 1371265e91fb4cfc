// Stand-in for Play Games: com.google.android.gms.games.AchievementsClient (records unlocks in a JVM-wide set).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {
    /** Test hook: every achievement id unlocked so far, in unlock order (tests may read and clear it). */
    public static final Set<String> UNLOCKED = Collections.synchronizedSet(new LinkedHashSet<String>());

    static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public void unlock(String id) {
        // Kept only in memory for the life of the JVM and shared by all players; Play Games
        // records unlocks on its servers for each player.
        UNLOCKED.add(id);
    }

    // An intent no activity answers; Robolectric records it on startActivityForResult.
    public Task<Intent> getAchievementsIntent() {
        Task<Intent> task = new Task<>();
        task.setResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
        return task;
    }
}
