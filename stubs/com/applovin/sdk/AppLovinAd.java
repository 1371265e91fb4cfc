// Stand-in for AppLovin SDK: com.applovin.sdk.AppLovinAd (dead code in the game; compile only).
package com.applovin.sdk;

public interface AppLovinAd {
}
