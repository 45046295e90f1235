/*
 * Stand-in for AppLovin's AppLovinAdVideoPlaybackListener (the app passes none).
 */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
