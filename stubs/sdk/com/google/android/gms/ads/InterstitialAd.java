/*
 * Stand-in for Google Mobile Ads (AdMob) InterstitialAd. No network: a load makes the ad ready at
 * once; show() reports onAdOpened and then onAdClosed (the user closing it) through the listener
 * set at that time, on the main thread, as the ad's own screen would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "interstitial " + adUnitId + " loaded for " + request + " in " + context);
        loaded = true;
        // onAdLoaded runs before loadAd returns; AdMob calls it later, after the ad has been
        // fetched.
        if (adListener != null)
            adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        final AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("AdMob", "interstitial " + adUnitId + " shown and closed");
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
