// Stand-in for Unity Ads 3.x: com.unity3d.ads.UnityAds (only the enums the dead listener code names).
package com.unity3d.ads;

public final class UnityAds {
    private UnityAds() {
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        INTERNAL_ERROR
    }
}
