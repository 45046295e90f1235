/*
 * Stand-in for Flurry ads' FlurryAdInterstitial. No network: fetchAd makes the ad ready at once and
 * reports onFetched; displayAd reports onRendered, onDisplay and then onClose (the user closing it)
 * through the listener set at that time, on the main thread, as the ad's own screen would.
 */
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class FlurryAdInterstitial {
    private final Context context;
    private final String adSpace;
    private FlurryAdTargeting targeting;
    private FlurryAdInterstitialListener listener;
    private boolean ready;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.context = context;
        this.adSpace = adSpace;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        Log.i("FlurryAds", adSpace + " fetched (test ads: " + (targeting != null && targeting.enableTestAds) + ") in " + context);
        ready = true;
        // onFetched runs before fetchAd returns; Flurry reports it later, after fetching the ad
        // over the network.
        if (listener != null)
            listener.onFetched(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void displayAd() {
        if (!ready)
            return;
        ready = false;
        final FlurryAdInterstitialListener shown = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("FlurryAds", adSpace + " shown and closed");
                if (shown != null) {
                    shown.onRendered(FlurryAdInterstitial.this);
                    shown.onDisplay(FlurryAdInterstitial.this);
                    shown.onClose(FlurryAdInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
