// Stand-in for AppLovin SDK: com.applovin.sdk.AppLovinAdLoadListener (parameter type of preload; never implemented by the game).
package com.applovin.sdk;

/**
 * Declares no methods here, unlike the AppLovin SDK interface, which declares adReceived and
 * failedToReceiveAd.
 */
public interface AppLovinAdLoadListener {
}
