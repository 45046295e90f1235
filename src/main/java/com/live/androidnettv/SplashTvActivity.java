/*
 * Follows SplashActivity step for step: a one-time preference wipe, then routing to the blocked,
 * update or main screen, then finish.
 */
package com.live.androidnettv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.iptv.androidwatch.R;

public class SplashTvActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Clearing and setting the flag in one editor means the flag is the only key left after
        // the first start.
        if (!prefs.getBoolean("dataCleared4.5.1", false)) {
            prefs.edit().clear().putBoolean("dataCleared4.5.1", true).apply();
        }
        boolean userBlocked  = prefs.getBoolean(getString(R.string.user_blocked), false);

        if (userBlocked)
            startActivity(new Intent(SplashTvActivity.this, BlockedActivity.class));
        else if (BuildInfo.VERSION_CODE < prefs.getInt("latestVersionCode", 0))
            startActivity(new Intent(SplashTvActivity.this, UpdateActivity.class));
        else
            startActivity(new Intent(SplashTvActivity.this, MainActivity.class));

        finish();
    }

}
