/*
 * Stand-in for AppLovin's AppLovinAdDisplayListener: what a shown ad reports.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
