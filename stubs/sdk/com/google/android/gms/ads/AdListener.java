/*
 * Stand-in for Google Mobile Ads (AdMob) AdListener: the callbacks an ad reports its state through.
 * No ad network can be reached here; see AdView and InterstitialAd.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
