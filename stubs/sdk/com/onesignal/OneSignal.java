/*
 * Stand-in for OneSignal (push notifications): the startInit builder. No push service can be
 * reached here; init logs its settings and follows the app's activities, so that a push handed to
 * the NotificationExtenderService knows whether the app is in focus.
 */
package com.onesignal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class OneSignal {
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    private static Application application;
    private static int resumedActivities;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** True while one of the app's activities is resumed. */
    static synchronized boolean isAppActive() {
        return resumedActivities > 0;
    }

    private static synchronized void followActivities(Application app) {
        if (app == application)
            return;
        application = app;
        resumedActivities = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (OneSignal.class) {
                    resumedActivities++;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                synchronized (OneSignal.class) {
                    resumedActivities--;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static class Builder {
        private final Context context;
        private OSInFocusDisplayOption inFocusDisplay = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            inFocusDisplay = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            followActivities((Application) context.getApplicationContext());
            // Both options are only logged; OneSignal uses the in-focus option to choose how a
            // push that arrives while the app is open is shown, and the other to drop the
            // subscription when notifications are turned off.
            Log.i("OneSignal", "init: in focus " + inFocusDisplay + ", unsubscribe when disabled " + unsubscribeWhenDisabled);
        }
    }
}
