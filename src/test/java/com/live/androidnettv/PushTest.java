/*
 * Drives push handling end to end under Robolectric. Each test builds a OneSignal-shaped payload
 * and starts NotificationExtenderExample with it through deliver, then waits until the service
 * stops itself. It then inspects the default preferences, the posted notifications, the
 * DownloadManager request or what reached LiveNetTV.notifier. Silent update pushes are checked
 * with a newer and a not-newer version code, and with and without storage permission. inApp pushes
 * are checked with the app in focus and out of focus.
 */
package com.live.androidnettv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.iptv.androidwatch.R;
import com.onesignal.OSNotificationReceivedResult;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // StandIn is started before the application is fetched, so its served data is ready for
        // the activities and services each test runs.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The shadow of this NotificationManager is what the tests read to count and inspect
        // posted notifications.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands a push to the app's extender service as OneSignal does, and waits until it is handled. */
    private void deliver(String title, JSONObject data) throws Exception {
        // custom is put in as a JSON string, not an object, holding the title under i and the
        // extra data under a; alert is derived from the title, so each push body differs.
        JSONObject push = new JSONObject().put("title", title).put("alert", "body of " + title)
                .put("custom", new JSONObject().put("i", title).put("a", data).toString());
        // The intent is limited to the app's own package and carries the whole payload as the
        // json_payload string extra.
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName())
                .putExtra("json_payload", push.toString());
        final ServiceController<NotificationExtenderExample> service =
                Robolectric.buildService(NotificationExtenderExample.class, intent).create().startCommand(0, 1);
        // Waiting for stopSelf marks the end of handling; the main looper is then idled so
        // anything posted to the main thread, such as bus events, has run before the caller
        // asserts.
        StandIn.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The silent push the backend sends for its newest release, with that release's version code. */
    private static JSONObject silentUpdate(int versionCode) throws Exception {
        // Version name and update URL come from UpdateTest.newestRelease, so only the version code
        // varies between tests; silent set to 1 is what makes the push silent.
        JSONObject release = UpdateTest.newestRelease("");
        return new JSONObject().put("silent", 1).put("versionCode", versionCode)
                .put("versionName", release.getString("new_version_name")).put("updateUrl", release.getString("update_url"));
    }

    @Test
    public void newerSilentUpdateWithoutPermissionNotifiesAndNextStartOpensUpdate() throws Exception {
        // SplashActivity runs once before the push, and no storage permission is granted in this
        // test.
        Robolectric.buildActivity(SplashActivity.class).setup();

        deliver("update", silentUpdate(29));

        // A newer code, 29, is stored together with the changelog of the newest release.
        assertEquals(29, prefs.getInt("latestVersionCode", 0));
        assertEquals("*Bugs fixed\n*Exciting New Features", prefs.getString("latestChangelog", null));
        // Without permission the update is announced by notification 1001, whose tap opens
        // UpdateActivity.
        Notification shown = shadowOf(notifications).getNotification(1001);
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // A second splash start reads the stored code and goes straight on to UpdateActivity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(UpdateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerSilentUpdateWithPermissionDownloadsAndUpdateOffersInstallAtOnce() throws Exception {
        // The base URL points at StandInServer, so the update download request is aimed there.
        new SettingsStore(app).setBaseUrl(standin.StandInServer.base());
        // With write permission granted, the push starts a download instead of posting a
        // notification.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        deliver("update", silentUpdate(29));

        // The DownloadManager id is stored under a key prefixed by the version code, here
        // 29-downloadId.
        long id = prefs.getLong("29-downloadId", 0);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(prefs.getString("latestUpdateUrl", null), shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        assertEquals(0, shadowOf(notifications).size());
        // UpdateTest.download completes the request with 100, after which UpdateActivity labels
        // button_2 Install.
        UpdateTest.download(id, 100);

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        Button install = update.findViewById(R.id.button_2);
        assertEquals("Install", install.getText().toString());
        install.performClick();
        // Install starts an ACTION_VIEW intent typed as an Android package archive.
        Intent intent = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void silentUpdateNotNewerIsIgnored() throws Exception {
        // Code 28 counts as not newer, unlike 29 above, so no version is stored and nothing is
        // posted.
        deliver("old", silentUpdate(28));

        assertFalse(prefs.contains("latestVersionCode"));
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Otto subscriber that records every OSNotificationReceivedResult and the thread of the latest
     * delivery, so a test can check both the count and the posting thread.
     */
    public static class Receiver {
        final List<OSNotificationReceivedResult> received = new ArrayList<>();
        Thread thread;

        @Subscribe
        public void onPush(OSNotificationReceivedResult result) {
            received.add(result);
            thread = Thread.currentThread();
        }
    }

    @Test
    public void inAppPushInFocusIsPostedOnTheBusOnTheMainThread() throws Exception {
        // A set-up activity gives the app focus, so the inApp push is posted on the bus rather
        // than shown as a notification.
        Robolectric.buildActivity(Activity.class).setup();
        Receiver receiver = new Receiver();
        LiveNetTV.notifier.register(receiver);

        deliver("news", new JSONObject().put("inApp", 1).put("text", "hello"));

        assertEquals(1, receiver.received.size());
        // Delivery must happen on the main looper's thread even though the push is handled in a
        // service.
        assertEquals(Looper.getMainLooper().getThread(), receiver.thread);
        assertTrue(receiver.received.get(0).isAppInFocus);
        // The data sent under custom.a comes back as the payload's additionalData.
        assertEquals("hello", receiver.received.get(0).payload.additionalData.getString("text"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pushOutOfFocusIsShownInTheAppColour() throws Exception {
        // No activity is started here, so the app is out of focus: the same inApp push is shown as
        // a notification and the receiver gets nothing.
        Receiver receiver = new Receiver();
        LiveNetTV.notifier.register(receiver);

        deliver("news", new JSONObject().put("inApp", 1));

        assertTrue(receiver.received.isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification is tinted with the fixed colour 0xFFAC332C and titled with the push
        // title.
        assertEquals(0xFFAC332C, shown.color);
        assertEquals("news", shadowOf(shown).getContentTitle().toString());
        // A push that is not a silent update leaves latestUpdateUrl unset.
        assertNull(prefs.getString("latestUpdateUrl", null));
    }
}
