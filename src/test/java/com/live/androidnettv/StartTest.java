/*
 * Drives the app's start-up screens under Robolectric and reads the preferences and intents they
 * leave behind. Each launcher is built and asserted to finish at once, and the intent it started
 * names where routing went. MainActivity, IntroActivity and BlockedActivity are then built from
 * those intents, so a test walks the path a user would. Preferences persist between launches
 * within one test, which lets a test seed a state and check what a later launch does with it.
 */
package com.live.androidnettv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.iptv.androidwatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launchers' routing, the tutorial and the blocked screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context app;
    private SharedPreferences prefs;

    /**
     * StandIn.start runs before each test because Robolectric gives every test a fresh
     * application, whose package needs its signature set again.
     */
    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Starts a launcher; it finishes at once and names the next screen. */
    private Intent launch(Class<? extends Activity> splash) {
        // setup() takes the activity through create, start and resume, where the launcher decides
        // and finishes; getNextStartedActivity removes the intent it returns from Robolectric's
        // queue.
        Activity activity = Robolectric.buildActivity(splash).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private String screen(Class<? extends Activity> splash) {
        return launch(splash).getComponent().getClassName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartClearsOldDataOnceThenBlockedGoesFirst() {
        // Without dataCleared4.5.1 this launch counts as the first start, so routing reaches
        // MainActivity despite both seeded values, and the version code is gone afterwards.
        prefs.edit().putBoolean("user_blocked", true).putInt("latestVersionCode", 40).commit();
        assertEquals(MainActivity.class.getName(), screen(SplashActivity.class));
        assertFalse(prefs.contains("latestVersionCode"));

        // data written after the one clearing stays: blocked wins over a newer version
        prefs.edit().putBoolean("user_blocked", true).putInt("latestVersionCode", 40).commit();
        // The second launch uses the TV launcher, so both launchers are shown to put the blocked
        // notice ahead of an update at version 40.
        assertEquals(BlockedActivity.class.getName(), screen(SplashTvActivity.class));
    }

    @Test
    public void updateOnlyAboveVersion28() {
        // dataCleared4.5.1 is seeded so the first-start clearing leaves the version code alone; 28
        // still routes to MainActivity, and 29 is the lowest code that routes to UpdateActivity.
        prefs.edit().putBoolean("dataCleared4.5.1", true).putInt("latestVersionCode", 28).commit();
        assertEquals(MainActivity.class.getName(), screen(SplashTvActivity.class));
        prefs.edit().putInt("latestVersionCode", 29).commit();
        assertEquals(UpdateActivity.class.getName(), screen(SplashActivity.class));
    }

    @Test
    public void newUserRunsTheTutorialThenTheMainScreen() {
        Intent toMain = launch(SplashActivity.class);
        // With no tutorial-c flag stored, MainActivity's first step is to start IntroActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent toIntro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());

        Activity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        idle();
        ViewPager pager = intro.findViewById(R.id.container);
        View forward = intro.findViewById(R.id.imageview_forward);
        // Seven pages take six forward taps: before each tap the arrow is visible, and after the
        // sixth the pager sits on index 6, the last page, where the arrow is gone.
        assertEquals(7, pager.getAdapter().getCount());
        for (int page = 1; page < 7; page++) {
            assertEquals(View.VISIBLE, forward.getVisibility());
            forward.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.GONE, forward.getVisibility());

        // channelCache is seeded only so that its removal shows finishing the tutorial clears it.
        prefs.edit().putString("channelCache", "{}").commit();
        pager.findViewById(R.id.imageview_done).performClick();
        assertTrue(prefs.getBoolean("tutorial-c", false));
        // Done also stores "-1" as the default player and 0 as user_id; the -5 fallback would show
        // if user_id were never written.
        assertEquals("-1", prefs.getString(app.getString(R.string.key_default_player), null));
        assertEquals(0, prefs.getInt("user_id", -5));
        assertFalse(prefs.contains("channelCache"));
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockedUserIsToldWhyAndCopiesTheId() {
        // the md5 of this ANDROID_ID is on the server's blocked list (ChannelHelper.getDeviceId
        // looks for it in System settings and reads it from Secure ones)
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-device");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-device");
        // Both flags are seeded so neither the first-start clearing nor the tutorial stands
        // between MainActivity and the server's blocked answer.
        prefs.edit().putBoolean("dataCleared4.5.1", true).putBoolean("tutorial-c", true).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class, launch(SplashActivity.class)).setup().get();
        // The server answers asynchronously, so the test keeps idling until that answer makes
        // MainActivity finish.
        StandIn.idleUntil(main::isFinishing);
        Intent toBlocked = shadowOf(main).getNextStartedActivity();
        assertEquals(BlockedActivity.class.getName(), toBlocked.getComponent().getClassName());
        // The id shown on the notice is the one stored as ultimate_id; it must be non-empty for
        // the comparisons below to mean anything.
        String userId = prefs.getString("ultimate_id", "");
        assertFalse(userId.isEmpty());

        Activity blocked = Robolectric.buildActivity(BlockedActivity.class, toBlocked).setup().get();
        String message = ((TextView) blocked.findViewById(R.id.textview_1)).getText().toString();
        assertTrue(message, message.contains(" support@standin.example with your User ID"));
        assertEquals(userId, ((TextView) blocked.findViewById(R.id.textview_2)).getText().toString());
        blocked.findViewById(R.id.button_1).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("User ID copied to clipboard", ShadowToast.getTextOfLatestToast());
        // no mail app on this device
        assertEquals(View.GONE, blocked.findViewById(R.id.button_2).getVisibility());

        // the next start goes straight to the notice
        assertEquals(BlockedActivity.class.getName(), screen(SplashActivity.class));
    }

    @Test
    public void mailButtonOnlyWhereAMailAppResolves() {
        // Registering an activity with a SENDTO filter for the mailto scheme is what lets the
        // screen resolve a mail app and show button_2.
        ComponentName mailApp = new ComponentName("example.mail", "example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        Activity blocked = Robolectric.buildActivity(BlockedActivity.class).setup().get();

        View mail = blocked.findViewById(R.id.button_2);
        assertEquals(View.VISIBLE, mail.getVisibility());
        mail.performClick();
        Intent sent = shadowOf(blocked).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The recipient is whatever a fresh SettingsStore on the same application gives as the
        // email.
        assertEquals(new SettingsStore(app).getEmail(), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // no stored id: the subject carries none
        assertEquals("Live NetTV - Blocked User[]", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
