/*
 * Stand-in for AppLovin's AppLovinSdk. No network: its ad service hands out a new ad at once.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService() {
        @Override
        public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
            Log.i("AppLovin", "ad loaded: " + adSize.getLabel());
            listener.adReceived(new AppLovinAd() {
            });
        }
    };

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null)
            instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
