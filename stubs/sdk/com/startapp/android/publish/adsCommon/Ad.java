/*
 * Stand-in for StartApp's Ad: an ad of the StartApp SDK, handed to its listeners.
 */
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
    /** Ready once loaded; showing uses it up. */
    boolean ready;

    public boolean isReady() {
        return ready;
    }
}
