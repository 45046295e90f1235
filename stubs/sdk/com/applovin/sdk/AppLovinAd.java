/*
 * Stand-in for AppLovin's AppLovinAd: one loaded ad.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
