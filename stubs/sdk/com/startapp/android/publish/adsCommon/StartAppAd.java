/*
 * Stand-in for StartApp's StartAppAd (interstitial). No network: loadAd makes the ad ready at once;
 * showAd reports adDisplayed and then adHidden (the user closing it) through the given listener,
 * on the main thread, as the ad's own screen would.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd extends Ad {
    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd() {
        Log.i("StartApp", "ad loaded in " + context);
        ready = true;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            if (listener != null)
                listener.adNotDisplayed(this);
            return false;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("StartApp", "ad shown and closed");
                if (listener != null) {
                    listener.adDisplayed(StartAppAd.this);
                    listener.adHidden(StartAppAd.this);
                }
            }
        });
        return true;
    }
}
