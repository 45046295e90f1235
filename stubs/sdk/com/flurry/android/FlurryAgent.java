/*
 * Stand-in for Flurry Analytics' FlurryAgent: it logs what it is given.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            // No session starts and the context is unused, unlike Flurry.
            Log.i(TAG, "session started for " + apiKey + " (log enabled: " + logEnabled + ")");
        }
    }
}
