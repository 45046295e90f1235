/*
 * Stand-in for Flurry ads' FlurryAdErrorType: which step of an ad failed.
 */
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH, RENDER, CLICK
}
