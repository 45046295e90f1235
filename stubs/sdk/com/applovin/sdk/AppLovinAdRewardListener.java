/*
 * Stand-in for AppLovin's AppLovinAdRewardListener (the app passes none).
 */
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
}
