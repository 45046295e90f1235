/*
 * Stand-in for OneSignal's NotificationExtenderService: the app's service for received pushes.
 * OneSignal starts it with the push as the intent's "json_payload" extra: a JSON object with
 * "title", "alert" (the body) and "custom" ({"i": notification id, "a": additional data}, as a
 * JSON string or object). On its worker thread the push becomes an OSNotificationReceivedResult
 * for onNotificationProcessing; displayNotification posts it through NotificationManagerCompat
 * with the override's extender applied. A push the app does not process is displayed as it is.
 */
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    /**
     * Only the extender is kept; OneSignal's OverrideSettings also has an androidNotificationId,
     * which this stub has no field for.
     */
    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private OSNotificationReceivedResult current;
    private boolean displayed;

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("json_payload") == null)
            return;
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("json_payload"));
            JSONObject custom = new JSONObject(json.optString("custom", "{}"));
            current = new OSNotificationReceivedResult();
            current.payload = new OSNotificationPayload();
            current.payload.notificationID = custom.optString("i", null);
            current.payload.title = json.optString("title", null);
            current.payload.body = json.optString("alert", null);
            current.payload.additionalData = custom.optJSONObject("a");
            current.isAppInFocus = OneSignal.isAppActive();
            displayed = false;
            if (!onNotificationProcessing(current) && !displayed)
                displayNotification(null);
        } catch (JSONException e) {
            Log.e("OneSignal", "unreadable push", e);
        }
    }

    /**
     * Returns nothing in this stub; OneSignal's displayNotification returns an
     * OSNotificationDisplayedResult carrying the Android notification id.
     */
    protected final void displayNotification(OverrideSettings overrideSettings) {
        displayed = true;
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(current.payload.title != null ? current.payload.title : appName)
                .setContentText(current.payload.body)
                .setAutoCancel(true);
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        int id = current.payload.notificationID != null ? current.payload.notificationID.hashCode() : (int) System.currentTimeMillis();
        if (open != null)
            builder.setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_IMMUTABLE));
        if (overrideSettings != null && overrideSettings.extender != null)
            builder.extend(overrideSettings.extender);
        if (Build.VERSION.SDK_INT >= 26)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationManagerCompat.from(this).notify(id, builder.build());
    }
}
