/*
 * Shows a pending app update saved in preferences and drives its download and install. On create
 * it reads the version code, name, changelog and URL stored under the latest keys, then asks
 * DownloadManager about the download id saved for that version code to decide whether the button
 * installs, waits or starts a fresh download. A server check runs in parallel and sends the user
 * on to MainActivity when the server's latest code is not newer than this build. Progress is
 * polled once a second on a main-thread Handler. Polling stops on success or failure, pauses in
 * onStop and resumes in onStart.
 */
package com.live.androidnettv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.iptv.androidwatch.R;

import java.io.File;

import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity {

    private String updateUrl;
    private SharedPreferences prefs;
    private int latestVersionCode;
    private DownloadManager downloadManager;
    private Button installButton;
    /**
     * This is the one poll task. trackDownloadProgress replaces it, and onStop and onStart remove
     * and repost this same instance.
     */
    private Runnable progressRunnable;
    private Handler handler;
    private String changelog;
    private String versionName;
    private TextView updateTextView;
    /**
     * True only while the last poll saw a status that is not final. onStart uses it to decide
     * whether to resume polling.
     */
    private boolean downloadInProgress = false;
    private NumberProgressBar progressBar;
    private TextView changelogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        //changes status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        updateTextView = (TextView) findViewById(R.id.textview_update);
        changelogView = (TextView) findViewById(R.id.textview_2);
        installButton = (Button) findViewById(R.id.button_2);
        progressBar = (NumberProgressBar) findViewById(R.id.progressbar_2);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        handler = new Handler();

        latestVersionCode = prefs.getInt("latestVersionCode", 0);
        versionName = prefs.getString("latestVersionName", "");
        changelog = prefs.getString("latestChangelog", "");
        updateUrl = prefs.getString("latestUpdateUrl", "");
        // Without a saved URL there is nothing to download, so the screen hands off to
        // MainActivity and returns before the DownloadManager query and the server check.
        if (updateUrl.isEmpty()) {
            startActivity(new Intent(UpdateActivity.this, MainActivity.class));
            finish();
            return;
        }

        updateTextView.setText("Live NetTV\nUpdate Available "+versionName);
        // The stored changelog holds literal backslash-n pairs, and this turns each one into a
        // real line break. For example, a\nb shows on two lines.
        changelogView.setText(changelog.replace("\\n", "\n"));

        // The key includes the version code, for example 41-downloadId, so a download saved for
        // another version is never picked up. An id with no row gives an empty cursor and takes
        // the last branch.
        final long downloadId = prefs.getLong(latestVersionCode+"-downloadId", 0);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        // There are four outcomes. A finished file still on disk enables Install. A finished row
        // whose file is gone, or a failed row, is removed and a fresh download is offered. A
        // running, pending or paused row disables the button and resumes polling. No row resets
        // the stored id to 0 and offers a download.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                final String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                File file = new File(Uri.parse(localUri).getPath());
                if (file.exists()) {
                    installButton.setText("Install");
                    installButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            installApk(downloadId, localUri);
                        }
                    });
                } else {
                    // The row is removed so that a stale id does not match again on the next
                    // visit.
                    downloadManager.remove(downloadId);
                    requestDownloadPermission();
                }
            } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING
                    || status == DownloadManager.STATUS_PAUSED) {
                installButton.setEnabled(false);
                trackDownloadProgress(downloadId);
            } else {
                downloadManager.remove(downloadId);
                requestDownloadPermission();
            }
        } else {
            prefs.edit().putLong(latestVersionCode+"-downloadId", 0).apply();
            requestDownloadPermission();
        }
        cursor.close();

        SettingsStore settings = new SettingsStore(this);
        final TextView loadingText = (TextView) findViewById(R.id.textview_3);
        final ProgressBar loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        // Only a server code at or below this build's VERSION_CODE changes anything. That code is
        // then written to latestVersionCode, so the splash screens stop routing here, and the
        // screen moves on to MainActivity.
        ApiRequest request = new ApiRequest(Request.Method.POST, settings.getBaseUrl()+"check_update.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loadingText.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    int latest = new JSONObject(response).getInt("new_version_code");
                    if (latest <= BuildInfo.VERSION_CODE) {
                        installButton.setEnabled(false);
                        prefs.edit().putInt("latestVersionCode", latest).apply();
                        startActivity(new Intent(UpdateActivity.this, MainActivity.class));
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                Crashlytics.logException(error);
                error.printStackTrace();
            }
        });

        LiveNetTV.getRequestQueue(this).add(request);

    }

    /**
     * Only wires up the button, so nothing is requested until the user taps. Each tap checks
     * connectivity, asks for storage write permission and starts the download once it is granted.
     */
    private void requestDownloadPermission() {
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isConnected(UpdateActivity.this)) {
                    Toast.makeText(UpdateActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                com.anthonycr.grant.PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(UpdateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new com.anthonycr.grant.PermissionsResultAction() {

                    @Override
                    public void onGranted() {
                        Toast.makeText(UpdateActivity.this, "permission granted", Toast.LENGTH_SHORT).show();
                        startDownload(updateUrl);
                    }

                    @Override
                    public void onDenied(String permission) {
                        // After a denial, false here means the request can no longer be shown, so
                        // the user is sent to app settings. True means the user can still be
                        // asked, so a retry dialog is offered.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(UpdateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            new AlertDialog.Builder(UpdateActivity.this)
                                    .setTitle("Permission Required")
                                    .setMessage("You have denied the Storage Permission. Please enable it from settings to download the update.")
                                    .setNegativeButton("Cancel", null)
                                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                        @SuppressLint("InlinedApi")
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            // Request code 50 is matched in onActivityResult,
                                            // which starts the download if the permission was
                                            // turned on in settings.
                                            startActivityForResult(intent, 50);
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(UpdateActivity.this)
                                    .setTitle("Permission Required")
                                    .setMessage("Without this permission the app will not be able to download the new update. Are you sure " +
                                            "you want to deny this permission?")
                                    .setNegativeButton("I'm Sure", null)
                                    .setPositiveButton("Re-Try", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Request code 1 ends up in
                                            // onRequestPermissionsResult, which forwards the
                                            // result to the permissions library.
                                            ActivityCompat.requestPermissions(UpdateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Enqueues the file into the public Downloads folder under the name URLUtil.guessFileName
     * derives from the URL. Any exception while building or enqueuing the request falls back to
     * opening the URL in a view intent instead.
     */
    private void startDownload(String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle("Live NetTV");
            request.setDescription("Downloading Update "+versionName);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
            long downloadId = downloadManager.enqueue(request);
            // Saved before polling starts, so a later onCreate finds this download by its id even
            // if the activity is closed now.
            prefs.edit().putLong(latestVersionCode+"-downloadId", downloadId).apply();
            // The button stays disabled until polling reaches success, failure or a missing row,
            // so a second download can't be queued from here meanwhile.
            installButton.setEnabled(false);
            trackDownloadProgress(downloadId);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50) {
            if (com.anthonycr.grant.PermissionsManager.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                startDownload(updateUrl);
        }
    }

    /**
     * Polls one download on the main-thread handler. A missing row means the download was removed,
     * a final status stops the loop, and any other status reposts this runnable after 1000 ms.
     */
    private void trackDownloadProgress(final long id) {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                final Cursor cursor = downloadManager.query(query);
                if (!cursor.moveToFirst()) {
                    // Cancelled from the notification or the downloads list: the download is gone.
                    cursor.close();
                    downloadInProgress = false;
                    installButton.setEnabled(true);
                    installButton.setText("Download Failed, Retry");
                    requestDownloadPermission();
                    return;
                }
                // The byte counts are read as ints and then widened to double, so the division
                // below is floating point. For example, 2,500,000 of 10,000,000 bytes gives 25.0,
                // and the bar shows 25.
                double bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                double bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                final boolean success;
                final boolean failure;

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    downloadInProgress = false;
                    // No repost is made in this branch, and removeCallbacks drops any that is
                    // still pending, so the loop ends here.
                    handler.removeCallbacks(progressRunnable);
                    success = true;
                    failure = false;
                } else if (status == DownloadManager.STATUS_FAILED) {
                    downloadInProgress = false;
                    handler.removeCallbacks(progressRunnable);
                    success = false;
                    failure = true;
                } else {
                    downloadInProgress = true;
                    // The repost is what keeps polling going. It runs one second after this run
                    // started.
                    handler.postDelayed(progressRunnable, 1000);
                    success = false;
                    failure = false;
                }

                final double percent = (bytesDownloaded / bytesTotal) * 100d;

                // The handler was created on the main thread in onCreate, so this block runs at
                // once, before the cursor.close() below. That is why it can still read the local
                // URI from the cursor.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress((int)percent);
                        if (progressBar.getVisibility() != View.VISIBLE)
                            progressBar.setVisibility(View.VISIBLE);
                        if (success) {
                            Toast.makeText(UpdateActivity.this, "Download Successfull", Toast.LENGTH_SHORT).show();
                            final String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // On success the install prompt opens right away, and the button is
                            // rewired so the user can open the prompt again.
                            installApk(id, localUri);
                            installButton.setText("Install");
                            installButton.setEnabled(true);
                            installButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    installApk(id, localUri);
                                }
                            });
                        } else if (failure) {
                            Toast.makeText(UpdateActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
                            installButton.setEnabled(true);
                            // The retry wording is set, but the click listener stays as it was.
                            installButton.setText("Download Failed, Retry");
                        }
                    }
                });

                cursor.close();
            } 
        };
        handler.post(progressRunnable);
    }

    /**
     * On API 24 and above, the file is passed as the content URI from DownloadManager with read
     * permission granted, because file URIs can't be shared there. Older versions pass a file URI
     * in a new task. Only the newer path finishes this activity.
     */
    private void installApk(long id, String localUri) {
        File file = new File(Uri.parse(localUri).getPath());                          
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent promptInstall = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            promptInstall.setDataAndType(downloadManager.getUriForDownloadedFile(id),
                    "application/vnd.android.package-archive");
            startActivity(promptInstall);
            finish();
        } else {
            Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(promptInstall);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Toast.makeText(this, "request permission result", Toast.LENGTH_SHORT).show();
        // Forwards the result to the permissions library, so its pending onGranted or onDenied
        // callback fires.
        com.anthonycr.grant.PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onStop() {
        // progressRunnable is null until tracking first starts. downloadInProgress keeps its
        // value, so onStart can resume polling.
        if (progressRunnable != null)
            handler.removeCallbacks(progressRunnable);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reposts the same runnable. It is non-null here, because downloadInProgress is set to
        // true only inside it.
        if (downloadInProgress)
            handler.post(progressRunnable);
    }
}
