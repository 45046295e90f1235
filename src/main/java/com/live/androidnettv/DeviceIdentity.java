/*
 * Returns a compile-time constant from BuildInfo, so the value never changes at runtime.
 */
package com.live.androidnettv;

/**
 * The package name the app was built under, which buildAuthHeader sends beside the package name
 * it runs under.
 */
class DeviceIdentity {

    static String getId() {
        return BuildInfo.APPLICATION_ID;
    }
}
