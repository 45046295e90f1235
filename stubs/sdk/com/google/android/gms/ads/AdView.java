/*
 * Stand-in for Google Mobile Ads (AdMob) AdView: a banner. No network: a load succeeds at once and
 * reports onAdLoaded to the listener the code gave.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "banner " + adUnitId + " (" + adSize + ") loaded for " + request);
        // onAdLoaded runs before loadAd returns; AdMob calls it later, after the banner has been
        // fetched.
        if (adListener != null)
            adListener.onAdLoaded();
    }
}
