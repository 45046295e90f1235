/*
 * Stand-in for AppLovin's AppLovinInterstitialAd: creates the dialog that shows an interstitial.
 * Shown, an ad reports adDisplayed and then adHidden (the user closing it) through the listener
 * set at that time, on the main thread, as the ad's own screen would.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, final Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener listener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                final AppLovinAdDisplayListener shown = listener;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("AppLovin", "interstitial shown and closed in " + context);
                        if (shown != null) {
                            shown.adDisplayed(ad);
                            shown.adHidden(ad);
                        }
                    }
                });
            }
        };
    }
}
