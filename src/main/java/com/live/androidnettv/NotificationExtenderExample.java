/*
 * Intercepts OneSignal pushes before they are shown. A push with a nonzero silent flag and an
 * updateUrl for a newer versionCode goes to handleUpdate. handleUpdate saves the release details
 * to shared preferences, then queues a DownloadManager download, or posts a notification that
 * opens UpdateActivity when storage permission is missing. Other pushes go to the in-app Otto bus
 * when the app is in front and inApp is 1, and are otherwise displayed with an overridden color.
 */
package com.live.androidnettv;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.webkit.URLUtil;

import com.iptv.androidwatch.R;

import java.math.BigInteger;

import org.json.JSONObject;

public class NotificationExtenderExample extends com.onesignal.NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(final com.onesignal.OSNotificationReceivedResult notification) {

        final JSONObject data = notification.payload.additionalData;

        // These defaults apply when the payload has no additional data: not silent, and in-app
        // delivery allowed.
        int silent = 0;
        int inApp = 1;
        if (data != null) {
            silent = data.optInt("silent", 0);
            inApp = data.optInt("inApp", 1);
            if (silent != 0) {
                String updateUrl = data.optString("updateUrl", null);
                if (updateUrl != null) {
                    // A missing versionCode defaults to the running build's code, so the check
                    // below stops it; payload 42 against build 40 proceeds, while 40 against 40
                    // returns.
                    int versionCode = data.optInt("versionCode", BuildInfo.VERSION_CODE);
                    //only run if available update is newer
                    if (versionCode <= BuildInfo.VERSION_CODE) {
                        return true;
                    }
                    String changelog = data.optString("changelog", "*Bugs fixed\n*Exciting New Features");
                    handleUpdate(versionCode, data.optString("versionName", ""), changelog, updateUrl, getApplicationContext());
                }
                // Silent pushes always end here and are never displayed, whether or not they
                // carried an update.
                return true;
            }
        }
        if (notification.isAppInFocus && inApp == 1) {
            // Otto's bus by default requires posts on the main thread, so the post is moved there
            // from the service's thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LiveNetTV.notifier.post(notification);
                }
            });
        } else {
            com.onesignal.NotificationExtenderService.OverrideSettings overrideSettings = new com.onesignal.NotificationExtenderService.OverrideSettings();
            overrideSettings.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    return builder
                            .setColor(new BigInteger("FFac332c", 16).intValue());
                }
            };
            displayNotification(overrideSettings);
        }
        // Returning true in every branch marks the push as handled, so only what
        // displayNotification produced is shown.
        return true;
    }

    static void handleUpdate(int versionCode, String versionName, String changelog, String updateUrl, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The details are saved before the connectivity check, so they stay stored even when no
        // download starts.
        prefs.edit()
                .putInt("latestVersionCode", versionCode)
                .putString("latestVersionName", versionName)
                .putString("latestChangelog", changelog)
                .putString("latestUpdateUrl", updateUrl)
                .apply();
        if (!NetworkUtils.isConnected(context)) return;
        if (com.anthonycr.grant.PermissionsManager.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(updateUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDescription("Downloading Update");
            request.setTitle("Live NetTV");
            // The file goes to the public Downloads folder under a name guessed from the URL.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(updateUrl, null, null));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long downloadID = downloadManager.enqueue(request);
            // The download ID is keyed by version code, for example 42-downloadId for version 42.
            prefs.edit().putLong(versionCode + "-downloadId", downloadID).apply();
        } else {
            showUpdateNotification(versionCode, versionName, changelog, updateUrl, context);
        }
    }

    private static void showUpdateNotification(int versionCode, String versionName, String changelog, String updateUrl, Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        builder.setTicker("Live NetTV")
                .setContentTitle("Live NetTV")
                .setContentText("xxxxxx xxxxxxxxxx xxxxx xx xxxxxxxx")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.noti_small_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        Intent resultIntent = new Intent(context, UpdateActivity.class);
        // The context may be the application context rather than an activity, so starting an
        // activity from it needs a new task.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        1002,
                        resultIntent,
                        0
                );
        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        // A fixed notification ID means a later update notification replaces an earlier one
        // instead of stacking.
        notificationManager.notify(1001, notification);
    }
}
