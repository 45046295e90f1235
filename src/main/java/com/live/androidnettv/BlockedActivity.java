/*
 * Shows a service-suspension notice carrying a contact address from SettingsStore and the user ID
 * from default shared preferences. The user can copy that ID to the clipboard or, when an email
 * app exists, open a prefilled message to the same address. The ID is read once in onCreate and
 * shared by the text view, the copy handler and the email subject.
 */
package com.live.androidnettv;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iptv.androidwatch.R;

public class BlockedActivity extends AppCompatActivity {

    TextView userIdView;
    TextView messageView;
    Button copyButton;
    Button emailButton;
    SharedPreferences prefs;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blocked);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        messageView = (TextView) findViewById(R.id.textview_1);
        userIdView = (TextView) findViewById(R.id.textview_2);
        copyButton = (Button) findViewById(R.id.button_1);
        emailButton = (Button) findViewById(R.id.button_2);

        // setStatusBarColor exists only from Lollipop, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

       SettingsStore settingsStore = new SettingsStore(BlockedActivity.this);
       // The %s is filled with the contact address from SettingsStore.
       String message = "Your service has been suspended due to detection of improper usage. For details and " +
                       "re-activation of service send an email to %s with your User ID given below.";

        messageView.setText(String.format(message, settingsStore.getEmail()));

        // Falls back to an empty string, so with no saved ID the view, the clipboard and the
        // subject all carry an empty ID.
        final String userId = prefs.getString(getString(R.string.ultimate_id), "");

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("livenettv_user_id", userId);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(BlockedActivity.this, "User ID copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        userIdView.setText(userId);

        // SENDTO with a bare mailto: URI matches only email apps; recipient and subject come from
        // the extras, with the ID in brackets in the subject.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{settingsStore.getEmail()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Live NetTV - Blocked User[" + userId + "]");

        // With no app to handle it, the button is hidden so a tap cannot start an activity that
        // does not exist.
        if (emailIntent.resolveActivity(getPackageManager()) == null) {
            emailButton.setVisibility(View.GONE);
        } else {
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(emailIntent);
                }
            });
        }


    }
}
