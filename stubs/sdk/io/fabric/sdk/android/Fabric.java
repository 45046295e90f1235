/*
 * Stand-in for Fabric (crash reporting and analytics host): keeps the kits it is started with and
 * logs them.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        Log.i("Fabric", "started with " + Arrays.toString(kits));
        // Each call replaces the kits here, unlike Fabric, which keeps its first instance and
        // ignores later calls.
        singleton = new Fabric(kits);
        return singleton;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton == null)
            return null;
        for (Kit kit : singleton.kits)
            if (type.isInstance(kit))
                return type.cast(kit);
        return null;
    }
}
