/*
 * Stand-in for Google Mobile Ads (AdMob) AdSize: a banner's size.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** Full screen width, height chosen by the screen (-1, -2 as in AdMob). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
