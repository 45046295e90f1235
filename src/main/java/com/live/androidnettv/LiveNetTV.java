/*
 * Application subclass that starts the analytics, messaging, push, backend and crash reporting
 * libraries when the process starts. It creates the shared Otto event bus and lends out one lazily
 * created Volley request queue. The static fields are process-wide state that other parts of the
 * app read and write.
 */
package com.live.androidnettv;

import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import com.backendless.Backendless;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.flurry.android.FlurryAgent;
import com.iptv.androidwatch.R;

import io.fabric.sdk.android.Fabric;
import io.smooch.core.Smooch;

import java.util.List;
import java.util.Map;

public class LiveNetTV extends android.support.multidex.MultiDexApplication {
    public static com.squareup.otto.Bus notifier;
    public static List<AdPlacement> bannerPlacements;
    public static List<AdPlacement> interstitialPlacements;
    public static Map<Integer, String> adNetworksBySlot;
    public static List<Integer> numericIds;
    public static final String CONFIG_KEY = "YOUR_CONFIG_KEY";
    public static final String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
    public static boolean rewardedAdShown;
    private static com.android.volley.RequestQueue requestQueue;
    public static long lastSupportPromptTime=0l;

    static {
        // Runs once when the class loads, before any activity inflates vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, getString(R.string.flurry_app_id));
        Smooch.init(this, getString(R.string.smooch_id));
        com.onesignal.OneSignal.startInit(this)
                .inFocusDisplaying(com.onesignal.OneSignal.OSInFocusDisplayOption.None)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        Backendless.initApp(getApplicationContext(), getString(R.string.a1), getString(R.string.a2));
        Fabric.with(this, new Crashlytics(), new Answers());
        // The bus is created only here, so code posting to notifier, such as the notification
        // service, relies on this onCreate having run.
        notifier = new com.squareup.otto.Bus();
    }

    public static com.android.volley.RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        }
        // Every call, the first included, clears the queue's cache, so each caller starts with no
        // cached responses.
        requestQueue.getCache().clear();
        return requestQueue;
    }
}
