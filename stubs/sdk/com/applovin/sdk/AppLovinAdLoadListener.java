/*
 * Stand-in for AppLovin's AppLovinAdLoadListener: what an ad load reports.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
