// Stand-in for AdMob (pre-20.0 API): com.google.android.gms.ads.reward.RewardedVideoAd (loads at once; show() plays and rewards).
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Loaded at once; onRewardedVideoAdLoaded reaches the listener on the main looper.
    public void loadAd(String adUnitId, AdRequest request) {
        // Loading never fails here; AdMob fetches over the network and may call
        // onRewardedVideoAdFailedToLoad instead.
        loaded = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    // A loaded video is used up and reports, in order on the main looper: opened, started,
    // rewarded, completed, closed.
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                    // The reward is fixed here; AdMob takes its type and amount from the ad unit's
                    // settings.
                    l.onRewarded(new RewardItem("reward", 1));
                    l.onRewardedVideoCompleted();
                    l.onRewardedVideoAdClosed();
                }
            }
        });
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
