// Stand-in for Firebase Remote Config: com.google.firebase.remoteconfig.FirebaseRemoteConfig.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final Map<String, Long> testValues = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    /** Test hook: the value getLong(key) returns; null removes it. Without one, getLong(key) reads the system property key, else 0. */
    public static synchronized void setValueForTest(String key, Long value) {
        if (value == null) testValues.remove(key); else testValues.put(key, value);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Completes at once without fetching anything.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    public boolean activateFetched() {
        return true;
    }

    /**
     * Reads a test value or the system property named by key, while Firebase returns fetched or
     * default values, else 0.
     */
    public long getLong(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            Long value = testValues.get(key);
            if (value != null) return value;
        }
        return Long.getLong(key, 0L);
    }
}
