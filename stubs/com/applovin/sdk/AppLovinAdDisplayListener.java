// Stand-in for AppLovin SDK: com.applovin.sdk.AppLovinAdDisplayListener (dead code in the game; compile only).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
