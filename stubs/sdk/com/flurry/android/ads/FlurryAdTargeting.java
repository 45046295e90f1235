/*
 * Stand-in for Flurry ads' FlurryAdTargeting: what an ad fetch asks for.
 */
package com.flurry.android.ads;

public class FlurryAdTargeting {
    boolean enableTestAds;

    public void setEnableTestAds(boolean enableTestAds) {
        this.enableTestAds = enableTestAds;
    }
}
