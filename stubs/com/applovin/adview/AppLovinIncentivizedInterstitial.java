// Stand-in for AppLovin SDK: com.applovin.adview.AppLovinIncentivizedInterstitial (dead code in the game; compile only).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinIncentivizedInterstitial {
    /**
     * Empty here, so the listener is never called; the AppLovin SDK loads an ad and reports the
     * result to it.
     */
    public void preload(AppLovinAdLoadListener listener) {
    }
}
