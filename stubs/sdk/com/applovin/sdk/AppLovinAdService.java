/*
 * Stand-in for AppLovin's AppLovinAdService: loads ads.
 */
package com.applovin.sdk;

public interface AppLovinAdService {
    void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener);
}
