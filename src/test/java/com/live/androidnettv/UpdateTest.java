package com.live.androidnettv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.iptv.androidwatch.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

/**
 * The shadow below replaces Robolectric's DownloadManager shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.DownloadProvider.class)
public class UpdateTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The newest release the stand-in backend offers on a track, as check_update.php answers it. */
    static JSONObject newestRelease(String track) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.base() + track + "check_update.php").openConnection();
        connection.setRequestMethod("POST");
        return new JSONObject(new String(fetch(connection), "UTF-8"));
    }

    private static byte[] fetch(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Answers queries as Android's download provider does: any column as any number type (Robolectric's only as one). */
    @Implements(DownloadManager.class)
    public static class DownloadProvider extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The parent's cursor keeps each value as one type only; copying the four columns into
            // a MatrixCursor lets the app read, say, the status with getLong or the size with
            // getInt. A column outside these four is not carried over, so getColumnIndex returns
            // -1 for it.
            Cursor rows = super.query(query);
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_URI,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            while (rows.moveToNext())
                cursor.addRow(new Object[]{rows.getInt(rows.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                        rows.getString(rows.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                        rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                        rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))});
            return cursor;
        }
    }

    /** Plays Android's download service: fetches the request's file and reports percent of it done. */
    static int download(long id, int percent) throws Exception {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        byte[] bytes = fetch((HttpURLConnection) new URL(request.getUri().toString()).openConnection());
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        // The partial file is the first done bytes; for a 1001-byte file at 50 percent, done is
        // 500 and the method returns 500 * 100 / 1001 = 49, the truncated percent the progress bar
        // should show.
        int done = bytes.length * percent / 100;
        Files.write(file.toPath(), Arrays.copyOf(bytes, done));
        request.setTotalSize(bytes.length);
        request.setBytesSoFar(done);
        // Only 100 marks the download successful; any lower percent leaves it running, which keeps
        // the activity waiting.
        request.setStatus(percent == 100 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
        return done * 100 / bytes.length;
    }

    /** Stores the release as a silent push does, then opens UpdateActivity and waits for the server's answer. */
    private UpdateActivity openUpdate(String track) throws Exception {
        // The release always comes from the default track while the app's base URL points at the
        // chosen one, so the activity's own check can answer differently from the stored release.
        JSONObject release = newestRelease("");
        new SettingsStore(app).setBaseUrl(StandInServer.base() + track);
        NotificationExtenderExample.handleUpdate(release.getInt("new_version_code"), release.getString("new_version_name"),
                release.getString("changelog"), release.getString("update_url"), app);
        final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // The test takes textview_3 being hidden as the sign that the activity has its answer, and
        // returns as soon as it is.
        StandIn.idleUntil(() -> activity.findViewById(R.id.textview_3).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void answerAtOrBelowCurrentVersionReturnsToMain() throws Exception {
        // The legacy track answers version 28, which the activity stores as latestVersionCode
        // before sending the user back to MainActivity.
        UpdateActivity activity = openUpdate("legacy/");

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(28, PreferenceManager.getDefaultSharedPreferences(app).getInt("latestVersionCode", 0));
    }

    @Test
    public void grantedPermissionDownloadsWithProgressThenOffersInstall() throws Exception {
        UpdateActivity activity = openUpdate("");
        assertFalse(activity.isFinishing());
        assertEquals("*Faster channel loading\n*Bugs fixed", ((TextView) activity.findViewById(R.id.textview_2)).getText().toString());

        // Granting before the tap means no permission request is made and the tap goes straight to
        // enqueueing.
        shadowOf(app).grantPermissions(STORAGE);
        Button button = activity.findViewById(R.id.button_2);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The id stored under the version-keyed name is the test's only handle on the activity's
        // request.
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("29-downloadId", -1);
        assertFalse(button.isEnabled());

        int half = download(id, 50);
        // Advancing the clock by a second runs the activity's delayed progress check, which reads
        // the half-done state from the shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NumberProgressBar progress = activity.findViewById(R.id.progressbar_2);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Compared with download's truncated percent rather than 50, so the bar is shown to follow
        // the bytes actually written.
        assertEquals(half, progress.getProgress());

        download(id, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("Install", button.getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopenedWhilePendingKeepsTheDownloadAndACancelledOneCanBeRetried() throws Exception {
        UpdateActivity first = openUpdate("");
        shadowOf(app).grantPermissions(STORAGE);
        first.findViewById(R.id.button_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("29-downloadId", -1);
        // The status is forced to PENDING so the reopened screen sees a queued download rather
        // than a running or finished one.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_PENDING);

        // waiting for a network: the screen opened again follows the same download
        UpdateActivity again = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // A fresh activity reads the stored id and attaches to that request instead of enqueueing
        // a second one.
        assertEquals(1, shadowOf(dm).getRequestCount());
        Button button = again.findViewById(R.id.button_2);
        assertFalse(button.isEnabled());

        // cancelled from the notification: a retry starts a new download
        dm.remove(id);
        // After removal the query returns no row for the id, and the next progress check shows the
        // retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Download Failed, Retry", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is back to one because the removed request no longer counts, so the retry
        // added exactly one.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertFalse(button.isEnabled());
    }

    @Test
    public void deniedPermissionShowsTheTwoExplanations() throws Exception {
        UpdateActivity activity = openUpdate("");
        // With the permission denied, every tap goes through the permission request, which
        // askAndDeny answers.
        shadowOf(app).denyPermissions(STORAGE);

        // denied for good: the way to the app's settings
        askAndDeny(activity);
        // shouldShowRequestPermissionRationale is false until set, which the activity reads as a
        // denial Android will not ask about again.
        AlertDialog dialog = latestDialog();
        assertTrue(message(dialog).startsWith("You have denied the Storage Permission."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is opened for a result and pointed at this package by a package:
        // URI.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // denied once, Android may ask again: offer to retry
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        askAndDeny(activity);
        dialog = latestDialog();
        assertTrue(message(dialog).startsWith("Without this permission"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The download key holds 0 here, not the -1 fallback of an absent key.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("29-downloadId", -1));
    }

    /** Taps the button; Android asks the user, who says no. */
    private static void askAndDeny(UpdateActivity activity) {
        // Robolectric turns requestPermissions into an ACTION_REQUEST_PERMISSIONS intent started
        // for a result; answering it through receiveResult with the denied result array delivers
        // the denial to the activity's permission callback.
        activity.findViewById(R.id.button_2).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog the activity posted to the looper appear before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
